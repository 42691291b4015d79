package com.aldato.android.armored_lib.terreno;

import com.aldato.android.armored_lib.recursos.GameTables;

import java.io.Serializable;

/**
 * TerrenoMap subclass that adds only its own serial version and a protected TAG field, which hides
 * the parent's.
 */
public class TerrenoMapGen extends TerrenoMap implements GameTables, Serializable {
    private static final long serialVersionUID = 1L;
    protected String TAG;

}
