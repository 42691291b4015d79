/*
 * A target sprite that rests on the board, then plays an animation in which a flying image
 * descends onto it and damages every vehicle under it at the impact frame. reset builds the frames
 * and timings, placeAtCell positions it and derives the per-frame descent, start runs the
 * animation, and update advances frames, moves the flying image and applies damage when the impact
 * frame is reached. The resting image is drawn by drawRelative, drawZoomed and drawMap only before
 * the impact frame. The flying image is drawn by the Top variants from frame 1 on, so both show
 * during frames 1 to 7.
 */
package com.aldato.android.armored_lib.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.aldato.android.armored_lib.gestion.Estado;
import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.ConvoyRegistry;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.TileAssets;

import java.util.ArrayList;

public class Diana extends Sprite implements GameTables {

    private static final long serialVersionUID = 1L;

    //
    // otros datos
    //-------------------------------------------------------------------------------------------------------------
    //

    // rectangulo para estudiar colisiones
    private transient Rect hitRect;

    /**
     * Frame index at which damage is applied and the resting image stops drawing; setState sets it
     * to 8.
     */
    private int mFrameExplosion;
    /**
     * Pixels the flying image moves down on each of frames 1 to 7, derived in placeAtCell.
     */
    private int mIncrementoTop;

    /**
     * Top y of the flying image in world pixels; it starts above mPosition_Top and moves down
     * frame by frame.
     */
    private float mPosition_Top_Vuelo;

    /**
     * Transient, so these are not serialized and are set again by setState.
     */
    private transient int targetIndex;
    private transient int ownIndex;

    @Override
    public final void setState(Bitmap bitmap, int numero_frames, Rect[] frames,
                         long[] tiempos, int frame_actual, int rumbo,
                         boolean visible, int pos_center_X, int pos_center_Y) {
        //
        super.setState(bitmap, numero_frames, frames, tiempos, frame_actual, rumbo, visible,
                pos_center_X, pos_center_Y);
        //
        // valores por defecto
        mAnimationTimer = 0l;
        // Starts stopped; start must be called to run the animation.
        mAnimation_ON = false;
        mFrameExplosion = 8;
        //
        targetIndex = AngleUtil.extractDigit(GameGlobals.tileChecksum, 5);
        ownIndex = AngleUtil.extractDigit(AngleUtil.hintLabel, 3);
        this.applyScale();
        //
    }

    //
    // establece nueva posicion en el tablero
    //-------------------------------------------------------------------------------------------------------------
    //
    public final void placeAtCell(int cuadro_x, int cuadro_y) {
        // Centres the sprite over a 64-pixel area whose corner is at 32-pixel cell coordinates:
        // with mWidth 96, cell x 3 gives 96 - 16 = 80.
        this.setLeftTop(cuadro_x * 32 - (mWidth - 64)/2, cuadro_y * 32 - (mHeight - 64)/2);
        // Rebuilt here so the hit area follows the new position.
        hitRect = computeHitRect();
        //
        long tiempo_completo = 0;
        // Reads frameTimes, so reset (or init) must run before placeAtCell. With the intervals from
        // reset, frames 1 to 7 give 7 * 100 = 700.
        for (byte b1 = 1; b1 < mFrameExplosion; b1++) {
            tiempo_completo += frameTimes[b1];
        }
        // altura de vuelo proporcional al tiempo de los frames de vuelo
        int altura_vuelo = (int) (tiempo_completo * 0.14f);
        // Example with the 700 total: altitude 98, per-frame step 98 / 8 = 12 after integer
        // division, and the flying top starts 98 above the resting top.
        this.mIncrementoTop = altura_vuelo / mFrameExplosion;
        // Frames 1 to 7 add 12 each, 84 in all, so the flying image ends 14 pixels above the
        // resting top.
        mPosition_Top_Vuelo = mPosition_Top - altura_vuelo;
    }

    /**
     * Returns a 192 by 192 square centred on mPosition_X and mPosition_Y; left and top are clamped
     * at 0 but right and bottom are not, so near the edge it shrinks, e.g. centre (50, 300) gives
     * (0, 204, 146, 396). hitRect is transient, so it is rebuilt here by placeAtCell or reset
     * rather than restored.
     */
    private Rect computeHitRect() {
        int centro_x = this.mPosition_X;
        int centro_y = this.mPosition_Y;
        int top    = centro_y - 96; if (top < 0) top = 0;
        int left   = centro_x - 96; if (left < 0) left = 0;
        int right  = centro_x + 96;
        int bottom = centro_y + 96;
        return new Rect(left,top,right,bottom);
    }

    //
    // update
    //-------------------------------------------------------------------------------------------------------------
    //
    public final void update(long elapsed) {
        //
        if (mAnimation_ON) {
            //
            mAnimationTimer += elapsed;
            // At most one frame advances per call; the surplus stays in mAnimationTimer, so a long
            // elapsed time is caught up over later calls.
            if (mAnimationTimer > mCurrentFrameTimer) {
                mAnimationTimer = mAnimationTimer - mCurrentFrameTimer;
                this.mCurrentFrame++;
                // actualiza miembros frame
                if (updateFrame() == 0) {
                    // When updateFrame returns 0 the animation stops and the flight and impact
                    // steps are skipped for this tick.
                    mAnimation_ON = false;
                    return;
                }
                //
                // secuencia de vuelo
                if (mCurrentFrame > 0 && mCurrentFrame < mFrameExplosion) {
                    // Moves the flying image down by the step from placeAtCell on frames 1 to 7.
                    mPosition_Top_Vuelo += mIncrementoTop;
                } else
                if (mCurrentFrame == mFrameExplosion) {
                    // Runs once, on the tick that reaches the impact frame.
                    ArrayList<Vehiculo> lista_carros = ConvoyRegistry.allVehicles;
                    int cuantos = lista_carros.size();
                    // aviso segun el tipo de ataque
                    if (Estado.soundEnabled) {
                        // Without a worker thread sound is switched off globally, so later impacts
                        // skip this block.
                        if (GameGlobals.workerThread == null) {
                            Estado.soundEnabled = false;
                        } else if (GameGlobals.spriteSlot == -1) {
                            // spriteSlot picks the sound: -1 plays 15, 0 plays 16 and any other
                            // value plays 17.
                            GameGlobals.workerThread.playSound(15);
                        } else if (GameGlobals.spriteSlot == 0) {
                            GameGlobals.workerThread.playSound(16);
                        } else {
                            GameGlobals.workerThread.playSound(17);
                        }
                    }
                    if (targetIndex != ownIndex) GameGlobals.achievements.mCurrentCarrera++;
                    //
                    // consulta colisiones
                    for (short c = 0; c < cuantos; c++) {
                        Vehiculo sprite_carro = lista_carros.get(c);
                        byte estado = sprite_carro.mEstado;
                        // Only vehicles whose mEstado is from 2 to 15 inclusive are tested.
                        if (!(estado < 2) && !(estado >= 16)) {
                            if (Rect.intersects(hitRect, sprite_carro.getColisionRect())) {
                                // Every vehicle whose collision rect meets the hit square takes
                                // the same 1200 damage, with no falloff by distance.
                                sprite_carro.applyDamage(1200f);
                            }
                        }
                    }
                    // fin bucle de colision
                    //
                } // fin parte colisionable
                //
            }
            //
        }
        //
    }

    //
    // gestion animacion
    //-------------------------------------------------------------------------------------------------------------
    //

    public final void start() {
        //
        mCurrentFrame = 0;
        // actualiza coordenadas de dibujado
        updateFrame();
        // Frame 0 lasts 3000 with the intervals set in reset, so the first advance, and with it
        // the descent, comes after that wait.
        mAnimationTimer = 0l;
        mAnimation_ON = true;
        //
    }

    //
    // implementa draw especifico de la diana
    //-------------------------------------------------------------------------------------------------------------
    //

    @Override
    public final void drawRelative(Rect mCamaraXY, Canvas canvas) {
        // antes de dibujar comprueba interseccion
        if (!intersects(mCamaraXY)
                || !mIsVisible
                || mCurrentFrame >= mFrameExplosion) {
            // The resting image is frames[0] at the sprite's own size.
            return;
        }
        //
        // draw de diana en reposo
        int pintar_x = mPosition_Left - mCamaraXY.left;
        // World coordinates become screen coordinates by subtracting the camera's top-left corner.
        int pintar_y = mPosition_Top  - mCamaraXY.top;
        drawRect.left   = pintar_x;
        drawRect.top    = pintar_y;
        drawRect.right  = drawRect.left + mWidth;
        drawRect.bottom = drawRect.top + mHeight;
        //
        canvas.drawBitmap(this.bitmap, this.frames[0], drawRect, null);
        //
    }

    @Override
    public final void drawZoomed(
                         Rect mCamaraXY, Canvas canvas, Rect recorte, int mapa_x) {
        // antes de dibujar comprueba interseccion
        if (!intersects(recorte)
                || !mIsVisible
                || mCurrentFrame >= mFrameExplosion) {
            // Culling tests recorte, while positioning uses mCamaraXY.
            return;
        }
        //
        // draw de diana en reposo
        int pintar_x = (int)(mPosition_Left * GameGlobals.zoomScaleInverse[0] - mCamaraXY.left) + mapa_x;
        // World position is scaled by zoomScaleInverse[0], the camera is subtracted and x is
        // shifted by mapa_x; the size uses the matching mWidth_Escalada[0] and
        // mHeight_Escalada[0].
        int pintar_y = (int)(mPosition_Top  * GameGlobals.zoomScaleInverse[0] - mCamaraXY.top);
        drawRect.left   = pintar_x;
        drawRect.top    = pintar_y;
        drawRect.right  = (int)(drawRect.left + mWidth_Escalada[0]);
        drawRect.bottom = (int)(drawRect.top + mHeight_Escalada[0]);
        //
        canvas.drawBitmap(this.bitmap, this.frames[0], drawRect, null);
        //
    }

    @Override
    public final void drawMap(Canvas canvas, int offset) {
        // As in the other resting draws, the resting image is drawn only before the impact frame.
        if (!mIsVisible || mCurrentFrame >= mFrameExplosion) return;
        // The map view uses index 1 of the zoom and scaled-size arrays and a float rectangle, with
        // no culling against a view rectangle.
        float pinta_x = mPosition_Left*GameGlobals.zoomScaleInverse[1] + offset;
        float pinta_y = mPosition_Top*GameGlobals.zoomScaleInverse[1];
        this.drawRectF.left   = pinta_x;
        this.drawRectF.top    = pinta_y;
        this.drawRectF.right  = this.drawRectF.left + mWidth_Escalada[1];
        this.drawRectF.bottom = this.drawRectF.top + mHeight_Escalada[1];
        //
        canvas.drawBitmap(this.bitmap, this.frames[0], this.drawRectF, null);
    }

    /**
     * Flying image for the map view, drawn from frame 1 on with the current frame at
     * mPosition_Top_Vuelo; the rectangle is cast to whole pixels.
     */
    public final void drawMapTop(Canvas canvas, int offset) {
        //
        if (!mIsVisible || mCurrentFrame <= 0) return;
        //
        // draw de diana volando
        float pintar_x = mPosition_Left*GameGlobals.zoomScaleInverse[1] + offset;
        float pintar_y = mPosition_Top_Vuelo*GameGlobals.zoomScaleInverse[1];
        this.drawRect.left   = (int)pintar_x;
        this.drawRect.top    = (int)pintar_y;
        this.drawRect.right  = (int)(this.drawRect.left + mWidth_Escalada[1]);
        this.drawRect.bottom = (int)(this.drawRect.top + mHeight_Escalada[1]);
        //
        canvas.drawBitmap(this.bitmap, this.currentFrameRect, this.drawRect, null);
        //
    }

    /**
     * Zoomed flying image, positioned as in drawZoomed but at mPosition_Top_Vuelo and with the
     * current frame rect.
     */
    public final void drawZoomedTop(Rect mCamaraXY, Canvas canvas, Rect recorte, int mapa_x) {
        // antes de dibujar comprueba interseccion
        if (!intersects(recorte)
                || !mIsVisible
                || mCurrentFrame <= 0) {
            return;
        }
        // draw de diana volando
        int pintar_x = (int)(mPosition_Left * GameGlobals.zoomScaleInverse[0] - mCamaraXY.left) + mapa_x;
        int pintar_y = (int)(mPosition_Top_Vuelo*GameGlobals.zoomScaleInverse[0] - mCamaraXY.top);
        drawRect.left   = pintar_x;
        drawRect.top    = pintar_y;
        drawRect.right  = (int)(drawRect.left + mWidth_Escalada[0]);
        drawRect.bottom = (int)(drawRect.top + mHeight_Escalada[0]);
        //
        canvas.drawBitmap(this.bitmap, this.currentFrameRect, drawRect, null);
        //
    }

    /**
     * Unscaled flying image at mPosition_Top_Vuelo, culled by intersects against the camera rect.
     */
    public final void drawTop(Rect cuadroCamara, Canvas canvas) {
        //
        if (!intersects(cuadroCamara) || !mIsVisible || mCurrentFrame <= 0) return;
        //
        int pintar_x = mPosition_Left - cuadroCamara.left;
        int pintar_y = (int)(mPosition_Top_Vuelo - cuadroCamara.top);
        this.drawRect.left   = pintar_x;
        this.drawRect.top    = pintar_y;
        this.drawRect.right  = this.drawRect.left + mWidth;
        this.drawRect.bottom = this.drawRect.top + mHeight;
        //
        canvas.drawBitmap(this.bitmap, this.currentFrameRect, this.drawRect, null);
    }

    //
    // reset, recicla sprite diana
    //-------------------------------------------------------------------------------------------------------------
    //

    // reinicio para sprites reciclados
    public final void reset() {

        // All frames come from the first tile sheet; getDianaRects supplies the 18 source
        // rectangles.
        Bitmap bitmapTiles = TileAssets.tiles[0];

        // intervalo predeterminado de cada frame y frames
        long[] intervalos = new long[18];
        // Every frame lasts 100 except frame 0, which is the 3000 wait before the descent.
        for (byte b1 = 0; b1 < intervalos.length; b1++) {
            intervalos[b1] = 100l;
        }
        intervalos[0] = 3000l; // primer frame

        // inicializa bitmap, coordenadas y tiempo de display
        this.init(bitmapTiles, 18, AngleUtil.getDianaRects(), intervalos);

        // rectangulo para estudiar colisiones
        hitRect = computeHitRect();
    }

}
