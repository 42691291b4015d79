/*
 * Models one pooled vehicle sprite that follows a list of points, takes damage, runs timed gadget
 * effects and draws itself at three scales. Each update call moves it and checks the 32-pixel map
 * cell under it for the goal or for leaving the map. It then steers with followPath and
 * accelerates. updateTimers separately advances repair, speed and stealth timers and the frame
 * animation. Damage below mFuerzaInicialMitad arms a speed or stealth flag, and while that flag is
 * 1 a non-lethal hit asks the owning Convoy to apply the effect. setState, setGadgets and release
 * reset the shared state, and release hands the object back to its PoolVehiculos.
 */
package com.aldato.android.armored_lib.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.aldato.android.armored_lib.convoy.Convoy;
import com.aldato.android.armored_lib.gestion.Estado;
import com.aldato.android.armored_lib.pool.PoolVehiculos;
import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.ConvoyRegistry;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.Punto;
import com.aldato.android.armored_lib.terreno.Celda;

import java.util.ArrayList;

public class Vehiculo extends SpriteMovil {
	private static final long serialVersionUID = 1L;

	private PoolVehiculos mPool_V;
	/**
	 * Key for looking up the owning Convoy in ConvoyRegistry when a speed or stealth effect fires.
	 * Only assignToConvoy sets it.
	 */
	private int mConvoy_ID;
	public int mMiIndiceEnConvoy;
	
	/** Indice del camino actual */
	public int mCaminoIndice;
	/** Indice del camino que se cargará a continuación */
	public int mCamino_SiguienteIndice;
	/**
	* Estado que se asignará tras ejecutar el camino en
	* memoria cuando expire el actual
	*/
	public byte mEstado_Siguiente;
	/** Estado anterior del vehiculo, antes de ser destruido */
	public byte mEstadoAnterior;
	
	public boolean esLider;
	/**
	* Si esta en true, indica que no tiene todavía asignado a nadie
	* que lo controle, estando libre
	*/
	public boolean mSoyLibre;

	
	// Control de gadgets
	public short mSpeedFlag, mStealthFlag;
	/**
	 * Ticks added by updateTimers while the repair gadget (index 2) is on. Every full 2000 ticks
	 * add 100 strength, capped at mFuerzaOriginal.
	 */
	private long mReparaTimer;
	/**
	 * Shared by the speed and stealth effects. The flags run -1 (unarmed), 0 (set by setGadgets),
	 * 1 (set by applyDamage), 2 (timed here) and 3 (expired in updateTimers).
	 */
	public long mSpeedStealthTimer;
	/**
	 * Bar length at full strength, set by setType. The drawn length is this times mFuerza /
	 * mFuerzaOriginal.
	 */
	protected int mLonBarraEstadoInicial;
	/**
	 * Taken from cashPerKill by type in setType. Added to GameGlobals.cashTotal when the vehicle
	 * is destroyed.
	 */
	private int mDineroPorDestruido;
	public float mSpeedOriginal;
	
	/**
	 * Set by queueNextPath and consumed by followPath when the current list runs out.
	 */
	private boolean mCambiarAPrimero;
	public boolean mCambiarYa;

	public boolean mGadgets_ON;
	/**
	 * Indices used here are 0 speed, 1 stealth, 2 repair and 4 strength. applyDamage and the draw
	 * methods index it without a null check, so setGadgets must run first.
	 */
	public boolean[] mGadgets;
	/**
	 * Highest enabled gadget index, or -1 for none. drawOnScreen uses it to pick an overlay rect
	 * from barRects.
	 */
	public byte mGadget;
	public boolean mFoco_ON, mSpeed_ON;

	/**
	 * Frame numbers for the live animation. Only the first mAnimationVivoNum entries are cycled.
	 */
	private short[] mAnimationArrays;
	private int mAnimationVivoNum;
	/**
	 * Position in the Punto list passed to followPath.
	 */
	public int mIndiceDestino;
	private int mIndiceAnimacion;
	
	/**
	 * One third of the full bar length. Below it the bar is red and drawn even when not forced.
	 */
	protected int mBarraLimiteRojo;
	private int mBarraLimiteNaranja;
	/**
	 * Not serialized. Set from frames by setStealthFrame.
	 */
	protected transient Rect mStealthRect;

	public void setFocusFrame(){}
	
	// -------------------------------------------------
	public Vehiculo() {
		initDefaults();
	}
	
	/**
	 * Pool that release returns this object to.
	 */
	public Vehiculo(PoolVehiculos pPool_V){
		mPool_V = pPool_V;
		initDefaults();
	}
	// -------------------------------------------------

	// -------------------------------------------------
	public final void assignToConvoy(int pConvoyID, int pIndice) {
		mConvoy_ID = pConvoyID;
		mMiIndiceEnConvoy = pIndice;
		// Being assigned marks the vehicle as controlled.
		mSoyLibre = false;
	}

	// ------------------------------------------------------------
	public final boolean followPath(ArrayList pCamino_Array) {
		// Returns true only on the call that switches to a queued path. The first call
		// (mCamino_PuestoHeading false) aims at point 0. Later calls advance mIndiceDestino
		// whenever isNear reports the current point reached. Example with 3 points: reaching point
		// 2 makes the index 3, past the end. The index drops back to 2, and the vehicle either
		// takes the queued path or stops with speed 0 and mCamino_Final set.
		short lX;
		short lY;
		
		if (!mCamino_PuestoHeading) {
			mIndiceDestino = 0;
			Punto coords = (Punto) pCamino_Array.get(mIndiceDestino);
			lX = coords.mX;
			lY = coords.mY;
			
			// Si esta ya tocando, yendo a cualquiera de las puntas, hemos
			// llegado al destino final
			if (isNear(lX, lY)) {
				// Already at point 0. Marking it final makes the next advance restore full speed.
				mCamino_Final = true;
			} else {
				// Si no hemos llegado usamos el vector para asignar
				// la direccion de destino
				mAnguloDestino = AngleUtil.angleTo(lX - mPosition_X, lY - mPosition_Y);
			}
			
			// From now on later calls take the tracking branch, starting from index 0.
			mCamino_PuestoHeading = true;
		} else {		
			// Si estamos en un turno, calcular direccion y rotar
			Punto coords = (Punto) pCamino_Array.get(mIndiceDestino);
			lX = coords.mX;
			lY = coords.mY;

			// Comprobar punto de llegada
			if (isNear(lX, lY)) {
				// Pasar al siguiente
				mIndiceDestino++;

				// Comprobar el final
				if (mIndiceDestino >= pCamino_Array.size()) {
					// Comprobar si hay encolado otro camino
					if (mCambiarAPrimero) {
						// A queued path takes over here. The target switches to point
						// mCamino_SiguienteIndice of mCamino_Pixels, and true tells the caller the
						// path changed. mCambiarYa stays set until applyQueuedState clears it. The index
						// steps back to the last point, as below, so a later call can read it.
						mCambiarAPrimero = false;
						mCambiarYa = true;
						mIndiceDestino--;
						
						mCamino_IndicePuntoDestino = mCamino_SiguienteIndice;
						lX = mCamino_Pixels[mCamino_IndicePuntoDestino][0];
						lY = mCamino_Pixels[mCamino_IndicePuntoDestino][1];
						mAnguloDestino = AngleUtil.angleTo(lX - mPosition_X, lY - mPosition_Y);
						mCamino_PuestoHeading = true;
						
						return true;
					}

					// No hay camino aun, vamos a terminar
					mCamino_Final = true;
					mIndiceDestino--;

					// update keeps calling accelerate while mSpeed is below mSpeedMax.
					mSpeed = 0;
					return false;
				}

				// Salir de la meta si venia de ella
				if (mCamino_Final) {
					// Leaving a point where the vehicle had stopped clears the final flag and
					// restores full speed.
					mCamino_Final = false;

					if (mSpeed < mSpeedMax) {
						setFullSpeed();
					}
				}

				// Sacar el siguiente punto de llegada
				coords = (Punto) pCamino_Array.get(mIndiceDestino);
				lX = coords.mX;
				lY = coords.mY;
			}

			// Fijar el angulo necesario
			mAnguloDestino = AngleUtil.angleTo(lX - mPosition_X, lY - mPosition_Y);
		}
		return false;
	}

	// --------------------------------------------
	public final void queueNextPath(int pCaminoIndice, byte pEstado_Siguiente) {
		// Stores the path index and the next state. followPath picks the path up only when it runs
		// past its current last point.
		mCamino_SiguienteIndice = pCaminoIndice;
		mEstado_Siguiente = pEstado_Siguiente;
		// State 9 waits for the queued path. applyQueuedState later applies mEstado_Siguiente.
		mEstado = 9;
		mCambiarAPrimero = true;
		mCambiarYa = false;
	}

	// --------------------------------------------
	public final void applyQueuedState() {
		// Completes the handover begun by queueNextPath. Clearing both flags means a later end of
		// path stops the vehicle instead of switching again.
		mEstado = mEstado_Siguiente;
		mCambiarAPrimero = false;
		mCambiarYa = false;
	}

	// ----------------------------------------------
	public final Punto getDestinationPoint() {
		// Reads point mCamino_IndicePuntoDestino of mCamino_Pixels, which followPath sets when a
		// queued path starts. Each call returns a new Punto.
		short lX = mCamino_Pixels[mCamino_IndicePuntoDestino][0];
		short lY = mCamino_Pixels[mCamino_IndicePuntoDestino][1];
		return new Punto(lX, lY);
	}

	// -----------------------------------------------------
	public final void applyDamage(float pStrength) {
		// A vehicle at zero strength is ignored unless the strength gadget is still up. Once
		// destroyed, later hits return here.
		if (mFuerza <= 0 && !mGadgets[4]) return;

		mFuerza -= pStrength;

		// Crossing this level arms at most one effect. Speed wins when both gadgets are held, and
		// a flag already past 0 is not armed again.
		if (mFuerza < mFuerzaInicialMitad) {
			if (mGadgets[0] && mSpeedFlag == 0) {
				// Tiene velocidad
				mSpeedFlag = 1;
			}
			else if (mGadgets[1] && mStealthFlag == 0) {
				// Tiene stealth
				mStealthFlag = 1;
			}
		}

		if (mFuerza <= 0) {
			// The strength gadget absorbs one killing hit and is spent. Example: 1000 strength and
			// a 1200 hit give -200, then strength is set back to mFuerzaOriginal.
			if (mGadgets[4]) {
				mGadgets[4] = false;
				mGadget = -1;
				mFuerza = mFuerzaOriginal;
			} else {
				// The previous state is kept, and 17 is set, which updateTimers and the draw
				// methods treat the same as 18.
				mEstadoAnterior = mEstado;
				mEstado = 17;
				
				mFoco_ON = false;
				mGadget = -1;

				for (short a = 0; a < mGadgets.length; a++) {
					mGadgets[a] = false;
				}

				resetGadgets();
				// The timer is pushed past mCurrentFrameTimer so the next updateTimers call
				// advances at once. Starting from -1, that step lands on explosion frame 0.
				mAnimationTimer = mCurrentFrameTimer + 1;
				mIndiceAnimacion = -1;
				
				GameGlobals.cashTotal += mDineroPorDestruido;
				GameGlobals.achievements.addMillonesGanados(mDineroPorDestruido);
				GameGlobals.achievements.countDestroy(mTipo);
				
				if (Estado.soundEnabled) {
					// With sound on but no worker thread, sound is switched off globally and the
					// method returns. The reward above is already applied.
					if (GameGlobals.workerThread == null) {
						Estado.soundEnabled = false;
						return;
					}

					// The sound is picked by GameGlobals.spriteSlot. Slots -1 and 0 also need this
					// sprite to overlap the given rect. Any other case plays nothing.
					if (GameGlobals.spriteSlot == -1 && this.intersects(GameGlobals.scoreRect)) {
						GameGlobals.workerThread.playSound(27);
					} else if (GameGlobals.spriteSlot == 0 && this.intersects(GameGlobals.panelRect)) {
						GameGlobals.workerThread.playSound(28);
					} else if (GameGlobals.spriteSlot == 1) {
						GameGlobals.workerThread.playSound(29);
					}
				}
			}
		} else {
			// Non-lethal hit with the flag at 1: the owning convoy applies the effect. The flag is
			// not changed here, and a missing convoy is skipped.
			if (mGadgets[0] && mSpeedFlag == 1) {
				// Aplicar la velocidad
				Convoy convo = ConvoyRegistry.convoyMap.getConvoy(mConvoy_ID);
				if (convo != null) {
					convo.applySpeedBoost();
				}
			} else if (mGadgets[1] && mStealthFlag == 1) {
				// Aplicar el stealth
				Convoy convo = ConvoyRegistry.convoyMap.getConvoy(mConvoy_ID);
				if (convo != null) {
					convo.applyStealth();
				}
			}
		}
	}

	// ---------------------------------------------------------
	public final void setAnimation(short[] pAnimationArrays, int pAnimationVivoNum) {
		// Restarts the live animation at index 0 with a zero timer.
		mAnimationArrays = pAnimationArrays;
		mAnimationVivoNum = pAnimationVivoNum;
		mIndiceAnimacion = 0;
		mAnimationTimer = 0;
	}

	// ------------------------------------------------
	public final boolean updateTimers(long pFrameTicks) {
		// Gadget timers run before the visibility check, so repair and expiry continue while the
		// vehicle is hidden. Every path returns true.
		if (mGadgets != null) {
			// Inspeccionar si tiene los gadgets activos
			if (mGadgets[2]) {
				mReparaTimer += pFrameTicks;
				if (mReparaTimer > 2000) {
					// Subtracting keeps the leftover ticks. For example, 2300 becomes 300, so
					// repair stays on a 2000-tick rhythm.
					mReparaTimer -= 2000;

					mFuerza += 100;
					if (mFuerza > mFuerzaOriginal) {
						mFuerza = mFuerzaOriginal;
					}
				}
			}
			
			// Speed expiry is checked first. Stealth is timed only while the speed flag is not 2,
			// since both share mSpeedStealthTimer. Flag 3 is not 0, so applyDamage never arms the
			// effect again.
			if (mSpeedFlag == 2) {
				// Velocidad
				mSpeedStealthTimer += pFrameTicks;
				if (mSpeedStealthTimer > 6000) {
					setSpeed(mSpeedOriginal);
					mSpeedFlag = 3;
				}
			}
			else if (mGadgets[1] && mStealthFlag == 2) {
				// Stealth
				mSpeedStealthTimer += pFrameTicks;
				if (mSpeedStealthTimer > 6000) {
					mStealth_ON = false;
					mGadgets[1] = false;
					mGadget = -1;
					mStealthFlag = 3;
				}
			}
		}

		// Hidden or single-frame sprites skip animation.
		if (!mIsVisible || frameCount <= 1) {
			return true;
		}

		mAnimationTimer += pFrameTicks;
		if (mAnimationTimer > mCurrentFrameTimer) {
			// Advances at most one frame per call and carries the overshoot into the next one.
			mAnimationTimer -= mCurrentFrameTimer;
		} else {
			return true;
		}

		int animLoop = 0;

		// Live states loop over mAnimationArrays. Example with mAnimationVivoNum 4: indices 0, 1,
		// 2, 3, then back to 0.
		if (mEstado != 17 &&
			mEstado != 18) {
			mIndiceAnimacion++;
			if (mIndiceAnimacion >= mAnimationVivoNum) {
				mIndiceAnimacion = animLoop;
			}
			mCurrentFrame = mAnimationArrays[mIndiceAnimacion];
			updateFrame();
		} else {
			// Explotando, ir por la animacion explosion
			mIndiceAnimacion++;
			// The explosion loops over GameGlobals.flagRects. It takes each frame's duration from
			// flagDurations and sets the rect directly instead of calling updateFrame.
			if (mIndiceAnimacion >= GameGlobals.flagRects.length) {
				mIndiceAnimacion = animLoop;
			}
			mCurrentFrame = mIndiceAnimacion;

			if (mCurrentFrame >= GameGlobals.flagRects.length) {
				 mCurrentFrame = 0;
			}
			mCurrentFrameTimer = GameGlobals.flagDurations[mCurrentFrame];

			currentFrameRect = GameGlobals.flagRects[mCurrentFrame];
		}
		return true;
	}
	
	// ---------------------------------------------------------
	public final void drawMap(Canvas pCanvas, boolean pExt, int pOffset_Menu_X) {
		// Draws on the whole-map view, rotated by mHeadingNow around the scaled centre, and
		// restores the canvas at the end. pOffset_Menu_X shifts it horizontally, and pExt forces
		// the health bar.
		if (!mIsVisible) return;

		pCanvas.save();

		// zoomScaleInverse[1] is the scale used for the world view and zoomScaleInverse[0] the scale for
		// the viewport. Index 1 is used here.
		final int lPos_X = pOffset_Menu_X + (int) (mPosition_Left * GameGlobals.zoomScaleInverse[1]);
		final int lPos_Y = (int) (mPosition_Top * GameGlobals.zoomScaleInverse[1]);
		final float offCoord_X = lPos_X + mCenter_X_Escalada[1];
		final float offCoord_Y = lPos_Y + mCenter_Y_Escalada[1];
		pCanvas.rotate(mHeadingNow, offCoord_X, offCoord_Y);
		
		// drawRect is reused for every draw, and each branch sets right and bottom before drawing.
		Rect txRect = drawRect;
		final int width = (int) mWidth_Escalada[1];
		final int height = (int) mHeight_Escalada[1];
		
		txRect.left = lPos_X;
		txRect.top = lPos_Y;
		
		if (mEstado == 17 || mEstado == 18) {
			txRect.right = txRect.left + width;
			txRect.bottom = txRect.top + height;
			pCanvas.drawBitmap(GameGlobals.flagSheet, currentFrameRect, txRect, null);
		} else {
			// While the strength gadget is up, only its overlay from barSheet is drawn and no
			// health bar appears. The overlay is sized from barRect for types 4 and 5 and from
			// barRects[4] otherwise.
			if (mGadgets[4]) {
				if (mTipo == 4 || mTipo == 5) {
					txRect.right = (int) (txRect.left + GameGlobals.barRect.width() * GameGlobals.zoomScaleInverse[1]);
					txRect.bottom = (int) (txRect.top + GameGlobals.barRect.height() * GameGlobals.zoomScaleInverse[1]);
				} else {
					txRect.right = (int) (txRect.left + GameGlobals.barRects[4].width() * GameGlobals.zoomScaleInverse[1]);
					txRect.bottom = (int) (txRect.top + GameGlobals.barRects[4].height() * GameGlobals.zoomScaleInverse[1]);
				}
				
				pCanvas.drawBitmap(GameGlobals.barSheet, GameGlobals.barRects[4], txRect, null);
			} else {
				txRect.right = txRect.left + width;
				txRect.bottom = txRect.top + height;
	
				// A stealthed vehicle draws the stealth frame and no health bar.
				if (mStealth_ON) {
					pCanvas.drawBitmap(bitmap, mStealthRect, txRect, null);
				} else {
					pCanvas.drawBitmap(bitmap, currentFrameRect, txRect, null);

					// Pintar la barra de estado
					final float lRatioFuerza = (mFuerza / mFuerzaOriginal);
					int lLonBarra = (int) (mLonBarraEstadoInicial * lRatioFuerza);

					// Example: an initial length of 90 gives a red limit of 30. At 30% strength
					// the length is 27, so the bar appears in red even when not forced.
					if (pExt || lLonBarra < mBarraLimiteRojo) {
						drawHealthBar(
							pCanvas, txRect, lLonBarra,
							1);
					}
				}
			}
		}
		pCanvas.restore();
	}
	
	// ---------------------------------------------------------
	public final void drawZoomed(
		Rect pViewRect, Canvas pCanvas, Rect pViewport,
		boolean pEnemigoDibujado, int pOffset_Menu_X) {
		// Same drawing as drawMap, but at scale index 0, shifted by pViewRect and skipped when the
		// vehicle does not intersect pViewport.
		if (!this.intersects(pViewport) || !mIsVisible) {
			return;
		}
		
		pCanvas.save();

		final int lPos_X = pOffset_Menu_X + (int) (mPosition_Left * GameGlobals.zoomScaleInverse[0] - pViewRect.left);
		final int lPos_Y = (int) (mPosition_Top * GameGlobals.zoomScaleInverse[0] - pViewRect.top);
		final float offCoord_X = lPos_X + mCenter_X_Escalada[0];
		final float offCoord_Y = lPos_Y + mCenter_Y_Escalada[0];
		pCanvas.rotate(mHeadingNow, offCoord_X, offCoord_Y);
		
		Rect txRect = this.drawRect;
		final int width = (int) mWidth_Escalada[0];
		final int height = (int) mHeight_Escalada[0];
		
		txRect.left = lPos_X;
		txRect.top = lPos_Y;
		
		if (mEstado == 17 || mEstado == 18) {
			// Play explosion
			txRect.right = txRect.left + width;
			txRect.bottom = txRect.top + height;
			pCanvas.drawBitmap(GameGlobals.flagSheet, currentFrameRect, txRect, null);
		} else {
			if (mGadgets[4]) {
				if (mTipo == 4 || mTipo == 5) {
					txRect.right = (int) (txRect.left + GameGlobals.barRect.width() * GameGlobals.zoomScaleInverse[0]);
					txRect.bottom = (int) (txRect.top + GameGlobals.barRect.height() * GameGlobals.zoomScaleInverse[0]);
				} else {
					txRect.right = (int) (txRect.left + GameGlobals.barRects[4].width() * GameGlobals.zoomScaleInverse[0]);
					txRect.bottom = (int) (txRect.top + GameGlobals.barRects[4].height() * GameGlobals.zoomScaleInverse[0]);
				}
				
				pCanvas.drawBitmap(GameGlobals.barSheet, GameGlobals.barRects[4], txRect, null);
			} else {
				txRect.right = txRect.left + width;
				txRect.bottom = txRect.top + height;
				
				if (mStealth_ON) {
					pCanvas.drawBitmap(bitmap, mStealthRect, txRect, null);
				} else {
					pCanvas.drawBitmap(bitmap, currentFrameRect, txRect, null);

					// Pintar la barra de estado
					final float lRatioFuerza = (mFuerza / mFuerzaOriginal);
					int lLonBarra = (int) (mLonBarraEstadoInicial * lRatioFuerza);

					if (pEnemigoDibujado || lLonBarra < mBarraLimiteRojo) {
						drawHealthBar(
							pCanvas, txRect, lLonBarra,
							0);
					}
				}
			}
		}
		pCanvas.restore();
	}

	protected final void drawHealthBar(Canvas pCanvas,
			Rect pTxRect, int pLonBarra, int pEscalada) {
		// The colour is chosen from the unscaled length. The length is then scaled by
		// zoomScaleInverse[pEscalada], or left as is when pEscalada is negative.
		Paint lColor;

		if (pLonBarra > mBarraLimiteNaranja) {
			lColor = GameGlobals.getGreenPaint();//GREEN;
		} else if (pLonBarra > mBarraLimiteRojo) {
			lColor = GameGlobals.getOrangePaint();//ORANGE;
		} else {
			lColor = GameGlobals.getRedPaint();//RED;
		}
		
		if (pEscalada >= 0) {
			pLonBarra = (int) (pLonBarra * GameGlobals.zoomScaleInverse[pEscalada]);
		}
		
		// Centres the bar on the bottom edge. With a 40-wide rect and a 60 bar, it starts 10 left
		// of the rect.
		int lBarra_X = pTxRect.left - (pLonBarra - pTxRect.width()) / 2;

		pCanvas.drawLine(
			lBarra_X, pTxRect.bottom,
			lBarra_X + pLonBarra, pTxRect.bottom,
			lColor);
	}
	
	// ---------------------------------------------------------
	public void drawOnScreen(Rect pViewRect, Canvas pCanvas, boolean pEnemigoDibujado) {
		// Draws at full size in view coordinates, with no scaling or menu offset. It also overlays
		// the current gadget icon and draws the bar at exactly the red limit.
		if (!this.intersects(pViewRect) || !mIsVisible) return;

		pCanvas.save();
		
		final int lPos_X = mPosition_Left - pViewRect.left; 
		final int lPos_Y = mPosition_Top - pViewRect.top;
	    final float offCoord_X = lPos_X + mCenter_X;
	    final float offCoord_Y = lPos_Y + mCenter_Y;

	    pCanvas.rotate(mHeadingNow, offCoord_X, offCoord_Y);

	    Rect txRect = drawRect;
	    
	    txRect.left = lPos_X;
	    txRect.top = lPos_Y;

	    if (mEstado == 17 || mEstado == 18) {
	    	// Play explosion
	    	txRect.right = txRect.left + mWidth;
	    	txRect.bottom = txRect.top + mHeight;
    		pCanvas.drawBitmap(GameGlobals.flagSheet, currentFrameRect, txRect, null);
	    } else {
		    if (mGadgets[4]) {
		    	if (mTipo == 4 || mTipo == 5) {
		    		txRect.right = txRect.left + GameGlobals.barRect.width();
		    		txRect.bottom = txRect.top + GameGlobals.barRect.height();
		    	} else {
			    	txRect.right = txRect.left + GameGlobals.barRects[4].width();
			    	txRect.bottom = txRect.top + GameGlobals.barRects[4].height();
		    	}
		    	
		    	pCanvas.drawBitmap(GameGlobals.barSheet, GameGlobals.barRects[4], txRect, null);
		    } else {
			    txRect.right = txRect.left + mWidth;
			    txRect.bottom = txRect.top + mHeight;
			    
			    if (mStealth_ON) {
			    	pCanvas.drawBitmap(bitmap, mStealthRect, txRect, null);
			    } else {
				    pCanvas.drawBitmap(bitmap, currentFrameRect, txRect, null);
				    
				    if (mGadget >= 0) {
				    	// mGadget indexes barRects directly, so each enabled gadget index needs a
				    	// matching rect.
				    	pCanvas.drawBitmap(GameGlobals.barSheet, GameGlobals.barRects[mGadget], txRect, null);
				    }
				    
				    final float lRatioFuerza = (mFuerza / mFuerzaOriginal);
				    int lLonBarra = (int) (mLonBarraEstadoInicial * lRatioFuerza);
				    
				    if (pEnemigoDibujado || lLonBarra <= mBarraLimiteRojo) {
					    drawHealthBar(pCanvas, txRect, lLonBarra, -1);
				    }
			    }
		    }
	    }

	    pCanvas.restore();
	}

	@Override
	public final void setState(Bitmap pMap, int pFrameCount, Rect[] pFrames, long[] pFrameTimes,
			int pCurrentFrame, int pHeading, boolean pIsVisible, int pX, int pY) {
		// After the base state is set, focus and gadget flags are cleared and the current strength
		// becomes the new cap.
		super.setState(pMap, pFrameCount, pFrames, pFrameTimes,
				pCurrentFrame, pHeading, pIsVisible, pX, pY);
		mFoco_ON = false;
		mGadgets_ON = false;
		resetGadgets();
	}
	
	// ------------------------------------------
	public final void setStealthFrame(short frameNumber) {
		// Needs frames to be set. release nulls frames.
		mStealthRect = frames[frameNumber];
	}

	// -------------------------------------------------
	public final void setGadgets(boolean[] pGadgets) {
		// Copies into a new array, so clearing gadgets later leaves pGadgets as it was. mGadget
		// ends as the highest enabled index.
		mGadgets = new boolean[pGadgets.length];
		mGadget = -1;
		
		// Copiar pero con algunos cambios
		for (byte i = 0; i < pGadgets.length; i++) {
			mGadgets[i] = pGadgets[i];
			
			if (pGadgets[i] == true) {
				switch (i) {
					case 0:
						// Velocidad
						mSpeedFlag = 0;
						mSpeedStealthTimer = 0;
						break;
					case 1:
						// Stealth
						mStealthFlag = 0;
						mSpeedStealthTimer = 0;
						mStealth_ON = false;
						break;
					case 2:
						// Energia
						mFuerzaOriginal = mFuerza;
						mReparaTimer = 0;
						break;
					case 4:
						// Fuerza. A repair gadget has already copied the old strength as its cap,
						// so the cap follows the new strength.
						mFuerza = 1000;
						if (mGadgets[2]) mFuerzaOriginal = mFuerza;
						break;
				}
				
				mGadget = i;
			}
		}
	}

	private void resetGadgets() {
    	// Clears each gadget and makes the current strength both the repair cap and the full-bar
    	// reference. Both effect flags go back to -1, the unarmed value.
    	if (mGadgets != null) {
			// Reset de los gadgets
			for (byte i = 0; i < mGadgets.length; i++) {
				mGadgets[i] = false;
			}
    	}
    	
		mFuerzaOriginal = mFuerza;
		mReparaTimer = 0;
		mSpeedFlag = -1;
		mStealthFlag = -1;
		mSpeedStealthTimer = 0;
		mStealth_ON = false;
		mSpeedStealthTimer = 0;
		mGadget = -1;
	}

	// -------------------------------------------------
	public final boolean colisionRectContains(int pX, int pY) {
		return colisionRect.contains(pX, pY);
	}
	
	// -------------------------------------------------
	public final byte containsPointFlag(int pX, int pY) {
		// Same test as colisionRectContains, returned as 1 or 0.
		return colisionRect.contains(pX, pY) ? (byte) 1 : (byte) 0;
	}
	
	// ------------------------------------------------------------
	public boolean update(long pFrameTicks) {
		// States 16 and above do not move, including the explosion states 17 and 18.
		if (mEstado >= 16) {
			return false;
		}

		// Mover
		move(mHeadingNow, pFrameTicks, mSpeed);
		
		// Comprobar si el estado es llegar a META,
		// para eliminar el tanque
		{
			// Cells are 32 pixels. Position (100, 70) reads cell (3, 2).
			final Celda lCeldaActual = GameGlobals.mapGen.getCelda(
				(short) (mPosition_X / 32),
				(short) (mPosition_Y / 32));
			// Outside the map grid the vehicle gets state 31, is deactivated and calls
			// GameGlobals.countdownTick.
			if (lCeldaActual == null) {
				mEstado = 31;
				setActive(false);
				GameGlobals.countdownTick();
				
				return false;
			} else if (lCeldaActual.mEs_Meta) {
				// ACABAR CON EL TANQUE
				arriveAtGoal();
				return true;
			} else if (mEstado == 7) {
				return true; // Ya habia acabado antes
			}
		}
		
		mColisionTerreno = false;

		// Seguir el camino
		followPath();

		// Rotar el vehiculo
		if (mHeadingNow != mAnguloDestino) {
			AngleUtil.rotateTowards(this, mHeadingNow, mAnguloDestino, 1, mSpeed);
		}

		// Acelerar si no estamos a tope
		if (mSpeed < mSpeedMax) {
			accelerate(pFrameTicks);
		}
		return true;
	}

	// ------------------------------------------
	protected final void setHeadingFromCell(short pCellX, short pCellY) {
		// A negative direction stops the vehicle and keeps the old target angle. Otherwise the
		// value becomes the target.
		int ret = GameGlobals.mapGen.getDirection(pCellX, pCellY);
		
		if (ret < 0) {
			mSpeed = 0;
		} else {
			mAnguloDestino = ret;
		}
	}

	// ------------------------------------------
	protected final void arriveAtGoal() {
		// The changes happen only once. mStealth_ON true makes the draw methods use the stealth
		// frame and hide the bar.
		if (mEstado != 7) {
			mEstado = 7;
			mHeadingNow = 0;
			mStealth_ON = true;
		}
	}

	public final void setType(int pCoste, byte pTipo, int pForce) {
		// Example: base 30, per-force 10 and pForce 6 give a 90 bar, an orange limit of 60 and a
		// red limit of 30. Integer division drops remainders.
		mCoste = pCoste;
		mDineroPorDestruido = cashPerKill[pTipo];
		mTipo = pTipo;
		
		mLonBarraEstadoInicial = healthBarBase[pTipo] + healthBarPerForce[pTipo] * pForce;

		// Definir los limites de color de la barra
		mBarraLimiteNaranja = mLonBarraEstadoInicial * 2 / 3;
		mBarraLimiteRojo = mLonBarraEstadoInicial / 3;
	}

	@Override
	public final void release() {
		// Clears sprite data and gadgets and restores defaults before the pool call, so the object
		// is fully reset when recycled.
		super.release();
		mCurrentFrame = 0;
		bitmap = null;
		frames = null;
		frameTimes = null;
		frameCount = 0;
		positionRect.set(0, 0, 0, 0);
		colisionRect.set(0, 0, 0, 0);
		resetGadgets();
		mGadget = -1;

		mIsVisible = false;
		mFoco_ON = false;
		initDefaults();
		
		mPool_V.recycle(this);
	}

	// -------------------------------------
	private void initDefaults() {
		// State 47 and strength 100 are the starting values, and both effect flags start unarmed
		// at -1.
		mEstado = 47;
		mFuerza = 100.0F;
		mSpeedFlag = -1;
		mStealthFlag = -1;
	}
}
