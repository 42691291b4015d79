/*
 * One serializable map cell, holding role flags plus direction and collision arrays; isPassable is
 * true only when the cell is not an obstacle, goal, exit or control tower.
 */
package com.aldato.android.armored_lib.terreno;

import com.aldato.android.armored_lib.recursos.GameTables;

import java.io.Serializable;

public class Celda implements GameTables, Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] mRumbos;
    public boolean[] mColisiones;
    public boolean mEs_Meta, mEs_Salida, mEs_Obstaculo;
    public boolean mEs_TorreControl, mEs_WAYPOINT;

    public final boolean isPassable() {
        return !mEs_Obstaculo && !mEs_Meta && !mEs_Salida && !mEs_TorreControl;
    }
}
