/*
 * Serializable grid of cells, with waypoints, paths and obstacle rows, that answers cell lookups
 * and picks a heading for a cell. getCelda returns null for any index outside the grid, and
 * callers treat that as off the map. getDirection turns a cell's mRumbos into degrees and
 * sometimes picks between two directions at random, so initRandom must run before getDirection,
 * including after deserialization, because random is transient.
 */
package com.aldato.android.armored_lib.terreno;

import com.aldato.android.armored_lib.recursos.GameTables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class TerrenoMap implements GameTables, Serializable {
    private static final long serialVersionUID = 1L;
    protected String TAG;
    public short[][] mFilasObstaculos;
    public Celda mMapaCeldas[][];
    public short mNumFilas,
            mNumColumnas;
    protected ArrayList mTC; // TORRES DE CONTROL
    public ArrayList mWP;
    public ArrayList[] mCamino;

    private transient Random random;

    public final void initRandom() {
        random = new Random();
    }

    /**
     * An index at or past the array length returns null.
     */
    public final ArrayList getCamino(int indice) {
        ArrayList CAMINO_INTERES = null;
        if (indice < mCamino.length) CAMINO_INTERES = mCamino[indice];
        return CAMINO_INTERES;
    }

    // Rumbos: 15 = ninguno, 4 = celda fuera del mapa
    public final int getDirection(int celdaX, int celdaY) {
        byte DIRECCION_ALTERNATIVA;
        byte DIRECCION = 15,
                sDIRECCION = 0;
        Celda celda = getCelda(celdaX, celdaY);
        if (celda != null) {
            byte rumbos[] = celda.mRumbos;
            if (rumbos == null) {
                DIRECCION = 15;
            } else if (rumbos[0] <= 2) {
                DIRECCION = rumbos[rumbos[0]];
            } else {
                DIRECCION = rumbos[0];
            }
        } else {
            DIRECCION = 4;
        }
        // Basados en su carga?... simplemente en aleatorio.
        celda = getCelda(celdaX, celdaY);
        if (celda != null) {
            byte rumbos[] = celda.mRumbos;
            if (rumbos == null) {
                DIRECCION_ALTERNATIVA = 15;
            } else if (rumbos[0] > 2) {
                DIRECCION_ALTERNATIVA = 15;
            } else {
                // Picks the other stored entry: a count of 2 reads rumbos[1], and a count of 1
                // reads rumbos[2].
                int selectorRumbo = rumbos[0] == 2 ? 1 : 2;
                DIRECCION_ALTERNATIVA = rumbos[selectorRumbo];
            }
        } else {
            DIRECCION_ALTERNATIVA = 4;
        }

        int rumboD = -1;
        // Only directions 0 to 3 become degrees (direction d gives d * 90, so 3 gives 270); codes
        // 15 and 4 return -1. A valid alternative is chosen on half of the coin flips.
        if (DIRECCION < 4) {
            sDIRECCION = DIRECCION;
            if (DIRECCION_ALTERNATIVA < 4 && random.nextInt(2) == 1)
                sDIRECCION = DIRECCION_ALTERNATIVA;
            rumboD = sDIRECCION * 90;
        }
        return rumboD;
    }

    public final Celda getCelda(int celdaX, int celdaY) {
        Celda celda = null;
        // Any exception during the lookup, whether an index out of range or a null array or row,
        // yields null.
        try {
            celda = mMapaCeldas[celdaX][celdaY];
        } catch (Exception e) {
            celda = null;
        }
        return celda;
    }
}
