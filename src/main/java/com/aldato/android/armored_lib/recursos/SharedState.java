package com.aldato.android.armored_lib.recursos;

public final class SharedState {
	public static byte STATE;
	public static final Object MUTEX = new Object();

	/**
	 * Any other write to STATE has to hold MUTEX as well, or this lock does not order it.
	 */
	public static void setGame() {
		synchronized (MUTEX) {
			STATE = 2;
		}
	}

	/** Ready: the step is handed back, so nobody waiting on MUTEX blocks. */
	public static void markReady() {
		synchronized (MUTEX) {
			STATE = 1;
		}
	}
}
