/*
 * Keeps the convoy state as public static fields that other classes read and write directly.
 * Nothing here sets or clears them, so each new mission or restored game must assign every field
 * before the loops use them.
 */
package com.aldato.android.armored_lib.recursos;

import com.aldato.android.armored_lib.convoy.ConvoyMap;
import com.aldato.android.armored_lib.sprites.Vehiculo;

import java.util.ArrayList;

/**
 * Convoy state of the mission in play, shared by the loops, the convoys and the frozen game.
 * A new mission sets it up (MainLoopThread) and a restored game puts it back (EstadoCongelado).
 */
public final class ConvoyRegistry {
	public static ConvoyMap convoyMap;
	/** Every vehicle of the mission (convoyMap.getAllVehicles()). */
	public static ArrayList<Vehiculo> allVehicles;
	/** Per-frame scratch list of the vehicles in view. */
	public static ArrayList visibleVehicles;
	/** Convoy with the focus, -1 for none. */
	public static int currentConvoy;
	/** Per path: whether the next convoy may start, and its timer in ms. */
	public static boolean[] convoyReady;
	/**
	 * Indexed by path like convoyReady, so the two arrays must have the same length.
	 */
	public static long[] convoyTimers;
	/** Convoys started so far. */
	public static int convoyIndex;

	private ConvoyRegistry() {}
}
