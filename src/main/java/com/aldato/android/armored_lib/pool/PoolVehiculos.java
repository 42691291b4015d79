package com.aldato.android.armored_lib.pool;

import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.sprites.Vehiculo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Here the idle list is not transient, so it is serialized along with the field list and no reset
 * is needed.
 */
public class PoolVehiculos implements GameTables, Serializable {

	private static final long serialVersionUID = 1L;

	// vehiculos en campo
	public ArrayList mAL_V_EnCampo;

	/** Creates a VPool */
	public PoolVehiculos() {
		mAL_V_EnPool = new ArrayList(40);
		mAL_V_EnCampo = new ArrayList(40);

		for (short i = 0; i < 40; i++) {
			mAL_V_EnPool.add(new Vehiculo(this));
		}
	}

	// reservas
	private ArrayList mAL_V_EnPool;

	/** Get a vehiculo. If none are available, a new one is created. */
	public final Vehiculo obtain() {
		Vehiculo vehiculo;
		// With an empty idle list a new vehicle is made, so the stock can grow past 40.
		if (mAL_V_EnPool.size() <= 0) {
			// Pool out of bounds!
			vehiculo = new Vehiculo(this);
		} else {
			// Get a vehiculo from the pool
			vehiculo = (Vehiculo) mAL_V_EnPool.remove(0);
		}

		mAL_V_EnCampo.add(vehiculo);

		return vehiculo;
	}

	/** Add a vehiculo to the pool */
	public final void recycle(Vehiculo e) {
		// e goes to the idle list even if it was not in the field list.
		mAL_V_EnCampo.remove(e);
		mAL_V_EnPool.add(e);
	}

}
