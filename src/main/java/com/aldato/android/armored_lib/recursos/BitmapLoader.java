/*
 * Holds one decoder, chosen once at class load by API level, and sends each static decodeResource
 * call to it.
 */
package com.aldato.android.armored_lib.recursos;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

public abstract class BitmapLoader
{
  /**
   * The SDK string is parsed; levels below 4 get DefaultBitmapDecoder, all others SpriteSheets.
   */
  public static final BitmapLoader decoder = Integer.parseInt(Build.VERSION.SDK) < 4 ? 
		  new DefaultBitmapDecoder() : 
		  new SpriteSheets();

  public static Bitmap decodeResource(final Resources res, final int resId, final BitmapFactory.Options options) {
      return decoder.decodeBitmap(res, resId, options);
  }

  abstract boolean isSupported(final Resources res);

  abstract Bitmap decodeBitmap(final Resources res, final int resId, final BitmapFactory.Options options);
}
