/*
 * Keeps a shared SoundPool and AudioManager in static fields and plays sounds at a volume scaled
 * by the music stream's current setting. init must run before playSound, since it creates the pool
 * and reads the stream's maximum volume. soundIds maps a sound index to a pool id and is assigned
 * by callers. release stops streams, frees the pool and clears the ids and the singleton.
 */
package com.aldato.android.armored_lib.recursos;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public final class SoundPlayer implements GameTables {
	public static SoundPool soundPool;
	public static int[] soundIds;
	private static SoundPlayer instance;
	private static AudioManager audioManager;
	private static Context context;
	private static int maxVolume;

	public static synchronized SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	// Inicia sound pool y el gestor de audio
	public static void init(Context ctx) {
		context = ctx;
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	// Reproduce sonido con volumen relativo al maximo, dividido por volumenMax
	public static void playSound(int sound_index, int priority, int volumenMax) {
		float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		currentVolume = currentVolume / maxVolume;
		// Example: stream volume 6 of maximum 15 with volumenMax 2 gives 6 / 15 / 2 = 0.2 for both
		// channels; volumenMax must be nonzero.
		currentVolume = currentVolume / volumenMax;
		// Plays once, with loop 0, at normal rate 1.
		soundPool.play(soundIds[sound_index], currentVolume, currentVolume, priority, 0, 1f);
	}

	public static void stopAllSounds() {
		if (soundPool != null) {
			// SoundPool.stop takes stream ids returned by play; an id that matches no playing
			// stream has no effect.
			soundPool.stop(0);
			soundPool.stop(1);
			soundPool.stop(2);
			soundPool.stop(3);
			soundPool.stop(4);
			soundPool.stop(8);
			soundPool.stop(9);
			soundPool.stop(5);
			soundPool.stop(6);
			soundPool.stop(7);
			soundPool.stop(10);
			soundPool.stop(11);
		}
	}

	public static void release() {
		if (soundPool != null) {
			stopAllSounds();
			soundPool.release();
			soundPool = null;
		}
		if (audioManager != null) {
			audioManager.unloadSoundEffects();
			soundIds = null;
		}
		// Clearing the singleton lets getInstance build a new one, but init must be called again
		// to recreate the pool.
		instance = null;
	}
}
