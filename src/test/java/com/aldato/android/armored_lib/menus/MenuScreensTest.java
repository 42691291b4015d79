/*
 * Each test builds a fresh GameActivity under Robolectric, with the licensing bind answered and
 * the EULA already accepted. It waits for the menu thread's first posted frame and stops that
 * thread before tearing the activity down. Taps go through dispatchTouchEvent at a button's centre
 * and are kept in step by counting the frames BitmapSurface posts. Menus come from GameGlobals,
 * where they are built once. Results are read from the global game state, achievements,
 * preferences and the description of the last frame's bitmap.
 */
package com.aldato.android.armored_lib.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.MainLoopThread;
import com.aldato.android.armored_lib.recursos.MenuLoopThread;
import com.aldato.android.armoreddefense.game.BitmapSurface;
import com.aldato.android.armoreddefense.game.GameActivity;
import com.aldato.android.armoreddefense.game.GameSurfaceView;
import com.android.vending.licensing.LicensingServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * The menu screens as the menu thread runs them: the game starts past the EULA, its menu view gets
 * a surface, and taps go to the activity at the buttons' rectangles. A choice that leaves the menus
 * is seen in its effect: the battle view in place of the menus, with the chosen scenario, career
 * and level in the game state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurface.class)
public class MenuScreensTest {

	private ActivityController<GameActivity> controller;
	private BitmapSurface.Holder surface;
	private Thread menuThread;

	@Before
	public void start() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// Resolves the licensing bind to a local service object, so the activity's licence check
		// gets a connection.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "LicensingService"), new LicensingServiceStandIn());
		// Accepted beforehand so the EULA dialog does not open over the menus.
		app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();
		// the game state and achievements are read again from this test's (empty) files
		GameGlobals.gameState = null;
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameSurfaceView view = view();
		// The view starts with the menu thread, since onCreate ends by showing the menus.
		menuThread = (Thread) view.getRenderThread();
		surface = BitmapSurface.show(view);
		while (surface.posted == 0 && menuThread.isAlive())	// the menus are built and the first one drawn
			Thread.sleep(10);
	}

	@After
	public void stop() throws InterruptedException {
		((MenuLoopThread) menuThread).setRunning(false);
		menuThread.join();
		controller.pause().stop().destroy();
	}

	private GameSurfaceView view() {
		return (GameSurfaceView) controller.get().findViewById(1111);
	}

	/** Taps the centre of a button as the phone does, then waits for a frame drawn after it was handled. */
	private void tap(BaseMenu menu, int button) throws InterruptedException {
		Rect r = menu.mBotones[button].get_RectDestino();
		long t = SystemClock.uptimeMillis();
		int seen = surface.posted;
		// Both events carry the same time t, so the game sees a tap with no hold.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			controller.get().dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.centerX(), r.centerY(), 0));
		// Waiting for three more frames, not one, leaves room for frames already under way when
		// the events were queued; the loop also ends if the menu thread dies.
		while (surface.posted < seen + 3 && menuThread.isAlive())
			Thread.sleep(10);
	}

	/** Whether the last frame posted drew the named drawable (legacy graphics describe each draw). */
	private boolean shows(String drawable) {
		synchronized (surface.frame) {
			return ((ShadowLegacyBitmap) Shadow.extract(surface.frame)).getDescription().contains("drawable/" + drawable);
		}
	}

	/** Lets the menu thread's message reach the handler, and asserts the battle it started. */
	private void assertBattle(int scenario, int career, int level) throws InterruptedException {
		// A choice that leaves the menus ends the menu thread; five seconds bounds the wait.
		menuThread.join(5000);
		assertFalse(menuThread.isAlive());
		// Runs the main looper's pending messages, where the switch to the battle view takes
		// place.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view().getRenderThread() instanceof MainLoopThread);
		assertEquals(scenario, GameGlobals.gameState.getEscenarioId());
		assertEquals(career, GameGlobals.gameState.getCarrera());
		assertEquals(level, GameGlobals.gameState.mCurrentNivel);
	}

	// The menus are built once, at the first size; later sizes are ignored.
	private MainMenu main() { return GameGlobals.getMainMenu(0, 0); }
	private MissionMenu missions() { return GameGlobals.getLicenseMenu(0, 0); }
	private StatsMenu levels() { return GameGlobals.getStatsMenu(0, 0); }

	@Test
	public void newGameMissionAndLevelStartTheBattleAndLockedLevelsDoNothing() throws InterruptedException {
		// an Elite rank of 13 in mission 1 opens all its levels; mission 0 keeps the locks
		GameGlobals.achievements.getRankArray((byte) 1)[2] = 13;
		tap(main(), 0);
		tap(missions(), 0);
		tap(levels(), 8);	// Elite General: locked
		tap(levels(), 11);	// BACK
		// Mission 1 carries the rank set above, so the same level button now starts the battle.
		tap(missions(), 1);
		tap(levels(), 8);
		assertBattle(1, 2, 2);
	}

	@Test
	public void aPassedLevelAsksFirstNoReturnsToTheGridAndYesStarts() throws InterruptedException {
		GameGlobals.achievements.getRankArray((byte) 0)[1] = 7;	// past levelCodes[0] as Regular
		tap(main(), 0);
		tap(missions(), 0);
		// Level button 3 is a passed level, so a question panel opens instead of a battle.
		tap(levels(), 3);
		assertTrue(menuThread.isAlive());
		assertFalse(shows("panel_nivel"));	// the grid gave way to the question
		tap(GameGlobals.getPanelMenu(), 1);	// NO
		assertTrue(shows("panel_nivel"));
		tap(levels(), 3);
		tap(GameGlobals.getPanelMenu(), 0);	// YES
		assertBattle(0, 1, 0);
		assertEquals(0, GameGlobals.achievements.getRankArray((byte) 0)[1]);	// back to Soldier Level's start
	}

	@Test
	public void veteranSwitchChangesAndStoresTheDifficulty() throws InterruptedException {
		tap(main(), 0);
		tap(missions(), 0);
		// Button 10 sets hard mode, stores it in preferences, disables itself and enables button
		// 9.
		tap(levels(), 10);
		assertTrue(GameGlobals.hardMode);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getBoolean("dificulty_hard", false));
		assertFalse(levels().mBotones[10].mEnabled);
		assertTrue(levels().mBotones[9].mEnabled);
	}

	@Test
	public void resumeIsDisabledWithoutASaveAndServiceRecordsGoAndReturn() throws InterruptedException {
		assertFalse(main().mBotones[1].mEnabled);
		// With no saved game this tap changes nothing, so the next tap still lands on the main
		// menu.
		tap(main(), 1);
		tap(main(), 3);
		assertTrue(shows("insignias"));	// the records: rank insignia of each career
		tap(GameGlobals.getRecordsMenu(0, 0), 2);	// Regular
		assertTrue(shows("halftrack"));	// destroyed vehicles, by type
		tap(GameGlobals.getDetailsScreen(0, 0), 0);	// BACK to the records
		assertTrue(shows("insignias"));
		tap(GameGlobals.getRecordsMenu(0, 0), 4);	// BACK to the main menu
		tap(main(), 2);	// Training Camp
		assertBattle(0, 0, 0);
		assertTrue(GameGlobals.trainingMode);
	}

	@Test
	public void aSecondTowerOptionMenuOnALargeScreenKeepsItsSize() {
		// The globals are saved here and restored in finally, so other tests keep their screen
		// values.
		boolean large = GameGlobals.largeScreen;
		float density = GameGlobals.densityScale;
		GameGlobals.largeScreen = true;
		GameGlobals.densityScale = 1.5f;
		try {
			UpgradeMenu first = new UpgradeMenu();
			UpgradeMenu second = new UpgradeMenu();
			assertEquals(first.optionWidth, second.optionWidth);
			assertEquals(first.totalHeight, second.totalHeight);
		} finally {
			GameGlobals.largeScreen = large;
			GameGlobals.densityScale = density;
		}
	}
}
