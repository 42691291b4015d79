package com.aldato.android.armored_lib.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.aldato.android.armored_lib.pool.PoolMisiles;
import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.terreno.Celda;

/**
 * Anti-aircraft missile. mEstado values used here: 7 pooled, 1 just launched, 3 chasing, 2 flying
 * without a target, 5 final attempt, 4 exploding.
 */
public class Misil extends SpriteMovil
{
	private transient PoolMisiles pool;
	private Vehiculo mObjetivo;
	private long mTimerExplosion;
	private boolean mHechoDano, mIntentado_derribarme;
	private transient Paint linePaint;
	public transient Rect blindRect;
	public boolean mReciclar;
	// Rect de ciega, para guardar datos de la torre
	private int mRectCiegaTorre_l, mRectCiegaTorre_t, mRectCiegaTorre_r, mRectCiegaTorre_b;
	
	private static final long serialVersionUID = 3L;
	
	public final void setPool(PoolMisiles p)
	{
		pool = p;
		return;
	}
	
	public Misil(final PoolMisiles pool)
	{
		super();
		this.pool = pool;
		mEstado = 7;
		linePaint = GameGlobals.getRedLinePaint();
		mReciclar = false;
	}
	
	@Override
	public final void saveRects()
	{
		// blindRect is transient, so it is kept in plain ints. init rebuilds it from them, so
		// saveRects must run before the object is stored.
		super.saveRects();
		mRectCiegaTorre_l = blindRect.left;
		mRectCiegaTorre_t = blindRect.top;
		mRectCiegaTorre_r = blindRect.right;
		mRectCiegaTorre_b = blindRect.bottom;
		return;
	}
	
	@Override
	public final void init(Bitmap bitmap, int numFrames, Rect[] frames, long[] timers)
	{
		super.init(bitmap, numFrames, frames, timers);
		blindRect = new Rect(mRectCiegaTorre_l, mRectCiegaTorre_t, mRectCiegaTorre_r, mRectCiegaTorre_b);
		linePaint = GameGlobals.getRedLinePaint();
		return;
	}
	
	public final void launch(
			final int Ex, final int Ey,
			final Vehiculo enemigo, final int HEADING_ACTUAL)
	{
		// Resets all per-flight state. The 2000 ms lifetime counts from here, and speed starts
		// again from accelerate(0).
		setPosition(Ex, Ey);
		mObjetivo = enemigo;
		mHeadingNow = HEADING_ACTUAL;
		accelerate(0);
		mResto_Y = mResto_X = 0;
		mEstado = 1;
		mIsVisible = true;
		mTimerExplosion = 0;
		mIntentado_derribarme = false;
		return;
	}
	
	@Override
	public final void drawRelative(Rect r, Canvas gc)
	{
		if(intersects(r))
		{
			if(mEstado == 5)
				gc.drawLine(
						mPosition_X - r.left, mPosition_Y - r.top,
						mObjetivo.mPosition_X - r.left, mObjetivo.mPosition_Y - r.top,
						linePaint);
			super.drawRelative(r, gc);
		}
		return;
	}
	
	@Override
	public final void drawZoomed(Rect r, Canvas gc, Rect aux, int dx)
	{
		if(intersects(aux))
		{
			if(mEstado == 5)
				gc.drawLine(
						dx + (mPosition_X * GameGlobals.zoomScaleInverse[0] - r.left),
						(mPosition_Y * GameGlobals.zoomScaleInverse[0] - r.top),
						dx + (mObjetivo.mPosition_X * GameGlobals.zoomScaleInverse[0] - r.left),
						(mObjetivo.mPosition_Y * GameGlobals.zoomScaleInverse[0] - r.top),
						linePaint);
			super.drawZoomed(r, gc, aux, dx);
		}
		return;
	}
	
	/**
	 * Returns false only when the missile leaves the map, and sets mReciclar then. While exploding
	 * (4), updateAnimation does all the work.
	 */
	public final boolean update(final long ms)
	{
		boolean resultado = true;
		boolean aPerseguir;
		// Si estoy explotando, no hago sino esperar a que acabe la animación del misil
		if(mEstado == 4)
		{}
		else
		{
			mTimerExplosion += ms;
			// Si llevo más de dos segundos VOLANDO -> Explote en el aire, no pudo impactarme
			if(mTimerExplosion > 2000)
				explode(false);
			else
			{
				// Aún no he tenido tiempo de caer, me puedo mover sin problemas
				move(mHeadingNow, ms, mSpeed);
				final int bX = mPosition_X, bY = mPosition_Y;
				// Map cells are 32 px, so bX=100 falls in cell 3.
				final Celda celda = GameGlobals.mapGen.getCelda((short) (bX / 32), (short) (bY / 32));
				// Si estoy saliéndome del mapa -> RECICLARME
				if(celda == null)
				{
					mReciclar = true;
					resultado = false;
				}
				// Dentro del mapa -> FUCKING GO!
				else
					switch(mEstado)
					{
						case 1: // RECIÉN LANZADO
							mEstado = 3; // A perseguir
							break;
						
						case 2: // Volando sin objetivo
							// Obstáculo, sap-ten! Me voy a perdir por ahí!
							if(celda.mEs_Obstaculo && !blindRect.contains(bX, bY))
								explode(false);
							else
							{
								if(mSpeed < mSpeedMax) // accelerate()
									accelerate(ms);
							}
							break;
						
						/* COMPORTAMIENTO TORRES AA
						Lo primero es comprobar si debo ignorar a mi objetivo o no.
							-) Deberé hacerlo si es sigiloso, está ya muerto o la torre que lo disparo lo ha perdido (colisionRect)
						 */
						case 3: // Comprobar si persigo ojetivo o no
						{
							// The target is dropped when it is stealthy, when its state is outside
							// 2..15, or when its collision rect is fully inside blindRect.
							aPerseguir = !mObjetivo.mStealth_ON && // Si no es sigiloso ON
									mObjetivo.mEstado >= 2 &&
									mObjetivo.mEstado < 16 &&
									!blindRect.contains(mObjetivo.getColisionRect()) // SI la torre que disparo se le ha "perdido".
							;
							// SI Le persigo
							if(aPerseguir)
							{
								// Compruebo si le he tocado
								byte tocado = mObjetivo.containsPointFlag(bX, bY);
								// Only 1 counts as a hit. Any value other than 0 or 1 leaves
								// heading and speed unchanged for this tick.
								if(tocado == 1)
									explode(true);
								// No le he cascado -> persigo
								else
								{
									if(tocado == 0)
									{
										int difX, difY, angulo;
										difX = mObjetivo.mPosition_X - bX;
										difY = mObjetivo.mPosition_Y - bY;
										// Happens once per flight, when the target has gadget 3
										// and is within 64 px on its larger axis (difX=30,
										// difY=-50 gives 50). There is then a 5-in-10 chance of
										// state 5, which explodes with no damage on the next
										// update.
										if(mObjetivo.mGadgets[3] && !mIntentado_derribarme)
										{
											int maxDif = Math.abs(difX);
											int absDifY = Math.abs(difY);
											if(maxDif <= absDifY)
												maxDif = absDifY;
											if(maxDif < 64)
											{
												mIntentado_derribarme = true;
												if(GameGlobals.random.nextInt(10) < 5)
													mEstado = 5;
											}
										}
										mAnguloDestino = AngleUtil.angleTo(difX, difY);
										angulo = mAnguloDestino;
										AngleUtil.rotateTowards(this, mHeadingNow, angulo, 5, 0.0f);
										
										if(mSpeed < mSpeedMax) // accelerate()
											accelerate(ms);
									}
								}
							}
							else
							{
								mEstado = 2; // A calmarse
								if(mSpeed < mSpeedMax) // accelerate()
									accelerate(ms);
							}
							break;
						}
						
						case 5: // Intentando un salvaje derribo final
						{
							explode(false);
							break;
						}
					}
			}
		}
		return resultado;
	}
	
	private void explode(final boolean derribado)
	{
		mEstado = 4;
		mSpeed = 0.0f;
		// Only a hit applies damage. The timeout, obstacles and state 5 all pass false.
		mHechoDano = derribado;
		if(mHechoDano)
			mObjetivo.applyDamage(mFuerza);
		mCurrentFrame = 1;
		updateFrame();
		updateFromFrame(mPosition_X, mPosition_Y);
		mAnimationTimer = 0;
		mAnimation_ON = true;
		return;
	}
	
	/**
	 * Restores frame 0 and state 7 before handing the missile back to the pool.
	 */
	@Override
	final public void release()
	{
		mCurrentFrame = 0;
		updateFrame();
		updateFromFrame(mPosition_X, mPosition_Y);
		mEstado = 7;
		mIsVisible = false;
		mReciclar = false;
		pool.release(this);
		return;
	}
	
	final public boolean updateAnimation(final long ms)
	{
		if(mIsVisible)
			if(mAnimation_ON)
			{
				// After a hit, the explosion follows the target.
				if(mHechoDano)
					setPosition(mObjetivo.mPosition_X, mObjetivo.mPosition_Y);
				mAnimationTimer += ms;
				if(mAnimationTimer > mCurrentFrameTimer)
				{
					// Leftover time carries over, but at most one frame advances per call.
					mAnimationTimer -= mCurrentFrameTimer;
					++mCurrentFrame;
					// After the last frame, the animation stops and the missile asks to be
					// recycled.
					if(mCurrentFrame >= frames.length)
					{
						mAnimation_ON = false;
						mReciclar = true;
						return false;
					}
					else
						updateFrame();
				}
			}
		return true;
	}
}
