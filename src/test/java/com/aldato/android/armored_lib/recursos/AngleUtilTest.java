/*
 * Checks three AngleUtil helpers under Robolectric. The first is compass bearings and step-by-step
 * turning of a sprite's heading across north. The second is the choice between two numbered save
 * files by modification time. The third is reading a scenario from a raw resource. The save test
 * must run in order, because each resolveSaveName result depends on the files and timestamps the
 * earlier steps left in the app's files directory.
 */
package com.aldato.android.armored_lib.recursos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.aldato.android.armored_lib.gestion.Escenario;
import com.aldato.android.armored_lib.sprites.Sprite;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Compass angles and turning across north, the two alternating save copies, and a scenario read
 * from its serialized raw resource.
 */
@RunWith(RobolectricTestRunner.class)
public class AngleUtilTest {

	/**
	 * Exposes the protected mHeadingNow so the turning test can read the heading after each call.
	 */
	private static class Giro extends Sprite {
		int rumbo() { return mHeadingNow; }
	}

	@Test
	public void anglesAndTurnsWrapAtNorth() {
		// Bearings run clockwise from north with y growing downward: (0,-5) points up and gives 0,
		// and (0,5) points down and gives 180.
		assertEquals(0, AngleUtil.angleTo(0, -5));
		assertEquals(90, AngleUtil.angleTo(5, 0));
		assertEquals(180, AngleUtil.angleTo(0, 5));
		assertEquals(270, AngleUtil.angleTo(-5, 0));
		// (-1,-100) lies just left of straight up, so the bearing wraps to 359 instead of going
		// negative.
		assertEquals(359, AngleUtil.angleTo(-1, -100));
		// The four-argument form measures from the first point to the second: (10,10) to (20,0) is
		// a step of +10,-10, up and right, which is 45.
		assertEquals(45, AngleUtil.angleTo(10, 10, 20, 0));

		// 350 to 10 goes right through 0 and lands exactly on the target.
		Giro s = new Giro();
		s.setHeading(350);
		// Each call turns at most 8 degrees. From 350 the heading goes to 358, then 366 wraps to
		// 6, then the step is cut to 4 to land on 10, and a further call leaves it at 10.
		int[] derecha = {358, 6, 10, 10};
		for (int esperado : derecha) {
			AngleUtil.rotateTowards(s, s.rumbo(), 10, 8, 0f);
			assertEquals(esperado, s.rumbo());
		}
		// 10 to 350 goes left through 0.
		s.setHeading(10);
		// Turning left: 10-8 gives 2, then 2-8 gives -6, which wraps to 354, and the last 4
		// degrees reach 350.
		int[] izquierda = {2, 354, 350};
		for (int esperado : izquierda) {
			AngleUtil.rotateTowards(s, s.rumbo(), 350, 8, 0f);
			assertEquals(esperado, s.rumbo());
		}
	}

	@Test
	public void newestCopyIsReadAndOlderOverwritten() {
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getFilesDir();
		// resolveSaveName returns the copy to write next: the base name plus 1 while neither copy
		// exists, and later whichever copy is older.
		String primera = AngleUtil.resolveSaveName(dir, "game_state", false);
		assertEquals("game_state1", primera);
		assertFalse(AngleUtil.saveToInternal(app, "A", primera));
		// Timestamps are set by hand so the two copies differ in age even when both are written
		// within one clock tick.
		new File(dir, primera).setLastModified(1000000L);

		String segunda = AngleUtil.resolveSaveName(dir, "game_state", false);
		assertEquals("game_state2", segunda);
		assertFalse(AngleUtil.saveToInternal(app, "B", segunda));
		new File(dir, segunda).setLastModified(2000000L);
		// loadObject takes the base name and reads the newer copy, here game_state2 stamped
		// 2000000.
		assertEquals("B", AngleUtil.loadObject(app, "game_state"));

		String tercera = AngleUtil.resolveSaveName(dir, "game_state", false);
		// With both copies present, the older one, game_state1 at 1000000, is picked for
		// overwriting.
		assertEquals("game_state1", tercera);
		assertFalse(AngleUtil.saveToInternal(app, "C", tercera));
		new File(dir, tercera).setLastModified(3000000L);
		assertEquals("C", AngleUtil.loadObject(app, "game_state"));
		// readObject takes an exact file name, so it shows the older copy still holds B after C
		// was written.
		assertEquals("B", AngleUtil.readObject(app, "game_state2"));
	}

	@Test
	public void scenarioLoadsFromSerializedRawResource() {
		Application app = RuntimeEnvironment.getApplication();
		// The training scenario is read through these globals, so they are set before asking for
		// it.
		GameGlobals.appContext = app;
		GameGlobals.packageName = app.getPackageName();
		Escenario training = GameGlobals.getTrainingScenario();
		assertNotNull(training);
		assertFalse(training.mAL_MisionesConvoy.isEmpty());
		// An unknown resource name gives null instead of an exception.
		assertNull(AngleUtil.loadResourceObject(app.getResources(), "no_such_scn"));
	}
}
