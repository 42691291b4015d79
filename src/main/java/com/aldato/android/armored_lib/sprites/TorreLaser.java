/*
 * Runs a laser tower that picks a vehicle, turns toward it and damages it on the spot instead of
 * launching a projectile, then draws the beam as lines from tower to target. updateTargets steps
 * through states 1 (search), 2 (aim), 4 (fire), 8 (wait for reload) and 3 (re-aim while
 * reloading), setting mObjetivo and mDisparo_on. The three draw methods read those fields to
 * decide whether to paint the beam, and updateAnimation also switches mDisparo_on as frames pass.
 * setStats must run before updateTower, because it creates the wait-frame array that updateTower
 * indexes.
 */
package com.aldato.android.armored_lib.sprites;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.aldato.android.armored_lib.pool.PoolTorres;
import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;

import java.util.ArrayList;

public class TorreLaser extends Torre {

	private static final long	serialVersionUID	= 2L;
	
	/**
	 * Beam count for the current level, read from gunCounts in updateTower; it multiplies the
	 * damage and chooses how many lines are drawn.
	 */
	private byte mNumGuns;
	

	public TorreLaser() {
		mTipo=2;
	}
	
	public TorreLaser(PoolTorres pool) {
		this.pool = pool;
		this.mEstado = 10;
		mFuerza = 100;
		mShowRangos_on = false;
		mTipo=2;
	}



	@Override
	public final void setStats(int radio, int radioCiego, long firespeed, short numCasillasH, short numCasillasV) {
		super.setStats(radio, radioCiego, firespeed, numCasillasH, numCasillasV);
		
		/*
		 * Colision ciega
		 */
		this.rangeBlindRect = this.rectAround(this.mRadioCiegoPixels);
		
		this.mAnimation_ON = false;
		// Wait frames sit three apart, so each level's firing frame is its wait frame plus one
		// (level 1 rests on 3 and fires on 4), matching the frames tested in updateAnimation.
		this.mFrame_Espera_Level = new byte[3];
		this.mFrame_Espera_Level[0] = 0;
		this.mFrame_Espera_Level[1] = 3;
		this.mFrame_Espera_Level[2] = 6;
		this.mNumFramesRecarga = 1;
		
		this.updateTower();
	}
	
	@Override
	public final boolean isInRange(SpriteMovil vehiculo) {
		// En rango si no cae dentro de la zona ciega
		boolean enEsquema = super.isInRange(vehiculo);
		return (enEsquema) ? !Rect.intersects(this.rangeBlindRect, vehiculo.getColisionRect()) : false;
	}

	/*
	 * Métodos de clase
	 */
	
	@Override
	protected final void fire() {
		super.fire();
		// The beam turns on as the shot starts; state 8 or updateAnimation turn it off later.
		mDisparo_on = true;
	}
	
	@Override
	public final void drawZoomed (Rect recorte, Canvas canvas, Rect imgRect, int dx) {
		if (super.intersects(imgRect) && mDisparo_on && this.mObjetivo != null) {
			// Beam end points are scaled by zoomScaleInverse[0] and shifted by the clip rect and dx.
			float x1 = this.mPosition_X * GameGlobals.zoomScaleInverse[0] - recorte.left + dx;
			float y1 = this.mPosition_Y * GameGlobals.zoomScaleInverse[0] - recorte.top;
			
			float x2 = this.mObjetivo.mPosition_X * GameGlobals.zoomScaleInverse[0] - recorte.left + dx;
			float y2 = this.mObjetivo.mPosition_Y * GameGlobals.zoomScaleInverse[0] - recorte.top;
			
			// Zero guns draws nothing and one gun draws a single line. Two or more draw a pair of
			// lines that start 3 pixels left and right of the tower and meet at the target.
			if (this.mNumGuns < 2) {
				if (this.mNumGuns == 1)
					canvas.drawLine(x1, y1, x2, y2, this.paintHighlight);
			} else {
				canvas.drawLine(x1-3, y1, x2, y2, this.paintHighlight);
				canvas.drawLine(x1+3, y1, x2, y2, this.paintHighlight);
			}
		}
		
		// Called after the lines, so the tower image is painted over the start of the beam.
		super.drawZoomed(recorte, canvas, imgRect, dx);
	}

	@Override
	public final void drawMap (Canvas canvas, int dx) {
		if (this.mDisparo_on && this.mObjetivo != null) {
			float x1 = dx + this.mPosition_X * GameGlobals.zoomScaleInverse[1];
			float y1 = this.mPosition_Y * GameGlobals.zoomScaleInverse[1];
			
			float x2 = dx + this.mObjetivo.mPosition_X * GameGlobals.zoomScaleInverse[1];
			float y2 = this.mObjetivo.mPosition_Y * GameGlobals.zoomScaleInverse[1];
			
			canvas.drawLine(x1, y1, x2, y2, this.paintBase);
		}
		
		super.drawMap(canvas, dx);
	}

	@Override
	public final void drawRelative(Rect viewport, Canvas canvas) {
		if (super.intersects(viewport)) {
			if (this.mDisparo_on && this.mObjetivo != null) {
				int x1 = this.mPosition_X - viewport.left;
				int y1 = this.mPosition_Y - viewport.top;
				
				int x2 = this.mObjetivo.mPosition_X - viewport.left;
				int y2 = this.mObjetivo.mPosition_Y - viewport.top;
				
				// With 2 guns, two lines start 6 pixels either side. With 3, that outer pair is
				// drawn, plus a center line in the secondary paint overlaid by the tertiary one.
				// With 1, only the center line is drawn.
				if (this.mNumGuns >= 2) {
					canvas.drawLine(x1-6, y1, x2, y2, this.paintSecondary);
					canvas.drawLine(x1+6, y1, x2, y2, this.paintSecondary);
				}
				if (this.mNumGuns != 2) {
					canvas.drawLine(x1, y1, x2, y2, this.paintSecondary);
					if (this.mNumGuns == 3)
						canvas.drawLine(x1, y1, x2, y2, this.paintTertiary);
				}
			}
			super.drawRelative(viewport, canvas);
		}
	}

	/*
	 * Métodos heredados
	 */
	
	@Override
	public final void updateTargets(long ms, ArrayList aL_Vehiculos) {
		Vehiculo objetivo;
		
		/*
		 * Descartar el objetivo si se ha vuelto invisible
		 */
		
		if (this.mObjetivo != null && this.mObjetivo.mStealth_ON) {
			this.mObjetivo = null;
			this.mAnimation_ON = false;
			this.mDisparo_on = false;
			this.mCurrentFrame = this.mFrame_Espera_Level[this.mLevel];
			this.updateFrame();
			
			this.mEstado = 1;
		}
		
		switch(this.mEstado) {
			case 1: // Buscando objetivo
				// There is no break, so every vehicle is checked and the last match in scan order
				// becomes the target. When the index starts inside the list, it steps limit times
				// and ends where it began.
				for (int j = 0, limit = aL_Vehiculos.size(); j < limit; j++) {
					// Avanzar el índice de detección de forma circular
					mIndiceDeteccion++;
					if (mIndiceDeteccion >= limit) mIndiceDeteccion = 0;
					
					// Cualquier estado activo del Vehículo le vale
					objetivo = (Vehiculo) aL_Vehiculos.get(mIndiceDeteccion);
					if( objetivo.mEstado >= 2
						&& objetivo.mEstado < 16
						&& !objetivo.mStealth_ON
						&& this.isInRange(objetivo) ) {
						this.mObjetivo = objetivo;
						this.mEstado = 2;
					}
				}
				break;
				
			case 2: // Objetivo fijado
				// Apuntar
				this.mAnguloDestino = AngleUtil.angleTo(this.mPosition_X,
						this.mPosition_Y,
						mObjetivo.mPosition_X,
						mObjetivo.mPosition_Y);
				AngleUtil.rotateTowards(this, this.mHeadingNow, this.mAnguloDestino, 8, 0.0F);
				// The shot waits until rotateTowards has brought the heading exactly onto the
				// target angle.
				if (this.mHeadingNow == this.mAnguloDestino) {
					this.mEstado = 4;
				}
				break;
				
			case 3: // Recargando
				this.mTimerRecarga += ms;
				
				this.mAnguloDestino = AngleUtil.angleTo(this.mPosition_X,
						this.mPosition_Y,
						this.mObjetivo.mPosition_X,
						this.mObjetivo.mPosition_Y);
				AngleUtil.rotateTowards(this, this.mHeadingNow, this.mAnguloDestino, 8, 0.0F);
				if (this.mHeadingNow == this.mAnguloDestino) {
					this.mEstado = 8;
				}
				break;

			case 4: // Disparo
				// Guardar la posición del objetivo
				this.mObjPos_X = this.mObjetivo.mPosition_X;
				this.mObjPos_Y = this.mObjetivo.mPosition_Y;
				
				// Aplicar el daño al objetivo
				this.mObjetivo.applyDamage(this.mFuerza* mNumGuns);
				this.fire();
				// Poner a contar el temporizador de recarga
				this.mTimerRecarga = 0;
				this.mEstado = 8;
				break;
				
			case 8: // Esperando a la recarga
				this.mTimerRecarga += ms;
				// Until mFireSpeed ms have built up, state 3 keeps the turret tracking the target.
				// Once reached, the beam goes off and the tower re-aims at the same target if it
				// is still active and in range, or searches again otherwise.
				if (this.mTimerRecarga >= this.mFireSpeed) {
					// Apagar el rayo
					this.mDisparo_on = false;
					
					if (this.mObjetivo.mEstado < 16
						&& this.isInRange(this.mObjetivo) ){
							this.mEstado = 2;
							}
					else {
						this.mEstado = 1;
					}
				} else {
					this.mEstado = 3;
				}
				break;
		}
	}
	
	@Override
	public final boolean updateAnimation(long ms) {

		if (this.mIsVisible) {
			if (this.mAnimation_ON) {
				this.mAnimationTimer += ms;
				if (this.mAnimationTimer > this.mCurrentFrameTimer) {
					this.mAnimationTimer -= this.mCurrentFrameTimer;
					// Avanzar frame en su listado de animaciones
					this.mCurrentFrame++;
					// Parar la animación si se ha pasado del fin
					if (this.mCurrentFrame > this.mFinAnimacion) {
						this.mAnimation_ON = false;
						// Tras último frame reposar en posición por defecto
						this.mCurrentFrame = this.mFrame_Espera_Level[this.mLevel];
					}
					/*
					 * El rayo se ve en el frame de disparo de cada nivel (1, 4 y 7)
					 */				
					if (this.mCurrentFrame == 1 || this.mCurrentFrame == 4 | this.mCurrentFrame == 7) {
						this.mDisparo_on = true;
					} else {
						this.mDisparo_on = false;
					}
					
					this.updateFrame();
				}
			}
		}
		
		return true;
	}
	
	@Override
	public final void updateTower() {
		// mLevel indexes both gunCounts and the three-entry wait-frame array, so it must stay
		// between 0 and 2.
		this.mNumGuns = gunCounts[this.mLevel];
		this.mCurrentFrame = this.mFrame_Espera_Level[mLevel];
		this.updateFrame();
	}

}
