package com.aldato.android.armored_lib.sprites;

import android.graphics.Rect;

import com.aldato.android.armored_lib.pool.PoolTorres;

import java.util.ArrayList;

/**
 * Mine that slows each vehicle stepping on it once, with no aiming.
 */
public class TorreMinas extends Torre {
	
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Vehicles already slowed. The list is cleared in setStats and idle, so a vehicle can be
	 * slowed again after either.
	 */
	private ArrayList<SpriteMovil> mAL_Dispadaros;
	
	public TorreMinas() {
		this.mAL_Dispadaros = new ArrayList<SpriteMovil>(20);
		mTipo=3;
	}
	
	public TorreMinas(PoolTorres pool) {
		this.mAL_Dispadaros = new ArrayList<SpriteMovil>(20);
		this.pool = pool;
		mEstado = 10;
		mFuerza = 100;
		mShowRangos_on = false;
		mTipo=3;
	}
	
	@Override
	public final void setStats(int radio, int radioCiego, long firespeed, short numCasillasH, short numCasillasV) {
		super.setStats(radio, radioCiego, firespeed, numCasillasH, numCasillasV);
		
		this.mAnimation_ON = false;
		this.mFrame_Espera_Level = new byte[3];
		this.mFrame_Espera_Level[0] = 0;
		this.mFrame_Espera_Level[1] = 5;
		this.mFrame_Espera_Level[2] = 10;
		this.mNumFramesRecarga = 3;
		
		this.updateTower();
		
		// Abrir el rango a todo el cuadro de la Torre
		this.mRangeUP = true;
		this.updateRangeRect();
		
		this.mAL_Dispadaros.clear();
	}
	
	@Override
	public final void increaseRange() {
		// Sin efecto en las minas
	}
	
	private void updateRangeRect() {
		// El rango de la mina es su propio cuadro (rectAround)
		this.rangeRect = this.rectAround(this.mRadioPixels);
	}
	
	@Override
	public final boolean isInRange(SpriteMovil vehiculo) {
		// Basta con que el vehículo pise el área de la mina
		return Rect.intersects(this.rangeRect, vehiculo.getColisionRect());
	}

	@Override
	public final void idle() {
		super.idle();
		// Vaciar la lista de Vehículos ya afectados
		this.mAL_Dispadaros.clear();
	}
	
	@Override
	public final void updateTargets(long ms, ArrayList aL_Vehiculos) {
		Vehiculo objetivo;

		switch(this.mEstado) {
			case 1: // Buscando objetivo
				aBucle:
					for (int j = 0, limit = aL_Vehiculos.size(); j < limit; j++) {
						// Avanzar el índice de detección de forma circular
						mIndiceDeteccion++;
						if (mIndiceDeteccion >= limit) mIndiceDeteccion = 0;
						
						// Cualquier estado activo del Vehículo le vale
						objetivo = (Vehiculo) aL_Vehiculos.get(mIndiceDeteccion);
						// No stealth test here, so hidden vehicles are slowed as well.
						if( objetivo.mEstado >= 2
							&& objetivo.mEstado < 16
							&& this.isInRange(objetivo)
							&& ! this.mAL_Dispadaros.contains(objetivo) ) {
							this.mObjetivo = objetivo;
							this.mEstado = 2;
							break aBucle;
						}
					}
				break;
				
			case 2: // Objetivo fijado
				// Sin apuntado: disparar directamente
				this.mEstado = 4;
				break;
				
			case 4: // Disparo
				/*
				 * Frenar al objetivo y añadirlo a la lista de afectados
				 */
				this.mObjetivo.slowDown(this.mFuerza);
				
				this.fire();
				
				// Apuntar el objetivo a listado para que no pueda volver a ser afectado
				this.mAL_Dispadaros.add(this.mObjetivo);
				
				this.mTimerRecarga = 0;
				this.mEstado = 8;
				break;
				
			case 8: // Esperando a la recarga
				this.mTimerRecarga += ms;
				if (this.mTimerRecarga >= this.mFireSpeed) {
					this.mEstado = 1;
				}
				break;
		}
	}
	
	@Override
	public final Rect rectAround(int radius) {
		Rect rect = new Rect();
		
		// Área de la Torre reducida 7 píxeles por lado
		rect.left = this.positionRect.left + 7;
		rect.top = this.positionRect.top + 7;
		rect.right = this.positionRect.right - 7;
		rect.bottom = this.positionRect.bottom - 7;
		
		return rect;
	}
	
	@Override
	public final void updateTower() {
		// La fuerza del disparo depende del nivel
		this.mFuerza = this.pool.getPower(mLevel);
		this.mCurrentFrame = this.mFrame_Espera_Level[this.mLevel];
		this.updateFrame();
		
	}
}
