/*
 * A menu button that stretches a shared overlay tile and draws one to three lines of centred text
 * on it, with enabled and disabled looks. The constructor picks the tiles and sizes, scaled by
 * densityScale on large screens, and setText builds one paint pair per line. setPosicion must run
 * before draw, contains or setW_H_Destino, because it creates mRectDestino and the text baselines
 * those methods read.
 */
package com.aldato.android.armored_lib.menus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.TileAssets;

public class MenuButton implements GameTables {

    public int mLeft;
    public int mTop;
    protected int mNumLineas;
    protected String[] mTexto;
    public int mWidthDestino;
    public int mHeightDestino;
    public boolean mEnabled;
    protected Rect mRectDestino;
    protected Rect mRectOrigen;
    protected Paint[] mPaintEnabled;
    protected Paint[] mPaintDisabled;
    protected int[] mPosicionTextoY;
    protected int mPosicionTextoX;
    protected Bitmap mBM_Enable;
    protected Bitmap mBM_Disable;
    protected String mDifi="";

    // TAMANYO DEFAULT DE LOS BOTONES.
    private static final int ANCHO_DEFECTO = 200;
    private static final int ALTO_DEFECTO = 60;

    public Rect get_RectDestino(){
        return mRectDestino;
    }

    public MenuButton(String texto[]){
        // RECUERDA QUE EL BITMAP ES IGUAL PARA TODOS, ASI QUE, EN REALIDAD, EL MISMO
        mBM_Enable = TileAssets.overlayTiles[17];
        mBM_Disable = TileAssets.overlayTiles[18];
        // RECUERDA QUE EL ROJECTO COGE TODA LA TABLA.
        int widthOrigen =146;
        int heightOrigen =56;
        if (GameGlobals.largeScreen) {
            // Adding 0.5 before the int cast rounds to nearest: at a scale of 1.75, 146 gives
            // 255.5, then 256.0, then 256, where truncation alone would give 255.
            widthOrigen = (int) (widthOrigen * GameGlobals.densityScale + 0.5f); // + 0.5 para forzar el redondeo
            heightOrigen = (int) (heightOrigen * GameGlobals.densityScale + 0.5f);
        }
        // Source rect taken from the tile's top-left corner; draw stretches it onto mRectDestino.
        mRectOrigen = new Rect(0,0,widthOrigen,heightOrigen);
        // ASI CALCULAMOS EL ENLARGAMIENTO
        mWidthDestino= ANCHO_DEFECTO;
        mHeightDestino = ALTO_DEFECTO;
        // OJO, LOS 0.5 SON PARA FORZAR UN REDONDEO
        if (GameGlobals.largeScreen) {
            mWidthDestino = (int) (mWidthDestino * GameGlobals.densityScale + 0.5f);
            mHeightDestino = (int) (mHeightDestino * GameGlobals.densityScale + 0.5f);
        }
        mEnabled=true;

        if (texto!=null)
            setText(texto);
    }

    public void setBack(){
        mBM_Enable = TileAssets.overlayTiles[24];
        mBM_Disable = TileAssets.overlayTiles[24];
    }

    public void setText(String texto[]){
        mTexto=texto;
        mNumLineas=texto.length;

        mPaintEnabled= new Paint[mNumLineas];
        mPaintDisabled= new Paint[mNumLineas];
        mPosicionTextoY=new int[mNumLineas];
        int textSize = 12;
        if (GameGlobals.largeScreen) {
            // The compound assignment truncates the float product: a scale of 1.5 gives 18, but
            // 1.33 gives 15.96 and so 15.
            textSize *= GameGlobals.densityScale;
        }

        for(byte linea=0;linea<mNumLineas;linea++){
            mPaintEnabled[linea] = new Paint(GameGlobals.getSubtitlePaint());
            if (linea>0)
                mPaintEnabled[linea].setTextSize(textSize);
            mPaintDisabled[linea] = new Paint(GameGlobals.getAlertPaint());
            if (linea>0)
                mPaintDisabled[linea].setTextSize(textSize);

        }
    }

    /**
     * Paints and baselines are not rebuilt, so the new array must hold at least mNumLineas
     * entries, because draw reads that many.
     */
    public void sustituyeText(String texto[]){
        mTexto=texto;
    }

    public void setPosicion(int left, int top){
        mLeft = left;
        mTop = top;
        mRectDestino = new Rect(left,top,left+mWidthDestino,top+mHeightDestino);
        calculaPosicionTexto();
    }

    protected void calculaPosicionTexto(){
        mPosicionTextoX = mRectDestino.left + mRectDestino.width()/2;
        // ascent is negative, so subtracting half of it moves a single baseline down. With top 0,
        // height 60 and ascent -16, one line sits at 38; two lines at 22 and 46; a third line goes
        // at 62.
        int tamanyoLetra = (int)mPaintEnabled[0].ascent(); // NEGATIVO

        if (mNumLineas==1) {
            mPosicionTextoY[0] = mRectDestino.top + mRectDestino.height()/2 - tamanyoLetra/2;
        }
        else {
            mPosicionTextoY[0] = mRectDestino.top + mRectDestino.height()/2 + tamanyoLetra/2; // DOS LINEAS
            mPosicionTextoY[1] = mRectDestino.top + mRectDestino.height()/2 - tamanyoLetra;
        }
        if (mNumLineas==3){
            mPosicionTextoY[2] = mPosicionTextoY[1] - tamanyoLetra;
        }
    }

    public void setW_H_Destino(int wi,int hi){
        mWidthDestino = wi;
        mHeightDestino = hi;
        // Resizes around the corner that setPosicion stored, so setPosicion must already have
        // created the rect.
        mRectDestino.set(mLeft, mTop, mLeft + mWidthDestino, mTop + mHeightDestino);
        calculaPosicionTexto();
    }

    public void setWidth(int widthDestino){
        // Only stores the width; the rect and text positions change at the next setPosicion.
        mWidthDestino = widthDestino;
    }

    public void draw(Canvas canvas){
        // The enabled flag picks both the bitmap and the paint set, so a disabled button changes
        // tile and text colour together.
        if (mEnabled) {
            canvas.drawBitmap(mBM_Enable, mRectOrigen, mRectDestino, null);

            for (byte linea = 0; linea < mNumLineas; linea++) {
                canvas.drawText(mTexto[linea], mPosicionTextoX, mPosicionTextoY[linea], mPaintEnabled[linea]);
            }
        }
        else {
            canvas.drawBitmap(mBM_Disable, mRectOrigen, mRectDestino, null);
            for (byte linea = 0; linea < mNumLineas; linea++) {
                canvas.drawText(mTexto[linea], mPosicionTextoX, mPosicionTextoY[linea], mPaintDisabled[linea]);
            }
        }
    }

    public boolean contains(int x, int y){
        return mRectDestino.contains(x,y);
    }

    public Paint getPaint(){
        return mPaintEnabled[0];
    }

    public void setTextLinea(String texto,byte linea){
        // linea must be below the array's length; the paints and baselines are left unchanged.
        mTexto[linea]=texto;
    }

    public void reflejaHard(){
        // Stores a difficulty suffix, a dash followed by the veteran or rookie label according to
        // hardMode.
        if (GameGlobals.hardMode)
            mDifi = "-"+GameGlobals.veteranLabel;
        else
            mDifi = "-"+GameGlobals.rookieLabel;
    }
}
