package com.aldato.android.armored_lib.pool;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.TileAssets;
import com.aldato.android.armored_lib.sprites.Misil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Keeps a stock of missiles moving between an idle list and the fired list. The pool only grows
 * when fire finds the idle list empty.
 */
public class PoolMisiles implements GameTables, Serializable {

	private static final long serialVersionUID = 1L;

	// la cantidad total de misiles que se tiene en el sistema
	private int mNumMisilesTotal = 60;

	// frame respuesto cuando se reinicia un pool
	private int mCurrentFrame;

	// coordenadas del background
	private int mAnchoBG;
	private int mAltoBG;

	// atributos que recibira el misil
	private int mFuerzaMisil;

	// misiles disparados en juego
	public ArrayList mAL_MisilesDisparados;

	/** Creates a MissilePool for the given background size */
	public PoolMisiles(int anchoBg, int altoBg) {
		// Must run before the createMisil loop, which reads bitmap, rects and delays. The size and
		// strength fields are also set before that loop.
		initResources();
		mCurrentFrame = 0;
		mAnchoBG = anchoBg;
		mAltoBG = altoBg;
		mFuerzaMisil = 200;
		idleMisiles = new ArrayList(mNumMisilesTotal);
		mAL_MisilesDisparados = new ArrayList(mNumMisilesTotal);
		for (short i = 0; i < mNumMisilesTotal; i++) {
			Misil proyectil = createMisil();
			idleMisiles.add(proyectil);
		}
	}

	// para salvar en memoria los recursos necesarios del misil
	transient private Bitmap bitmap;

	transient private Rect[] rects;

	transient private int rectCount;

	transient private long[] delays;

	// reservas
	transient private ArrayList idleMisiles;

	/** cargar recursos del misil */
	private void initResources() {
		// These resources are transient and are not serialized. After the pool is restored,
		// resetPool must run before fire or createMisil is used.
		bitmap = TileAssets.tiles[6];
		rects = AngleUtil.missileRects();
		rectCount = rects.length;

		delays = new long[rectCount];
		// Needs at least one rect. The first frame shows at once and each later frame waits 100.
		delays[0] = 0;
		for (short j = 1; j < rectCount; j++) {
			delays[j] = 100;
		}
	}

	public final void resetPool() {
		initResources();
		// reacomodar los datos de los misiles disparados
		// eliminar los misiles no usados y generar nuevos
		int misilesEnLiberacion = mAL_MisilesDisparados.size();
		for (short i = 0; i < misilesEnLiberacion; i++) {
			Misil mx = (Misil) mAL_MisilesDisparados.get(i);
			mx.setPool(this);
			mx.init(bitmap, rectCount, rects, delays);
		}

		// This is negative when more missiles are fired than mNumMisilesTotal, and then no idle
		// missiles are made.
		int misilesPorGenerar = mNumMisilesTotal
				- mAL_MisilesDisparados.size();
		idleMisiles = new ArrayList(mNumMisilesTotal);
		for (short i = 0; i < misilesPorGenerar; i++) {
			Misil proyectil = createMisil();
			idleMisiles.add(proyectil);
		}
	}

	private Misil createMisil() {
		Misil misil = new Misil(this);
		misil.setState(bitmap, rectCount, rects, delays, mCurrentFrame, 0,
				false, 1, 1);
		misil.setBackgroundBounds(mAnchoBG, mAltoBG);
		misil.configureSpeeds(0.03f, 0.28f);
		misil.mColisionRectSize = 16;
		misil.updateColisionRect();
		misil.setFuerza(mFuerzaMisil);
		misil.mCurrentFrame = mCurrentFrame;
		misil.updateFrame();
		return misil;
	}

	/** Get a missile. If none are available, a new one is created. */
	public final Misil fire(float fuerza, Rect origen) {
		Misil fragmentoDisparado;

		if (idleMisiles.size() <= 0) {
			// Pool out of bounds!
			fragmentoDisparado = createMisil();
		} else {
			// Get a fragmento from the pool
			fragmentoDisparado = (Misil) idleMisiles.remove(0);
		}

		fragmentoDisparado.mFuerza = fuerza;
		// Holds the caller's Rect itself, not a copy.
		fragmentoDisparado.blindRect = origen;
		mAL_MisilesDisparados.add(fragmentoDisparado);

		return fragmentoDisparado;
	}

	/** Add a missile to the pool */
	public final void release(Misil m) {
		mAL_MisilesDisparados.remove(m);
		// m goes to the idle list even if it was not in the fired list.
		idleMisiles.add(m);
	}

	public final void destroyAll() {
		// Ends only if each missile's release() takes it out of mAL_MisilesDisparados; otherwise
		// this never stops.
		while (mAL_MisilesDisparados.size() > 0) {
			((Misil) mAL_MisilesDisparados.get(0)).release();
		}
	}

}
