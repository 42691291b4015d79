/*
 * Holds shared tile bitmaps and board rects as static fields; RenderThread sizes its button rect
 * from boardBounds.
 */
package com.aldato.android.armored_lib.recursos;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class TileAssets implements GameTables {
    public static Bitmap[] tiles = null;
    public static Rect boardBounds = null;
    public static Rect launchRectBounds = null;
    public static Bitmap[] overlayTiles = null;
}
