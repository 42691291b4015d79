package com.aldato.android.armored_lib.convoy;

import com.aldato.android.armored_lib.recursos.GameTables;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Convoy configuration of a Mission
 */
public class MisionConvoyesConf implements GameTables, Serializable {
	private static final long serialVersionUID = 1L;

	/** Cuantos Convoyes tiene la Mision */
	public int mNumeroConvoys;
	
	/** Fuerza total de la mision */
	public int mFuerzaTotalMision;
	
	/** Recompensa de la mision */
	public int mRecompensaTotalMision;
	
	/** Coste actual de la mision */
	public int mCosteActualMision;
	
	/** Coste maximo de la mision */
	public int mCosteMaximoMision;
	
	private ArrayList mAL_C_Conf;
	
    /**
     * Sums mNumVehiculos per mTipoV over all convoys into shorts. The array has 6 slots, so a
     * mTipoV outside 0..5 throws ArrayIndexOutOfBoundsException.
     */
    public final short[] countVehiclesByType(){
    	final short[] aCountVs = new short[6];
    	
    	ConvoyConf conf_c;
    	int iCuantosConvoyes = mAL_C_Conf.size();
    	byte bTipo;
    	
    	for(byte i = 0; i < aCountVs.length; i++)
    		aCountVs[i] = 0;
    	
    	for(byte index_c=0; index_c<iCuantosConvoyes; index_c++){
    		conf_c = (ConvoyConf)mAL_C_Conf.get(index_c);
    		bTipo = conf_c.mTipoV;
    		
    		aCountVs[bTipo] += conf_c.mNumVehiculos;
    	}
    	
    	
    	return aCountVs;
    }
    
    /**
     * Counts the stored configurations, independently of mNumeroConvoys.
     */
    public final int getConvoyCount(){
    	return mAL_C_Conf.size();
    }
    
	public final ConvoyConf getConvoyConf(int iWhichOne){
		return (ConvoyConf)mAL_C_Conf.get(iWhichOne);
	}
}
