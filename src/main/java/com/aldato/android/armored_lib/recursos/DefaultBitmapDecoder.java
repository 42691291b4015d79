/*
 * Fallback BitmapLoader that decodes a drawable resource through BitmapFactory.decodeResource with
 * the given options, and reports itself as unsupported for every Resources.
 */
package com.aldato.android.armored_lib.recursos;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class DefaultBitmapDecoder extends BitmapLoader {
    @Override
    final boolean isSupported(Resources res) {
        return false;
    }

    @Override
    final Bitmap decodeBitmap(Resources res, int id, BitmapFactory.Options opt) {
        return BitmapFactory.decodeResource(res, id, opt);
    }

}
