package com.aldato.android.armoreddefense.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.vending.licensing.LicensingServiceStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start of the game here, not a test (the name keeps it out of the normal test run): does the
 * phone's part and no more. Starts GameActivity, gives each GameSurfaceView it shows a surface whose
 * canvas is a Bitmap and fires its surface callbacks, gives and takes window focus as dialogs come and
 * go, registers the licence-server stand-in, keeps the main looper running, and plays a script of
 * taps, drags, keys and waits, writing the last frame after each action to a PNG file.
 *
 *   mvn -q test -Dtest=Play -Dplay.script=src/test/resources/play/example.txt
 *
 * Properties: play.script (a file; default the example), play.actions (the script itself, actions
 * separated by ';', instead of a file), play.size (default 800x480), play.dpi (default hdpi from
 * 480 pixels high, else mdpi), play.out (default target/play), play.settle (ms the game runs after
 * each action before its frame is written, default 300). Warnings and errors of the log are printed.
 *
 * Script, one action per line, screen coordinates in pixels, '#' starts a comment:
 *   tap X Y                  down and up
 *   drag X1 Y1 X2 Y2 [MS]    down, moves, up; MS the drag's length (default 400)
 *   key CODE                 down and up; CODE a number or a KeyEvent name (BACK, KEYCODE_MENU)
 *   wait MS                  the game runs
 *   eula accept|refuse       clicks the EULA dialog's positive or negative button
 *   dialog positive|negative clicks a button of the dialog showing
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BitmapSurface.class)
public class Play {

	/** The crash the platform's handler saw, if any: on a phone the process ends with it. */
	private static volatile Throwable crash;

	private ActivityController<GameActivity> controller;
	private GameSurfaceView shown;
	private boolean focus;
	private File out;
	private int frame;
	private int logged;

	/**
	 * A phone's process has a default handler for uncaught exceptions (it logs the crash and ends
	 * the process) before the application starts; ACRA, set up by the application, passes crashes
	 * on to it.
	 */
	@BeforeClass
	public static void platformCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			System.out.println("play: FATAL EXCEPTION in thread " + t.getName());
			e.printStackTrace(System.out);
			crash = e;
		});
	}

	@Test
	public void play() throws Exception {
		List<String> script = script();
		String[] size = System.getProperty("play.size", "800x480").split("x");
		BitmapSurface.width = Integer.parseInt(size[0].trim());
		BitmapSurface.height = Integer.parseInt(size[1].trim());
		// 800x480 is a hdpi phone's screen, 480x320 a mdpi one's
		String dpi = System.getProperty("play.dpi", Math.min(BitmapSurface.width, BitmapSurface.height) >= 480 ? "hdpi" : "mdpi");
		float density = densityOf(dpi);
		RuntimeEnvironment.setQualifiers(String.format("w%ddp-h%ddp-%s-%s",
				(int) (BitmapSurface.width / density), (int) (BitmapSurface.height / density),
				BitmapSurface.width >= BitmapSurface.height ? "land" : "port", dpi));
		out = new File(System.getProperty("play.out", "target/play")).getAbsoluteFile();
		out.mkdirs();
		for (File f : out.listFiles()) {
			if (f.getName().endsWith(".png")) f.delete();
		}
		System.out.println("play: " + BitmapSurface.width + "x" + BitmapSurface.height + " " + dpi + ", frames in " + out);

		// As on a phone, where only StrictMode turns it on: no stack trace for each resource left open
		dalvik.system.CloseGuard.setEnabled(false);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "LicensingService"), new LicensingServiceStandIn());

		controller = Robolectric.buildActivity(GameActivity.class).setup();
		run(settle());
		save("start");
		logcat();
		try {
			for (String line : script) {
				String[] a = line.trim().split("\\s+");
				act(a);
				save(String.join("-", a));
				logcat();
				if (controller.get().isFinishing() || crash != null) {
					System.out.println(crash != null ? "play: the game has crashed" : "play: the game has ended");
					break;
				}
			}
		} finally {
			stop();
		}
		System.out.println("play: " + frame + " frames in " + out);
	}

	private void act(String[] a) throws Exception {
		switch (a[0]) {
			case "tap": {
				int x = Integer.parseInt(a[1]), y = Integer.parseInt(a[2]);
				long down = SystemClock.uptimeMillis();
				touch(down, MotionEvent.ACTION_DOWN, x, y);
				run(50);
				touch(down, MotionEvent.ACTION_UP, x, y);
				break;
			}
			case "drag": {
				int x1 = Integer.parseInt(a[1]), y1 = Integer.parseInt(a[2]);
				int x2 = Integer.parseInt(a[3]), y2 = Integer.parseInt(a[4]);
				int steps = Math.max(1, (a.length > 5 ? Integer.parseInt(a[5]) : 400) / 40);
				long down = SystemClock.uptimeMillis();
				touch(down, MotionEvent.ACTION_DOWN, x1, y1);
				for (int i = 1; i <= steps; i++) {
					run(40);
					touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
				}
				run(40);
				touch(down, MotionEvent.ACTION_UP, x2, y2);
				break;
			}
			case "key": {
				int code = keyCode(a[1]);
				long down = SystemClock.uptimeMillis();
				controller.get().dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
				run(50);
				controller.get().dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
				break;
			}
			case "wait":
				run(Long.parseLong(a[1]));
				return;
			case "eula":
				click(a[1].equals("accept") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
				break;
			case "dialog":
				click(a[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
						: a[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL);
				break;
			default:
				throw new IllegalArgumentException("play: unknown action " + String.join(" ", a));
		}
		run(settle());
	}

	private void touch(long down, int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		controller.get().dispatchTouchEvent(e);
		e.recycle();
	}

	private void click(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (!(d instanceof AlertDialog) || !d.isShowing()) {
			throw new IllegalStateException("play: no dialog is showing");
		}
		((AlertDialog) d).getButton(which).performClick();
	}

	/**
	 * Runs the game for ms milliseconds: the main looper is idled, its clock moved on with the real
	 * one, and each view the game shows gets its surface and the window focus it would have.
	 */
	private void run(long ms) throws InterruptedException {
		long last = System.currentTimeMillis(), end = last + ms, now;
		do {
			Thread.sleep(10);
			now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			phone();
		} while (now < end);
	}

	/** What the device does around the activity's window: surfaces for new views, window focus. */
	private void phone() {
		if (controller.get().isFinishing()) return;
		GameSurfaceView view = (GameSurfaceView) controller.get().findViewById(1111);
		if (view != shown) {
			if (shown != null) BitmapSurface.hide(shown);
			shown = view;
			if (view != null) BitmapSurface.show(view);
		}
		Dialog d = ShadowDialog.getLatestDialog();
		boolean free = d == null || !d.isShowing();
		if (free != focus) {
			focus = free;
			if (!free) System.out.println("play: a dialog is showing; the window has lost focus until it is answered");
			controller.windowFocusChanged(free);
		}
	}

	/** The phone leaves the game: the window loses focus, pause, the surface goes with the window, stop, destroy. */
	private void stop() {
		if (focus) controller.windowFocusChanged(false);
		controller.pause();
		if (shown != null) BitmapSurface.hide(shown);
		controller.stop().destroy();
	}

	private void save(String action) throws Exception {
		if (shown == null) return;
		BitmapSurface.Holder h = (BitmapSurface.Holder) shown.getHolder();
		Bitmap copy;
		synchronized (h.frame) {
			copy = h.frame.copy(Bitmap.Config.ARGB_8888, false);
		}
		File f = new File(out, String.format("%03d-%s.png", frame++, action.replaceAll("[^A-Za-z0-9_.-]", "_")));
		try (OutputStream o = new FileOutputStream(f)) {
			copy.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("play: " + f.getName() + " (" + h.posted + " frames posted)");
	}

	/** Prints the warnings and errors the log got since the last call, as logcat would show them. */
	private void logcat() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logged < logs.size(); logged++) {
			ShadowLog.LogItem l = logs.get(logged);
			if (l.type >= Log.WARN) {
				System.out.println("play: log " + (l.type == Log.WARN ? "W/" : "E/") + l.tag + ": " + l.msg);
				if (l.throwable != null) l.throwable.printStackTrace(System.out);
			}
		}
	}

	private static List<String> script() throws Exception {
		String actions = System.getProperty("play.actions");
		List<String> lines = actions != null ? Arrays.asList(actions.split("[;\n]"))
				: Files.readAllLines(new File(System.getProperty("play.script", "src/test/resources/play/example.txt")).toPath(), StandardCharsets.UTF_8);
		List<String> script = new ArrayList<>();
		for (String line : lines) {
			int hash = line.indexOf('#');
			String action = (hash < 0 ? line : line.substring(0, hash)).trim();
			if (!action.isEmpty()) script.add(action);
		}
		return script;
	}

	private static int keyCode(String name) throws Exception {
		if (name.matches("\\d+")) return Integer.parseInt(name);
		return KeyEvent.class.getField(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name).getInt(null);
	}

	private static float densityOf(String dpi) {
		switch (dpi) {
			case "ldpi": return 0.75f;
			case "hdpi": return 1.5f;
			case "xhdpi": return 2f;
			case "xxhdpi": return 3f;
			default: return 1f;
		}
	}

	private static long settle() {
		return Long.getLong("play.settle", 300L);
	}
}
