package com.aldato.android.armored_lib.pool;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.TileAssets;
import com.aldato.android.armored_lib.sprites.Torre;
import com.aldato.android.armored_lib.sprites.TorreAntiTanque;
import com.aldato.android.armored_lib.sprites.TorreLaser;
import com.aldato.android.armored_lib.sprites.TorreMinas;
import com.aldato.android.armored_lib.sprites.TorreMisil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One pool per tower type. mTipo 0 to 3 picks TorreMisil, TorreAntiTanque, TorreLaser or
 * TorreMinas.
 */
public class PoolTorres implements GameTables, Serializable {

	private static final long serialVersionUID = 1L;

	protected byte mTipo;
	protected short mNumCol;
	protected short mNumFil;

	// incremento de fuerza
	private byte mIncrementoFuerza;

	// la cantidad total de torres que puede llegar a tener
	private int mNumTorreTotal;

	// torres en campo
	public ArrayList mAL_TorresEnCampo;

	/** Creates a Torres pool of the given type */
	public PoolTorres(byte tipo, short numcol, short numfil) {
		mNumCol = numcol;
		mNumFil = numfil;
		mTipo = tipo;
		mNumTorreTotal = 50;
		idleTorres = new ArrayList(mNumTorreTotal);
		mAL_TorresEnCampo = new ArrayList(mNumTorreTotal);
		for (short i = 0; i < mNumTorreTotal; i++) {

			Torre torre = createTorre(tipo);

			idleTorres.add(torre);
		}
		mIncrementoFuerza = 0;
	}

	// reservas
	transient private ArrayList idleTorres;

	/**
	 * Call after the pool is restored. The idle list is transient and is rebuilt here, and towers
	 * in the field get their graphics and pool back.
	 */
	public final void refresh() {
		int camposPorOrganizar = mAL_TorresEnCampo.size();
		for (short j = 0; j < camposPorOrganizar; j++) {
			Torre a = (Torre) mAL_TorresEnCampo.get(j);
			// Switches on each tower's own type. Any other value only gets the pool reattached.
			switch (a.mTipo) {
			case 0:
				a.init(TileAssets.tiles[5], 27, AngleUtil.frameRects(27), missileFrameTimes);
				((TorreMisil) a).initMisilesPool();
				break;
			case 1:
				a.init(TileAssets.tiles[8], 15, AngleUtil.frameRects(15), antiTankFrameTimes);
				((TorreAntiTanque) a).initTrazadorasPool();
				break;
			case 2:
				a.init(TileAssets.tiles[16], 9, AngleUtil.frameRects(9), laserFrameTimes);
				break;
			case 3:
				a.init(TileAssets.tiles[18], 15, AngleUtil.frameRects(15), mineFrameTimes);
				break;
			}
			a.setPool(this);
		}
		// eliminar las torres no usadas y generar nuevas
		int torresPorGenerar = mNumTorreTotal - mAL_TorresEnCampo.size();
		idleTorres = new ArrayList(mNumTorreTotal);
		for (short i = 0; i < torresPorGenerar; i++) {
			Torre torre = createTorre(mTipo);
			idleTorres.add(torre);
		}
	}

	public final void prepareForSave() {
		int tam = mAL_TorresEnCampo.size();
		for (short i = 0; i < tam; i++) {
			((Torre) mAL_TorresEnCampo.get(i)).saveRects();
		}
	}

	/** Get a torre. If none are available, a new one is created. */
	public final Torre obtain() {
		Torre torre;

		// A new tower already gets the current mIncrementoFuerza in createTorre, so only a reused
		// tower needs resetTorre.
		if (idleTorres.size() <= 0) {
			// Pool out of bounds!
			torre = createTorre(mTipo);
		} else {
			// Get a torre from the pool and reset it
			torre = (Torre) idleTorres.remove(0);

			switch (mTipo) {
			case 0:
				AngleUtil.resetTorre(torre, mNumCol, mNumFil,
						mIncrementoFuerza);
				break;
			case 1:
				AngleUtil.resetTorre(torre, mNumCol, mNumFil,
						mIncrementoFuerza);
				break;
			case 2:
				AngleUtil.resetTorre(torre, mNumCol, mNumFil,
						mIncrementoFuerza);
				break;
			case 3:
				AngleUtil.resetTorre(torre, mNumCol, mNumFil,
						mIncrementoFuerza);
				break;
			}

		}
		mAL_TorresEnCampo.add(torre);
		return torre;
	}

	/** Return a torre to the pool */
	public final void recycle(Torre t) {
		mAL_TorresEnCampo.remove(t);
		idleTorres.add(t);
	}

	private Torre createTorre(byte tipo) {
		// A tipo outside 0 to 3 leaves this null, and callers store it as it is.
		Torre torre = null;
		switch (tipo) {
		case 0:
			torre = new TorreMisil(this);
			AngleUtil.setupTorre(torre, mNumCol, mNumFil, mIncrementoFuerza);
			break;
		case 1:
			torre = new TorreAntiTanque(this);
			AngleUtil.setupTorre(torre, mNumCol, mNumFil,
					mIncrementoFuerza);
			break;
		case 2:
			torre = new TorreLaser(this);
			AngleUtil.setupTorre(torre, mNumCol, mNumFil, mIncrementoFuerza);
			break;
		case 3:
			torre = new TorreMinas(this);
			AngleUtil.setupTorre(torre, mNumCol, mNumFil, mIncrementoFuerza);
			break;
		}
		return torre;
	}

	public final void removeAll() {
		while (mAL_TorresEnCampo.size() > 0) {
			((Torre) mAL_TorresEnCampo.get(0)).release();
		}
		// Towers set up after this start again at base power.
		mIncrementoFuerza = 0;
	}

	public final float getPower(byte index) {		
		if(mTipo==3){
			// Only mines use index. For example, an increment of 25 multiplies the table value by
			// 1.25. Other types ignore index and read towerPowers[mTipo].
			return damageFactors[index] * (1f + (mIncrementoFuerza / 100f));
		} else {
			return towerPowers[mTipo] * (1f + (mIncrementoFuerza / 100f));
		}
	}

	// aplica el incremento de fuerza a las torres en campo
	public final void applyUpgrade(final byte index) {
		// index picks the upgrade row and this pool's type picks the column.
		mIncrementoFuerza = upgradeIncrements[index][mTipo];
		int camposPorOrganizar = mAL_TorresEnCampo.size();
		float auxFuerza = AngleUtil.powerForType(mTipo, mIncrementoFuerza);
		for (int i = 0; i < camposPorOrganizar; i++) {
			Torre torre = (Torre) mAL_TorresEnCampo.get(i);
			// Mines get a power per tower, while other types share the one auxFuerza computed
			// above.
			if (mTipo == 3) {
				auxFuerza = AngleUtil.powerForTorre(torre, mIncrementoFuerza);
			}
			torre.setFuerza(auxFuerza);
		}
	}

}
