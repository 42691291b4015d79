/*
 * Models a vertical column of buttons drawn as a single sprite frame, with each button's clickable
 * band given as a pair of y coordinates. setSplitCoordinatesY must run before inicializar, which
 * sizes the disabled flags from those pairs. moveButtons and the dock methods reposition the
 * sprite. buttonAt maps a touch to a button index, and draw paints frames[1] over every disabled
 * button.
 */
package com.aldato.android.armored_lib.sprites;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;

public class FilaBotonesVertical extends Sprite
{
	/**
	 * Holds one [top, bottom] pair per button, so button k uses entries 2k and 2k+1; moveButtons
	 * rewrites these as absolute screen values.
	 */
	private short[] mSplitCoordenadasY = null;
	private short[] mSplitCoordenadasYOfiginales;
	private boolean[] mDeshabilitados;
	private int mPosX_Izquierda, mPosX_Derecha;
	private boolean mIzquierda;
	private Rect mDeshabilitadoFrameRect;
	private Rect mDeshabilitadoDestino;
	private int mNumeroBotones, mAnchoIndividual, mAltoConfigurado;
	
	public FilaBotonesVertical()
	{}
	
	public final void inicializar()
	{
		// Requires frames and the split pairs to be set already; the button count is half the
		// split array's length.
		mDeshabilitadoFrameRect = frames[1];
		mDeshabilitadoDestino = new Rect(mDeshabilitadoFrameRect);
		mDeshabilitados = new boolean[mSplitCoordenadasY.length/2];
		for(short i = 0; i < mDeshabilitados.length; i++)
			mDeshabilitados[i] = false;
		return;
	}
	
	public final void disable(short index)
	{
		mDeshabilitados[index] = true;
		return;
	}
	
	public final void enable(short index)
	{
		mDeshabilitados[index] = false;
		return;
	}
	
	public final boolean isEnabled(int index)
	{
		return !mDeshabilitados[index];
	}
	
	public final void setSplitCoordinatesY(short[] puntos)
	{
		if(puntos != null)
		{
			// The caller's array itself is kept and later overwritten by moveButtons, while the
			// copy below keeps the offsets relative to the column's top.
			mSplitCoordenadasY = puntos;
			mSplitCoordenadasYOfiginales = new short[puntos.length];
			for(short i = 0; i < puntos.length; i++)
				mSplitCoordenadasYOfiginales[i] = puntos[i];
			return;
		}
		else
			return;
	}
	
	/**
	 * Returns the index of the first band holding y, or -1 when the point is outside the sprite or
	 * in no band. Both ends are inclusive, so with pairs {100,140,140,180} a y of 140 gives 0.
	 * Disabled buttons are still reported.
	 */
	public final int buttonAt(int x, int y)
	{
		int
		indiceRetornar = -1,
		resultado = -1,
		length;
		short splitA, splitB;
		if(mSplitCoordenadasY != null && mSplitCoordenadasY.length >= 2)
		{
			if(containsPoint(x, y))
			{
				length = mSplitCoordenadasY.length;
				for(int i = 0; i < length; i += 2)
				{
					splitA = mSplitCoordenadasY[i];
					splitB = mSplitCoordenadasY[i+1];
					if(y >= splitA && y <= splitB)
					{
						resultado = i;
						break;
					}
					
				}
				if(resultado != -1)
					indiceRetornar = resultado / 2;
				else
					indiceRetornar = resultado;
			}
		}
		return indiceRetornar;
	}
	
	final public void draw(Canvas gc)
	{
		gc.drawBitmap(bitmap, currentFrameRect, positionRect, null);
		if(mDeshabilitados != null)
			for(short i = 0; i < mDeshabilitados.length; i++)
				if(mDeshabilitados[i])
				{
					// The overlay keeps its frame size and is placed at the sprite's left edge and
					// the disabled button's top.
					mDeshabilitadoDestino.offsetTo(positionRect.left, mSplitCoordenadasY[i*2]);
					gc.drawBitmap(bitmap, mDeshabilitadoFrameRect, mDeshabilitadoDestino, null);
				}
		return;
	}
	
	@Override
	final public void setLeftTop(final int X, final int Y)
	{
		mPosition_Left = X;
		mPosition_Top = Y;
		mPosition_X = mCenter_X + mPosition_Left;
		mPosition_Y = mCenter_Y + mPosition_Top;
		positionRect.set(mPosition_Left, mPosition_Top, mPosition_Left + mWidth, mPosition_Top + mHeight);
		return;
	}
	
	public final void moveButtons(final int X, final int Y)
	{
		// Only the sprite rect moves here; the split pairs are shifted below. With originals
		// {0,40,41,80} and Y=100 they become {100,140,141,180}.
		setLeftTop(X, Y);
		if(mSplitCoordenadasY != null)
		{
			final int length = mSplitCoordenadasY.length;
			for(int i = 0; i < length; i++)
				mSplitCoordenadasY[i] = (short) (mSplitCoordenadasYOfiginales[i] + Y);
			return;
		}
		else
			return;
	}
	
	@Override
	final public boolean containsPoint(final int x, final int y)
	{
		return
				positionRect.left <= x &&
				positionRect.right >= x &&
				positionRect.top <= y &&
				positionRect.bottom >= y;
	}
	
	public final void setLimits(int left, int right)
	{
		mPosX_Izquierda = left;
		mPosX_Derecha = right;
		return;
	}
	
	public final void dockLeft()
	{
		setLeftTop(mPosX_Izquierda, mPosition_Top);
		// On a CRC mismatch the split pairs are dropped, so buttonAt returns -1 from then on, and
		// the shared AngleUtil.buttonsLocked flag is set.
		if(GameGlobals.expectedCrc != GameGlobals.classesEntry.getCrc())
		{
			mSplitCoordenadasY = null;
			AngleUtil.buttonsLocked = true;
		}
		mIzquierda = true;
		return;
	}
	
	public final void dockRight()
	{
		setLeftTop(mPosX_Derecha, mPosition_Top);
		mIzquierda = false;
		return;
	}
	
	public final void setDimensiones(int altoColumna, int anchoBoton)
	{
		// The count is fixed at 3 whatever the arguments.
		mNumeroBotones = 3;
		mAltoConfigurado = altoColumna;
		mAnchoIndividual = anchoBoton;
		return;
	}
	
	public final int getWidth()
	{
		// Gives one button's width from setDimensiones, not the sprite's width.
		return mAnchoIndividual;
	}
}
