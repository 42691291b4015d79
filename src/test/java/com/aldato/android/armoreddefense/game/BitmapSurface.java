/*
 * Robolectric shadow for SurfaceView that gives each view one Holder drawing into in-memory
 * bitmaps, so the game's render threads can lock, draw and post frames in tests. Tests call show
 * to fire surfaceCreated and surfaceChanged at the static width and height, and hide to fire
 * surfaceDestroyed. Render threads draw into a private bitmap, which unlockCanvasAndPost copies
 * into the public frame and counts in posted.
 */
package com.aldato.android.armoreddefense.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The phone's part of a SurfaceView under Robolectric: a holder whose canvas draws into a Bitmap
 * of a set size, and the surface callbacks a device would fire. Used as a shadow of SurfaceView.
 */
@Implements(SurfaceView.class)
public class BitmapSurface extends ShadowSurfaceView {
	/**
	 * The bitmaps take these sizes when a Holder is created, while getSurfaceFrame and show read
	 * them again on each call.
	 */
	public static int width = 800, height = 480;

	/**
	 * One holder per shadowed view, returned by every getHolder call, so the callbacks the view
	 * registered are the ones show and hide find.
	 */
	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Fires surfaceCreated and surfaceChanged on the view's callbacks, as a device does when it shows. */
	public static Holder show(SurfaceView view) {
		Holder h = (Holder) view.getHolder();
		// Iterates over a copy, so a callback that adds or removes callbacks can't break the loop.
		for (SurfaceHolder.Callback c : new ArrayList<>(h.callbacks)) {
			c.surfaceCreated(h);
			c.surfaceChanged(h, PixelFormat.RGBA_8888, width, height);
		}
		return h;
	}

	/** Fires surfaceDestroyed on the view's callbacks, as a device does when the view leaves the window. */
	public static void hide(SurfaceView view) {
		Holder h = (Holder) view.getHolder();
		for (SurfaceHolder.Callback c : new ArrayList<>(h.callbacks)) {
			c.surfaceDestroyed(h);
		}
	}

	public static final class Holder implements SurfaceHolder {
		/**
		 * Package-private so the static show and hide can reach it.
		 */
		final List<Callback> callbacks = new ArrayList<>();
		/** The last frame posted. */
		public final Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		/**
		 * Volatile because the render thread increments it while the test thread polls it.
		 */
		public volatile int posted;
		private long nextFrame;
		private final Bitmap drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		@Override public void addCallback(Callback callback) { callbacks.add(callback); }
		@Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) { }
		@Override public void setFixedSize(int w, int h) { }
		@Override public void setSizeFromLayout() { }
		@Override public void setFormat(int format) { }
		@Override public void setKeepScreenOn(boolean screenOn) { }
		/**
		 * Waits for the next 16 ms slot, clears the drawing bitmap's recorded text, and hands out
		 * a fresh canvas on that bitmap.
		 */
		@Override public Canvas lockCanvas() { vsync(); forget(drawing); return new Canvas(drawing); }
		@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		@Override public void unlockCanvasAndPost(Canvas canvas) {
			// The copy runs under the frame's lock, so a reader that also locks frame sees only
			// complete frames.
			synchronized (frame) {
				forget(frame);
				new Canvas(frame).drawBitmap(drawing, 0, 0, null);
				posted++;
			}
		}
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, width, height); }
		/**
		 * No real Surface exists behind this holder, so callers get null.
		 */
		@Override public Surface getSurface() { return null; }

		/** A device hands out the next buffer at its refresh rate, 60 Hz: a loop that draws without pause waits here. */
		private void vsync() {
			long wait = nextFrame - System.nanoTime() / 1000000L;
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the render thread's own loop can still see
					// it.
					Thread.currentThread().interrupt();
				}
			}
			// The next slot is counted from the time after any sleep, so frames come at least 16
			// ms apart instead of catching up after a delay.
			nextFrame = System.nanoTime() / 1000000L + 16;
		}

		/** Legacy graphics keep a text of every draw on a bitmap; it is cleared each frame, or frames slow down as it grows. */
		private static void forget(Bitmap b) {
			Object s = Shadow.extract(b);
			if (s instanceof ShadowLegacyBitmap)
				((ShadowLegacyBitmap) s).setDescription("");
		}
	}
}
