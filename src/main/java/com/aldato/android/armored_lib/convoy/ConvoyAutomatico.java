package com.aldato.android.armored_lib.convoy;

import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.sprites.Vehiculo;

public class ConvoyAutomatico extends Convoy implements GameTables{
	private static final long serialVersionUID = 1L;
    public ConvoyAutomatico(int convoyIndice, ConvoyConf pConvoyConf){
    	super(convoyIndice, pConvoyConf);
    }//FIN de CONSTRUCTOR.
    /**UPDATE del equipo. Se encarga de los estados de sus vehiculos.*/
    public final boolean update(long elapsedTimeMillis){
        Vehiculo el_Vehiculo;
        byte estadoVehiculo;
        boolean vehiculosFinalizados = false;//Al principio no
        // While the state is 19, nothing is updated and false is returned.
        if (mEstadoConvoy==19) return false;
        // States from 16 up, 30 included, end the convoy: true is returned without touching
        // vehicles.
        if (mEstadoConvoy>=16) {
        	vehiculosFinalizados = true;
        	return vehiculosFinalizados;
        }
        int size = mAL_Vehiculos.size();
        // The departure timer runs only while vehicles remain to leave; after the last, the result
        // is true but vehicles still update this call.
        if (mIndiceSalida<size) mTimerSalida += elapsedTimeMillis;
        else vehiculosFinalizados = true;
        for (int i=0; i<size; i++) {
            el_Vehiculo = (Vehiculo) mAL_Vehiculos.get(i); 
        	estadoVehiculo = el_Vehiculo.mEstado;

            //Vehiculos fuera de juego: el estado 17 se descuenta una sola vez
            if (estadoVehiculo >= 16){
            	if (estadoVehiculo == 17) {decrementOperational();
            	el_Vehiculo.mEstado = 18;}
            	continue;
            }
        	switch (estadoVehiculo){
	            case 0:
	            	// Only the vehicle at mIndiceSalida may leave, once the gap has passed; the
	            	// timer then restarts for the next one.
	            	if (mIndiceSalida == i){
	            		if (mTimerSalida>=mTiempoSalida) {
		            		el_Vehiculo.setActive(true);
			        		el_Vehiculo.mEstado = 2;
			        		el_Vehiculo.setFullSpeed();
			        		mTimerSalida = 0;
			        		mIndiceSalida++;
	            		}
	            	}
	            	break;
	            case 2:
	            	el_Vehiculo.update(elapsedTimeMillis);
	                // A state change during movement is passed on to handleVehicleEvent.
	                if (estadoVehiculo != el_Vehiculo.mEstado) handleVehicleEvent(el_Vehiculo.mEstado, i);
	            	break;
	            case 7:
	            	el_Vehiculo.update(elapsedTimeMillis);
	                if (estadoVehiculo != el_Vehiculo.mEstado) handleVehicleEvent(el_Vehiculo.mEstado, i);
	                break;
	        }//FIN de switch del primero
        	//La lista puede cambiar al atender un evento
        	size = mAL_Vehiculos.size();
	    }//FIN de for los Vehiculos
        
    return vehiculosFinalizados;
    }//FIN de update()
}//END OF CLASS
