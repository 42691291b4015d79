/*
 * Bundles convoy state into one serializable object: the focused sprite, the convoy map, per-path
 * free flags and timers, and the number of convoys started.
 */
package com.aldato.android.armored_lib.recursos;

import com.aldato.android.armored_lib.convoy.ConvoyMap;

import java.io.Serializable;

public class VariablesConvoysSerializable implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mSpriteConFoco;
	public ConvoyMap mConvoyMap;
	public boolean mCaminoLibre[];
	public long mCaminoTimer[];
	public int mCuantosConvoysInicados;

	public VariablesConvoysSerializable(int spriteConFoco, ConvoyMap convoyMap, boolean caminoLibre[], long caminoTimer[],
			int cuantosConvoysInicados) {
		mSpriteConFoco = spriteConFoco;
		mConvoyMap = convoyMap;
		// The arrays are kept as passed, not copied.
		mCaminoLibre = caminoLibre;
		mCaminoTimer = caminoTimer;
		mCuantosConvoysInicados = cuantosConvoysInicados;
		
		// saveVehicleRects runs only when a map is given; a null map is stored without it.
		if (mConvoyMap != null)
			mConvoyMap.saveVehicleRects();
	}
}
