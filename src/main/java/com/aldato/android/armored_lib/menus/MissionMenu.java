/*
 * Builds the mission-select menu from GameGlobals.missionLabels, one MenuButton per label, with
 * the fourth turned into the back button, and sizes the menu as a vertical stack. Before showing
 * it, callers apply one of two enabling rules: updateEnabledFromMaps unlocks entries whose index
 * is an id in terrainList, while updateEnabledFromSaves unlocks entries that have a frozen save in
 * gameState. Both rules keep back enabled.
 */
package com.aldato.android.armored_lib.menus;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;

/**
 * Expects four buttons: three selectable entries and back at index 3.
 */
public final class MissionMenu extends BaseMenu implements GameTables {

	private String[] labels = GameGlobals.missionLabels;
	
	public MissionMenu() {
		
		mNumBotones = labels.length;
		mBotones = new MenuButton[mNumBotones];

		for (byte lBt = 0; lBt < mNumBotones; lBt++) {
			String[] lText = { labels[lBt] };
			mBotones[lBt] = new MenuButton(lText);
		}

		// instala la imagen del botón de regreso
		mBotones[3].setBack();

		mWidth = mBotones[0].mWidthDestino;
		// The buttons are stacked with SEPARACION between them but not after the last, so four
		// 40-pixel buttons with a gap of 10 give (40+10)*4-10 = 190.
		mHeight = (mBotones[0].mHeightDestino + SEPARACION) * mNumBotones - SEPARACION;

	}

	public final void updateEnabledFromMaps() {

		// Skips the last button, which is re-enabled below so back always works. Locks come from
		// terrainList here and from gameState in updateEnabledFromSaves.
		for (byte lBt = 0; lBt < mNumBotones - 1; lBt++) {
			// If terrainList holds ids 0 and 2, the first and third entries are enabled and the
			// second is locked.
			if (GameGlobals.terrainList.containsId (lBt))
				mBotones[lBt].mEnabled = true;
			else
				mBotones[lBt].mEnabled = false;
		}
		mBotones[3].mEnabled = true;
	}

	public final void updateEnabledFromSaves() {

		for (byte lBt = 0; lBt < mNumBotones - 1; lBt++) {
			if (GameGlobals.gameState.isFrozen (lBt))
				mBotones[lBt].mEnabled = true;
			else
				mBotones[lBt].mEnabled = false;
		}
		mBotones[3].mEnabled = true;

	}
}
