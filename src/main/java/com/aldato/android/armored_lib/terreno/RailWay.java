/*
 * Builds a two-point segment in pixel coordinates from two cell points and stores the travel angle
 * in each direction between them.
 */
package com.aldato.android.armored_lib.terreno;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.Punto;

import java.io.Serializable;

public class RailWay implements GameTables, Serializable {

    private static final long serialVersionUID = 1L;
    public Punto mPuntos[]; // 2 Puntos consecutivos de Vias Horizontales
    private int[] mAngulos;
    public int mIndiciePunto;

    public RailWay(Punto[] PUNTOS, boolean reverso) {
        int num_puntos = PUNTOS.length;
        assert (num_puntos == 2);
        mPuntos = new Punto[2];
        mAngulos = new int[2];
        int SIZE = 32;
        mIndiciePunto = 0;
        // A cell becomes a pixel corner: cell (3, 2) gives (128, 96).
        short x1 = (short) ((PUNTOS[0].mX * SIZE) + (SIZE));
        short y1 = (short) ((PUNTOS[0].mY * SIZE) + (SIZE));
        Punto pto = new Punto(x1, y1);
        mPuntos[0] = pto;

        short x2 = 0, y2 = 0;

        // reverso picks which corner of the second cell is used: for cell (5, 2), reverso gives
        // (160, 96) and otherwise (192, 64).
        if (reverso) {
            x2 = (short) ((PUNTOS[1].mX * SIZE));
            y2 = (short) ((PUNTOS[1].mY * SIZE) + (SIZE));
        } else {
            x2 = (short) ((PUNTOS[1].mX * SIZE) + (SIZE));
            y2 = (short) ((PUNTOS[1].mY * SIZE));
        }
        pto = new Punto(x2, y2);
        mPuntos[1] = pto;
        mAngulos[0] = AngleUtil.angleTo(mPuntos[1].mX - mPuntos[0].mX, mPuntos[1].mY - mPuntos[0].mY);
        // Keeps the opposite angle within 0 to 359, so 90 gives 270 and 270 gives 90.
        mAngulos[1] = mAngulos[0] + 180;
        if (mAngulos[1] >= 360) {
            mAngulos[1] = mAngulos[0] - 180;
        }
    }

    /**
     * With two points, the else branch reads mAngulos[indiceReal + 1], so indiceReal 0 returns the
     * reverse angle for any non-negative indice.
     */
    public final int getAngle(int indice, int indiceReal) {
        return indice < indiceReal ? mAngulos[indice] :
                mAngulos[mPuntos.length + indiceReal - 1];
    }

}
