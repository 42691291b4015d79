/*
 * Prices a buyable object and builds the labels of its action menu. Slot 0 is sell, 1 and 2 are
 * firepower upgrades, and 3 is a range upgrade; type 4 gets only the sell slot. setType must run
 * first, because it allocates both arrays and takes the base cost from GameGlobals.unitSizes.
 * applyOption charges a chosen upgrade into mCoste and then rebuilds the prices and labels. A null
 * label marks an option that is no longer offered.
 */
package com.aldato.android.armored_lib.sprites;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;

import java.io.Serializable;

public abstract class ObjetoCoste implements GameTables, Serializable
{
	private static final long serialVersionUID = 1L;
	public byte mTipo, mLevel;
	protected boolean mRangeUP;
	public String[] mTextoSell_Upgrade;
	public int[] mCostesSell_Upgrade;
	public int mCoste;
	
	public ObjetoCoste() {}
	
	public final void setType(final byte T)
	{
		mTipo = T;
		mLevel = 0;
		mRangeUP = false;
		// Resetting level and range here means setType also starts over a reused object.
		mCoste = GameGlobals.unitSizes[mTipo];
		// El tipo 4 solo puede venderse
		if(mTipo == 4)
		{
			mTextoSell_Upgrade = new String[1];
			mCostesSell_Upgrade = new int[1];
			computeSellUpgrades();
		}
		else
		{
			mTextoSell_Upgrade = new String[4];
			mCostesSell_Upgrade = new int[4];
			computeSellUpgrades();
		}
		return;
	}
	
	private void computeSellUpgrades()
	{
		final int COSTE_INICIAL = mCoste;
		// SELL
		mCostesSell_Upgrade[0] = -((int) (COSTE_INICIAL * 0.5f));
		mTextoSell_Upgrade[0] = new StringBuilder(String.valueOf(GameGlobals.sellLabel))
		.append(-mCostesSell_Upgrade[0])
		.append(GameGlobals.millionSuffix).toString();
		if(mTipo != 4)
		{
			// Mejora nivel 1
			mCostesSell_Upgrade[1] = (int) (COSTE_INICIAL * 1.80f);
			if(mLevel <= 0)
				mTextoSell_Upgrade[1] = new StringBuilder(String.valueOf(GameGlobals.firepowerLabel2))
			.append(mCostesSell_Upgrade[1]).append(GameGlobals.millionSuffix).toString();
			else mTextoSell_Upgrade[1] = null;
			// Mejora nivel 2
			mCostesSell_Upgrade[2] = (int) (mCostesSell_Upgrade[1] * 1.80f);
			if(mLevel < 2)
				mTextoSell_Upgrade[2] = new StringBuilder(String.valueOf(GameGlobals.firepowerLabel3))
			.append(mCostesSell_Upgrade[2]).append(GameGlobals.millionSuffix).toString();
			else mTextoSell_Upgrade[2] = null;
			// Rango
			mCostesSell_Upgrade[3] = mCoste * 2;
			if(!mRangeUP)
				mTextoSell_Upgrade[3] = new StringBuilder(String.valueOf(GameGlobals.rangeLabel))
			.append(mCostesSell_Upgrade[3]).append(GameGlobals.millionSuffix).toString();
			else mTextoSell_Upgrade[3] = null;
		}
	}
	
	final public int applyOption(final byte BOTON)
	{
		int costeUpgrade=0;
		// Returns the amount charged, or 0 when nothing is bought. Button 0 is never above mLevel,
		// because mLevel starts at 0 and only rises, so choosing sell changes nothing here.
		if(BOTON == 3)
		{
			mCoste+=(costeUpgrade=mCostesSell_Upgrade[3]);
			mRangeUP = true;
		}
		else
		{
			// No hace falta distinguir los casos de VENDER y MEJORAR 1 y 2, pueque mLevel estará así siempre
			if(BOTON > mLevel)
			{
				mCoste+=(costeUpgrade=mCostesSell_Upgrade[BOTON]);
				mLevel = (byte) BOTON;
			}
			else return 0;
		}
		refreshSellUpgrades();
		return costeUpgrade;
	}
	
	protected final void refreshSellUpgrades()
	{
		// Sell
		mCostesSell_Upgrade[0] = -((int) (mCoste * 0.5f));
		mTextoSell_Upgrade[0] = new StringBuilder(String.valueOf(GameGlobals.sellLabel))
		.append(-mCostesSell_Upgrade[0])
		.append(GameGlobals.millionSuffix).toString();
		// Mejora nivel 1
		if(mLevel <= 0)
			mTextoSell_Upgrade[1] = new StringBuilder(String.valueOf(GameGlobals.firepowerLabel2))
		.append(mCostesSell_Upgrade[1]).append(GameGlobals.millionSuffix).toString();
		else // Mejora nivel 2
			if(mLevel < 2)
			{
				mTextoSell_Upgrade[1] = null;
				// Once level 1 is owned, upgrade 2 costs only the difference: PREV=180 and
				// (int)(180*1.8)-180=144 for base 100. Bought straight from level 0, it costs the
				// full 324.
				final int PREV = (int) (GameGlobals.unitSizes[mTipo] * 1.80f);
				mCostesSell_Upgrade[2] = ((int) (PREV * 1.80f) - PREV);
				mTextoSell_Upgrade[2] = new StringBuilder(String.valueOf(GameGlobals.firepowerLabel3))
				.append(mCostesSell_Upgrade[2]).append(GameGlobals.millionSuffix).toString();
			}
			else
			{
				mTextoSell_Upgrade[1] = null;
				mTextoSell_Upgrade[2] = null;
			}
		// Rango
		if(!mRangeUP)
			mTextoSell_Upgrade[3] = new StringBuilder(String.valueOf(GameGlobals.rangeLabel))
		.append(mCostesSell_Upgrade[3]).append(GameGlobals.millionSuffix).toString();
		else mTextoSell_Upgrade[3] = null;
	}
}
