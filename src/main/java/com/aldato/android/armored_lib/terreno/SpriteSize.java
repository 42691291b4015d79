/*
 * Stores the base bitmap's size, together with source rectangles that cover each of the two load
 * bitmaps in full.
 */
package com.aldato.android.armored_lib.terreno;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;

public final class SpriteSize implements GameTables {

    private int width = 0, height = 0;
    public Rect[] bounds;

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setBitmaps(Bitmap base, Bitmap CARGA_UNO, Bitmap CARGA_DOS) {
        width = base.getWidth();
        height = base.getHeight();
        // The array length comes from GameGlobals.sizeFactor, and slots 0 and 1 are always
        // written, so a sizeFactor below 2 throws ArrayIndexOutOfBoundsException.
        bounds = new Rect[GameGlobals.sizeFactor];
        // Rectangulos de origen de las dos imagenes de carga
        int cu_width = CARGA_UNO.getWidth();
        int cu_height = CARGA_UNO.getHeight();
        bounds[0] = new Rect(0, 0, cu_width, cu_height);
        cu_width = CARGA_DOS.getWidth();
        cu_height = CARGA_DOS.getHeight();
        bounds[1] = new Rect(0, 0, cu_width, cu_height);
    }
}
