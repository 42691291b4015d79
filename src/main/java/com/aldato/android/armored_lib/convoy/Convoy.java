package com.aldato.android.armored_lib.convoy;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.ConvoyRegistry;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.Punto;
import com.aldato.android.armored_lib.sprites.Vehiculo;
import com.aldato.android.armored_lib.terreno.TerrenoMap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Team of vehicles sharing one route. States used here: 19 route assigned, 30 finished or empty, 7
 * all arrived.
 */
public abstract class Convoy implements GameTables, Serializable {
    private static final long serialVersionUID = 1L;
    //Estado de equipo resultante
    public byte mEstadoConvoy = 19;		//estado del equipo
    
    protected ConvoyMap mConvoyMap;
    protected int mLider;
    protected int mPrimero;
    protected byte mPrimeroEstado;	//estado del primero.
    protected int mPrimeroPotencial;
    
    protected int mCuantosOperativos;	//para saber cuantos están listos
    protected int mCuantosMeta;	//para saber cuantos vehiculos han llegado
    
    protected float mSpeedConvoy;
    public int mVelocidadInicial;
    public byte mEventoPrimero = 0;
    
    //otros
    protected byte[] mEstados;
    protected boolean mEstoyVivo;
    protected Punto mUltimoPuntoDestino;
    public int mIndiceCamino;
    public long mTiempoSalida;
    public long mTimerSalida;
    int mIndiceSalida;
    /*Contenedores de vehiculos y de puntos meta*/
    protected ArrayList mAL_Vehiculos;
    protected ArrayList mAL_PuntosDestino;
    
    //**********CONSTRUCTOR***************
    public Convoy(int convoyIndice, ConvoyConf pConvoyConf){
    	// mCamino from the configuration is replaced when assignRoute runs.
    	mConvoyIndice = convoyIndice;
    	/*Creo los contenedores de vehiculos y de puntos meta*/
        mAL_Vehiculos = new ArrayList(5);
        mAL_PuntosDestino = new ArrayList(5);
        mCamino = pConvoyConf.mCamino;
    }
    //**********FIN CONSTRUCTOR***************
	/** * Indice del convoy */
	public int mConvoyIndice;
    /**
     * Indice del camino en TerrenoMap.
     */
    public int mCamino;
    
    /**Pone el equipo en estado fresco, para ser reutilizado.*/
    public final void reset(){
    	// Empties the vehicle list; assignRoute and start read element 0, so vehicles must be
    	// added again first.
    	this.mAL_Vehiculos.clear();
    	this.mAL_PuntosDestino.clear(); 
    	mUltimoPuntoDestino = null;
    	mLider = -1;
        mEstadoConvoy = 30;
    }//FIN de reset

    /** Asigna el camino a los vehiculos del equipo y calcula el tiempo de salida.*/
    public final void assignRoute(TerrenoMap pTerrenoMap, int camino){
    	//Seteo tiempo de salida
    	float tempSpeed = ((Vehiculo) this.mAL_Vehiculos.get(0)).mSpeedMax;
    	int tempHeight = ((Vehiculo) this.mAL_Vehiculos.get(0)).getHeight();
    	// Departure gap is the height plus 10%, at least 64, over max speed. Height 40 gives 44,
    	// so 64 is used; at 0.1 that is 640 ms.
    	int sep = (int) (tempHeight + tempHeight*0.1);
    	if (sep > 64) {
    		mTiempoSalida = (long) (sep / tempSpeed);}
    	else {mTiempoSalida = (long) (64 / tempSpeed);}
    	
    	mLider = -1;
    	mEstadoConvoy = 19;
    	
    	this.mCamino = camino;
    	Punto puntosRuta[] = AngleUtil.toPuntos(pTerrenoMap.getCamino(camino));
    	
    	// Every vehicle gets the same prepared path; a null path leaves them without one.
    	int count = mAL_Vehiculos.size();
        for (short i=0; i<count; i++) {
        	Vehiculo miVehiculo = (Vehiculo) mAL_Vehiculos.get(i);
        	// i is the vehicle's position within this convoy.
        	miVehiculo.assignToConvoy(mConvoyIndice, i);
        	miVehiculo.mEstado = 19;
	        if (puntosRuta != null) {
		        miVehiculo.setPath(puntosRuta);
		        miVehiculo.mCaminoIndice = mCamino;
		        miVehiculo.initPosition();
		        miVehiculo.setActive(false);
	        }
        }
    }//FIN de assignRoute
    /**Arranque real del equipo en el mapa*/
    public final void start(){
    	mTimerSalida = 0;
    	mEventoPrimero = 0;
    	int count = mAL_Vehiculos.size();
    	// All vehicles count as operational; each that leaves play takes one off.
    	mCuantosOperativos = count;//Equipo al completo
    	mCuantosMeta = 0;
    	
        for (short i=0; i<count; i++) {
        	Vehiculo miVehiculo = (Vehiculo) mAL_Vehiculos.get(i); 
        	// State 0 waits its turn to depart; 17 is counted off once by update, which then marks
        	// it 18.
        	if (GameGlobals.sDeployEnabled) miVehiculo.mEstado = 0;
        	else miVehiculo.mEstado = 17;
        }
    	
    	mAL_PuntosDestino.clear();
    	mUltimoPuntoDestino = null;
    	// Departures begin with the first vehicle.
    	mIndiceSalida = 0;
    	mPrimero = 0;
    	mPrimeroEstado = 0;
    //Primero que se mueve es el primer toke
    	((Vehiculo) this.mAL_Vehiculos.get(0)).followPath();
    }//FIN de start
    
	/**Descuenta un vehiculo operativo; sin ninguno, el equipo pasa a estado 30.*/
	public final void decrementOperational(){
		mCuantosOperativos--;
		// Checked with <= so a count already at zero or below still ends the team.
		if (mCuantosOperativos<=0) mEstadoConvoy = 30;
	}
	/**Cuenta un vehiculo llegado; con todos, el equipo pasa a estado 7.*/
	public final void onVehicleArrived(){
        mCuantosMeta++;
        // Compared with the full list size, so 7 is set only when every listed vehicle has
        // arrived.
        if (mCuantosMeta == this.mAL_Vehiculos.size()) mEstadoConvoy = 7;
	}
    
    /**Metodo de uso interno para analizar el estado resultante de
     * uno de los Vehiculos del equipo.*/
    protected final void handleVehicleEvent(byte estado, int indice){
        switch (estado){
        case 5:
        	// Only while departures are pending is the departure index moved back one.
        	if (mIndiceSalida<this.mAL_Vehiculos.size()) mIndiceSalida--;
        	ConvoyRegistry.convoyMap.freeVehicle(mConvoyIndice, indice);
        	decrementOperational();
        	break;
            case 7:
            	this.onVehicleArrived();
        		break;
            case 31:
            	// Counts the vehicle off like decrementOperational, without reporting it.
            	mCuantosOperativos--;
            	if (mCuantosOperativos<=0) mEstadoConvoy = 30;
            	break;
        }
    }//FIN de handleVehicleEvent
    
    public final void applySpeedBoost() {
    	Vehiculo el_vehiculo;
    	int count = mAL_Vehiculos.size();
    	
        for (short i=0; i<count; i++) {
            el_vehiculo = (Vehiculo) mAL_Vehiculos.get(i); 
            //Chequeo si el vehiculo puede recibir el speedboost... para ver en qué estado esta.
            if (el_vehiculo.mSpeedFlag<2 && el_vehiculo.mEstado>=2 && el_vehiculo.mEstado<16) {
            	el_vehiculo.mSpeedFlag = 2;
            	//Reseteo el mGadget
            	el_vehiculo.mGadgets[0] = false;
            	el_vehiculo.mGadget = -1;
            	// Speed before the boost is kept in mSpeedOriginal.
            	el_vehiculo.mSpeedOriginal = el_vehiculo.mSpeed;
            	// 0.03 px/ms is 30 pixels per second.
            	el_vehiculo.mSpeed += (float) 0.03;//0.03 pixeles/ms
            }
    	}
    }//FIN de applySpeedBoost
    
    public final void applyStealth() {
    	Vehiculo el_vehiculo;
    	int count = mAL_Vehiculos.size();
    	
        for (short i=0; i<count; i++) {
            el_vehiculo = (Vehiculo) mAL_Vehiculos.get(i); 
            //Chequeo si el vehiculo puede recibir el stealth
            if (el_vehiculo.mStealthFlag<2 && el_vehiculo.mEstado>=2 && el_vehiculo.mEstado<16) {
            	el_vehiculo.mStealthFlag = 2;
    		el_vehiculo.mStealth_ON = true;
    		el_vehiculo.mSpeedStealthTimer = 0;
    	}
    }
    } //FIN de applyStealth

    /**
     * Advances the convoy by elapsedTimeMillis; returns true once it is finished.
     */
    public abstract boolean update(long elapsedTimeMillis);
}//END OF CLASS
