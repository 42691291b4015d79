package com.aldato.android.armored_lib.gestion;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;

import java.io.Serializable;

public class Estado implements GameTables, Serializable {
	
	public static boolean soundEnabled;
	
    private static final long serialVersionUID = 11L;
	
	private boolean mSound_ON = true;
	
	private boolean[] mEstadosCongelados; ///un indice por escenario
	
	private byte[] mNiveles;
	
	private byte[] mMisiones;//misiones fuera del escenario
	
	private byte[] mCarreras;//carreras dentro del escenario
	
	private String mNombreEscenario;//Tambien llamado nivel
	
	private String mNombreTerreno;//Nombre del mapa
	
	private byte mCurrentMision;//misiones fuera del escenario
	
	public byte mCurrentNivel;
	
	private byte mCurrentCarrera;//(dentro del escenario)
	
	private byte mID_escenario; 
	
	public boolean mSalvar_en_SD; //si es true, el estado congelado se salva en la SD
		
	private transient int loadedVersion;
	private transient int expectedVersion;
	
	
	public Estado() {
		
		Estado.soundEnabled = true;

		mEstadosCongelados = new boolean[GameGlobals.scenarioCount];
		
		mNiveles   = new byte[GameGlobals.scenarioCount];
		
		mMisiones  = new byte[GameGlobals.scenarioCount];
		
		mCarreras  = new byte[GameGlobals.scenarioCount];
					
		for (byte j = 0; j < GameGlobals.scenarioCount ; j++) {
			
			mEstadosCongelados[j]=false;
			mCarreras[j] = 0;
			mNiveles[j] = 0;
			mMisiones[j] = 0;
			
		}//fin del for
		
		// saveToSd returns true on failure, as saveState relies on, so SD saving is on only when
		// this null-argument call reports no error.
		mSalvar_en_SD = !AngleUtil.saveToSd((Object)null,(String)null);
		
		// Index 0 must exist, so scenarioCount must be at least 1. startScenario also saves, so
		// building an Estado writes the state file and needs GameGlobals.appContext.
		startScenario((byte)0,GameGlobals.terrainList.nameFor((byte)0),(byte)0,(byte)0);
				
	}

	
	
	//guarda a disco
	public final void save(){
		
		// Static fields are not serialized, so the sound flag is copied into an instance field
		// before writing; applySound copies it back.
		mSound_ON = Estado.soundEnabled;
		
		String fileName = AngleUtil.resolveSaveName(GameGlobals.appContext.getFilesDir(),"game_state",false);
		
		AngleUtil.saveToInternal(GameGlobals.appContext,this, fileName);
		
	}



	//inicia un nuevo juego pasando origen, mapa, y personaje elegido
	public final void startScenario(byte ID_escenario,String nombre_terreno,byte personaje,byte nivel) {
		
		mCurrentMision = 0;
		mID_escenario = ID_escenario;
		mNombreTerreno = nombre_terreno;
		mCurrentCarrera = personaje;
		mCurrentNivel = nivel;
		// The per-scenario arrays are indexed by ID_escenario, which must lie in
		// 0..scenarioCount-1.
		mCarreras [mID_escenario] = mCurrentCarrera;
		mMisiones [mID_escenario] = mCurrentMision;
		mNiveles [mID_escenario] = mCurrentNivel;
				
		
		mNombreEscenario= AngleUtil.scenarioName(mCurrentCarrera,mCurrentNivel);//selecciono el nombre de la carrera
		
		save();
		
					
	}//fin de iniciar juego
	
	
	/**
	 * Unlike startScenario, this leaves the per-scenario arrays untouched and does not save.
	 */
	public final void resetScenario(byte ID_escenario,String nombre){
		mCurrentMision = 0;
		mID_escenario = ID_escenario;
		mNombreTerreno = nombre;
		mCurrentCarrera = 0;
		mCurrentNivel = 0;
		
	}
	
	
	public final void resetMision(){
		mCurrentMision=0;
		mMisiones [mID_escenario] = mCurrentMision;
		save();
	}
	
	
	public final byte getCarrera(){
		
		return  mCurrentCarrera;
			
	}
	
	
	
	
	/////////////////////////////////////////////////////////
	
	 
	public final void unfreezeScenario(byte escenario){
		
		mEstadosCongelados[escenario] = false;
			
	}
	
	
	public final void setFrozen(boolean fr){
				
		mEstadosCongelados[mID_escenario] = fr;	
			
	}
	
	
	//tambien lee las versiones que se comparan en loadState
	public final boolean isFrozen(byte escenario){
			
		// Fills the transient version fields that loadState compares. After deserialization both
		// are 0 until this runs, so loadState only forces carrera 4 if isFrozen was called first.
		loadedVersion = AngleUtil.extractDigit(GameGlobals.tileChecksum,0);
	    expectedVersion = AngleUtil.extractDigit(AngleUtil.footerLabel, 2);
	    		
		return mEstadosCongelados[escenario];
				
	}
	
	
	public final void nextMision(){
		
		// Not saved here; the byte counter wraps to -128 after 127 missions.
		mCurrentMision++;
		mMisiones [mID_escenario] = mCurrentMision;
		
	}
	
	public final byte getMision(){
			
		return  mCurrentMision;
		
		}
	
	
	public final byte getEscenarioId (){
		
		return mID_escenario;
			
	}
	
	
	public final String getNombreTerreno(){
		
		return mNombreTerreno;
		
	}
	
	
	public final void setNombreTerreno(String mapName){
		
		mNombreTerreno = mapName;
		
	}
	 
	 
	 public final String getNombreEscenario(){
		 
		 return mNombreEscenario;
		 			
		}
	
	
	//reseteo el contador de misiones sin salvar
	public final void clearMisionCounter(){
	
		mCurrentMision=0;
		mMisiones [mID_escenario] = mCurrentMision; 
		
	}
		
	
	public final void applySound(){
				
		Estado.soundEnabled = mSound_ON;
				
	}
	
	
	//tras cargar: sonido guardado y logros en el escenario y la carrera actuales
	public final void restaurar(){
		
		applySound();
		GameGlobals.achievements.setEscenarioCarrera(mID_escenario, mCurrentCarrera);
		
	}
	
	
	//fuerza la carrera indicada, como loadState cuando las versiones no coinciden
	public final void setBloqueo(byte carrera){
		
		mCarreras [mID_escenario] = carrera;
		mCurrentCarrera = carrera;
		
	}
	
	
	
	public final void loadState(byte currentMision,byte current_carrera,byte current_nivel,byte ID_escenario,
			String mNombreTerreno,String mEscenario){
		
		this.mID_escenario = ID_escenario;
		this.mNombreTerreno = mNombreTerreno;
		
		mMisiones [this.mID_escenario] = currentMision; 
		mCurrentMision = currentMision;
		
		mNiveles [this.mID_escenario] = current_nivel; 
		mCurrentNivel = current_nivel;
		
		mCarreras [this.mID_escenario] = current_carrera; 
		mCurrentCarrera = current_carrera;

		//si las versiones leidas no coinciden se fuerza la carrera 4
		if (loadedVersion != expectedVersion  ) {
			
			mCarreras [this.mID_escenario] = 4;			
			mCurrentCarrera = 4;		
			
		}   

	
		mNombreEscenario = mEscenario;
		
		save();
		
	}


	public final void setEscenarioId(byte ID_escenario) {
		
		this.mID_escenario = ID_escenario;
		
	}	
		
}
