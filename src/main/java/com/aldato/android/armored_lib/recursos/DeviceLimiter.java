package com.aldato.android.armored_lib.recursos;

/**
 * Limits the devices a licence may be used on; this game sets no limit, so it only marks the
 * request it is given to.
 */
public final class DeviceLimiter implements Marker {
}
