/*
 * Tests Vehiculo on its own, without a battle. The cases are movement along a path over a tiny
 * hand-built map, the switch to a queued path, repair by a gadget, and destruction with its
 * reward. setUp resets the shared achievements and sets the lives counter hudTimer to 30, because
 * Vehiculo changes both globals when it is destroyed or leaves the map.
 */
package com.aldato.android.armored_lib.sprites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.aldato.android.armored_lib.gestion.Logros;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.Punto;
import com.aldato.android.armored_lib.terreno.Celda;
import com.aldato.android.armored_lib.terreno.TerrenoMapGen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A vehicle as its convoy moves it each step, and as a tower's damage destroys it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VehiculoTest {

	@Before
	public void setUp() {
		GameGlobals.achievements = new Logros();
		GameGlobals.hudTimer = 30;
	}

	/** One column of three cells, the goal on top. */
	private static void column() {
		// Builds a 1x3 grid in mapGen: column 0, rows 0 to 2, with row 0 flagged as the goal, so a
		// path from row 2 to row 0 ends there.
		TerrenoMapGen terreno = new TerrenoMapGen();
		terreno.mMapaCeldas = new Celda[1][3];
		for (int y = 0; y < 3; y++) terreno.mMapaCeldas[0][y] = new Celda();
		terreno.mMapaCeldas[0][0].mEs_Meta = true;
		GameGlobals.mapGen = terreno;
	}

	@Test
	public void followsItsPathToTheGoalAndCostsALifeLeavingTheMap() {
		column();
		Vehiculo v = new Vehiculo();
		v.setPath(new Punto[] {new Punto(0, 2), new Punto(0, 0)});
		v.initPosition();
		v.mEstado = 2;
		v.setSpeed(0.07f);
		// update runs at most 100 times with 100 ms each and stops at the first call that returns
		// false.
		for (int i = 0; i < 100 && v.update(100); i++);

		// Leaving at the goal costs exactly one life, 30 down to 29, and leaves the vehicle in
		// mEstado 31 with stealth on.
		assertTrue(v.mStealth_ON);
		assertEquals(31, v.mEstado);
		assertEquals(29, GameGlobals.hudTimer);
	}

	@Test
	public void setUpThroughSetStateItStartsFromAStandstill() {
		column();
		Vehiculo v = new Vehiculo();
		// A single-frame 32x32 sheet is passed through setState. No setSpeed call follows, so the
		// movement checked below comes from the state that setState set up.
		v.setState(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), 1, new Rect[] {new Rect(0, 0, 32, 32)},
				new long[] {100}, 0, 0, false, 0, 0);
		v.setPath(new Punto[] {new Punto(0, 2), new Punto(0, 0)});
		v.initPosition();
		v.mEstado = 2;
		int y = v.mPosition_Y;
		for (int i = 0; i < 5; i++) v.update(100);
		assertTrue(v.mPosition_Y < y);
	}

	@Test
	public void aQueuedPathTakesOverAtTheEndOfTheTrailEachTime() {
		Vehiculo v = new Vehiculo();
		v.setPath(new Punto[] {new Punto(0, 2), new Punto(0, 0)});
		v.initPosition();
		ArrayList trail = new ArrayList();
		// The trail holds only the vehicle's own starting position.
		trail.add(new Punto(v.mPosition_X, v.mPosition_Y));
		v.queueNextPath(1, (byte) 2);
		assertFalse(v.followPath(trail));	// heads for the trail's only point, already there
		// The second call reaches the end of the trail and switches to the queued path.
		assertTrue(v.followPath(trail));
		v.applyQueuedState();
		// queued again later, on the same trail
		v.queueNextPath(1, (byte) 2);
		// After applyQueuedState, a path queued again must take over just the same on the same
		// trail.
		assertTrue(v.followPath(trail));
	}

	@Test
	public void repairsAVehicleWithTheStrengthGadgetUpToItsNewStrength() {
		Vehiculo v = new Vehiculo();
		// Strength 300 and gadget flags 2 and 4 set; the expected 700 after 400 damage and 2100 ms
		// of timers is the 300 plus the 400.
		v.setFuerza(300f);
		v.setGadgets(new boolean[] {false, false, true, false, true});
		v.applyDamage(400f);
		v.updateTimers(2100);
		assertEquals(700f, v.mFuerza, 0f);
	}

	@Test
	public void destroyedVehicleIsCountedInTheAchievements() {
		Vehiculo v = new Vehiculo();
		// The 4 passed here is the index later read from getDestroys((byte) 0) and from
		// cashPerKill.
		v.setType(0, (byte) 4, 1);
		v.setGadgets(new boolean[5]);
		v.mEstado = 5;
		v.setFuerza(100f);
		int cash = GameGlobals.cashTotal;
		// 150 damage exceeds the strength of 100. The vehicle ends in mEstado 17, one destroy is
		// counted, and cashPerKill[4] is added to cash.
		v.applyDamage(150f);

		assertEquals(17, v.mEstado);
		assertEquals(1, GameGlobals.achievements.getDestroys((byte) 0)[4]);
		assertEquals(cash + GameTables.cashPerKill[4], GameGlobals.cashTotal);
	}
}
