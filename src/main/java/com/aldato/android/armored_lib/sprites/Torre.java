/*
 * Tower sprite that keeps its range in grid cells and in pixels, draws its range circles, and
 * plays a reload animation each time it fires. setStats must run before the range rects mean
 * anything, because rectAround clamps them to the terrain size that setStats stores; placeAtCell
 * and increaseRange then rebuild them for a new position or radius. fire picks a sound by slot,
 * tower type and level, then starts the frames that updateAnimation plays before it settles back
 * on the level's idle frame. release clears the tower and hands it to its PoolTorres, so setPool
 * must have been called first.
 */
package com.aldato.android.armored_lib.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.aldato.android.armored_lib.gestion.Estado;
import com.aldato.android.armored_lib.pool.PoolTorres;
import com.aldato.android.armored_lib.recursos.GameGlobals;

import java.util.ArrayList;

public abstract class Torre extends SpriteMovil {
	
	private static final long serialVersionUID = 2L;
	// Objetivo actual de la torre.
	public Vehiculo mObjetivo;
	public transient Object shotPool;
	private transient Paint rangePaint;
	public transient Rect rangeRect;
	public transient Rect rangeBlindRect;
	/**
	 * Radii are in grid cells; the matching Pixels fields hold the same values times 32.
	 */
	protected int mRadio;
	protected int mRadioCiego;
	public int mRadioPixels;
	public int mRadioCiegoPixels;
	protected long mFireSpeed;
	protected long mTimerRecarga;
	protected int mNumFramesRecarga;
	protected int mFinAnimacion;
	public int mObjPos_X, mObjPos_Y;
	/**
	 * Idle frame for each level, indexed by mLevel; the reload animation starts one frame after
	 * it.
	 */
	protected byte[] mFrame_Espera_Level;
	protected transient PoolTorres pool;
	protected short mIndiceDeteccion;
	protected boolean mDisparo_on;
	protected transient Paint paintSecondary;
	protected transient Paint paintTertiary;
	public transient Paint paintHighlight;
	protected transient Paint paintBase;
	/**
	 * This field hides SpriteMovil.mAnguloDestino, so code in Torre reads its own copy, not the
	 * one followPath writes.
	 */
	protected int mAnguloDestino;
	private short mNumColumnas;
	private short mNumFilas;
	private int mAnchoTerreno;
	private int mAltoTerreno;
	public boolean mShowRangos_on;
	
	
	public Torre() {
		mFuerza = 100;
		mShowRangos_on = false;
	}
	
	public final void setPool(PoolTorres p) {
	   	 	pool = p;
		}
	  
	public final void init(Bitmap bitmap, int numFrames, Rect[] rects, long[] timers) {
		super.init(bitmap, numFrames, rects, timers);
		// Rebuilds the transient rects and paints after super.init, as they are not serialized.
		rangeRect =  rectAround(mRadioPixels);
		rangeBlindRect = rectAround(mRadioCiegoPixels);
		rangePaint = GameGlobals.getStrokePaint();
		paintSecondary = GameGlobals.getLightWidePaint();
		paintTertiary = GameGlobals.getAccentPaint();
		paintHighlight = GameGlobals.getLightMediumPaint();
		paintBase = GameGlobals.getLightThinPaint();
	}
	  
	public final void setState(Bitmap bitmap, int numFramesperDir, Rect[] spritesRect, 
			long[] frameTimer, int currentFrame, int heading, boolean isVisible, int xPosition, int yPosition) {
			super.setState(bitmap, numFramesperDir, spritesRect, frameTimer, currentFrame, heading, isVisible, xPosition, yPosition);
			reset();
	}

	public final void reset() {
			super.reset();
			mRadio = 0;
			mFireSpeed = 0;
			mEstado = 1;
			// The radius is 0 here, so the range rect collapses to the tower's centre point.
			rangeRect = rectAround(mRadio);
	}  

	/**
	 * Builds a square of half-side radio around the centre, clamped to the terrain: e.g. centre
	 * (100,50) and radius 96 on a 640x480 map give left 4, top 0, right 196, bottom 146. Before
	 * setStats the terrain size is 0, so right and bottom clamp to -1.
	 */
	public Rect rectAround(int radio) {
			int centerX, centerY, tmpX, tmpY;
			centerX = mPosition_X;
			centerY = mPosition_Y;
			tmpX = centerY - radio;
 			int top = tmpX < 0 ? 0 : tmpX;
 			tmpX = centerX - radio;
 			int left = tmpX < 0 ? 0 : tmpX;
 			tmpX = centerX + radio;
 			int right = tmpX >= mAnchoTerreno ? (mAnchoTerreno - 1) : tmpX;
 			tmpY = centerY + radio;
 			int bottom = tmpY >= mAltoTerreno ? (mAltoTerreno - 1): tmpY;
 			
 			return new Rect(left, top, right, bottom);
	}
	  
	public void setStats(int radio, int radioCiego, long firespeed, short numCasillasH, short numCasillasV) {
		mRadio = radio;
		mRadioCiego = radioCiego;
		// Cells are converted to pixels at 32 per cell; the blind rect is rebuilt only by init and
		// placeAtCell, not here.
		mRadioPixels = mRadio * 32;
		mRadioCiegoPixels = mRadioCiego * 32;
		mFireSpeed = firespeed;
		mNumColumnas = numCasillasH;
		mNumFilas = numCasillasV;
		   mAnchoTerreno = numCasillasH * 32;
		   mAltoTerreno = numCasillasV * 32;
		rangeRect =  rectAround(mRadioPixels);
		mIndiceDeteccion = 0;
		mObjetivo = null;
		rangePaint = GameGlobals.getStrokePaint();
		paintSecondary = GameGlobals.getLightWidePaint();
		paintTertiary = GameGlobals.getAccentPaint();
		paintHighlight = GameGlobals.getLightMediumPaint();
		paintBase= GameGlobals.getLightThinPaint();
	}
	  
	public final void placeAtCell(int x, int y) {
		super.placeAtCell(x, y);
		// Both range rects are recentred on the new cell.
		rangeRect =  rectAround(mRadioPixels);
		rangeBlindRect = rectAround(mRadioCiegoPixels);
	}
	  
	public void drawRelative(Rect drawScreen, Canvas c) {
		// Circles are drawn only when the tower is on screen and ranges are on, in screen
		// coordinates got by subtracting the view's top-left; the sprite is drawn after them, so
		// it sits on top.
		if(intersects(drawScreen)) {
			if(mShowRangos_on) {
				int centerX = mPosition_X - drawScreen.left;
				int centerY = mPosition_Y - drawScreen.top;
				c.drawCircle(centerX, centerY, mRadioPixels, rangePaint);
				if(mRadioCiego > 0) c.drawCircle(centerX, centerY, mRadioCiegoPixels, rangePaint);
			}
		}
		super.drawRelative(drawScreen, c);
	}
	
	public abstract void updateTargets(long tic, ArrayList lista);
	
	/**
	 * Tests the target's centre against the clamped square, not the drawn circle, so corners
	 * outside the circle still count; Rect.contains excludes the right and bottom edges.
	 */
	public boolean isInRange(SpriteMovil objeto) {
			return rangeRect.contains(objeto.mPosition_X, objeto.mPosition_Y);
	}
	  
	public abstract void updateTower();

	// --------------------------------------
	// ANIMACION
	// --------------------------------------
	public boolean updateAnimation(long tic) {
			// -- Animacion propia --
			if(mIsVisible && mAnimation_ON) {
				// Leftover time carries into the next frame. E.g. idle frame 4 and
				// mNumFramesRecarga 3: fire shows frame 5, then 6, 7 and 8, and the next advance
				// returns to frame 4 and stops.
				mAnimationTimer += tic;
					if(mAnimationTimer > mCurrentFrameTimer) {
						mAnimationTimer -= mCurrentFrameTimer;
						mCurrentFrame++; 	 
						if(mCurrentFrame > mFinAnimacion) {
							mAnimation_ON = false; 
							mCurrentFrame = mFrame_Espera_Level[mLevel];
						}
						updateFrame();
				} 
		 	}
			// Always reports true.
			return true;
	 }
	   
	 public void release() {
			super.release();
			// pool.recycle runs last, after the tower is hidden and its references are dropped;
			// rangeRect stays null until setStats, placeAtCell or increaseRange rebuild it.
			mCurrentFrame = 0;
			updateFrame();
			mShowRangos_on = false;
			mEstado= 10;
			mIsVisible = false;
			rangeRect = null;
			mObjetivo = null;
			shotPool = null;
			pool.recycle(this);
	 }

	 public void increaseRange() {
			mRadio++;
			// Grows the range by one cell; the blind rect is unchanged.
			mRadioPixels = mRadio * 32;
			rangeRect = rectAround(mRadioPixels);
	 }

	protected void fire() { 				
				// A missing worker thread turns sound off globally, so later towers skip this
				// block too. Slot -1 plays only if the tower overlaps scoreRect, slot 0 only if it
				// overlaps panelRect, and slot 1 has no overlap test; the sound id depends on
				// mTipo and, for type 1, on mLevel.
				if(Estado.soundEnabled) {
	               if(GameGlobals.workerThread==null) Estado.soundEnabled = false;
					else if(GameGlobals.spriteSlot == -1 &&  intersects(GameGlobals.scoreRect)) {
					    	if(mTipo == 2)
	    	                GameGlobals.workerThread.playSound(0);
					    	else if(mTipo == 1) {
					    		if(mLevel == 0) GameGlobals.workerThread.playSound(3);
					    		else if(mLevel == 1) GameGlobals.workerThread.playSound(6);
					    		else GameGlobals.workerThread.playSound(9);
					    	} else if(mTipo==0)
					    		GameGlobals.workerThread.playSound(12);
					    	else if(mTipo==3) GameGlobals.workerThread.playSound(24);
							} 
					    else if(GameGlobals.spriteSlot == 0  && intersects(GameGlobals.panelRect)) {
	    					   if(mTipo == 2)
	    						  GameGlobals.workerThread.playSound(1);
	    					   else if(mTipo == 1) {
	    						      if(mLevel==0) GameGlobals.workerThread.playSound(4);
	    						      else if(mLevel==1) GameGlobals.workerThread.playSound(7);
	    						      else GameGlobals.workerThread.playSound(10);
	    					   } else if(mTipo==0)
	    						  GameGlobals.workerThread.playSound(13);
	    				  	   else if(mTipo==3) {
	    				  		   GameGlobals.workerThread.playSound(25);
	    				  	    	}
	    				  } else if(GameGlobals.spriteSlot == 1)
	    					    if(mTipo==2) GameGlobals.workerThread.playSound(2);
	    					    else if(mTipo==1) {
	    					      if(mLevel==0) GameGlobals.workerThread.playSound(5);
	    						       else if(mLevel==1) GameGlobals.workerThread.playSound(8);
	    						       else GameGlobals.workerThread.playSound(11);
	    					    } else if(mTipo==0)
	    						  GameGlobals.workerThread.playSound(14); 
	    					    else if(mTipo==3) {
	    							    	GameGlobals.workerThread.playSound(26);
	    					    	} 
				        }
				// CAMBIO DE ANIMACION
				mCurrentFrame = mFrame_Espera_Level[mLevel]+1;
				mFinAnimacion = mCurrentFrame + mNumFramesRecarga;
				updateFrame();
				mAnimationTimer = 0; 
				mAnimation_ON = true;
	 }
	  
	 public void idle() {
			// Back to the idle frame for the current level, with ranges hidden and the target
			// dropped.
			mEstado = 1;
			// USE THE LEVEL, TO GET THE RIGHT IDLE FRAME.
			mCurrentFrame = mFrame_Espera_Level[mLevel];
			updateFrame();
			mShowRangos_on = false;
			mObjetivo = null;
	 }

}
