package com.aldato.android.armored_lib.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.TouchEvent;
import com.aldato.android.armoreddefense.game.GameActivity;
import com.aldato.android.armoreddefense.game.GameSurfaceView;

import java.util.concurrent.ArrayBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The menu screens as the menu thread runs them: the app starts, its menu view gets its surface,
 * and taps (touch-up events) go in at the buttons' rectangles. The screen in use is not visible
 * from outside, so each test ends with the message the thread posts to the handler, or with none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = MenuScreensTest.DrawnSurface.class)
public class MenuScreensTest {

	/** Robolectric's holder gives no canvas, and the menu thread draws and reads taps only with one. */
	@Implements(SurfaceView.class)
	public static class DrawnSurface extends ShadowSurfaceView {
		static volatile int posted;
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			private final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
			@Override public Canvas lockCanvas() { return canvas; }
			@Override public void unlockCanvasAndPost(Canvas c) { posted++; }
		};
		@Implementation @Override
		protected SurfaceHolder getHolder() { return holder; }
	}

	private GameSurfaceView view;
	private final ArrayBlockingQueue<TouchEvent> pool = new ArrayBlockingQueue<>(60);

	@Before
	public void start() {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		view = (GameSurfaceView) activity.findViewById(1111);
		((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 480);
	}

	@After
	public void stop() throws InterruptedException {
		view.getRenderThread().setRunning(false);
		((Thread) view.getRenderThread()).join(2000);
	}

	/** Taps the centre of a button, then waits for the frame that handles it and the next. */
	private void tap(BaseMenu menu, int button) throws InterruptedException {
		Rect r = menu.mBotones[button].get_RectDestino();
		TouchEvent e = new TouchEvent(pool);
		e.type = 2;
		e.action = 5;
		e.x = r.centerX();
		e.y = r.centerY();
		int seen = DrawnSurface.posted;
		view.getRenderThread().enqueueEvent(e);
		for (int i = 0; i < 100 && DrawnSurface.posted < seen + 3 && ((Thread) view.getRenderThread()).isAlive(); i++)
			Thread.sleep(20);
	}

	/** The navigation message the menu thread posted, or null while it still runs. */
	private Bundle sent() throws InterruptedException {
		((Thread) view.getRenderThread()).join(1000);
		for (Message m = shadowOf(Looper.getMainLooper().getQueue()).getHead(); m != null; m = shadowOf(m).getNext())
			if (m.getData().containsKey("pantalla"))
				return m.getData();
		return null;
	}

	private static void assertMessage(Bundle b, int pantalla, int boton, int carrera, int nivel) {
		assertEquals(pantalla, b.getByte("pantalla"));
		assertEquals(boton, b.getByte("boton"));
		assertEquals(carrera, b.getByte("carrera"));
		assertEquals(nivel, b.getByte("nivel"));
	}

	// The menus are built once, at the first size; later sizes are ignored.
	private MainMenu main() { return GameGlobals.getMainMenu(0, 0); }
	private SettingsMenu missions() { return GameGlobals.getLicenseMenu(0, 0); }
	private StatsMenu levels() { return GameGlobals.getOptionsMenu(0, 0); }

	@Test
	public void newGameThenMissionThenLevelSendsTheBattleMessage() throws InterruptedException {
		tap(main(), 0);
		tap(missions(), 0);
		tap(levels(), 3);	// career 1 (Regular), level 0
		assertMessage(sent(), 2, 0, 1, 0);
	}

	@Test
	public void aLockedLevelDoesNothing() throws InterruptedException {
		tap(main(), 0);
		tap(missions(), 0);
		assertFalse(levels().mBotones[1].mEnabled);
		tap(levels(), 1);	// Officer of career 0: rank 0 and no money keep it locked
		assertNull(sent());
		tap(levels(), 0);
		assertMessage(sent(), 2, 0, 0, 0);
	}

	@Test
	public void veteranSwitchChangesAndStoresTheDifficulty() throws InterruptedException {
		tap(main(), 0);
		tap(missions(), 0);
		tap(levels(), 10);
		assertTrue(GameGlobals.hardMode);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getBoolean("dificulty_hard", false));
		assertFalse(levels().mBotones[10].mEnabled);
		assertTrue(levels().mBotones[9].mEnabled);
	}

	@Test
	public void aPassedLevelAsksFirstAndNoReturnsToTheGrid() throws InterruptedException {
		byte[] ranks = GameGlobals.achievements.getRankArray((byte) 0);
		ranks[0] = 7;	// past levelCodes[0] in career 0
		try {
			tap(main(), 0);
			tap(missions(), 0);
			tap(levels(), 0);
			assertNull(sent());
			tap(GameGlobals.getPanelMenu(), 1);	// NO
			tap(levels(), 0);
			tap(GameGlobals.getPanelMenu(), 0);	// YES
			assertMessage(sent(), 2, 0, 0, 0);
		} finally {
			ranks[0] = 0;	// the achievements outlive the test in the static globals
		}
	}

	@Test
	public void resumeIsDisabledWithoutASave() throws InterruptedException {
		assertFalse(main().mBotones[1].mEnabled);
		tap(main(), 1);
		tap(main(), 2);	// still on the main menu, so this is Training Camp
		assertMessage(sent(), 0, 2, 0, 0);
	}

	@Test
	public void serviceRecordThenCareerThenDestroyedVehiclesAndBackReturns() throws InterruptedException {
		tap(main(), 3);
		tap(GameGlobals.getPauseMenu(0, 0), 1);
		tap(GameGlobals.getDetailsScreen(0, 0), 0);	// BACK to the records
		tap(GameGlobals.getPauseMenu(0, 0), 4);	// BACK to the main menu
		tap(main(), 2);
		assertMessage(sent(), 0, 2, 0, 0);
	}
}
