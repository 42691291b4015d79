/*
 * Shows the cumulative destroy counts of one career: six vehicle tiles in a grid of three rows and
 * two columns, each with its count, under a title on a panel cut from an overlay bitmap, plus a
 * back button. The constructor fixes the source rectangles and the panel size. reflejaLogros fills
 * the count strings, and posicionLeftTop computes every destination rectangle and text position.
 * draw reads all of these, so both must run before the first draw.
 */
package com.aldato.android.armored_lib.menus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.TileAssets;

import java.text.DecimalFormat;

public class PantallaDetalles extends BaseMenu implements GameTables {
	
	public static final byte BT_BACK 		= 0;
	
	private Rect mR_DestinoDetalles;
	private Rect [] mR_V_Destino;
	private Rect mRectOrigen;
	
	private String[] mTextos 		= GameGlobals.backLabel;
	private Bitmap mBM_All 			= TileAssets.overlayTiles[10];
	private Paint 
		mPaintTitulo,
		mPaintEnabledLeft;
	private String mTextTitulo;
	private int mPosTitulo_X;
	private int mPosTitulo_Y;
	
	private Bitmap [] mBM_V;
	private Rect [] mR_V_Origen;
	
	private String [] mDestroysText;
	private int [] mPosTex_X;
	private int [] mPosTex_Y;
	
	public PantallaDetalles( ) {
		
		// mWidth and mHeight first hold the size of the panel's source region in mBM_All, then are
		// reassigned to the on-screen panel size. With densityScale 1.5 the source becomes
		// (4,189)-(220,270) and the panel becomes 315x435.
		mWidth = 144;
		mHeight = 54;

		int sourcePositionX = 3;
		int sourcePositionY = 126;
		
		if (GameGlobals.largeScreen) {
			
			mWidth 				= (int) (mWidth 			* GameGlobals.densityScale);
			mHeight 			= (int) (mHeight 			* GameGlobals.densityScale);
			sourcePositionX 	= (int) (3 					* GameGlobals.densityScale);
			sourcePositionY 	= (int) (126				* GameGlobals.densityScale);
		}
		
		{
			int left 	= sourcePositionX;
			int top 	= sourcePositionY;
			int right 	= left + mWidth;
			int bottom 	= top + mHeight;
			
			mRectOrigen = new Rect( left, top, right, bottom );
		}
		
		mWidth = 210;
		mHeight = 290;

		if (GameGlobals.largeScreen) {
			
			mWidth 		= (int) (mWidth * GameGlobals.densityScale);
			mHeight 	= (int) (mHeight * GameGlobals.densityScale);
		}
	
		mBM_V = new Bitmap[ 6 ];
		
		mBM_V[0] 	= TileAssets.tiles[20];
		mBM_V[1] 	= TileAssets.tiles[19];
		mBM_V[2] 	= TileAssets.tiles[15];
		mBM_V[3] 	= TileAssets.tiles[ 7];
		mBM_V[4] 	= TileAssets.tiles[ 1];
		mBM_V[5] 	= TileAssets.tiles[21];

		// These source rectangles are not density-scaled. Destination rectangles copy their size
		// and are only moved, so every tile is drawn at its source size.
		mR_V_Origen = new Rect[ 6 ];
		mR_V_Origen[0] = new Rect(   1,   1,  31,  36 );
		mR_V_Origen[1] = new Rect(   1,   1,  31,  47 );
		mR_V_Origen[2] = new Rect(   1,   1,  41,  63 );		
		mR_V_Origen[3] = new Rect( 127,   1, 167,  63 );		
		mR_V_Origen[4] = new Rect(   1,   1,  39,  66 );		
		mR_V_Origen[5] = new Rect(   1,   1,  50,  79 );
		
		// One button is made for each back label, but only the button at BT_BACK is positioned and
		// drawn.
		mNumBotones = mTextos.length;
		
		mBotones = new MenuButton[ mNumBotones ];
		
		for ( byte i = 0; i < mNumBotones; i++ ) {
			
			String [] texto = new String [] { mTextos[i] };
			
			mBotones[i] = new MenuButton( texto );
		}
		
		mBotones[BT_BACK].setBack();

		mPaintEnabledLeft 	= GameGlobals.getLeftTextPaint();
		mPaintTitulo 		= GameGlobals.getTitlePaint();
	}
	
	public void reflejaLogros( final byte idCarrera ) {

		// getDestroys returns the career's running totals by vehicle type, and at least six
		// entries are read. DecimalFormat uses the default locale, so digits may be grouped, for
		// example 12345 becoming "12,345".
		final int [] destroys = GameGlobals.achievements.getDestroys( idCarrera );
		mDestroysText = new String[ 6 ];
		DecimalFormat df = new DecimalFormat();
		for ( byte i = 0; i < 6; i++ ) {
			
			mDestroysText[i] = df.format( destroys[i] );
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		// Fondo
		if (GameGlobals.hiResEnabled) {
		
			if (GameGlobals.bgBitmapX1 != null) canvas.drawBitmap( GameGlobals.bgBitmapX1, mBackOrigen, mBackOrigen, null );
		}
		else {
			
			if (GameGlobals.bgBitmapX2 != null) canvas.drawBitmap( GameGlobals.bgBitmapX2, mBackOrigen, mBackOrigen, null );
		}
		
		canvas.drawBitmap( mBM_All, mRectOrigen, mR_DestinoDetalles, null );
		
		canvas.drawText(mTextTitulo, mPosTitulo_X, mPosTitulo_Y, mPaintTitulo);
		
		// current walks the six tiles in row order while i picks the row baseline and j the column
		// x. For example, i=1 and j=0 gives tile 2.
		for ( byte i = 0, current = 0; i < mPosTex_Y.length; i++ ) {
		
			for ( byte j = 0; j < mPosTex_X.length; j++, current++ ) {
			
				canvas.drawBitmap( mBM_V[ current ] , mR_V_Origen[current], mR_V_Destino[current], null );
			
				canvas.drawText(mDestroysText[current], mPosTex_X[j], mPosTex_Y[i], mPaintEnabledLeft);
			}
		}
		
		/*
		 *	BOTONES 
		 * */
		mBotones[0].draw( canvas );
	}
	
	/**
	 * Posicion del fondo, del panel de detalles y del boton.
	 * */
	@Override
	public void posicionLeftTop( final int posLeft, final int posTop, final int ancho, final int alto ) {
		
		// posLeft and posTop are not read; the layout depends only on the screen size.
		mPantallaAncho 		= ancho;
		mPantallaAlto 		= alto;

		{
			int right 	= ancho;
			int bottom 	= alto;
			
			// The background uses the full-screen rectangle as both source and destination, so it
			// is drawn unscaled from its top-left corner.
			mBackOrigen = new Rect( 0, 0, right, bottom );
		}

		int separacionY = 5;
		
		if (GameGlobals.largeScreen) {
			
			separacionY = (int) ( (float) separacionY * GameGlobals.densityScale);
		}
		
		// The panel is centred horizontally: a 480 px screen and a 210 px panel give a left edge
		// of 135.
		int  offsetLeftTop 	= (ancho - mWidth)/2;

		{
			int left = offsetLeftTop;
			int right = left + mWidth;
			int top0 = separacionY;
			int bottom = top0 + mHeight;
			
			mR_DestinoDetalles = new Rect( left, top0, right, bottom );
		}

		// El primero solamente, es el boton - BACK
		mPosicion_Left 	= (ancho - mBotones[0].mWidthDestino)/2;
		// The back button is centred below the panel, separated by one more gap.
		mPosicion_Top 	= separacionY*2 + mR_DestinoDetalles.height();
		
		mBotones[0].setPosicion( mPosicion_Left, mPosicion_Top );

		// Titulo...
		int offsetY = 45;
		
		if (GameGlobals.largeScreen) {
			
			offsetY = (int) ( offsetY * GameGlobals.densityScale);
		}
		
		// The title is centred on the screen width and placed 45 px (scaled) below the panel top.
		mPosTitulo_X = (ancho) / 2;
		mPosTitulo_Y = offsetY   + mR_DestinoDetalles.top;
		
		mTextTitulo 	= GameGlobals.vehiclesDestroyedLabel;
		
		mPosTex_X = new int[ 2 ]; 	// Columnas de texto.
		mPosTex_Y = new int[ 3 ]; 	// Filas de texto.
		
		mR_V_Destino = new Rect[ 6 ];
		
		for ( byte i = 0; i < 6; i++ ) {
			
			mR_V_Destino[i] = new Rect( mR_V_Origen[i] );
		}
		
		int margenX = 10;
		int left = 14;
		int top = 70;
		
		if (GameGlobals.largeScreen) {
			
			left	= (int) ( left  * GameGlobals.densityScale);
			top		= (int) ( top   * GameGlobals.densityScale);
			margenX	= (int) ( margenX  * GameGlobals.densityScale);
		}
		
		// Each tile offset is scaled first and then made relative to the panel's top-left corner.
		left	= left   + mR_DestinoDetalles.left;
		top		= top    + mR_DestinoDetalles.top;
		
		mR_V_Destino[0].offsetTo(left, top);
		
		// Row baselines are the bottoms of the left-column tiles 0, 2 and 4, so each count is
		// drawn level with the foot of its tile.
		mPosTex_Y[0] = mR_V_Destino[0].bottom;
		
		left = 105;
		top = 70;
		
		if (GameGlobals.largeScreen) {
			
			left	= (int) ( left  * GameGlobals.densityScale);
			top		= (int) ( top   * GameGlobals.densityScale);
		}
		
		left	= left   + mR_DestinoDetalles.left;
		top		= top    + mR_DestinoDetalles.top;
		
		mR_V_Destino[1].offsetTo(left, top);

		left = 14;
		top = 125;
		
		if (GameGlobals.largeScreen) {
			
			left	= (int) ( left  * GameGlobals.densityScale);
			top		= (int) ( top   * GameGlobals.densityScale);
		}
		
		left	= left   + mR_DestinoDetalles.left;
		top		= top    + mR_DestinoDetalles.top;
		
		mR_V_Destino[2].offsetTo(left, top);
		
		mPosTex_Y[1] = mR_V_Destino[2].bottom;

		left = 105;
		top = 125;
		
		if (GameGlobals.largeScreen) {
			
			left	= (int) ( left  * GameGlobals.densityScale);
			top		= (int) ( top   * GameGlobals.densityScale);
		}
		
		left	= left   + mR_DestinoDetalles.left;
		top		= top    + mR_DestinoDetalles.top;
		
		mR_V_Destino[3].offsetTo(left, top);
		
		left = 14;
		top = 190;
		
		if (GameGlobals.largeScreen) {
			
			left	= (int) ( left  * GameGlobals.densityScale);
			top		= (int) ( top   * GameGlobals.densityScale);
		}
		
		left	= left   + mR_DestinoDetalles.left;
		top		= top    + mR_DestinoDetalles.top;
		
		mR_V_Destino[4].offsetTo(left, top);
		
		mPosTex_Y[2] = mR_V_Destino[4].bottom;

		// Column x is the right edge of the bottom tile in that column plus margenX. Unscaled,
		// with the panel at 135, tile 4 spans 149 to 187, so the text starts at 197.
		mPosTex_X[0] = mR_V_Destino[4].right + margenX;

		left = 105;
		top = 190;
		
		if (GameGlobals.largeScreen) {
			
			left	= (int) ( left  * GameGlobals.densityScale);
			top		= (int) ( top   * GameGlobals.densityScale);
		}
		
		left	= left   + mR_DestinoDetalles.left;
		top		= top    + mR_DestinoDetalles.top;
		
		mR_V_Destino[5].offsetTo(left, top);

		// The right column's text x comes from tile 5, the widest tile in that column.
		mPosTex_X[1] = mR_V_Destino[5].right + margenX;
	}
}
