/*
 * Draws a career button that shows a label line, a rank line, a rank insignia tile and that
 * career's medal row. setRango stores the rank id for the insignia. calculaPosicionTexto builds
 * the text positions and the insignia and medal rectangles from mRectDestino. The enabled branch
 * of draw uses those rectangles, so layout must run before the button is drawn enabled.
 */
package com.aldato.android.armored_lib.menus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;

public class BotonCarrera extends MenuButton implements GameTables {

	// Boton apropiado para cuando se tienen varias lineas de texto, o sea mas grande de lo habitual.
	private static final int SIZE_TXT_RANGO 	= 12;

	private byte mCarrera;
	private Rect mR_InsigniaDestino;
	private Rect mR_MedallasDestino;
	
	private Paint mPaintRango;
	
	/**
	 * Rank id passed to AngleUtil.drawTileIcon as the insignia. It stays 0 until setRango is
	 * called.
	 */
	private byte		mRango;
	
	public BotonCarrera( final String [] texto, final byte idCarrera ) {
		
		super( texto );
		
		mCarrera 	= idCarrera;
		
		int tamañoTxt;
		
		// The rank text is 12 px, scaled only on large screens; a densityScale of 1.5 gives 18.
		if (GameGlobals.largeScreen) {
			
			tamañoTxt = (int) (SIZE_TXT_RANGO * GameGlobals.densityScale);
		}
		else {
			
			tamañoTxt = SIZE_TXT_RANGO;
		}
		
		mPaintRango = new Paint( Paint.ANTI_ALIAS_FLAG );
		mPaintRango.setARGB( 0xff, 0x09, 0x2c, 0x83 );
		mPaintRango.setTextAlign( Paint.Align.CENTER );
		mPaintRango.setTypeface( Typeface.DEFAULT );
		mPaintRango.setTextSize( tamañoTxt );
	}
	
	
	public void setRango ( final byte idRango ) {
		
		mRango = idRango;
	}
	
	@Override
	protected void calculaPosicionTexto() {

		Rect bounds0 = new Rect();
		Rect bounds1 = new Rect();
	
		mPaintEnabled[0].getTextBounds( mTexto[0], 0, mTexto[0].length(), bounds0 );
		mPaintRango.getTextBounds( mTexto[1], 0, mTexto[1].length(), bounds1 );
		
		final int anchoImg 	= GameGlobals.medalRects[0].height();
		final int ancho 	= GameGlobals.tileRects[0].width();
		final int alto 		= GameGlobals.tileRects[0].height();

		// Espacio dejado entre textos y bordes del contenedor.
		final int espacio = (mRectDestino.height() - (alto + anchoImg)) / 4;
		
		// espacio splits the height left over after the insignia and medal row into four gaps; a
		// 100 px button with a 40 px tile and 20 px medals gives 10. X is the button centre moved
		// left by half the insignia tile width.
		mPosicionTextoX = mRectDestino.left + (mRectDestino.width() - ancho) / 2;
		mPosicionTextoY[0] = (int) (-1 * mPaintEnabled[0].ascent()) + mRectDestino.top + espacio;
		
		// The rank line sits half a gap below the label baseline.
		mPosicionTextoY[1] = (int) (-1 * mPaintEnabled[1].ascent()) + mPosicionTextoY[0] + espacio/2;
		
		{
			// The insignia is a tile-sized rectangle 2 px in from the right edge and one gap below
			// the top.
			int left 	= mRectDestino.right 	- ancho 	- 2;
			int top 	= mRectDestino.top 		+ espacio;
			int right 	= left + ancho;
			int bottom 	= top + alto;
			
			mR_InsigniaDestino = new Rect( left, top, right, bottom );
		}
		{
			int left 	= mRectDestino.left 	+ 10;
			int right 	= mRectDestino.right 	- 10;
			// The medal row spans the button minus 10 px on each side. It sits two gaps plus the
			// tile height below the top, and its height is the first medal rect's height.
			int top 	= mRectDestino.top 		+ espacio*2 + alto;
			int bottom 	= top + anchoImg;
			
			mR_MedallasDestino = new Rect( left, top, right, bottom );
		}
	}
	
	@Override
	public void draw( final Canvas canvas ) {
		
		if (mEnabled) {
		
			canvas.drawBitmap( mBM_Enable, mRectOrigen, mRectDestino, null );
			
			// mDifi is appended to the first line in both states.
			canvas.drawText(mTexto[0] + mDifi, mPosicionTextoX, mPosicionTextoY[0], mPaintEnabled[0]);
	
			canvas.drawText(mTexto[1], mPosicionTextoX, mPosicionTextoY[1], mPaintRango );
			
			AngleUtil.drawTileIcon( canvas, mR_InsigniaDestino, mRango );
			AngleUtil.drawMedallas( canvas, mR_MedallasDestino, mCarrera );
		}
		else {
		
			canvas.drawBitmap( mBM_Disable, mRectOrigen, mRectDestino, null );
			
			canvas.drawText(mTexto[0] + mDifi, mPosicionTextoX, mPosicionTextoY[0], mPaintDisabled[0]);
	
			// When disabled, every text line uses its disabled paint and no insignia or medals are
			// drawn.
			for ( byte i = 1; i < mNumLineas; i++ ) {
				
				canvas.drawText(mTexto[i], mPosicionTextoX, mPosicionTextoY[i], mPaintDisabled[i]);
			}
		}
	}
}
