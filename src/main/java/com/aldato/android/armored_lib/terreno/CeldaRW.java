/*
 * Serializable cell record that starts empty, with index -1 and both byte type codes set to zero.
 */
package com.aldato.android.armored_lib.terreno;

import com.aldato.android.armored_lib.recursos.GameTables;

import java.io.Serializable;

public class CeldaRW implements GameTables, Serializable {
    private static final long serialVersionUID = 1L;
    public boolean mVacia = true;
    int mIndiceRW = -1;
    public byte mTipoVia = 0;
    public byte mTipoCosa = 0;
}
