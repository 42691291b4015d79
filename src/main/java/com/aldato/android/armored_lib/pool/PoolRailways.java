/*
 * Moves RailWaySprite objects between a private reserve and the public in-play list: obtain takes
 * the reserve's first sprite and adds it to the in-play list, and recycle moves it back. The
 * reserve and tempList are transient, so after deserialization reset must run before obtain or
 * recycle; it rebinds in-play sprites to this pool and rebuilds the reserve.
 */
package com.aldato.android.armored_lib.pool;

import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.sprites.RailWaySprite;

import java.io.Serializable;
import java.util.ArrayList;

public class PoolRailways implements GameTables, Serializable {

	private static final long serialVersionUID = 1L;

	// la cantidad total de RW en el sistema
	private int mNumRWTotal = 50;

	// RW en campo
	public ArrayList mAL_RW_EnCampo;

	/** Creates a RailWayPool */
	public PoolRailways() {
		idleSprites = new ArrayList(mNumRWTotal);
		mAL_RW_EnCampo = new ArrayList(mNumRWTotal);
		for (short i = 0; i < mNumRWTotal; i++) {
			RailWaySprite via = new RailWaySprite(this);
			idleSprites.add(via);
		}
	}

	// reservas
	transient private ArrayList idleSprites;
	// lista temporal de RW agrupadas
	transient public ArrayList tempList;

	public final RailWaySprite obtain() {
		RailWaySprite via;

		// An empty reserve makes a fresh sprite, so obtain never fails but the sprite count can
		// pass mNumRWTotal.
		if (idleSprites.size() <= 0) {
			// Pool out of bounds!
			via = new RailWaySprite(this);
		} else {
			// Get a sprite from the pool
			via = (RailWaySprite) idleSprites.remove(0);
		}

		mAL_RW_EnCampo.add(via);

		return via;
	}

	public final void recycle(RailWaySprite via) {
		mAL_RW_EnCampo.remove(via);
		idleSprites.add(via);
	}

	public final void reset() {
		tempList = new ArrayList(3);
		int camposPorOrganizar = mAL_RW_EnCampo.size();
		for (short i = 0; i < camposPorOrganizar; i++) {
			RailWaySprite via = (RailWaySprite) mAL_RW_EnCampo.get(i);
			via.setPool(this);
			via.restoreTransients();
		}

		// With 12 in play, 38 new sprites are made; above 50 in play the count is negative and
		// none are made.
		int viasPorGenerar = mNumRWTotal - mAL_RW_EnCampo.size();
		idleSprites = new ArrayList(mNumRWTotal);
		for (short i = 0; i < viasPorGenerar; i++) {
			RailWaySprite via = new RailWaySprite(this);
			idleSprites.add(via);
		}
	}
}
