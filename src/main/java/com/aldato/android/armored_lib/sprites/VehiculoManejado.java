/*
 * Moves and draws a vehicle that steers itself across a grid of 32-pixel cells. Each update moves
 * the vehicle along mHeadingNow at mSpeed, finds its cell in GameGlobals.mapGen, and then acts on
 * that cell: off the map it is deactivated, at the goal it arrives, and on an obstacle it stops
 * and switches to heading search. Otherwise it steers, either along its stored path (mode 0) or by
 * looking for a waypoint path to the goal or a heading from the cell (mode 1). updateAlongPath
 * repeats this stepping against a point list the caller supplies. drawOnScreen picks the bitmap
 * from the state, gadget and stealth flags.
 */
package com.aldato.android.armored_lib.sprites;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.Punto;
import com.aldato.android.armored_lib.terreno.Celda;
import com.aldato.android.armored_lib.terreno.WayPoint;

import java.util.ArrayList;

public class VehiculoManejado extends Vehiculo {

    /**
     * Transient, so after deserialization it is null until setFocusFrame runs again; both draw
     * branches check for null before using it.
     */
    private transient Rect focusRect;

    @Override
    public final void setFocusFrame() {
        // focusRect stays null until this runs, so no focus frame is drawn before then.
        focusRect = frames[5];
    }

    @Override
    public final void drawOnScreen(Rect mi, Canvas canvas, boolean mostrarBarra) {
        // Only sprites that pass intersects(mi) and are visible reach the canvas, so none of the
        // drawing work is done for off-screen vehicles.
        if (intersects(mi) && mIsVisible) {
            // Paired with restore at the end so the rotation applied below does not carry over
            // into later draws on the same canvas.
            canvas.save();
            // The world position minus the viewport origin gives the screen position:
            // mPosition_Left 500 with mi.left 320 draws at x 180.
            int spriteOnScreen_Left = mPosition_Left - mi.left;
            int spriteOnScreen_Top = mPosition_Top - mi.top;
            float temp_center_x = mCenter_X + spriteOnScreen_Left;
            float temp_center_y = mCenter_Y + spriteOnScreen_Top;
            // Rotating about the sprite's screen centre lets the bitmap be drawn unrotated into
            // drawRect and still face mHeadingNow.
            canvas.rotate(mHeadingNow, temp_center_x, temp_center_y);
            drawRect.left = spriteOnScreen_Left;
            drawRect.top = spriteOnScreen_Top;
            // States 17 and 18 draw a frame from the flag sheet in place of the vehicle bitmap,
            // with no gadgets or bar.
            if (mEstado == 17 || mEstado == 18) {
                drawRect.right = spriteOnScreen_Left + mWidth;
                drawRect.bottom = spriteOnScreen_Top + mHeight;
                canvas.drawBitmap(GameGlobals.flagSheet, currentFrameRect, drawRect, null);
            } else if (mGadgets[4]) {
                drawRect.right = spriteOnScreen_Left + GameGlobals.barRects[4].width();
                drawRect.bottom = spriteOnScreen_Top + GameGlobals.barRects[4].height();
                if (mFoco_ON && focusRect != null) {
                    canvas.drawBitmap(bitmap, focusRect, drawRect, null); // Hilera de arriba
                }
                canvas.drawBitmap(GameGlobals.barSheet, GameGlobals.barRects[4], drawRect, null);
            } else {
                drawRect.right = spriteOnScreen_Left + mWidth;
                drawRect.bottom = spriteOnScreen_Top + mHeight;
                if (mFoco_ON && focusRect != null) {
                    canvas.drawBitmap(bitmap, focusRect, drawRect, null); // Hilera de arriba
                }
                if (!mStealth_ON) {
                    canvas.drawBitmap(bitmap, currentFrameRect, drawRect, null);
                    // Gadgets 0 to 3 are drawn over the body in index order, all into the same
                    // drawRect.
                    for (short i = 0; i < 4; i++) {
                        if (mGadgets[i]) {
                            canvas.drawBitmap(GameGlobals.barSheet, GameGlobals.barRects[i], drawRect, null); // <<< LUEGO DE CUALQUIERA DEL VEHICULO
                        }
                    }
                    // <<< INICIO Dibujar barra de estado
                    int barra = (int) (mLonBarraEstadoInicial * (mFuerza / mFuerzaOriginal));
                    // The bar is drawn when the caller asks for it, and also whenever it has
                    // shrunk to mBarraLimiteRojo or below.
                    if (mostrarBarra || barra <= mBarraLimiteRojo) {
                        drawHealthBar(canvas, drawRect, barra, -1);
                    }
                } else {
                    // A stealthed vehicle shows only mStealthRect, with no gadgets and no health
                    // bar.
                    canvas.drawBitmap(bitmap, mStealthRect, drawRect, null);
                }
                // <<< FIN Dibujar Barra de estado (Salud)
            }
            canvas.restore();
        }
    }

    @Override
    public final boolean update(long time_increment) {
        boolean continuar = true;
        // In states 16 and above the vehicle neither moves nor is checked, and update reports
        // false.
        if (mEstado >= 16) {
            return false;
        } else {
            move(mHeadingNow, time_increment, mSpeed);
        }
        // Pixels map to 32-pixel cells, so position (70, 40) lies in cell (2, 1).
        short cellX = (short) (mPosition_X / 32);
        short cellY = (short) (mPosition_Y / 32);
        Celda celda = GameGlobals.mapGen.getCelda(cellX, cellY);
        // getCelda gives null outside the grid, so leaving the map sets state 31, deactivates the
        // vehicle and makes update return false.
        if (celda == null) {
            continuar = false;
            mEstado = 31;
            setActive(false); // Hacerlo invisible pero no destruirlo ( durara otro intento )
        } else if (celda.mEs_Meta) {// se alcanzo la META
            arriveAtGoal();
            continuar = true;
        } else if (mEstado == 7) {
            continuar = true;
        } else {
            // Cleared on every tick so that the flag reflects only the current cell.
            mColisionTerreno = false; // analizar si hay colision con las esquinas (cadena od esquinas)
            // On a blocked cell the speed drops to zero, restorePosition is called, and mode 1
            // with state 5 makes the next tick look for a new heading.
            if (celda.mEs_Obstaculo
                    || collidesWithTerrain(celda, cellX, cellY)) { // NO ES TRANSITABLE el terreno>> retornar al estado activo (SELECCIONADO)
                mColisionTerreno = true;
                mSpeed = 0.0f;
                restorePosition();
                mModo_Update = 1;
                mEstado = 5;
            } else { // SI es transitable la celda actual
                if (mModo_Update == 0) { // Actualizar Posicion y rumbo usando puntos del PATH
                    // In mode 0 the rotation step is 1 and the vehicle keeps accelerating while it
                    // turns.
                    followPath();
                    // <<< Ajustar Angulo
                    if (mHeadingNow != mAnguloDestino)
                        AngleUtil.rotateTowards(this, mHeadingNow, mAnguloDestino, 1, mSpeed);
                    if (mSpeed < mSpeedMax) {
                        accelerate(time_increment);
                    }
                } else if (mModo_Update == 1) { // Determinar un rumbo usando PUNTOS CARDINALES
                    WayPoint temp = null;
                    if (celda.mEs_WAYPOINT) {
                        // Takes the first waypoint in mapGen.mWP whose coordinates equal the
                        // current cell.
                        for (Object item : GameGlobals.mapGen.mWP) {
                            WayPoint wp = (WayPoint) item;
                            if (cellX == wp.mX && cellY == wp.mY) {
                                temp = wp;
                                break;
                            }
                        }
                    }
                    // A waypoint that holds a path to the goal switches the vehicle to that path:
                    // it enters mode 0 and state 6.
                    if (temp != null) {
                        ArrayList camino_meta = temp.getCaminoAMeta();
                        if (camino_meta != null) {
                            Punto PUNTOS[] = AngleUtil.toPuntos(camino_meta);
                            setPath(PUNTOS);
                            mModo_Update = 0;
                            mEstado = 6;
                            // With two or more points, it aims from the current pixel position at
                            // point 1 instead of point 0.
                            if (PUNTOS.length > 1) {
                                mCamino_IndicePuntoDestino = 1;
                                short x2 = mCamino_Pixels[mCamino_IndicePuntoDestino][0];
                                short y2 = mCamino_Pixels[mCamino_IndicePuntoDestino][1];
                                mAnguloDestino = AngleUtil.angleTo(x2 - mPosition_X,
                                        y2 - mPosition_Y);
                                mCamino_PuestoHeading = true;
                            }
                        } else {// <<< PROCURAR LIBRE CON PUNTOS CARDINALES
                            // With no path to the goal, a heading is taken from the cell itself.
                            setHeadingFromCell(cellX, cellY);
                        }
                    } else {// <<< PROCURAR LIBRE CON PUNTOS CARDINALES
                        setHeadingFromCell(cellX, cellY);
                    }
                    // <<< Ajustar Angulo
                    if (mHeadingNow != mAnguloDestino) {
                        // In mode 1 the vehicle stops and turns with step 2, and it only
                        // accelerates once the heading matches mAnguloDestino.
                        mSpeed = 0;
                        AngleUtil.rotateTowards(this, mHeadingNow, mAnguloDestino, 2, mSpeed);
                    } else if (mSpeed < mSpeedMax) {
                        accelerate(time_increment);
                    }
                }
            }
        }

        return continuar;
    }

    /**
     * Unlike update, true here means the vehicle is done: it returns true off the map, at the
     * goal, or when followPath(PUNTOS) reports true, and false in states 16 and above, in which
     * case it does not move at all.
     */
    public final boolean updateAlongPath(long time_increment, ArrayList PUNTOS) {
        boolean destruir = false;

        if (mEstado >= 16) {
            destruir = false;
        } else {
            move(mHeadingNow, time_increment, mSpeed);
            short cellX = (short) (mPosition_X / 32);
            short cellY = (short) (mPosition_Y / 32);
            Celda celda = GameGlobals.mapGen.getCelda(cellX, cellY);
            if (celda == null) {
                destruir = true;
                mEstado = 31;
                setActive(false); // Hacerlo invisible pero no destruirlo ( durara otro intento )
            } else if (celda.mEs_Meta) {// se alcanzo la META
                arriveAtGoal();
                destruir = true;
            } else {
                if (celda.mEs_Obstaculo
                        || collidesWithTerrain(celda, cellX, cellY)) { // NO ES TRANSITABLE el terreno>> retornar al estado activo (SELECCIONADO)
                    mSpeed = 0.0f;
                    restorePosition();
                    mModo_Update = 1;
                    mEstado = 5;
                    destruir = false;
                } else { // SI es transitable la celda actual
                    // Only mode 0 steers in this method; there is no mode-1 branch to look for a
                    // new heading.
                    if (mModo_Update == 0) { // Actualizar Posicion y rumbo usando puntos del PATH
                        destruir = followPath(PUNTOS);
                        // <<< Ajustar Angulo
                        if (mHeadingNow != mAnguloDestino)
                            AngleUtil.rotateTowards(this, mHeadingNow, mAnguloDestino, 1, mSpeed);
                        if (mSpeed < mSpeedMax) {
                            accelerate(time_increment);
                        }
                        if (destruir) return true;
                    }
                }
            }
        }
        return destruir;
    }
}
