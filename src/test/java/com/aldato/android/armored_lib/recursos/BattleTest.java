/*
 * Plays whole battles of GameActivity. setUp starts the activity, builds the menus on the bitmap
 * surface shadow, then stops and joins the menu thread. battle() sends the same Bundle the menus
 * send, so GameMessageHandler installs the battle view, and its MainLoopThread is then stepped by
 * hand. frames() runs update and draw on the test thread until a condition holds, and tap and drag
 * feed touches straight into the loop's drag handler. All results are read from the static
 * GameGlobals and ConvoyRegistry fields, which is why setUp clears the saved game state before
 * each test.
 */
package com.aldato.android.armored_lib.recursos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.aldato.android.armored_lib.gestion.EstadoCongelado;
import com.aldato.android.armored_lib.sprites.RailWaySprite;
import com.aldato.android.armored_lib.sprites.Torre;
import com.aldato.android.armored_lib.sprites.Vehiculo;
import com.aldato.android.armoreddefense.game.BitmapSurface;
import com.aldato.android.armoreddefense.game.GameActivity;
import com.aldato.android.armoreddefense.game.GameMessageHandler;
import com.aldato.android.armoreddefense.game.GameSurfaceView;
import com.android.vending.licensing.LicensingServiceStandIn;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.stream.IntStream;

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
 * Battles started as the menus start them. The frames are run on the test thread as the render
 * thread runs them (update, then draw with the frame time, 16 ms as at 60 Hz); the worker thread is
 * the game's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurface.class)
public class BattleTest {

	private ActivityController<GameActivity> controller;
	/**
	 * Set only by battle(), so leave() stops a loop only for tests that started one that way.
	 */
	private MainLoopThread loop;
	/**
	 * One reused target for every hand-run frame, the same 800x480 size the loop's viewport is
	 * given.
	 */
	private final Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

	@Before
	public void startGameAtMenus() throws InterruptedException {
		// Routes the licensing bind intent to LicensingServiceStandIn so the licence request made
		// at startup has a service to bind.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "LicensingService"), new LicensingServiceStandIn());
		// the game state and achievements are read again from this test's (empty) files
		GameGlobals.gameState = null;
		// setup() takes the activity through create, start and resume, which builds the view with
		// id 1111 and its menu thread.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		// A build whose classes.dex checksum digits and CRC match the tags of the sounds
		GameGlobals.tileChecksum = "0000000000";
		GameGlobals.expectedCrc = GameGlobals.classesEntry.getCrc();
		// the menus are built before the player picks a battle
		GameSurfaceView menus = (GameSurfaceView) controller.get().findViewById(1111);
		// show fires the surface callbacks that start the menu work. The thread is then stopped
		// and joined so no menu frames run next to the battle frames the test runs.
		BitmapSurface.show(menus);
		menus.getRenderThread().setRunning(false);
		((Thread) menus.getRenderThread()).join();
	}

	@After
	public void leave() {
		if (loop != null)
			loop.setRunning(false);
		controller.pause().stop().destroy();
	}

	/** Sends the menus' message and gives the battle view its surface, as GameSurfaceView does. */
	private void battle(int pantalla, int boton, int carrera, int nivel) {
		// The surface callbacks are not fired here. Instead the test sets by hand what they would
		// set: the viewport, state 4 and the running flag.
		loop = (MainLoopThread) send(pantalla, boton, carrera, nivel).getRenderThread();
		loop.setViewport(800, 480);
		loop.setState(4);
		loop.setRunning(true);
		// pauseNow gets the pauseOnStart setting and must report true before any frame is run.
		assertTrue(loop.pauseNow(GameGlobals.pauseOnStart.booleanValue()));
	}

	/** Sends the menus' message as the menu thread does; returns the view the game then shows. */
	private GameSurfaceView send(int pantalla, int boton, int carrera, int nivel) {
		// Every field travels as a byte, so the -1 used for resuming a saved game is sent as
		// (byte) -1.
		Message msg = Message.obtain();
		Bundle b = new Bundle();
		b.putByte("pantalla", (byte) pantalla);
		b.putByte("boton", (byte) boton);
		b.putByte("carrera", (byte) carrera);
		b.putByte("nivel", (byte) nivel);
		msg.setData(b);
		// The handler is called directly on the test thread rather than through a Looper, so the
		// view swap is finished when the call returns.
		new GameMessageHandler(controller.get()).handleMessage(msg);
		return (GameSurfaceView) controller.get().findViewById(1111);
	}

	/** Runs frames until done holds, at most max; false if it never did. */
	private boolean frames(int max, java.util.function.BooleanSupplier done) {
		// The condition is checked before each frame, so a condition that already holds runs no
		// frames, and max bounds the run when it never holds.
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			// legacy graphics keep a text of every draw on the bitmap
			((ShadowLegacyBitmap) Shadow.extract(frame)).setDescription("");
			// Update comes before draw, with a fixed 16 ms per frame, so outcomes depend on the
			// number of frames, not on wall time.
			loop.update();
			loop.draw(new Canvas(frame), 16);
		}
		// Idling the main looper delivers what the frames posted to it, so an exit request shows
		// up in the isFinishing check that follows.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("the battle sent the exit message", controller.get().isFinishing());
		return done.getAsBoolean();
	}

	private void tap(int x, int y) {
		// A tap is a drag whose down, move and up all land on one point.
		drag(x, y, x, y);
	}

	/** Touch down, one move and up, as the activity queues them. */
	private void drag(int x1, int y1, int x2, int y2) {
		// Actions 3, 4 and 5 are sent in that order; only the first takes the start point, and the
		// other two take the end point.
		for (int action = 3; action <= 5; action++) {
			TouchEvent e = new TouchEvent(new ArrayBlockingQueue(1));
			e.type = 2;
			e.action = action;
			e.x = action == 3 ? x1 : x2;
			e.y = action == 3 ? y1 : y2;
			loop.handleDragEvent(e);
		}
	}

	/** The play/pause icon at the bottom right of the view (the map, 30 cells wide, fills the 800 px screen). */
	private void tapPlayPause() {
		// The icon's source rect is copied so that offsetting it leaves the shared one alone. It
		// is placed 5 px from the right edge and 2 px from the bottom, and the tap goes to its
		// centre.
		Rect icon = new Rect(GameGlobals.iconSourceRect);
		icon.offset(800 - icon.width() - 5, 480 - icon.height() - 2);
		tap(icon.centerX(), icon.centerY());
	}

	/** A missile tower dropped beside the first bend of path 0 of map 0, as a drop from the button row does. */
	private void placeMissileTower() {
		placeMissileTower(7, 52);
	}

	private void placeMissileTower(int col, int row) {
		// The tower comes from pool 0, is placed at the cell and registered with the rail map so
		// the loop finds it; nothing here takes cash for it.
		Torre t = GameGlobals.getPoolTorres((byte) 0).obtain();
		t.placeAtCell(col, row);
		t.setActive(true);
		GameGlobals.getRailWayTorresMap().addTower(t, (short) col, (short) row);
	}

	@Test
	public void convoyEntersAndAVehicleAtTheGoalCostsALife() {
		// battle(2, 0, 0, 0) is the start used by most tests here; battle(1, 0, -1, -1) resumes a
		// saved game, and battle(0, 2, 0, 0) opens the training camp.
		battle(2, 0, 0, 0);
		assertEquals(5, GameGlobals.state);
		assertEquals(0, ConvoyRegistry.convoyIndex);
		Vehiculo first = ConvoyRegistry.allVehicles.get(0);
		int startY = first.mPosition_Y;
		// Within 400 frames the first convoy must be released, with convoyIndex reaching 1, and
		// its first vehicle must move up to a smaller Y.
		assertTrue(frames(400, () -> ConvoyRegistry.convoyIndex == 1 && first.mPosition_Y < startY));
		// With no towers built, vehicles reach the goal. hudTimer, the lives counter, starts at 30
		// and falls below it on the first loss, while the mission stays at 0.
		assertTrue(frames(4000, () -> GameGlobals.hudTimer < 30));
		assertEquals(0, GameGlobals.gameState.getMision());
	}

	@Test
	public void backLeavesRunningBattlesForTheMenus() throws InterruptedException {
		// a frame may be waiting for its canvas when the surface goes; several battles catch it
		for (int i = 0; i < 5; i++) {
			// Each round starts a battle without battle(), so its loop runs on its own thread
			// against the bitmap surface.
			GameSurfaceView view = send(2, 0, 0, 0);
			Thread thread = (Thread) view.getRenderThread();
			Throwable[] crash = new Throwable[1];
			// An exception on the render thread would otherwise only end that thread; it is
			// recorded so the assertion below can fail on it.
			thread.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
			BitmapSurface.Holder surface = BitmapSurface.show(view);
			// Waits until five frames are posted so the loop is drawing when Back arrives, or
			// stops early if the thread has died.
			while (surface.posted < 5 && thread.isAlive())
				Thread.sleep(10);
			controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// the phone takes the battle's surface away with its view
			BitmapSurface.hide(view);
			assertNull(crash[0]);
			// After Back, the view with id 1111 must again be driven by a MenuLoopThread.
			assertTrue(((GameSurfaceView) controller.get().findViewById(1111)).getRenderThread() instanceof MenuLoopThread);
		}
	}

	@Test
	public void towerDestroysVehiclesAndTheBattleEndsInVictory() {
		battle(2, 0, 0, 0);
		placeMissileTower();
		int cash = GameGlobals.cashTotal;
		// A rise in cash is the sign that the tower destroyed a vehicle.
		assertTrue(frames(2000, () -> GameGlobals.cashTotal > cash));
		// both missions, with the countdown between them
		assertTrue(frames(6000, () -> GameGlobals.state == 10));
		// State 10 at mission 2 means missions 0 and 1 were both completed, and hudTimer still at
		// 30 means no vehicle got through.
		assertEquals(2, GameGlobals.gameState.getMision());
		assertEquals(30, GameGlobals.hudTimer);
	}

	@Test
	public void aDestroyedVehicleCountsForTheBattlesCareer() {
		// Colossus Way, Regular career
		battle(2, 1, 1, 0);
		// beside the road both paths of map 1 share up to the goal
		placeMissileTower(17, 10);
		// Destroy counts are kept per career. Career 1 matches the third argument of battle, and
		// the counts are summed over all vehicle types.
		int regular = IntStream.of(GameGlobals.achievements.getDestroys((byte) 1)).sum();
		assertTrue(frames(6000, () -> IntStream.of(GameGlobals.achievements.getDestroys((byte) 1)).sum() > regular));
	}

	@Test
	public void lastLifeLostEndsTheBattleInDefeat() {
		battle(2, 0, 0, 0);
		// With one life left, the first vehicle to reach the goal ends the battle.
		GameGlobals.hudTimer = 1;
		assertTrue(frames(4000, () -> GameGlobals.state == 10));
		assertEquals(0, GameGlobals.hudTimer);
		assertEquals(0, GameGlobals.gameState.getMision());
	}

	@Test
	public void playPauseStopsAndRestartsTheAdvance() {
		battle(2, 0, 0, 0);
		Vehiculo first = ConvoyRegistry.allVehicles.get(0);
		// The test waits for the first vehicle to reach mEstado 2 before pausing, so its position
		// is known to be changing.
		assertTrue(frames(400, () -> first.mEstado == 2));
		tapPlayPause();
		// One frame lets the loop act on the tap. State 4 is checked while paused, and state 5
		// after resuming.
		frames(1, () -> false);
		assertEquals(4, GameGlobals.state);
		int y = first.mPosition_Y;
		// A hundred paused frames must leave the vehicle where it was.
		frames(100, () -> false);
		assertEquals(y, first.mPosition_Y);
		tapPlayPause();
		assertTrue(frames(100, () -> first.mPosition_Y < y));
		assertEquals(5, GameGlobals.state);
	}

	@Test
	public void aSecondAntiTankTowerOnTheSameRailSpotIsRefused() {
		battle(2, 0, 0, 0);
		// Building happens with the battle paused, and one frame after each drag lets the loop
		// apply it.
		frames(1, () -> false);
		tapPlayPause();
		frames(1, () -> false);
		// the V-Rail button on the left, dropped across the road at cell 12,56 (100 px below the finger)
		drag(35, 160, 400, 268);
		frames(1, () -> false);
		// The rail just laid is fetched as index 0 before any towers are dropped on it.
		RailWaySprite rail = GameGlobals.getRailWayTorresMap().findRailByIndex(0);
		// the anti-tank button of the top row, dropped on the rail there
		drag(140, 30, 400, 268);
		frames(1, () -> false);
		assertEquals(1, rail.mAL_TorresAT.size());
		int cash = GameGlobals.cashTotal;
		// Repeating the same drop must neither add a tower nor take any cash.
		drag(140, 30, 400, 268);
		frames(1, () -> false);
		assertEquals(1, rail.mAL_TorresAT.size());
		assertEquals(cash, GameGlobals.cashTotal);
	}

	@Test
	public void savedBattleResumesWithTheSameCashLivesTowersAndMission() throws InterruptedException {
		battle(2, 0, 0, 0);
		placeMissileTower();
		// the countdown after mission 0, which the worker saves
		assertTrue(frames(3000, () -> GameGlobals.missionActive));
		// Cash, lives and the count of obstacle towers are recorded here to compare after
		// resuming.
		int cash = GameGlobals.cashTotal;
		short lives = GameGlobals.hudTimer;
		int towers = GameGlobals.getRailWayTorresMap().mAL_TorresObstaculo.size();
		// Save copies are named after the map plus _svd and then 1 or 2. Since the worker thread
		// writes them, the loop polls for up to about 10 s for either copy to hold the countdown
		// flag and this cash.
		String base = GameGlobals.gameState.getNombreTerreno() + "_svd";
		for (int i = 0; i < 1000 && !isSaved(base + "1", cash) && !isSaved(base + "2", cash); i++)
			Thread.sleep(10);
		// Back leaves the battle for the menus, and Resume Saved Game picks map 0
		loop.setRunning(false);
		// what is left in memory differs, so only the saved copy can bring them back
		GameGlobals.hudTimer = 1;
		GameGlobals.gameState.nextMision();
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// battle(1, 0, -1, -1) is the resume message, so every value checked next must come from
		// the saved copy, not from memory.
		battle(1, 0, -1, -1);
		assertEquals(cash, GameGlobals.cashTotal);
		assertEquals(lives, GameGlobals.hudTimer);
		assertEquals(towers, GameGlobals.getRailWayTorresMap().mAL_TorresObstaculo.size());
		// The saved copy resumes at mission 1, and the battle is then played to state 10 at
		// mission 2.
		assertEquals(1, GameGlobals.gameState.getMision());
		assertTrue(frames(6000, () -> GameGlobals.state == 10));
		assertEquals(2, GameGlobals.gameState.getMision());
	}

	@Test
	public void trainingCampPagesThroughItsRounds() {
		battle(0, 2, 0, 0);
		// the tutorial pages -4..-1, then a page before each of the rounds 0..4
		for (int page = -4; page < 5; page++) {
			int shown = page;
			// shown is a final copy of page for the lambda. Each page must be reached with state 7
			// and trainingStep equal to it.
			assertTrue(frames(3000, () -> GameGlobals.state == 7 && GameGlobals.trainingStep == shown));
			// the page is on the screen before the player taps it
			frames(1, () -> false);
			// A tap anywhere on the page moves to the next one.
			tap(100, 100);
		}
		// After the page before round 4, the camp must end at state 10.
		assertTrue(frames(3000, () -> GameGlobals.state == 10));
	}

	/** Whether the copy name is fully written with the countdown on and that cash. */
	private static boolean isSaved(String name, int cash) {
		// Returns false while readObject gives null or a copy without the countdown flag and this
		// cash, so the caller keeps polling until the complete save appears.
		EstadoCongelado e = (EstadoCongelado) AngleUtil.readObject(GameGlobals.appContext, name);
		return e != null && e.mCuentaAtras_ON && e.mDineroDisponible == cash;
	}
}
