/*
 * Moves a pooled tracer shot toward one vehicle, step by step, until it hits the target, hits an
 * obstacle, leaves the map or reaches its 0.4 s limit. launch arms it, advance moves it and picks
 * the outcome each tick, explode switches it to the explosion frame, and updateAnimation sets
 * mReciclar once that frame has played. release then resets it and returns it to its pool. The
 * owning tower's blind rect survives serialization through saveRects and init.
 */
package com.aldato.android.armored_lib.sprites;

import com.aldato.android.armored_lib.pool.PoolTrazadoras;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.terreno.Celda;

public class Trazadora extends SpriteMovil {
	private static final long serialVersionUID = 3L;

	/**
	 * Set by launch and read on every state-3 tick, so it must be non-null before advance runs.
	 */
	private Vehiculo mObjetivo;

	private long mTimerExplosion;
	private transient PoolTrazadoras poolTrazadoras;
	/**
	 * Transient, so after deserialization it is null until init rebuilds it from the four ints
	 * saved by saveRects.
	 */
	public transient android.graphics.Rect blindRect;
	// rect ciego de la torre, guardado como enteros al serializar
	private int mRectCiegaTorre_l;
	private int mRectCiegaTorre_t;
	private int mRectCiegaTorre_r;
	private int mRectCiegaTorre_b;

	/**
	 * Set when the shot leaves the map or its explosion frame ends; cleared only by release.
	 */
	public boolean mReciclar;

	public final void setPool(PoolTrazadoras pool) {
		this.poolTrazadoras = pool;
	}


	public Trazadora(PoolTrazadoras pool) {
		this.poolTrazadoras = pool;
		this.mEstado = 6;
		this.mReciclar = false;
	}

	@Override
	public final void saveRects() {
		super.saveRects();
		this.mRectCiegaTorre_l = this.blindRect.left;
		this.mRectCiegaTorre_t = this.blindRect.top;
		this.mRectCiegaTorre_r = this.blindRect.right;
		this.mRectCiegaTorre_b = this.blindRect.bottom;
	}

	@Override
	public final void init(android.graphics.Bitmap source, int numFrames, android.graphics.Rect[] sources, long[] frameTiming) {
		super.init(source, numFrames, sources, frameTiming);
		this.blindRect = new android.graphics.Rect(this.mRectCiegaTorre_l, this.mRectCiegaTorre_t, this.mRectCiegaTorre_r, this.mRectCiegaTorre_b);
	}




	public final void launch(int startX, int startY, Vehiculo target, int angle) {
		this.setPosition(startX, startY);
		this.mObjetivo = target;
		this.mHeadingNow = angle;
		this.setFullSpeed();
		this.mResto_Y = this.mResto_X = 0;
		// State 1 makes the first advance only move, then arm hit testing (state 3).
		this.mEstado = 1;
		this.mIsVisible = true;
		this.mTimerExplosion = 0;
	}

	public final boolean advance(long timeMillis) {
		boolean checkCollsion = true;
		// State 4 means exploding: no movement and no timer until release.
		if (this.mEstado == 4) {
			return true;
		} else {
			this.mTimerExplosion += timeMillis;		// self-explosion en 0.4s
			// Example: with 16 ms ticks, 26 ticks give 416 ms > 400, so it self-explodes then.
			if (this.mTimerExplosion > 400L) {
				this.explode(false);
				return true;
			}
		}

		this.move(this.mHeadingNow, timeMillis, this.mSpeed); 		// cada ciclo update normal calcula y mueve

		// --------------- CHECK TIPO OBJETO casilla/posición actual X,Y
		int posX = this.mPosition_X;
		int posY = this.mPosition_Y;
		// Cells are 32 px, so e.g. posX 70 falls in column 2.
		short tX = (short) (posX / 32);
		short tY = (short) (posY / 32);
		Celda celdaActual = GameGlobals.mapGen.getCelda(tX, tY);
		if (celdaActual == null) {
			this.mReciclar = true;
			// Off the map: returns false here, the only path besides recycling that does.
			return false;
		}

		switch (this.mEstado) {
			case 1:
				this.mEstado = 3;
				break;

			case 2:
				if (celdaActual.mEs_Obstaculo) {											// ENCONTRO OBSTACULO, explota
					// Obstacles inside the tower's own blind rect are ignored, so the shot is not
					// stopped at its launch point.
					if (!this.blindRect.contains(posX, posY)) {								// si no estamos tocando la torre, explotar
						this.explode(false);
						checkCollsion = true;
					}
				}
				break;

			case 3:				// comprueba si objetivo vivo y fuera del rect ciego
				// A vehicle state from 2 to 15 counts as alive, as in the tower's checks.
				boolean vivo_objetivo = (this.mObjetivo.mEstado >= 2) && (this.mObjetivo.mEstado < 16);
				boolean fuera_rectCiego = !android.graphics.Rect.intersects(this.blindRect, this.mObjetivo.getColisionRect());
				if (vivo_objetivo && fuera_rectCiego) {
					if (this.mObjetivo.colisionRectContains(posX, posY)) {
						this.explode(true);
					}
				} else {
					// Target lost or too close: fly on as a free shot (state 2) that only explodes
					// on obstacles.
					this.mEstado = 2;
				}
				break;
		}
		return checkCollsion;
	}


	private void explode(boolean addDamage) {
		this.mEstado = 4;
		this.mSpeed = 0;
		if (addDamage) {
			this.mObjetivo.applyDamage(this.mFuerza);
		}
		this.mCurrentFrame = 1;
		this.updateFrame();
		this.updateFromFrame(this.mPosition_X, this.mPosition_Y);

		this.mAnimationTimer = 0;
		this.mAnimation_ON = true;
	}


	@Override
	public final void release() {
		this.mCurrentFrame = 0;
		this.updateFrame();
		this.updateFromFrame(this.mPosition_X, this.mPosition_Y);
		this.mEstado = 6;
		this.mIsVisible = false;
		this.mReciclar = false;
		this.poolTrazadoras.release(this);		// devolver al pool
	}


	public final boolean updateAnimation(long timeMillis) {
		if (this.mIsVisible && this.mAnimation_ON) {
			this.mAnimationTimer += timeMillis;
			// The explosion lasts one frame's timer, then the shot asks to be recycled.
			if (this.mAnimationTimer <= this.mCurrentFrameTimer) {
				// in the middle of an explosion
				return true;
			} else {
				this.mAnimation_ON = false;
				this.mReciclar = true;
				return false;
			}
		}
		return true;
	}


}
