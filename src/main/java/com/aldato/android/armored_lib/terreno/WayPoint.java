package com.aldato.android.armored_lib.terreno;

import java.io.Serializable;
import java.util.ArrayList;

public class WayPoint implements Serializable {
    private static final long serialVersionUID = 1L;
    public short mX,
            mY;
    public short mNumCamino;// indice PATH en array de CAMINOS del TERRENO

    /**
     * Returns the stored list itself, possibly null; the vehicle then steers by cell directions.
     */
    public final ArrayList getCaminoAMeta() {
        return mCaminoAMeta;
    }

    private ArrayList mCaminoAMeta;
}
