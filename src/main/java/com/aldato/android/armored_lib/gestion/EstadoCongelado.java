/*
 * Copies the live game globals, convoy registry data, pools, tower map and target sprite into
 * serializable fields, then writes this object to SD or internal storage and marks the current
 * scenario frozen in GameGlobals.gameState. restoreState does the reverse: it pushes every stored
 * field back into GameGlobals and ConvoyRegistry, rebuilds or resets each restored structure, and
 * finally hands the scenario, mission, race and level data to gameState.loadState. saveState
 * relies on captureState running first, so the written object holds the current globals.
 * restoreState is meant for an instance read back from storage, where the transient viewRect is
 * null.
 */
package com.aldato.android.armored_lib.gestion;

import android.graphics.Rect;

import com.aldato.android.armored_lib.pool.PoolMisiles;
import com.aldato.android.armored_lib.pool.PoolRailways;
import com.aldato.android.armored_lib.pool.PoolTorres;
import com.aldato.android.armored_lib.pool.PoolTrazadoras;
import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.ConvoyRegistry;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.VariablesConvoysSerializable;
import com.aldato.android.armored_lib.sprites.Diana;
import com.aldato.android.armored_lib.sprites.Misil;
import com.aldato.android.armored_lib.sprites.Trazadora;
import com.aldato.android.armored_lib.terreno.RailWayTorresMap;

import java.io.Serializable;
import java.util.ArrayList;

public class EstadoCongelado  implements GameTables, Serializable{

		
		private static final long serialVersionUID = 7L;
		
		public RailWayTorresMap mRWTM;
		
		public PoolTorres mP_T_AT;
		
		public PoolTorres mP_T_Laser;
		
		public PoolTorres mP_T_Misil;
		
		public PoolTorres mP_T_Minas;
		
		private Diana mDiana;
		
		public PoolTrazadoras mP_trazadoras;
	
		public PoolMisiles mP_misiles;
		
		public PoolRailways mP_railways;
		
		private float[] mZoomEscala, mZoomEscala_inverso;
		
		public VariablesConvoysSerializable mVarConvoysSer;
		
		private boolean mGodFinger_ON;
		
		public boolean mCuentaAtras_ON;
		
		public short mVidas;
		
		private transient Rect viewRect; //se reconstruye desde v_left, v_top, v_rigth, v_bottom
		
		/**
		 * Plain ints hold the view rectangle because the Rect field is transient; restoreState
		 * builds a new Rect from them when viewRect is null.
		 */
		public int v_left, v_top, v_rigth, v_bottom;
	
		private String mRecompensaTotalMision;
							
		private boolean mPendienteSalvar;
		
		public int mDineroDisponible;
		
		private int mMisionPantalla;
		
		private byte mCarrera;
		
		private byte mMision;
		
		private byte mNivel;
		
		private byte mID_escenario; 
		
		private boolean mDoNextMision;
		
		private byte mCuentaAtras;
		
		private String mNombreTerreno;//Nombre del mapa
		
		private String mNombreEscenario;//Tambien llamado nivel
		
		/**
		 * Holds the negation of GameGlobals.hardMode, so true means hard mode was off;
		 * restoreState negates it again before calling setHardMode.
		 */
		private boolean mDificultad_Hard_contrariaXcompatibilidadCon1_11;
		  
		  
		/**
		 * Clears the snapshot fields, then fills them from the globals, returning true on success
		 * and false if any step throws. After a throw, fields not yet reached keep the null or
		 * default values set at the top.
		 */
		private boolean captureState(){
			
			boolean error = false;
			
			try {
			 
			mVarConvoysSer = null;
			
			viewRect = null;
			 
			// Defaults of 0,0,320,480 remain only if an exception is thrown before scoreRect is
			// read.
			v_left = 0;
			v_top = 0;
			v_rigth = 320;
			v_bottom = 480;

			mP_misiles = null;
			mP_trazadoras = null;
			mP_railways = null;
			
			mP_T_AT = null;
			mP_T_Laser = null;
			mP_T_Misil = null;
			mP_T_Minas = null;
			
			mRWTM = null;
			mDiana = null;
			
			
			//Almacenar las variables necesarias del GameManager
			mVarConvoysSer = new VariablesConvoysSerializable(ConvoyRegistry.currentConvoy, ConvoyRegistry.convoyMap,
					ConvoyRegistry.convoyReady, ConvoyRegistry.convoyTimers, ConvoyRegistry.convoyIndex);
				
			mZoomEscala = GameGlobals.zoomScale ;
			
			mZoomEscala_inverso = GameGlobals.zoomScaleInverse;
			
			// Each field here pairs with one global that restoreState writes back in the same
			// pairing, for example mDoNextMision with GameGlobals.paused and mVidas with
			// GameGlobals.hudTimer.
			mCuentaAtras_ON = GameGlobals.missionActive;
			
			mCuentaAtras = GameGlobals.unitKind;
			
			mRecompensaTotalMision =  AngleUtil.missionReward;
			
			mPendienteSalvar =  GameGlobals.pendingSave;
			
			mDoNextMision = GameGlobals.paused; 
			
			mDineroDisponible = GameGlobals.cashTotal;

			mMisionPantalla = GameGlobals.levelIndex;
						
			mVidas =  GameGlobals.hudTimer ;
			
			mGodFinger_ON = GameGlobals.newGame;
			
			mDiana = GameGlobals.getDiana();
		
			viewRect = GameGlobals.scoreRect;
			
			v_left = viewRect.left;
			v_top = viewRect.top;
			v_rigth = viewRect.right;
			v_bottom = viewRect.bottom;

			mP_misiles = GameGlobals.getMissilePool();
			mP_trazadoras = GameGlobals.getTracerPool();
			mP_railways = GameGlobals.getRailPool();
			
			// Tower pools are fetched by index, with 1 for AT, 2 for laser, 0 for missile and 3
			// for mines; restoreState assigns them to poolTorres1, 2, 0 and 3, so both sides must
			// use the same mapping.
			mP_T_AT = GameGlobals.getPoolTorres((byte)1);
			mP_T_Laser = GameGlobals.getPoolTorres((byte)2);
			mP_T_Misil = GameGlobals.getPoolTorres((byte)0);
			mP_T_Minas = GameGlobals.getPoolTorres((byte)3);
			
			mRWTM = GameGlobals.getRailWayTorresMap();
			
			//prepara los sprites y pools para serializarlos
			PoolMisiles misiles = mP_misiles;
			// Each fired missile and tracer must save its rects before serialization; a list
			// element of another type throws ClassCastException, and captureState then returns
			// false.
			int numMisiles = misiles.mAL_MisilesDisparados.size();
			for (short s = 0; s < numMisiles; s++) {
				((Misil) misiles.mAL_MisilesDisparados.get(s)).saveRects();
			}
			
			PoolTrazadoras trazadoras = mP_trazadoras;
			int numTrazadoras = trazadoras.mAL_TrazadorasDisparados.size();
			for (short s = 0; s < numTrazadoras; s++) {
				((Trazadora) trazadoras.mAL_TrazadorasDisparados.get(s)).saveRects();
			}
			
			mP_T_AT.prepareForSave();
			mP_T_Laser.prepareForSave();
			mP_T_Misil.prepareForSave();
			mP_T_Minas.prepareForSave();
			
			mDiana.saveRects();
				 
			//ESCENARIOS-NIVELES-MISIONES
			mMision = GameGlobals.gameState.getMision();
			mCarrera = GameGlobals.gameState.getCarrera(); 
			mNivel = GameGlobals.gameState.mCurrentNivel; 
			mID_escenario =  GameGlobals.gameState.getEscenarioId(); 
			mNombreTerreno = GameGlobals.gameState.getNombreTerreno();
			mNombreEscenario = GameGlobals.gameState.getNombreEscenario();
							
			mDificultad_Hard_contrariaXcompatibilidadCon1_11 =  !GameGlobals.hardMode;
						
			return true;
		
			}catch (Exception e) {
				
				return error;
			}
			
		}
		
		
		/**
		 * The file name joins the terrain name, "_svd" and toggleFlag of the scenario id. Both
		 * storage calls return true on failure.
		 */
		public final void saveState(){
			
			byte idEscenario = GameGlobals.gameState.getEscenarioId();
						
			String fileName = GameGlobals.gameState.getNombreTerreno()+"_svd"+GameGlobals.toggleFlag(idEscenario);
						
			boolean error;
			
			captureState();
			
			// The scenario is marked frozen before the write and unmarked if the write reports an
			// error, so frozen stays true only after a successful save.
			GameGlobals.gameState.setFrozen(true);
				
			
			if(GameGlobals.gameState.mSalvar_en_SD){
				
			error = AngleUtil.saveToSd(this,fileName);
				
				}else{
								
					error = AngleUtil.saveToInternal(GameGlobals.appContext,this,fileName);
										
				}			 
			
			if(error){//si falla el salvado, el escenario no queda congelado
				
				GameGlobals.gameState.setFrozen(false);
				
			}
			
			}
			
		
		
		//devuelve -1 si todo fue bien, o el ultimo paso completado antes del fallo
		public final int restoreState(){
			 
			// Progress counter: 0 after the zoom buffers, 13 after removeTempListRails, 14 if only
			// loadState failed.
			int err = -1;
			try{
			
				GameGlobals.zoomScale = mZoomEscala ;
		        
		        GameGlobals.zoomScaleInverse = mZoomEscala_inverso;
		        
		        err = 0;
		        
		        // After deserialization viewRect is null because it is transient, so it is rebuilt
		        // from the stored ints; an instance that was never serialized keeps its existing
		        // Rect.
		        if(viewRect == null){
		        	
					viewRect = new Rect( v_left, v_top, v_rigth, v_bottom);
					
				}
				GameGlobals.scoreRect= viewRect;
				
				err++;
				
				GameGlobals.missionActive = mCuentaAtras_ON; 
				
				GameGlobals.unitKind = mCuentaAtras;
				
				AngleUtil.missionReward=mRecompensaTotalMision;
				
				GameGlobals.pendingSave = mPendienteSalvar;
				
				GameGlobals.paused = mDoNextMision;
				
				GameGlobals.cashTotal=mDineroDisponible;
				
				GameGlobals.levelIndex=mMisionPantalla;
				
				GameGlobals.hudTimer=mVidas;
				
				// A null mVarConvoysSer makes the next line throw, so restoreState returns 1.
				VariablesConvoysSerializable vcS = mVarConvoysSer;
								
				ConvoyRegistry.currentConvoy = vcS.mSpriteConFoco;
				ConvoyRegistry.convoyMap = vcS.mConvoyMap;
				ConvoyRegistry.convoyReady = vcS.mCaminoLibre;
				ConvoyRegistry.convoyTimers = vcS.mCaminoTimer;
				ConvoyRegistry.convoyIndex = vcS.mCuantosConvoysInicados;
				
				// The vehicle list is taken from the restored map, and the buffer starts empty with
				// capacity 100, before the map rebuilds.
				ConvoyRegistry.allVehicles = ConvoyRegistry.convoyMap.getAllVehicles();
				ConvoyRegistry.visibleVehicles = new ArrayList(100);
							
				// rebuild runs after allVehicles and visibleVehicles are set.
				ConvoyRegistry.convoyMap.rebuild();
				
				err++;//=2
				
				// Each pool is installed and then reset or refreshed, and err grows only after
				// that pair succeeds. For example, if poolTorres2.refresh throws, err is still 4
				// and that value is returned.
				GameGlobals.poolMisiles = mP_misiles; 
				GameGlobals.poolMisiles.resetPool();
				
				err++;//=3
				
				GameGlobals.poolTrazadores = mP_trazadoras;
				GameGlobals.poolTrazadores.reset();
				
				err++;//=4
				
				GameGlobals.poolTorres2 = mP_T_Laser;
				GameGlobals.poolTorres2.refresh();
				
				err++;//=5
				
				GameGlobals.poolTorres1 = mP_T_AT;
				GameGlobals.poolTorres1.refresh();
								
				err++;//=6
				
				GameGlobals.poolTorres0 = mP_T_Misil;
				GameGlobals.poolTorres0.refresh();
				
				err++;//=7
				
				GameGlobals.poolTorres3 = mP_T_Minas;
				GameGlobals.poolTorres3.refresh();
				
				err++;//=8
				
				GameGlobals.poolRailways = mP_railways;
				GameGlobals.poolRailways.reset();
				
				err++;//=9
				
				// initPool must run on the restored tower map before refreshTowers and
				// removeTempListRails use it.
				GameGlobals.railWayTorres = mRWTM;
				GameGlobals.railWayTorres.initPool();
				
				err++;//=10
				
				GameGlobals.railWayTorres.refreshTowers();
				
				err++;//=11
				
				GameGlobals.newGame = mGodFinger_ON;
				
				GameGlobals.dianaSprite = mDiana;
				GameGlobals.dianaSprite.reset();
				
				err++;//=12
				
				GameGlobals.railWayTorres.removeTempListRails();
				
				err++;//=13
				
				// If setHardMode throws here, hard mode is forced on instead, and err stays 13
				// without aborting the restore.
				try{
					GameGlobals.setHardMode(!mDificultad_Hard_contrariaXcompatibilidadCon1_11);
				}catch(Exception mx) {
					
					GameGlobals.setHardMode(true);
					
				}
				
			}catch(Exception e){
				
				// On any failure the global frozen-state reference is dropped and garbage
				// collection is requested before the step count is returned.
				GameGlobals.frozenState = null;
				System.gc();
				return err;
				
			}
					
			// err reaches 14 only when every restore step succeeded, so a return of 14 means only
			// loadState failed.
			err++;//=14
			
			try{
				
				// loadState saves gameState and forces race 4 when its version fields differ;
				// those fields are set by Estado.isFrozen.
				GameGlobals.gameState.loadState(mMision,mCarrera,mNivel,mID_escenario,mNombreTerreno,mNombreEscenario);
						
				System.gc();
				
				return -1;
				
			}catch(Exception e){
			}
			
			GameGlobals.frozenState = null;
			System.gc();
			return err;
				
		}
		
}
