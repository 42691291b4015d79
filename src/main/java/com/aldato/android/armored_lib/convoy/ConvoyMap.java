package com.aldato.android.armored_lib.convoy;

import android.graphics.Bitmap;

import com.aldato.android.armored_lib.pool.PoolVehiculos;
import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.sprites.Vehiculo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Owns every vehicle of the mission and the convoys built from them. A vehicle taken from the pool
 * is added both to the all-vehicles list and to its convoy's own list, and it stays in the
 * all-vehicles list after being freed or idled.
 */
public class ConvoyMap implements GameTables, Serializable {
	private static final long serialVersionUID = 1L;
	
	protected final String TAG = "ConvoyMap";
	
	private boolean mSoyAutomatico; 
	protected ArrayList mAL_VehiculosTodos;

	/**
	 * Convoys built for the mission
	 */
	protected ArrayList mAL_Convoys;
	
	/**
	 * Vehicles set free from their convoy
	 */
	protected ArrayList mAL_V_Libres;
	
	/**
	 * Idle vehicles that never started
	 */
    protected ArrayList mAL_V_Sin_Iniciar;
    
    /**
     * Current Convoy identifier value; increasing
     */
    private int mNextConvoy_ID;
    
    
    public ConvoyMap(){
    	mSoyAutomatico = true;
    	
    	final int iCapacidad_Inicial = 5;
    	mAL_VehiculosTodos = new ArrayList(iCapacidad_Inicial);
    	
    	mAL_Convoys = new ArrayList(iCapacidad_Inicial);
    	mAL_V_Libres = new ArrayList(iCapacidad_Inicial);
    	mAL_V_Sin_Iniciar = new ArrayList(iCapacidad_Inicial);
    	
    	mNextConvoy_ID = 0;
    }
    
    public final ArrayList getAllVehicles(){
    	return mAL_VehiculosTodos;
    }
    
    /**
     * The counter is incremented before it is returned, so the first id is 1. It goes back to 0
     * only when it reaches Integer.MAX_VALUE.
     */
    private int nextConvoyId(){
    	mNextConvoy_ID++;
		if(mNextConvoy_ID >= Integer.MAX_VALUE)
			mNextConvoy_ID = 0;
		
		return mNextConvoy_ID;
	}
    
    public final ArrayList getConvoys(){
    	return mAL_Convoys;
    }
    
    
    /**
     * Covers convoy, freed and idle vehicles alike, since all of them remain in the all-vehicles
     * list.
     */
    public final void saveVehicleRects(){
    	int iCuantos = mAL_VehiculosTodos.size();
    	Vehiculo single_v;
    	
    	for(byte i=0; i<iCuantos; i++){
    		single_v = (Vehiculo)mAL_VehiculosTodos.get(i);
    		single_v.saveRects();
    	}
    }
    
    
    public final void rebuild(){
    	int iCuantos = mAL_VehiculosTodos.size();
    	Vehiculo single_v;
    	
    	for(byte i=0; i<iCuantos; i++){
    		single_v = (Vehiculo)mAL_VehiculosTodos.get(i);
    		AngleUtil.restoreVehicle(single_v);
    	}
    }

    /**
     * Builds every convoy of the mission with its vehicles and routes
     * @param mision_convoyes
     * @param aPics
     * @return the longest build time among the convoys
     */
    public final int buildConvoys(MisionConvoyesConf mision_convoyes, Bitmap[] aPics){
		// With no convoys configured, nothing is built and 0 is returned.
		final int iCuantosConvoyes = mision_convoyes.getConvoyCount();
		int iMayorTime = 0;
		
		// Build all vehicles for all Convoys of this mission
    	for(int c=0; c<iCuantosConvoyes; c++){
    		ConvoyConf convoy_conf = mision_convoyes.getConvoyConf(c);
    		Convoy new_convoy;

    		// NEW Convoy; automatic or under user control
    		if(mSoyAutomatico)
    			new_convoy = new ConvoyAutomatico( nextConvoyId() , convoy_conf);
    		else
    			new_convoy = new ConvoyUsuario( nextConvoyId() , convoy_conf);
    		
    		mAL_Convoys.add(new_convoy);
    		
        	short iNumeroV = convoy_conf.mNumVehiculos;

        	PoolVehiculos poolv = GameGlobals.getVehiclePool();
        	
        	for(short v=0; v<iNumeroV; v++){
        		Vehiculo vehiculo = poolv.obtain();
        		mAL_VehiculosTodos.add(vehiculo);	// all vehicles of the mission
                new_convoy.mAL_Vehiculos.add(vehiculo);	// vehicles of this convoy
        	}
        	
        	// Build the vehicle routes for the convoy's vehicle type
        	final int iPrimeroMasLento = new_convoy.mAL_Vehiculos.size()-1;
        	int iSegundosParaConstruir;
        	
        	// mTipoV picks the route builder and the sprite. Types 2 and 3 share
        	// buildLightVehicleRoutes with different pictures, and any value outside 0..4 falls
        	// through to buildVikingRoutes.
        	if(convoy_conf.mTipoV == 0){
        		iSegundosParaConstruir = AngleUtil.buildBomberRoutes(new_convoy.mAL_Vehiculos, convoy_conf, iPrimeroMasLento, aPics[20]);
        	} else if(convoy_conf.mTipoV == 1){
        		iSegundosParaConstruir = AngleUtil.buildTruckRoutes(new_convoy.mAL_Vehiculos, convoy_conf, iPrimeroMasLento, aPics[19]);
        	} else if(convoy_conf.mTipoV == 2){
        		iSegundosParaConstruir = AngleUtil.buildLightVehicleRoutes(new_convoy.mAL_Vehiculos, convoy_conf, iPrimeroMasLento, aPics[15]);
        	} else if(convoy_conf.mTipoV == 3){
        		iSegundosParaConstruir = AngleUtil.buildLightVehicleRoutes(new_convoy.mAL_Vehiculos, convoy_conf, iPrimeroMasLento, aPics[7]);
        	} else if(convoy_conf.mTipoV == 4){
        		iSegundosParaConstruir = AngleUtil.buildTankRoutes(new_convoy.mAL_Vehiculos, convoy_conf, iPrimeroMasLento, aPics[1]);
        	} else {
        		iSegundosParaConstruir = AngleUtil.buildVikingRoutes(new_convoy.mAL_Vehiculos, convoy_conf, iPrimeroMasLento, aPics[21]);
        	}
        	
        	if(iMayorTime < iSegundosParaConstruir)
        		iMayorTime = iSegundosParaConstruir;
    	}
    	
    	return iMayorTime;
    }
    
	/**
	 * Used for vehicles that never started: state goes back to 0 and the vehicle joins the idle
	 * list, not the freed list.
	 */
	public final void idleVehicle(Vehiculo vehi){
		vehi.mSoyLibre = true;
        vehi.setFullSpeed();
        vehi.mEstado = 0;
        mAL_V_Sin_Iniciar.add(vehi);
	}
	
    /**
     * Send to Idle state all vehicles on that convoy, not currently on death
     * @param iConvoyId
     */
    public final void freeConvoy(int iConvoyId){
    	
    	// Null when no convoy has that id.
    	Convoy convoy = getConvoy(iConvoyId);
    	
    	if(convoy != null){
    		ArrayList v_list = convoy.mAL_Vehiculos;
    		
    		Vehiculo vehi;
    		byte bEstado;
    		
    		// empty the convoy; dead vehicles are dropped
    		Iterator vehis = v_list.iterator();
    		// Each pass removes the head of the list, so the convoy is empty afterwards. Vehicles
    		// in state 16 or above leave the convoy without joining the freed or idle lists.
    		while( vehis.hasNext() ){
    			vehi = (Vehiculo)v_list.remove(0);
    			bEstado = vehi.mEstado;
    			
    			if(bEstado < 16){
    				if(bEstado == 0){
    					// never started
    					idleVehicle(vehi);
    				}else{
	    				// A started vehicle is switched to state 5 with update mode 1, matching
	    				// freeVehicle.
	    				vehi.mEstado = 5;
	    				vehi.mModo_Update = 1;
	    				
	    				// and let it free
	    				vehi.mSoyLibre = true;
	    				mAL_V_Libres.add(vehi);
    				}
    			}
    		}
    	}
    }
    
    /**
     * Free a single Vehicle
     * @param iConvoyId
     * @param iVehicleIndex
     */
    public final void freeVehicle(int iConvoyId, int iVehicleIndex){
    	// The index refers to the convoy's current list. Removing it shifts every later vehicle
    	// down by one.
    	Convoy convoy = getConvoy(iConvoyId);
    	
    	if(convoy != null){
    		Vehiculo vehi = (Vehiculo)convoy.mAL_Vehiculos.remove(iVehicleIndex);
    		
    		vehi.mEstado = 5;
    		vehi.mSoyLibre = true;
    		vehi.mModo_Update = 1;
			
			// and let it free
			mAL_V_Libres.add(vehi);
    	}
    }
    
    public final Convoy getConvoy(int iIdConvoy){
    	Convoy convoy = null;
    	int iCuantos = mAL_Convoys.size();
    	
		// Linear search on mConvoyIndice, not on list position.
		for(byte b=0; b<iCuantos; b++){
			convoy = (Convoy)mAL_Convoys.get(b);
			if(convoy.mConvoyIndice == iIdConvoy){
				// convoy found
				return convoy;
			}
		}
    	return null;
    }
	
}
