/*
 * Decodes a bitmap resource straight through BitmapFactory with the caller's options, and reports
 * itself usable for any resources. As a result, the bitmap loader can always pick it.
 */
package com.aldato.android.armored_lib.recursos;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoder from API 4 on, where the options can ask for the resource's own pixel size
 * (inScaled), which the bitmap loader uses for sheets with fixed frame rectangles.
 */
final class SpriteSheets extends BitmapLoader {
    @Override
    final boolean isSupported(Resources res) {
        return true;
    }

    @Override
    final Bitmap decodeBitmap(Resources res, int id, BitmapFactory.Options opt) {
        // Scaling and sampling come only from opt; a decode the platform cannot do comes back as
        // null, unchanged.
        return BitmapFactory.decodeResource(res, id, opt);
    }
}
