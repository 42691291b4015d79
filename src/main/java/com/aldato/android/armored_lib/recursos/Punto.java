/*
 * Holds a serializable grid point as two shorts; the int constructor narrows by cast, so values
 * outside the short range wrap.
 */
package com.aldato.android.armored_lib.recursos;

import java.io.Serializable;

public class Punto implements Serializable {
	private static final long serialVersionUID = 1L;
	public short mX;
	public short mY;
	
	public Punto(short X, short Y) {
		mX = X;
		mY = Y;
	}
	
	public Punto(int X, int Y) {
		mX = (short) X;
		mY = (short) Y;
	}
	
	// Vemos si estan en la misma posicion
	public final boolean isSamePosition(Punto cooN) {
		// Compares coordinates only; a null argument throws NullPointerException.
		if (cooN.mX == mX && cooN.mY == mY)
			return true;
		else {
			return false;
		}
	}
}
