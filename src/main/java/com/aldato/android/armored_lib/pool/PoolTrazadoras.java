package com.aldato.android.armored_lib.pool;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.TileAssets;
import com.aldato.android.armored_lib.sprites.Trazadora;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Same scheme as PoolMisiles, with 70 tracers, strength 120 and faster speeds.
 */
public class PoolTrazadoras implements GameTables, Serializable {

	private static final long serialVersionUID = 1L;

	// la cantidad total de trazadoras que se tiene en el sistema
	private int mNumTrzTotal = 70;

	// frame respuesto cuando se reinicia un pool
	private int mCurrentFrame;

	// coordenadas del background
	private int mAnchoBG;
	private int mAltoBG;

	// atributos que recibira la trazadora
	private int mFuerzaMisil;

	// trazadoras disparadas en juego
	public ArrayList mAL_TrazadorasDisparados;

	/** Creates a tracer pool for the given background size */
	public PoolTrazadoras(int anchoBg, int altoBg) {
		// Must run before the createTrazadora loop, which reads bitmap, rects and delays.
		initResources();
		mCurrentFrame = 0;
		mAnchoBG = anchoBg;
		mAltoBG = altoBg;
		mFuerzaMisil = 120;
		idleTrazadoras = new ArrayList(mNumTrzTotal);
		mAL_TrazadorasDisparados = new ArrayList(mNumTrzTotal);
		for (short i = 0; i < mNumTrzTotal; i++) {
			Trazadora proyectil = createTrazadora();
			idleTrazadoras.add(proyectil);
		}
	}

	// para salvar en memoria los recursos necesarios del trazadora
	transient private Bitmap bitmap;

	transient private Rect[] rects;

	transient private int rectCount;

	transient private long[] delays;

	// reservas
	transient private ArrayList idleTrazadoras;

	/** cargar recursos de la trazadora */
	private void initResources() {
		// These resources are transient. After the pool is restored, reset must run before fire or
		// createTrazadora is used.
		bitmap = TileAssets.tiles[12];
		rects = AngleUtil.tracerRects();
		rectCount = rects.length;

		delays = new long[rectCount];
		// Needs at least one rect. The first frame shows at once and each later frame waits 100.
		delays[0] = 0;
		for (short j = 1; j < rectCount; j++) {
			delays[j] = 100;
		}
	}

	public final void reset() {
		initResources();
		// reacomodar los datos de las trazadoras disparadas
		// eliminar las trazadoras no usadas y generar nuevas
		int misilesEnLiberacion = mAL_TrazadorasDisparados.size();
		for (short i = 0; i < misilesEnLiberacion; i++) {
			Trazadora mx = (Trazadora) mAL_TrazadorasDisparados.get(i);
			mx.setPool(this);
			mx.init(bitmap, rectCount, rects, delays);
		}

		// This is negative when more tracers are fired than mNumTrzTotal, and then no idle tracers
		// are made.
		int misilesPorGenerar = mNumTrzTotal - mAL_TrazadorasDisparados.size();
		idleTrazadoras = new ArrayList(mNumTrzTotal);
		for (short i = 0; i < misilesPorGenerar; i++) {
			Trazadora proyectil = createTrazadora();
			idleTrazadoras.add(proyectil);
		}
	}

	private Trazadora createTrazadora() {
		Trazadora tzr = new Trazadora(this);
		tzr.setState(bitmap, rectCount, rects, delays, mCurrentFrame, 0, false,
				1, 1);
		tzr.setBackgroundBounds(mAnchoBG, mAltoBG);
		tzr.configureSpeeds(0.08f, 0.56f);
		tzr.mColisionRectSize = 16;
		tzr.updateColisionRect();
		tzr.setFuerza(mFuerzaMisil);
		tzr.mCurrentFrame = mCurrentFrame;
		// y dibujo el frame inicial
		tzr.updateFrame();
		return tzr;
	}

	/** Get a tracer. If none are available, a new one is created. */
	public final Trazadora fire(float fuerza, Rect origen) {
		Trazadora fragmentoDisparado;

		if (idleTrazadoras.size() <= 0) {
			// Pool out of bounds!
			fragmentoDisparado = createTrazadora();
		} else {
			// Get a fragmento from the pool
			fragmentoDisparado = (Trazadora) idleTrazadoras.remove(0);
		}

		fragmentoDisparado.mFuerza = fuerza;
		// Holds the caller's Rect itself, not a copy.
		fragmentoDisparado.blindRect = origen;

		mAL_TrazadorasDisparados.add(fragmentoDisparado);
		return fragmentoDisparado;
	}

	/** Add a tracer to the pool */
	public final void release(Trazadora m) {
		mAL_TrazadorasDisparados.remove(m);
		// m goes to the idle list even if it was not in the fired list.
		idleTrazadoras.add(m);
	}

	public final void destroyAll() {
		// Ends only if each tracer's release() takes it out of mAL_TrazadorasDisparados; otherwise
		// this never stops.
		while (mAL_TrazadorasDisparados.size() > 0) {
			((Trazadora) mAL_TrazadorasDisparados.get(0)).release();
		}
	}
}
