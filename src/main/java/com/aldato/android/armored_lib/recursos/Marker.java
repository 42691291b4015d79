/*
 * Empty marker interface; it declares no methods or constants for implementers.
 */
package com.aldato.android.armored_lib.recursos;

public interface Marker {
}
