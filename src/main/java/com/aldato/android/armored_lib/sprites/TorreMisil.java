package com.aldato.android.armored_lib.sprites;

import android.graphics.Rect;

import com.aldato.android.armored_lib.pool.PoolMisiles;
import com.aldato.android.armored_lib.pool.PoolTorres;
import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;

import java.util.ArrayList;

/**
 * Missile tower. mEstado drives updateTargets: 1 searches, 2 aligns, 4 fires, 8 checks the reload
 * and 3 turns while reloading.
 */
public class TorreMisil extends Torre {
	private static final long serialVersionUID = 1L;

	public Vehiculo[] mObjetivos;			// actual Objetivos
	private byte mNumMisiles;
	private boolean mObjetivoDetectado;
	private transient PoolMisiles poolMisiles;


	public TorreMisil() {
		mTipo = 0;
	}


	// CONSTRUCTOR
	public TorreMisil(PoolTorres pool) {
		this.pool = pool;
		mEstado = 10;
		mFuerza = 100.0F;
		mShowRangos_on = false;
		mTipo = 0;
	}

	@Override
	public final void setStats(int radio, int radioCiego, long firespeed, short numCasillasH, short numCasillasV) {
		super.setStats(radio, radioCiego, firespeed, numCasillasH, numCasillasV);
		this.rangeBlindRect = rectAround(mRadioCiegoPixels);

		this.mAnimation_ON = false;
		// One idle frame per upgrade level, so mLevel must stay within 0..2. It must be filled
		// before updateTower, which reads it.
		this.mFrame_Espera_Level = new byte[3];
		this.mFrame_Espera_Level[0] = 0;
		this.mFrame_Espera_Level[1] = 9;
		this.mFrame_Espera_Level[2] = 18;
		this.mNumFramesRecarga = 7;

		this.updateTower();
		// Entries of missileCounts must not exceed this length, because the search in state 1
		// fills one slot per missile.
		this.mObjetivos = new Vehiculo[3];
		for (byte obj=0; obj< mObjetivos.length; obj++) {
			this.mObjetivos[obj] = null;
		}

		this.initMisilesPool();		// pool de misiles
	}


	public final void initMisilesPool() {
		this.poolMisiles = GameGlobals.getMissilePool();
		this.shotPool = poolMisiles;
	}


	@Override
	public final boolean isInRange(SpriteMovil vehiculo) {
		// Targets touching the blind rect around the tower are too close to engage, even inside
		// the outer range.
		if (super.isInRange(vehiculo)) {
			return  !Rect.intersects(this.rangeBlindRect, vehiculo.getColisionRect());
		} else {
			return false;
		}
	}


	@Override
	public final void updateTargets(long timeMillis, ArrayList lista_vehiculos) {
		// Drops stealthed targets from the loaded slots and moves the first visible one to slot 0,
		// which states 8, 3 and 2 aim at. With none left, the tower idles and searches again.
		if (mObjetivoDetectado) {
			boolean objetivoValido = false;
			for (byte obj=0; obj<this.mNumMisiles; obj++) {
				if (this.mObjetivos[obj] != null) {
					if (this.mObjetivos[obj].mStealth_ON) {
						this.mObjetivos[obj] = null;
					} else {
						objetivoValido = true;
						if (obj != 0) {
							this.mObjetivos[0] = this.mObjetivos[obj];
							this.mObjetivos[obj] = null;
						}
						break;
					}
				}
			}
			if (!objetivoValido) {
				this.mAnimation_ON = false;
				this.mCurrentFrame = this.mFrame_Espera_Level[mLevel];
				this.updateFrame();
				this.mEstado = 1;
			}
		}

		switch (this.mEstado) {
			case 4:		// disparar un misil por objetivo
				// Fires one missile per filled slot whose target is still alive and in range, so a
				// volley holds at most mNumMisiles missiles.
				for (byte obj=0; obj<this.mNumMisiles; obj++) {
					if (this.mObjetivos[obj] != null && (this.mObjetivos[obj].mEstado >= 2) && (this.mObjetivos[obj].mEstado < 16) && this.isInRange(this.mObjetivos[obj])) {
						this.poolMisiles.fire(this.mFuerza, this.rangeBlindRect).launch(this.mPosition_X, this.mPosition_Y, this.mObjetivos[obj], this.mHeadingNow);
					}
				}
				this.fire();
				this.mTimerRecarga = 0;
				this.mEstado = 8;
				break;

			case 8:		// si ya recargo y objetivo valido (vivo/vis/inRange)
				// The timer grows in both 8 and 3, so turning toward the target still counts as
				// reloading.
				this.mTimerRecarga += timeMillis;
				if (this.mTimerRecarga < this.mFireSpeed) {
					this.mEstado = 3;
				} else {
					// Objetivo aun vivo? En stealth? En rango?
					if ((this.mObjetivos[0].mEstado >= 2) && (this.mObjetivos[0].mEstado < 16) && !this.mObjetivos[0].mStealth_ON && this.isInRange(this.mObjetivos[0])) {
						this.mEstado = 2;		// si => alinearse de nuevo
					} else {
						this.mEstado = 1;		// no => Volver a buscar nuevos objetivos
					}
				}
				break;


			case 3:	// si aun t_objetivo > timerRecarga
				this.mTimerRecarga += timeMillis;
				this.mAnguloDestino = AngleUtil.angleTo(this.mPosition_X, this.mPosition_Y, this.mObjetivos[0].mPosition_X, this.mObjetivos[0].mPosition_Y);
				AngleUtil.rotateTowards(this, this.mHeadingNow, this.mAnguloDestino, 8, 0.0F);			// GIRAR A ANGULO CORRECTO
				if (this.mHeadingNow == this.mAnguloDestino) {
					this.mEstado = 8;													// si ya alineado, seguir recargando
				}
				break;


			case 2:
				this.mAnguloDestino = AngleUtil.angleTo(this.mPosition_X, this.mPosition_Y, this.mObjetivos[0].mPosition_X, this.mObjetivos[0].mPosition_Y);
				AngleUtil.rotateTowards(this, this.mHeadingNow, this.mAnguloDestino, 8, 0.0F);			// GIRAR A ANGULO CORRECTO
				if (this.mHeadingNow == this.mAnguloDestino) {
					this.mEstado = 4;													// si ya alineado, listo para disparar
				}
				break;


			case 1:
				this.mObjetivoDetectado = false;
				for (int obj = 0, max = this.mObjetivos.length; obj < max; obj++) {	// borrar/limpiar lista de objetivos
					this.mObjetivos[obj] = null;
				}
				byte index_objetivo = 0;
				boolean enRango = false;
				int numVehiculos = lista_vehiculos.size();
				// The scan resumes after the last vehicle checked and wraps at the end, so later
				// searches start with different units. An empty list leaves the tower in state 1.
				for (short n = 0; n < numVehiculos; n++) {		// REEVALUAR TODOS TARGETS
					this.mIndiceDeteccion++;
					if (this.mIndiceDeteccion >= numVehiculos) {
						this.mIndiceDeteccion = 0;
					}
					Vehiculo unidad = (Vehiculo) lista_vehiculos.get(mIndiceDeteccion);
					byte estado = unidad.mEstado;
					if (estado >= 2 && estado < 16) {
						if (!unidad.mStealth_ON) {
							if (enRango = this.isInRange(unidad)) {
								this.mObjetivoDetectado = true;
								this.mObjetivos[index_objetivo] = unidad;
								index_objetivo++;
								// Stop once every missile has a target.
								if (index_objetivo >= this.mNumMisiles) {	// Buscando mas objetivos que misiles en carga?
									break;
								}
							}
						}
					}
				}

				if (this.mObjetivoDetectado) {				// Objetivos validos en la lista?
					this.mEstado = 2;		// si los hay, alinearse/recargar
				}
				break;
		}
	}


	@Override
	public final void updateTower() {
		// misiles que se pueden disparar simultaneamente segun nivel
		this.mNumMisiles = missileCounts[mLevel];
		this.mCurrentFrame = this.mFrame_Espera_Level[mLevel];
		this.updateFrame();
	}
}
