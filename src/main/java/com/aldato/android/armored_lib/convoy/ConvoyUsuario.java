package com.aldato.android.armored_lib.convoy;

import com.aldato.android.armored_lib.recursos.ConvoyRegistry;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.Punto;
import com.aldato.android.armored_lib.sprites.Vehiculo;
import com.aldato.android.armored_lib.sprites.VehiculoManejado;

/**
*
* Allows user to set the path for the Lead Vehicle, then the rest automatically follows
*
*/
public class ConvoyUsuario extends Convoy implements GameTables {
	/**
	 * Holds the runtime class name, so subclasses report their own name.
	 */
	protected String TAG = getClass().getName();
	
	public ConvoyUsuario(int iConvoyId, ConvoyConf conjunto_v){
		super(iConvoyId, conjunto_v);
	}
	
    
    /**
     * Updates Vehicles on this Convoy 
     * @param iTimeElapsed
     * @return true once every vehicle has left, or when the convoy is done
     */
    @Override
    public final boolean update(long iTimeElapsed){
    	boolean bCompleted;
    	
    	// 19 is tested before the 16-and-above range so that this state alone keeps reporting not
    	// completed.
    	if(mEstadoConvoy == 19){
    		bCompleted = false;
    	}else if(mEstadoConvoy >= 16){
    		bCompleted = true;
    	}else{
        	int iCuantosVs = mAL_Vehiculos.size();
        	
        	// mIndiceSalida counts vehicles already sent out. The exit timer only advances while
        	// some are still waiting.
        	if(this.mIndiceSalida < iCuantosVs){
	        	// there are still vehicles to start
	        	mTimerSalida += iTimeElapsed;
	        	bCompleted = false;
        	}else{
        		// all vehicles on the map
        		bCompleted = true;
        	}
 
        	// the rest follow the path made by the leader
        	if(mEventoPrimero == 1){
        		boolean bMovesTo = false;
        		
        		int iUltimoIndice = mAL_PuntosDestino.size();
        		
	        	// remove last ONE only #if has a selected point
        		if(iUltimoIndice > 0){
        			// Only the newest point is replaced. When the list is empty nothing is
        			// removed, and followers restart their path from index 0.
        			mAL_PuntosDestino.remove((iUltimoIndice-1));
        		}else
        			bMovesTo = true;	// first one
        		
        		VehiculoManejado primero_v;
        		// agarro el path hecho por el primero
        		if(mPrimero < 0)
        			primero_v = (VehiculoManejado)mAL_Vehiculos.get(mPrimeroPotencial);
        		else
        			primero_v = (VehiculoManejado)mAL_Vehiculos.get(mPrimero);
                
                Punto puntito = new Punto(primero_v.mPosition_X, primero_v.mPosition_Y);
                addDestination(puntito);
                
        		short[][] path_primero = primero_v.getPixelPath();
        		
        		int iCuantosSeguidores = mAL_Vehiculos.size();
        		// Starts at 1, so the vehicle at index 0 never receives the copied path.
        		for(int v=1; v<iCuantosSeguidores; v++){
        			Vehiculo seguidor = (Vehiculo)mAL_Vehiculos.get(v);
        			
        			if(seguidor.mEstado < 16){
        				seguidor.setPixelPath(path_primero);
        				// vehicle beginning path
        				if(bMovesTo)
        					seguidor.mIndiceDestino = 0; // index used to start from the right position
        			}
        		}
        		
        		mEventoPrimero = 0;
            }
        	
            int i = 0;
            while(i < iCuantosVs){
            	VehiculoManejado single_v = (VehiculoManejado)mAL_Vehiculos.get(i);
            	byte i_estado = single_v.mEstado;
            	
            	// State 17 is handled once and then moved to 18. This way decrementOperational and
            	// the hand-over run only once per vehicle.
            	if(i_estado >= 16){
            		// just check if the vehicle has *just* died
            		if(i_estado == 17){
        				decrementOperational();
            			
            			if(single_v.mEstadoAnterior == 9){
        					// successor had not reached his position, and died; this time with the next one
        					promoteNextVehicle(i, single_v.mCamino_SiguienteIndice, single_v.mEstado_Siguiente);
        				}else if(i == mPrimero){
        					// the leader died; the next living vehicle takes over
			    			promoteNextVehicle(i, single_v.mCamino_IndicePuntoDestino, single_v.mEstadoAnterior);
        				}
            			
        				single_v.mEstado = 18;
            		}
            		
            		i++;
            		continue;
            	}
            	
            	switch(i_estado){
                case 0:
                    // first check if it's my time to be free
                	if(this.mIndiceSalida == i  &&  mTimerSalida >= mTiempoSalida){
            			single_v.setActive(true);
            			if(i == mPrimero){
                            single_v.mEstado = 3;
                            mPrimeroEstado = 3;
                            single_v.setFullSpeed();
            			}else{
            				// the rest of vehicles later on
                            single_v.mEstado = 8;
                            single_v.setFullSpeed();
            			}
            			
            			mTimerSalida = 0L;
            			this.mIndiceSalida++;	// index for next one's timer exit
                	}
                	break;
                case 3:
                case 4:
                {
            		single_v.update(iTimeElapsed);
            		
            		byte bNuevoEstado = single_v.mEstado;
            		// The new state of the moving vehicle is stored as the state of the whole
            		// group.
            		if(bNuevoEstado != i_estado){
            			// este estado es el mismo para el grupo entero
            			mPrimeroEstado = bNuevoEstado;
            			
            			switch(bNuevoEstado){
            			case 5:
            			{
            				// idle the vehicles that did not leave yet and free the whole convoy
            				ConvoyMap convoy_map = ConvoyRegistry.convoyMap;
            				// Removing at iSalida shifts the rest down, so exactly iRestantes -
            				// iSalida vehicles are idled. For example, 2 started out of 5 idles 3,
            				// and freeConvoy then handles the 2 already out. Returning here skips
            				// the rest of the vehicles this frame.
            				int iRestantes = mAL_Vehiculos.size();
            				int iSalida = this.mIndiceSalida;
            				if(iSalida < iRestantes){
            					for(int r=iSalida; r<iRestantes; r++)
            						convoy_map.idleVehicle( (Vehiculo)mAL_Vehiculos.remove(iSalida) );
            				}
            				convoy_map.freeConvoy(mConvoyIndice);
            				reset();
            				return true;
            			}
            			case 7:
            				onVehicleArrived();
            				break;
            			default:
            				queueNextPoint(single_v);
            				break;
            			}
            			break;
            		}
            		
            		queueNextPoint(single_v);
                    break;
                }
                case 7:
                	single_v.update(iTimeElapsed);
                	break;
                case 8:
                {
                    // A follower with nothing queued to follow is stopped in state 5 with zero
                    // speed.
                    if(mAL_PuntosDestino.size() <= 0){
                        // nothing to follow yet
                    	resetVehicle(single_v);
                    }else{
                    	single_v.updateAlongPath(iTimeElapsed, mAL_PuntosDestino);
                    }
                    
                    byte bNuevoEstado = single_v.mEstado;
                    if(bNuevoEstado != 8)
                    	handleVehicleEvent(bNuevoEstado, i);
                    break;
                }
                case 9:
                {
                    if(mAL_PuntosDestino.size() <= 0){
                    	resetVehicle(single_v);
                    }else{
                    	single_v.updateAlongPath(iTimeElapsed, mAL_PuntosDestino);
                    }
                    
                    byte bNuevoEstado = single_v.mEstado;
                    // Leaving state 9 passes the pending path index and state on to the next
                    // living vehicle.
                    if(bNuevoEstado != 9){
                    	handleVehicleEvent(bNuevoEstado, i);
                    	promoteNextVehicle(i, single_v.mCamino_SiguienteIndice, single_v.mEstado_Siguiente);
                    	break;
                    }
                    
                    // this vehicle becomes the leader
                    if(single_v.mCambiarYa){
                    	single_v.applyQueuedState();
                    	mPrimero = i;
                    }
                    break;
                }
                default:
                	break;
            	}
            	
            	i++;
            	// Size is read again after each vehicle, so the loop follows any change in the
            	// list length.
            	iCuantosVs = mAL_Vehiculos.size();
            }
            
            return bCompleted;
    	}
    	
    	return bCompleted;
    }
    

	private static void resetVehicle(Vehiculo vehi){
        vehi.mModo_Update = 1;
        vehi.mEstado = 5;
        vehi.mSpeed = 0.0f;
	}
    
	private boolean queueNextPoint(Vehiculo single_v){
		return addDestination(single_v.getDestinationPoint());
	}
	
	/**
	 * Adds a destination point to the local list of convoy
	 * @param puntito
	 * @return FALSE if last destination is same as proposed
	 */
	private boolean addDestination(Punto puntito){
		// Only the most recently added point is compared. A position equal to an earlier, non-last
		// point is still added.
		if(mUltimoPuntoDestino == null){
			mAL_PuntosDestino.add(puntito);
			mUltimoPuntoDestino = puntito;
			return true;
		}else if(!mUltimoPuntoDestino.isSamePosition(puntito)){
			mAL_PuntosDestino.add(puntito);
			mUltimoPuntoDestino = puntito;
			return true;
		}else
			return false;
	}
	
	/**
	 * Looks after i_compare for the first vehicle below state 16. It becomes mPrimeroPotencial,
	 * with mPrimero set to -1 until it takes the lead, and it queues the given path index and
	 * state. Returns false when no living vehicle follows.
	 */
	private boolean promoteNextVehicle(int i_compare, int i_camino_siguiente_indice, byte i_estado_siguiente){
		boolean bSigueAlguno = false;
		
        int iCuantosVs = mAL_Vehiculos.size();
        Vehiculo second_v;
        
        for(int j=(i_compare+1); j<iCuantosVs; j++)
        {
            second_v = (Vehiculo)mAL_Vehiculos.get(j);

            if( second_v.mEstado < 16 )
            {
                mPrimeroPotencial = j;
                mPrimero = -1;

    			second_v.queueNextPath(i_camino_siguiente_indice, i_estado_siguiente);
        
                bSigueAlguno = true;
                break;
            }
        }
        
		return bSigueAlguno;
	}

}
