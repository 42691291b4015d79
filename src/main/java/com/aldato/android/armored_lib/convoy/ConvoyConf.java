/*
 * Holds a convoy's setup as public serializable fields: route index, vehicle count, armor and
 * speed clicks, eight gadget flags and costs, with defaults reset by the constructor.
 */
package com.aldato.android.armored_lib.convoy;

import com.aldato.android.armored_lib.recursos.GameTables;

import java.io.Serializable;

public class ConvoyConf implements GameTables, Serializable{
	private static final long serialVersionUID = 1L;
	
	public int mRecompensaConvoy;
	public byte mTipoV;
	public boolean mGadgetSelect[];
	public short mNumVehiculos, mClicksBlindaje, mClicksSpeed;
	public int mFuerzaTotal;
	public short mCamino = 2;
	
    /*Costes de conv*/
	public short mCosteChasis = 20;
	public int mCosteExtras = 5;
	public int mCosteUnitario = mCosteChasis + mCosteExtras;
	public int mCosteConvoy = mCosteUnitario;
    
	public ConvoyConf(){
		mCamino = 2;
		/*Costes de conv*/
		mCosteChasis = 20;
		mCosteExtras = 5;
		mClicksBlindaje = 1;
		mClicksSpeed = 1;
		mNumVehiculos = 1;
		
		// Derived after the constructor sets chassis 20 and extras 5, so unit and convoy cost both
		// start at 25.
		mCosteUnitario = mCosteChasis + mCosteExtras;
		mCosteConvoy = mCosteUnitario;
		
		mGadgetSelect = new boolean[8];
        for (short i=0; i<mGadgetSelect.length; i++) mGadgetSelect[i] = false;
	}
}
