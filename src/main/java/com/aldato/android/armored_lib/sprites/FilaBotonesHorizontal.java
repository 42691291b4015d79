/*
 * A horizontal strip of buttons drawn from one bitmap, where each button covers an x range given
 * by a pair of coordinates. setButtonCoordinates stores the ranges and a copy of the originals,
 * inicializar sizes the disabled flags from them, moveTo shifts both the strip and the ranges, and
 * buttonAt maps a touch to a button index. The strip can be docked at two stored y positions.
 * Disabled buttons get an overlay, and a count string is drawn under the button whose left edge is
 * at coordinate index 6.
 */
package com.aldato.android.armored_lib.sprites;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;

//
// fila horizontal de botones
//---------------------------------------------------------------------------------------------
//
public class FilaBotonesHorizontal extends Sprite {

    // diana textos
    private int     mTextoDiana_X;
    /**
     * Text baseline, kept 5 pixels above the strip's bottom by setLeftTop.
     */
    private int     mTextoDiana_Y;
    private Paint   mP_DianaTXT;

    /**
     * Button count from setDimensiones; it bounds the index checks in disable, enable and
     * isEnabled.
     */
    private int mNumeroBotones;
    private int mAnchoConfigurado;
    private int mAltoIndividual;
    private int mAnchoIndividual;
    /**
     * Pairs of left and right x per button, shifted by moveTo; this is the caller's array itself,
     * so moveTo writes into it.
     */
    private short[] mSplitCoordenadasX = null;
    /**
     * Unshifted copy that moveTo adds its x to, so repeated moves do not accumulate.
     */
    private short[] mSplitCoordenadasXOfiginales;

    private boolean mArriba;
    private boolean[] mDeshabilitados = null;
    /**
     * Y positions used by dockTop and dockBottom, set by setLimits.
     */
    private int mPosY_Arriba;
    private int mPosY_Abajo;
    /**
     * Overlay destination, the size of frames[1], moved onto each disabled button when drawn.
     */
    private Rect mDeshabilitadoDestino;
    private Rect mDeshabilitadoFrameRect;
    private String mTextDianas;

    //
    // posicion arriba o abajo
    //---------------------------------------------------------------------------------------------
    //
    public final boolean isDocked() {
        return mArriba;
    }

    //
    // deshabilita
    //---------------------------------------------------------------------------------------------
    //

    public final void inicializar() {
        // Needs setButtonCoordinates first: the flag count is the coordinate count halved, e.g. 8
        // coordinates give 4 buttons. frames[1] is the overlay source.
        mDeshabilitadoFrameRect = frames[1];
        mDeshabilitadoDestino = new Rect(mDeshabilitadoFrameRect);
        mDeshabilitados = new boolean[mSplitCoordenadasX.length / 2];
        for (short b1 = 0; b1 < mDeshabilitados.length; b1++) {
            mDeshabilitados[b1] = false;
        }
    }

    public final void disable(short boton) {
        // Only the upper bound is checked, and it is checked against mNumeroBotones from
        // setDimensiones, not the array length.
        if (boton >= mNumeroBotones) return;
        mDeshabilitados[boton] = true;
    }

    /**
     * Used by the dock methods while AngleUtil.buttonsLocked is set; enable clears single buttons
     * again.
     */
    private void disableAll() {
        for (short b1 = 0; b1 < mDeshabilitados.length; b1++) {
            mDeshabilitados[b1] = true;
        }
    }

    public final void enable(short boton) {
        if (boton >= mNumeroBotones) return;
        mDeshabilitados[boton] = false;
    }

    public final boolean isEnabled(int boton) {
        // An index at or above the count reports disabled rather than throwing.
        if (boton >= mNumeroBotones) return false;
        return !mDeshabilitados[boton];
    }

    //
    // gestion botones
    //---------------------------------------------------------------------------------------------
    //
    public final void setButtonCoordinates(short[] coordenadas) {
        // coordenadas nulas se ignoran
        if (coordenadas != null) {
            // Stores the array itself, not a copy; the copy goes to the originals.
            mSplitCoordenadasX = coordenadas;
            mSplitCoordenadasXOfiginales = new short[coordenadas.length];
            for (short b1 = 0; b1 < coordenadas.length; b1++) {
                mSplitCoordenadasXOfiginales[b1] = coordenadas[b1];
            }
        }
        // The subtitle paint is fetched only when the array reaches past textIndex, the same test
        // draw uses before drawing the count; a null argument keeps the previous array and re-runs
        // this check.
        if (mSplitCoordenadasX != null && FilaBotonesHorizontal.textIndex < mSplitCoordenadasX.length) {
            mP_DianaTXT = GameGlobals.getSubtitlePaint();
        }
    }

    public final int buttonAt(int pointX, int pointY) {
        // Returns -1 when no coordinates are set, when there is not even one pair, or when the
        // point is outside the strip.
        if (mSplitCoordenadasX == null) return -1;
        if (mSplitCoordenadasX.length < 2) return -1;
        if (!this.containsPoint(pointX, pointY)) return -1;
        int lim = mSplitCoordenadasX.length;
        // Bounds are inclusive and pairs are scanned in order, so a point on a shared edge goes to
        // the earlier button; with pairs {100,140,150,190}, x 160 gives button 1 and x 145 gives
        // -1.
        for (int b1 = 0; b1 < lim; b1 += 2) {
            final short l = mSplitCoordenadasX[b1];
            final short r = mSplitCoordenadasX[b1+1];
            if (pointX >= l && pointX <= r) {
                return b1/2;
            }
        }
        return -1;
    }

    //
    // dibuja botones
    //---------------------------------------------------------------------------------------------
    //
    public final void draw(Canvas canvas) {
        // The whole strip is drawn first, then the overlays for disabled buttons, then the count
        // on top.
        canvas.drawBitmap(this.bitmap, this.currentFrameRect, positionRect, null);
        // botones deshabilitados
        if (mDeshabilitados != null) {
            for (short b1 = 0; b1 < mDeshabilitados.length; b1++) {
                if (mDeshabilitados[b1]) {
                    // Overlay x is the button's left edge; y is the strip's top.
                    int offset_X = mSplitCoordenadasX[b1*2];
                    mDeshabilitadoDestino.offsetTo(offset_X, positionRect.top);
                    canvas.drawBitmap(this.bitmap,
                            mDeshabilitadoFrameRect, mDeshabilitadoDestino, null);
                }
            }
        }
        // dianas texto
        if (FilaBotonesHorizontal.textIndex < mSplitCoordenadasX.length) {
            // Needs setButtonCoordinates, since the array is read unguarded, and setCount before
            // the first draw; the count appears only with more than textIndex coordinates, i.e. at
            // least four pairs.
            canvas.drawText(mTextDianas, mTextoDiana_X, mTextoDiana_Y, mP_DianaTXT);
        }
    }

    //
    // mover botones
    //---------------------------------------------------------------------------------------------
    //
    @Override
    public final void setLeftTop(int x, int y) {
        // Also keeps the count baseline in step with the strip; the button x ranges are not
        // shifted here, which moveTo does.
        mPosition_Left = x;
        mPosition_Top  = y;
        // Centre is the left-top corner plus the stored centre offsets.
        mPosition_X = mCenter_X + x;
        mPosition_Y = mCenter_Y + y;
        this.positionRect.set(mPosition_Left, mPosition_Top,
                mPosition_Left + this.mWidth, mPosition_Top + this.mHeight);
        mTextoDiana_Y = this.positionRect.bottom - FilaBotonesHorizontal.textBottomMargin;
    }

    public final void moveTo(int valorX, int valorY) {
        // Shifts only by x; each range is rebuilt from the originals, e.g. originals {0,40,50,90}
        // and valorX 100 give {100,140,150,190}.
        this.setLeftTop(valorX, valorY);
        if (mSplitCoordenadasX != null) {
            int length = mSplitCoordenadasX.length;
            for (int b1 = 0; b1 < length; b1++) {
                mSplitCoordenadasX[b1] = (short) (mSplitCoordenadasXOfiginales[b1] + valorX);
            }
            if (FilaBotonesHorizontal.textIndex < mSplitCoordenadasX.length) {
                // The count is centred over the button whose left edge is at coordinate index 6,
                // the fourth button.
                mTextoDiana_X = mSplitCoordenadasX[FilaBotonesHorizontal.textIndex]
                        + (mAnchoIndividual / 2);
            }
        }
    }

    //
    // override de deteccion
    //---------------------------------------------------------------------------------------------
    //
    @Override
    public final boolean containsPoint(int x, int y) {
        // Inclusive on all four edges, matching the inclusive range test in buttonAt.
        Rect      r;
        r = this.positionRect;
        if (r.left   > x) return false;
        if (r.right  < x) return false;
        if (r.top    > y) return false;
        if (r.bottom < y) return false;
        return true;
    }

    //
    // subir y bajar
    //---------------------------------------------------------------------------------------------
    //
    public final void setLimits(int up, int down) {
        this.mPosY_Arriba = up;
        this.mPosY_Abajo  = down;
    }

    public final void dockTop() {
        // Keeps the current x and switches to the stored upper y; the button ranges stay valid
        // because only y changes.
        this.setLeftTop(this.mPosition_Left, this.mPosY_Arriba);
        // With buttonsLocked set, docking disables every button, and nothing here enables them
        // again.
        if (AngleUtil.buttonsLocked) {
            disableAll();
        }
        mArriba = true;
    }

    public final void dockBottom() {
        this.setLeftTop(this.mPosition_Left, this.mPosY_Abajo);
        if (AngleUtil.buttonsLocked) {
            disableAll();
        }
        mArriba = false;
    }

    //
    // guarda configuracion
    //---------------------------------------------------------------------------------------------
    //
    public final void setDimensiones(int cuantosBotones, int anchoBotones, int altoBoton, int anchoParcial) {
        // Stored as given; getWidth returns this configured width rather than the sprite's mWidth.
        this.mNumeroBotones    = cuantosBotones;
        this.mAnchoConfigurado = anchoBotones;
        this.mAltoIndividual   = altoBoton;
        this.mAnchoIndividual  = anchoParcial;
    }

    public final int getIndividualHeight() { return mAltoIndividual; }

    public final int getWidth() {return mAnchoConfigurado; }

    //
    // dianas
    //---------------------------------------------------------------------------------------------
    //
    private static int   textIndex        = 6;
    private static short alignOffset      = 23;
    /**
     * Pixels between the strip's bottom and the count baseline, applied in setLeftTop.
     */
    private static int   textBottomMargin = 5;
    public final void setCount(int currentDianas) {
        // The count is converted to text here, so draw uses the stored string.
        mTextDianas = Integer.toString(currentDianas);
    }
}
