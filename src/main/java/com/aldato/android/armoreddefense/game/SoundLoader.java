/*
 * Loads the game's twelve sound effects into the shared SoundPlayer pool. It first makes sure the
 * SoundPlayer instance exists and is set up with the application context. It then calls
 * GameGlobals.loadSound once per effect, keeping the first element of each result, cast to int, as
 * that effect's id in SoundPlayer.soundIds. Each array position equals the byte slot passed to
 * loadSound, so soundIds[n] belongs to slot n.
 */
package com.aldato.android.armoreddefense.game;

import android.content.Context;
import android.media.SoundPool;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.SoundPlayer;

public final class SoundLoader 
implements GameTables{

	
	public static void loadSounds() {
		
		SoundPlayer.getInstance();
		SoundPlayer.init(GameGlobals.appContext);
		
		// Read after init, so every loadSound call below gets the pool that init left in place.
		SoundPool soundPool = SoundPlayer.soundPool;
		
		Context context = GameGlobals.appContext;
		
		// A fresh twelve-slot name array, matching the slot numbers 0 to 11 passed to loadSound
		// below.
		GameGlobals.sfx_name = new String[12];
		
		// The array literal is built in full before it is assigned, so if any load throws,
		// soundIds keeps its previous array.
		SoundPlayer.soundIds = new int[] {
				// 0 - LASER
				(int) GameGlobals.loadSound(soundPool, context, R.raw.s_laser_2, (byte)0)[0], 
				// 1 - AT
				(int) GameGlobals.loadSound(soundPool, context, R.raw.s_at_inferno_2_disparos, (byte)1)[0],
				// 2 - LAUNCHER ATTACK
				(int) GameGlobals.loadSound(soundPool, context, R.raw.s_at_inferno_3_disparos_2, (byte)2)[0],
				// 3 - FF
				(int) GameGlobals.loadSound(soundPool, context, R.raw.s_at_inferno_4_disparos_2, (byte)3)[0],
				// 4 - MISSILE LAUNCH
				(int) GameGlobals.loadSound(soundPool, context, R.raw.s_misil_5, (byte)4)[0],
				
				// 5 - MISSILE EXPLOTION
				(int) GameGlobals.loadSound(soundPool, context, R.raw.s_bomba_2, (byte)5)[0],
				
				// 6 - ALERT
				(int) GameGlobals.loadSound(soundPool, context, R.raw.s_alarm_panic_corta_2, (byte)6)[0],
				
				// 7 - CW
				(int) GameGlobals.loadSound(soundPool, context, R.raw.s_redoble_2,(byte)7)[0],
				
				// 8 - LAY MINE
				(int) GameGlobals.loadSound(soundPool, context, R.raw.s_minas, (byte)8)[0],
				
				// 9 - TANK ATTACK
				(int) GameGlobals.loadSound(soundPool, context, R.raw.s_tanque_1, (byte)9)[0],
				
				// 10 - THERE IT IS
				(int) GameGlobals.loadSound(soundPool, context, R.raw.s_there_it_is_1, (byte)10)[0],
				
				// 11 - DANSE MACABRE (THEME SONG FROM SAINT-SAENS)
				(int) GameGlobals.loadSound(soundPool, context, R.raw.s_danse_macabre_1, (byte)11)[0],
				
		};
		
	}// loadSounds
	
}
