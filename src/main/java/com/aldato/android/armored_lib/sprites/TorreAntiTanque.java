package com.aldato.android.armored_lib.sprites;

import android.graphics.Rect;

import com.aldato.android.armored_lib.pool.PoolTorres;
import com.aldato.android.armored_lib.pool.PoolTrazadoras;
import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.Punto;
import com.aldato.android.armored_lib.terreno.RailWay;

import java.util.ArrayList;

/**
 * Tower that can slide along a RailWay and fires bursts of tracers. State 9 moves it, 1 searches,
 * 2 aims, 5 and 7 fire intermediate shots, 4 fires the last shot, and 8 and 3 wait for the reload
 * while tracking the target.
 */
public class TorreAntiTanque extends Torre {

	private static final long	serialVersionUID	= 2L;
	
	private transient PoolTrazadoras trazadorasPool;
	
	private int mNumRafagas;
	private short mRafagaEmpezada;
	private short mPonFrameDisparo;
	
	/*
	 * Atributos para el movimiento sobre RailWay
	 */
	private int mRWSp_Indice;
	public int mProcesadaColison;
	private int mHeadingVia;
	public boolean mHorizontal;
	private int mIncrementoDestino;
	private int mIndiceDestino;
	private Punto mPuntoDestino;
	public boolean mSentidoTOP;
	public RailWay mVia;
	/**
	 * Referencia al RailWaySprite; no se serializa
	 */
	public transient RailWaySprite railWaySprite;
	
	/**
	 * El sprite de la Torre se subordina al de RailWay
	 * 
	 * @param rw El RailWaySprite al que se liga
	 */
	public final void setRailWaySprite(RailWaySprite rw) {
		this.railWaySprite = rw;
		this.mRWSp_Indice = rw.mIndiceRWTM;
	}
	
	public TorreAntiTanque() {
		mTipo=1;
	}
	
	public TorreAntiTanque(PoolTorres pool) {
		this.pool = pool;
		this.mEstado = 10;
		mFuerza = 100;
		mShowRangos_on = false;
		mTipo=1;
	}

	/**
	 * Pegar la Torre al RailWay
	 * 
	 * @param sprite El RailWay al que se adhiere
	 */
	public final void attachRailWaySprite(RailWaySprite sprite) {
		
		/*
		 * Inicializar y obtener datos necesarios del RailWay
		 */
		this.mVia = new RailWay(sprite.mPuntos, sprite.mHorizontal);
		this.railWaySprite = sprite;
		this.mRWSp_Indice = this.railWaySprite.mIndiceRWTM;
		
		/*
		 * Inicializar representación lógica del recorrido
		 */
		Punto a = this.mVia.mPuntos[0];
		Punto b = this.mVia.mPuntos[1];
		// If both rail points coincide, speed 0 keeps the tower still. targetStartPoint still sets
		// mPuntoDestino, so it is not left null.
		if (a.isSamePosition(b)) {
			this.mSpeed = 0;
			this.targetStartPoint();
		} else {
			this.mSpeed = 0.02F;
			
			/*
			 * Elegir hacia qué extremo del RW se mueve la Torre
			 */
			if (a.mX == b.mX) {
				// Via vertical
				this.mHorizontal = false;
				// Ir hacia el extremo más lejano
				int distA = Math.abs(a.mY - this.mPosition_Y);
				int distB = Math.abs(b.mY - this.mPosition_Y);
				// Head to the farther end. For example, a.mY=0 and b.mY=100 with the tower at Y=30
				// give distA=30 and distB=70, so it targets mPuntos[1].
				if (distB > distA) {
					this.targetEndPoint();
				} else {
					this.targetStartPoint();
				}
		
			} else {
				// Via horizontal
				this.mHorizontal = true;
				int distA = Math.abs(a.mX - this.mPosition_X);
				int distB = Math.abs(b.mX - this.mPosition_X);
				if (distB > distA) {
					this.targetEndPoint();
				} else {
					this.targetStartPoint();
				}
			}
		}
		
		// Zero is decremented to -1 on the first moving cycle, so collision checks begin on the
		// second one.
		this.mProcesadaColison = 0;
	}
	
	@Override
	public final void setStats(int radio, int radioCiego, long firespeed, short numCasillasH, short numCasillasV) {
		super.setStats(radio, radioCiego, firespeed, numCasillasH, numCasillasV);
		
		/*
		 * Colision ciega
		 */
		this.rangeBlindRect = this.rectAround(this.mRadioCiegoPixels);
		
		this.mAnimation_ON = false;
		this.mFrame_Espera_Level = new byte[3];
		this.mFrame_Espera_Level[0] = 0;
		this.mFrame_Espera_Level[1] = 5;
		this.mFrame_Espera_Level[2] = 10;
		this.mNumFramesRecarga = 3;
		
		this.updateTower();
		this.mRafagaEmpezada = 0;
		this.mPonFrameDisparo = 0;
		
		/*
		 * Referencias configuradas en eventos Attach
		 */
		this.mVia = null;
		// The rail links are cleared here, so attachRailWaySprite must run after setStats for the
		// tower to move.
		this.railWaySprite = null;
			
		// Obtener la referencia al pool de Trazadoras
		this.initTrazadorasPool();
	}
		
	public final void initTrazadorasPool() {
		this.trazadorasPool = GameGlobals.getTracerPool();
		this.shotPool = this.trazadorasPool;
	}
	
	@Override
	public final void release() {
		super.release();

		this.mVia = null;
		
		this.railWaySprite = null;
	}
	
	@Override
	public final void updateTower() {
		// Total shots per burst equal burstShots[mLevel]. For example, a value of 3 gives
		// mNumRafagas=2, so two intermediate shots plus the final one.
		this.mNumRafagas = burstShots[mLevel] - 1;
		this.mCurrentFrame = this.mFrame_Espera_Level[mLevel];
		this.updateFrame();
	}
	
	@Override
	public final void move(int x, int y) {
		super.move(x, y);
		// Both range rects are rebuilt around the new position, clamped to the terrain, so they
		// keep following the tower as it slides. They stay the same objects.
		this.rangeBlindRect.set(this.rectAround(this.mRadioCiegoPixels));
		this.rangeRect.set(this.rectAround(this.mRadioPixels));
	}
	
	@Override
	public final boolean isInRange(SpriteMovil vehiculo) {
		// En rango si no cae dentro de la zona ciega
		boolean enEsquema = super.isInRange(vehiculo);
		// Vehicles touching the blind rectangle around the tower are never targeted, even inside
		// the base range.
		return (enEsquema) ? !Rect.intersects(this.rangeBlindRect, vehiculo.getColisionRect()) : false;
	}

	/*
	 * Métodos heredados
	 */
	
	@Override
	public final void updateTargets(long ms, ArrayList aL_Vehiculos) {
		Vehiculo objetivo;
		
		/*
		 * Actualizar primero posición en RailWay si existe
		 */
		if (this.mEstado == 9) {
			// With no rail or speed 0, the tower skips movement but still passes to the search
			// state below.
			if (this.railWaySprite != null && !(this.mSpeed <= 0)) {
				this.move(this.mHeadingVia, ms, this.mSpeed);
				
				/*
				 * Comprobar colisiones con otras torres; tras una colisión se ignoran
				 * las comprobaciones durante unos ciclos.
				 */
				if (this.mProcesadaColison < 0) {
					if (this.railWaySprite.intersectsOtherTower(this)) {
						/*
						 * Invertir el sentido del movimiento
						 */
						if (this.mPuntoDestino.isSamePosition(this.mVia.mPuntos[0])) {
							this.targetEndPoint();
						} else {
							this.mSentidoTOP = true;
							this.targetStartPoint();
						}
						// Ignorar las siguientes comprobaciones
						this.mProcesadaColison = 3;
					}
				} else { // Ignorar la comprobación
					this.mProcesadaColison--;
				}
				
				/*
				 * Comprobar que se ha llegado al destino
				 */
				boolean comprobarDestino = false;
				short px = this.mPuntoDestino.mX;
				short py = this.mPuntoDestino.mY;
				// Arrival uses <= toward mPuntos[0] and >= toward mPuntos[1], so it relies on
				// mPuntos[0] having the lower coordinate on the rail axis.
				if (this.mSentidoTOP) {
					if (this.mHorizontal) {
						comprobarDestino = this.mPosition_X <= px;
					} else {
						comprobarDestino = this.mPosition_Y <= py;
					}					
				} else {
					if (this.mHorizontal) {
						comprobarDestino = this.mPosition_X >= px;
					} else {
						comprobarDestino = this.mPosition_Y >= py;
					}
				}
				
				if (comprobarDestino) {
					// Snapping to the end point keeps any overshoot from carrying into the next
					// leg.
					this.setPosition(px, py);
				}
				
				/*
				 * Recalcular ruta hacia el otro punto del recorrido
				 */
				if (comprobarDestino) {
					if (this.mPuntoDestino.isSamePosition(this.mVia.mPuntos[0])) {
						this.targetEndPoint();
					} else {
						this.targetStartPoint();
					}
				}
			}
			// Tras moverse, pasar a buscar objetivos
			this.mEstado = 1;
		}
		
		
		/*
		 * Descartar el objetivo si se ha vuelto invisible
		 */
		
		if (this.mObjetivo != null && this.mObjetivo.mStealth_ON) {
			this.mObjetivo = null;
			this.mAnimation_ON = false;
			this.mCurrentFrame = this.mFrame_Espera_Level[this.mLevel];
			this.updateFrame();
			
			this.mEstado = 1;
		}
		
		/*
		 * Apuntado y disparo en ráfagas
		 */
		switch(this.mEstado) {
			case 1: // Buscando objetivo
				mRafagaEmpezada = 0;
				aBucle:
					for (int j = 0, limit = aL_Vehiculos.size(); j < limit; j++) {
						// Avanzar el índice de detección de forma circular
						mIndiceDeteccion++;
						if (mIndiceDeteccion >= limit) mIndiceDeteccion = 0;
						
						// Cualquier estado activo del Vehículo le vale
						objetivo = (Vehiculo) aL_Vehiculos.get(mIndiceDeteccion);
						// Vehicle states 2 to 15 count as active.
						if( objetivo.mEstado >= 2
							&& objetivo.mEstado < 16
							&& !objetivo.mStealth_ON
							&& this.isInRange(objetivo) ) {
							this.mObjetivo = objetivo;
							this.mEstado = 2;
							break aBucle;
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
				if (this.mHeadingNow == this.mAnguloDestino) {
					if (mRafagaEmpezada < mNumRafagas) this.mEstado = 5;
					else {
						this.mEstado = 4;
						// 10 marks the final shot, so fireTracer() plays the full animation through
						// fire.
						mRafagaEmpezada = 10;
					}
				}
				break;
				
			case 3: // Recargando
				// Reload time keeps counting while the turret re-aims. Reaching the angle returns
				// to 8 to test the timer.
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

			case 4: // Último disparo de la ráfaga
				this.fireTracer();
				this.mTimerRecarga = 0;
				this.mEstado = 8;
				break;
			
			case 5: // Disparo intermedio de la ráfaga
				this.fireTracer();
				this.mEstado = 7;
				break;
				
			case 7: // Preparar el siguiente disparo de la ráfaga
				mRafagaEmpezada++;
				this.mEstado = 2;
				break;
				
			case 8: // Esperando a la recarga
				mRafagaEmpezada = 0;
				this.mTimerRecarga += ms;
				if (this.mTimerRecarga >= this.mFireSpeed) {
					// The target is kept only while still active and in range; otherwise the
					// search starts again.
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
		
		/*
		 * Tras posible recarga reanudar el movimiento si hubo interrupción
		 */
		if (this.mEstado == 1 && this.mSpeed > 0) this.mEstado = 9;  
	}
	
	/**
	 * Heads to mPuntos[0] with mSentidoTOP true, that is, toward the lower coordinate.
	 */
	private void targetStartPoint() {
		this.mPuntoDestino = this.mVia.mPuntos[0];
		this.mHeadingVia = this.mVia.getAngle(1, 0);
		
		this.mSentidoTOP = true;
	}
	
	private void targetEndPoint() {
		this.mPuntoDestino = this.mVia.mPuntos[1];
		this.mHeadingVia = this.mVia.getAngle(0, 1);
		
		this.mSentidoTOP = false;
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
						this.mPonFrameDisparo = 0;
					}
					this.updateFrame();
				}
			} else {
				// A short shot shows wait+1, wait+2, wait+1, one step per call. For example, level
				// 1 shows frames 6, 7, 6.
				if (this.mPonFrameDisparo == 1) {
					/*
					 * Primer frame de disparo
					 */
					this.mCurrentFrame = (byte)(1 + this.mFrame_Espera_Level[this.mLevel]);
					this.updateFrame();
					this.mAnimationTimer = 0;
					this.mPonFrameDisparo = 2;
				} else if (this.mPonFrameDisparo == 2) {
					this.mCurrentFrame = (byte)(2 + this.mFrame_Espera_Level[this.mLevel]);
					this.updateFrame();
					this.mAnimationTimer = 0;
					this.mPonFrameDisparo = 3;
				} else if (this.mPonFrameDisparo > 2) {
					/*
					 * Volver al primer frame de disparo y terminar la secuencia
					 */
					this.mCurrentFrame = (byte)(1 + this.mFrame_Espera_Level[this.mLevel]);
					this.updateFrame();
					this.mAnimationTimer = 0;
					this.mPonFrameDisparo = 0;
				} else if (this.mCurrentFrame != this.mFrame_Espera_Level[this.mLevel]){
					/*
					 * Asegurarse de que el frame de espera ha sido repuesto
					 */
					this.mCurrentFrame = this.mFrame_Espera_Level[this.mLevel];
					this.updateFrame();
					this.mAnimationTimer = 0;
					this.mPonFrameDisparo = 0;
				}
			}
			
		}
		
		return true;
	}
	
	private void fireTracer() {
		
		this.trazadorasPool.fire(this.mFuerza, this.rangeBlindRect)
			.launch(this.mPosition_X, this.mPosition_Y, this.mObjetivo, this.mHeadingNow);
		
		// Intermediate shots use the short frame sequence in updateAnimation; only the final shot
		// calls fire.
		if (this.mRafagaEmpezada == 10) this.fire();
		else this.mPonFrameDisparo = 1;
	}
}
