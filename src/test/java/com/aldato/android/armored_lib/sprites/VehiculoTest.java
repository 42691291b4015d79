package com.aldato.android.armored_lib.sprites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** A vehicle as its convoy moves it each step, and as a tower's damage destroys it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VehiculoTest {

	@Before
	public void setUp() {
		GameGlobals.achievements = new Logros();
		GameGlobals.hudTimer = 30;
	}

	@Test
	public void followsItsPathToTheGoalAndCostsALifeLeavingTheMap() {
		// one column of three cells, the goal on top
		TerrenoMapGen terreno = new TerrenoMapGen();
		terreno.mMapaCeldas = new Celda[1][3];
		for (int y = 0; y < 3; y++) terreno.mMapaCeldas[0][y] = new Celda();
		terreno.mMapaCeldas[0][0].mEs_Meta = true;
		GameGlobals.mapGen = terreno;

		Vehiculo v = new Vehiculo();
		v.setPath(new Punto[] {new Punto(0, 2), new Punto(0, 0)});
		v.initPosition();
		v.mEstado = 2;
		v.setSpeed(0.07f);
		for (int i = 0; i < 100 && v.update(100); i++);

		assertTrue(v.mStealth_ON);
		assertEquals(31, v.mEstado);
		assertEquals(29, GameGlobals.hudTimer);
	}

	@Test
	public void destroyedVehicleIsCountedInTheAchievements() {
		Vehiculo v = new Vehiculo();
		v.setType(0, (byte) 4, 1);
		v.setGadgets(new boolean[5]);
		v.mEstado = 5;
		v.setFuerza(100f);
		int cash = GameGlobals.cashTotal;
		v.applyDamage(150f);

		assertEquals(17, v.mEstado);
		assertEquals(1, GameGlobals.achievements.getDestroys((byte) 0)[4]);
		assertEquals(cash + GameTables.reloadValues[4], GameGlobals.cashTotal);
	}
}
