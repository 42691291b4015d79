/*
 * Sprite subclass holding a private animation index and short array.
 */
package com.aldato.android.armored_lib.sprites;

public class WayPointSprite extends Sprite {
    private static final long serialVersionUID = 1L;

    private int mIndiceAnimacion;

    private short[] mAnimationArrays;

}
