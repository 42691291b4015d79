/*
 * Holds a railway segment laid on the 32-pixel tile grid between two points, one tile row or
 * column long and 64 pixels thick across. It is a cost object of type 4, so its menu offers only
 * selling. setPoints derives its size, world bounds and per-zoom scaled sizes. Three draw methods
 * crop the rail tile bitmap into the normal view, the zoomed view or the overview. Anti-tank
 * towers placed on it are kept in mAL_TorresAT for overlap tests, and release hands the object
 * back to its pool.
 */
package com.aldato.android.armored_lib.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.aldato.android.armored_lib.pool.PoolRailways;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.Punto;
import com.aldato.android.armored_lib.recursos.TileAssets;

import java.util.ArrayList;

public class RailWaySprite extends ObjetoCoste
{
	private static final long serialVersionUID = 1L;
	public Punto[] mPuntos;
	public ArrayList mAL_TorresAT;
	public int mPosition_Left, mPosition_Top, mWidth, mHeight, mIndiceRWTM, mPosition_X, mPosition_Y;
	private int mCenter_X, mCenter_Y;
	/**
	 * Java deserialization does not run these initializers for a Serializable class, so
	 * restoreTransients must recreate the rects, and setPool must restore the pool.
	 */
	public transient Rect bounds = new Rect();
	private transient Rect frame, drawRect = new Rect();
	private transient RectF drawRectF = new RectF();
	private float[] mWidth_Escalada, mHeight_Escalada;
	public boolean mHorizontal;
	private boolean mIsVisible;
	
	private transient PoolRailways pool;
	
	public RailWaySprite() {super(); init();}
	
	public RailWaySprite(PoolRailways p)
	{
		pool = p;
		init();
	}
	
	public final void setPool(PoolRailways pool)
	{
		this.pool = pool;
		return;
	}
	
	// Recrea los campos transient a partir de los puntos guardados
	public final boolean restoreTransients()
	{
		drawRect = new Rect();
		drawRectF = new RectF();
		// bounds must exist before setPoints, which calls bounds.set; setPoints also rebuilds
		// frame and the scaled sizes from the saved points.
		bounds = new Rect();
		setPoints(mPuntos, mHorizontal);
		return true;
	}
	
	public final void release()
	{
		mPuntos = null;
		mIsVisible = false;
		bounds.set(0, 0, 0, 0);
		// frame is created only by setPoints, so release needs setPoints to have run.
		frame.set(0, 0, 0, 0);
		mAL_TorresAT.clear();
		mIndiceRWTM = -1;
		pool.recycle(this);
		return;
	}
	
	private void init()
	{
		// Type 4 makes ObjetoCoste allocate the sell slot alone.
		setType((byte) 4);
		mAL_TorresAT = new ArrayList(5);
		mIndiceRWTM = -1;
		return;
	}
	
	public final boolean intersectsOtherTower(final TorreAntiTanque tower)
	{
		final int MAX = mAL_TorresAT.size();
		TorreAntiTanque temp;
		Rect b = tower.colisionRect;
		for(int i = 0; i < MAX; i++)
		{
			// Tests the given tower's rect against every other registered tower, skipping entries
			// equal to it, and stops at the first overlap.
			if(!(temp = (TorreAntiTanque)mAL_TorresAT.get(i)).equals(tower))
				if(Rect.intersects(temp.colisionRect, b))
					return true;
		}
		return false;
	}
	
	public final boolean intersectsTower(final Rect BOUNDS)
	{
		final int MAX = mAL_TorresAT.size();
		for(int i = 0; i < MAX; i++)
			if(Rect.intersects(((SpriteMovil)mAL_TorresAT.get(i)).colisionRect, BOUNDS))
				return true;
		return false;
	}
	
	public final boolean setPoints(Punto[] aMarcar, final boolean HORIZONTAL)
	{
		final int MAX = aMarcar.length;
		boolean resultado=true;
		int w, h;
		mPuntos = new Punto[MAX];
		for(int i = 0; i < MAX; i++)
			mPuntos[i] = aMarcar[i];
		mHorizontal = HORIZONTAL;
		// Only the first two points set the size, so at least two are required; the array copy
		// holds the same Punto objects.
		final short mX = aMarcar[0].mX, mY = aMarcar[0].mY, mX2 = aMarcar[1].mX, mY2 = aMarcar[1].mY;
		if(HORIZONTAL)
		{
			// For points (3,5) and (7,5) laid horizontally, w=32*5=160 and h=64; the bounds start
			// at (96,160) and the centre falls at (176,192).
			w = 32 * (mX2 - mX + 1);
			h = 64;
		}
		else
		{
			h = 32 * (mY2 - mY + 1);
			w = 64;
		}
		// Serves as the source crop in the tile bitmap, starting at its top-left corner, so the
		// segment shows that much of the rail texture.
		frame = new Rect(0, 0, w, h);
		
		mWidth = w;
		mHeight = h;
		mWidth_Escalada = new float[GameGlobals.sizeFactor];
		mHeight_Escalada = new float[GameGlobals.sizeFactor];
		for(byte s = 0; s < GameGlobals.sizeFactor; s++)
		{
			mWidth_Escalada[s] = mWidth * GameGlobals.zoomScaleInverse[s];
			mHeight_Escalada[s] = mHeight * GameGlobals.zoomScaleInverse[s];
		}
		
		mIsVisible = true;
		
		mPosition_Left = mX * 32;
		mPosition_Top = mY * 32;
		mCenter_X = mWidth / 2;
		mCenter_Y = mHeight / 2;
		mPosition_X = mPosition_Left + mCenter_X;
		mPosition_Y = mPosition_Top + mCenter_Y;
		bounds.set(mPosition_Left, mPosition_Top, mPosition_Left + mWidth, mPosition_Top + mHeight);
		return resultado;
	}
	
	final private boolean intersectsBounds(final Rect R)
	{
		return Rect.intersects(R, bounds);
	}
	
	final public void draw(final Rect R, final Canvas C)
	{
		if(intersectsBounds(R) && mIsVisible)
		{
			// R is the viewport in world pixels; subtracting its corner turns world coordinates
			// into screen coordinates.
			final int A = mPosition_Left - R.left, B = mPosition_Top - R.top;
			Bitmap bitmap;
			if(mHorizontal)
				bitmap = TileAssets.tiles[3];
			else
				bitmap = TileAssets.tiles[2];
			drawRect.left = A;
			drawRect.top = B;
			drawRect.right = drawRect.left + mWidth;
			drawRect.bottom = drawRect.top + mHeight;
			C.drawBitmap(bitmap, frame, drawRect, null);
		}
		return;
	}
	
	final public void drawScaled(final Rect R, final Canvas C, final Rect AUX, final int OFFSET_X)
	{
		if(intersectsBounds(AUX) && mIsVisible)
		{
			// Culling uses AUX, while placement scales the world position by zoom level 0,
			// subtracts R and adds OFFSET_X.
			final int A = (int) (mPosition_Left * GameGlobals.zoomScaleInverse[0] - R.left) + OFFSET_X,
			B = (int) (mPosition_Top * GameGlobals.zoomScaleInverse[0] - R.top);
			drawRect.left = A;
			drawRect.top = B;
			drawRect.right = (int) (drawRect.left + mWidth_Escalada[0]);
			drawRect.bottom = (int) (drawRect.top + mHeight_Escalada[0]);
			
			Bitmap bitmap;
			if(mHorizontal)
				bitmap = TileAssets.tiles[3];
			else
				bitmap = TileAssets.tiles[2];
			C.drawBitmap(bitmap, frame, drawRect, null);
			
		}
		return;
	}
	
	final public void drawAt(final Canvas C, final int INCRUSTE_EN_X)
	{
		if(mIsVisible)
		{
			// Uses zoom level 1 with float coordinates and skips culling, so the whole segment is
			// always drawn.
			final float A = mPosition_Left * GameGlobals.zoomScaleInverse[1] + INCRUSTE_EN_X, B = mPosition_Top * GameGlobals.zoomScaleInverse[1];
			Bitmap bitmap;
			if(mHorizontal)
				bitmap = TileAssets.tiles[3];
			else
				bitmap = TileAssets.tiles[2];
			drawRectF.left = A;
			drawRectF.top = B;
			drawRectF.right = drawRectF.left + mWidth_Escalada[1];
			drawRectF.bottom = drawRectF.top + mHeight_Escalada[1];
			C.drawBitmap(bitmap, frame, drawRectF, null);
		}
		return;
	}
	
	public final void addTower(final TorreAntiTanque T)
	{
		mAL_TorresAT.add(T);
		return;
	}
}
