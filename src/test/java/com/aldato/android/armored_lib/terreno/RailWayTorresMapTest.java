/*
 * Exercises RailWayTorresMap on a fresh 12x12 map in every test. It covers which blocks are free
 * for towers, mines and rail anchors, bridges and renumbering when a rail falls off the grid,
 * freeing a tile, and the cost arithmetic of upgrades and selling. Cash passes through the static
 * GameGlobals.cashTotal and RailWayTorresMap.spendPoints, so the tests that check cash set
 * cashTotal first.
 */
package com.aldato.android.armored_lib.terreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.Punto;
import com.aldato.android.armored_lib.sprites.RailWaySprite;
import com.aldato.android.armored_lib.sprites.TorreLaser;
import com.aldato.android.armored_lib.sprites.TorreMinas;
import com.aldato.android.armored_lib.sprites.TorreMisil;
import com.aldato.android.armored_lib.sprites.Vehiculo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Building on the map as MainLoopThread does it: checks, addTower, the option menu, selling. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RailWayTorresMapTest {

	private RailWayTorresMap map;

	@Before
	public void setUp() {
		// A new map is built for each test so that placements don't carry over between tests.
		map = new RailWayTorresMap((short) 12, (short) 12);
	}

	@Test
	public void placementRules() {
		TorreMisil torre = new TorreMisil();
		torre.setType((byte) 0);
		assertTrue(map.isFreeBlock(2, 2));
		assertTrue(map.addTower(torre, (short) 2, (short) 2));
		// blocked: the 2x2 footprint and any block overlapping it; rails cannot anchor on it
		assertFalse(map.isFreeBlock(2, 2));
		// (3,3) overlaps the 2x2 footprint of the tower at (2,2), so it is taken; (4,2) starts
		// just past it and is free.
		assertFalse(map.isFreeBlock(3, 3));
		assertFalse(map.canAnchorRail(2, 2, true));
		assertTrue(map.isFreeBlock(4, 2));

		TorreMinas mina = new TorreMinas();
		mina.setType((byte) 3);
		assertTrue(map.isEmptyBlock(6, 6));
		assertTrue(map.addTower(mina, (short) 6, (short) 6));
		// a mine blocks another mine, but a rail may cross it
		assertFalse(map.isEmptyBlock(6, 6));
		assertFalse(map.isFreeBlock(6, 6));
		assertTrue(map.canAnchorRail(6, 6, true));
	}

	@Test
	public void aTowerSetUpWhereItStandsCoversItsRange() {
		TorreLaser laser = new TorreLaser();
		// its sheet's frames, as AngleUtil.setupTorre gives them before setStats
		laser.setState(Bitmap.createBitmap(600, 66, Bitmap.Config.ARGB_8888), 9, AngleUtil.frameRects(9), new long[9], 0, 0, false, 0, 0);
		laser.setPosition(100, 100);
		// With the tower at (100,100) and the vehicle at (150,150), about 71 px apart, the vehicle
		// must fall within the range that setStats gives.
		laser.setStats(3, 0, 500, (short) 12, (short) 12);
		Vehiculo v = new Vehiculo();
		v.setPosition(150, 150);
		assertTrue(laser.isInRange(v));
	}

	@Test
	public void aRailLeftOutsideTheGridIsRefundedAndTheNextIsRenumbered() {
		GameGlobals.cashTotal = 1000;
		// Two bridges along rows 0 and 6, each from column 0 to 3. Cash is set first because a
		// refund is checked later.
		assertTrue(map.buildBridge(new Punto[] {new Punto(0, 0), new Punto(3, 0)}, true));
		assertTrue(map.buildBridge(new Punto[] {new Punto(0, 6), new Punto(3, 6)}, true));
		RailWaySprite outside = (RailWaySprite) map.mAL_RWS.get(0);
		RailWaySprite inside = (RailWaySprite) map.mAL_RWS.get(1);
		// Moving the first rail to columns 10 to 13 puts its end past the last column, 11, of the
		// 12-wide grid.
		outside.mPuntos[0] = new Punto(10, 0);
		outside.mPuntos[1] = new Punto(13, 0);
		int cash = GameGlobals.cashTotal;
		map.regenerateRailPositions();
		// regenerateRailPositions drops the rail that lies outside and refunds unitSizes[4] for
		// it. It then renumbers the remaining rail to 0, both on the sprite and in its grid cell.
		assertEquals(cash + GameGlobals.unitSizes[4], GameGlobals.cashTotal);
		assertEquals(1, map.mAL_RWS.size());
		assertEquals(0, inside.mIndiceRWTM);
		assertEquals(0, map.mMapaRW[0][6].mIndiceRW);
	}

	@Test
	public void freeingATowerCellKeepsARailThere() {
		// Cell (8,8) is marked as rail type 1. Clearing the tile must keep that cell occupied,
		// while (9,9), in the same 2x2 block, is freed.
		map.mMapaRW[8][8].mTipoVia = 1;
		map.mMapaRW[8][8].mVacia = false;
		map.clearTile((short) 8, (short) 8);
		assertFalse(map.mMapaRW[8][8].mVacia);
		assertTrue(map.mMapaRW[9][9].mVacia);
	}

	@Test
	public void upgradeAndSaleChangeCostAndCash() {
		TorreLaser laser = new TorreLaser();
		laser.setType((byte) 2);
		// base is the build cost of type 2; the final cash check shows addTower took it from the
		// 1000.
		int base = GameGlobals.unitSizes[2];
		GameGlobals.cashTotal = 1000;
		assertTrue(map.addTower(laser, (short) 2, (short) 2));
		// The level 1 upgrade costs base times 1.8, truncated. With a base of 100 it would be 180,
		// and level 2 would then cost 324 - 180 = 144.
		int upgrade = laser.applyOption((byte) 1);
		assertEquals((int) (base * 1.8f), upgrade);
		assertTrue(RailWayTorresMap.spendPoints(upgrade));
		// mCoste adds up everything paid so far: the base plus each upgrade.
		assertEquals(base + upgrade, laser.mCoste);
		// level 1 is taken: asking again charges nothing, level 2 charges only the difference
		assertEquals(0, laser.applyOption((byte) 1));
		int prev = (int) (base * 1.8f);
		int upgrade2 = laser.applyOption((byte) 2);
		assertEquals((int) (prev * 1.8f) - prev, upgrade2);
		assertTrue(RailWayTorresMap.spendPoints(upgrade2));
		// selling refunds half of everything paid
		int paid = laser.mCoste;
		assertEquals(base + upgrade + upgrade2, paid);
		// The sale entry, passed through spendPoints, raises cash by half the total paid,
		// truncated. With base 100, 424 was paid, leaving 576, and the sale brings it to 788.
		assertTrue(RailWayTorresMap.spendPoints(laser.mCostesSell_Upgrade[0]));
		assertEquals(1000 - paid + (int) (paid * 0.5f), GameGlobals.cashTotal);
	}
}
