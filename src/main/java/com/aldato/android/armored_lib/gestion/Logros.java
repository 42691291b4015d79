package com.aldato.android.armored_lib.gestion;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Career achievements: one LogrosEscenario per scenario (unitTypeLarge of them) plus destroy
 * counters per career. Every access casts the raw list element to LogrosEscenario and indexes it
 * with a byte id. The class is saved through Java serialization, so changing the serialized fields
 * needs a new serialVersionUID.
 */
public class Logros implements GameTables, Serializable {
	
	private static final long serialVersionUID 		= 15L;
	
	ArrayList mAL_Logros 							= new ArrayList( GameGlobals.scenarioCount );
	
	public byte					mRankMax			= 0;

	public byte 				mCurrentCarrera		= 0;
	private byte 				mCurrentEscenario	= 0;
	private transient int 		mVersionLogros;
	private transient int 		mVersionEsperada;
	
	long 						mMillonesGanados 	= 0;
	
	private int [][] 			mDestroys;
	
	public Logros() {
		
		for ( byte i = 0; i < GameGlobals.scenarioCount; i++ ) {
			
			mAL_Logros.add( new LogrosEscenario() );
		}
		
		// Three careers by six unit types. These counts cover all scenarios together, unlike the
		// per-scenario mMedalsTankCount.
		mDestroys = new int [ 3 ][ 6 ];
		
		for ( byte i = 0; i < 3; i++ ) {
			
			for ( byte j = 0; j < 6; j++ ) {
				
				mDestroys[i][j] = 0;
			}
		}
	}
	
	/**
	 * 	Selecciona un LogroXescenario dentro de la lista, por su ID.
	 * 	
	 * 	Leer estos logros es una garantía para conocer el estado actual de un escensrio.
	 * 
	 * */
	public final void setEscenarioCarrera( final byte idEscenario, final byte idCarrera ) {
		
		// Ids are stored without a bounds check. Every later getter indexes with them, so an
		// out-of-range id only fails at that later access.
		mCurrentEscenario 	= idEscenario;
		mCurrentCarrera 	= idCarrera;
	}
	
	/**
	 * 	 Borra las misiones de la carrera.
	 *   Actualmente tambien borra las medallas ganadas. 
	 *   
	 * 	 Cuando se vuelve a empezar la carrera hay que limpiar todos los LOGROS, por eso se borran las misiones.
	 * */
	public final void restartCarrera() {
				
		// Re-applies the current level of this career. setNivel then resets the rank to that
		// level's starting rank, clears the medals from that level upward, and zeroes the mission,
		// streak, life-loss and air-support state.
		LogrosEscenario currentLogro = (LogrosEscenario) mAL_Logros.get(mCurrentEscenario);
		
		byte currentRango = currentLogro.mCurrentNivel[ mCurrentCarrera ];
		
		currentLogro.setNivel(mCurrentCarrera, currentRango);
	}

	/**
	 * Reinicia el nivel de un escenario desbloqueado.
	 * */
	public final void setNivelEscenario( final byte idEscenario, final byte idCarrera, final byte idNivel ) {
		
		// Ids outside the list are ignored and nothing is saved. Valid changes are written at once
		// to the file for the current difficulty.
		if (idEscenario < mAL_Logros.size()) {
			
			LogrosEscenario esenario = (LogrosEscenario) mAL_Logros.get(idEscenario);
			esenario.setNivel(idCarrera, idNivel);
			
			// Guarda la modificacion hecha en el nivel.
			guardar( GameGlobals.hardMode );
		}
	}
	
	/**
	 * 	Guarda los logros en un fichero.
	 * */
	public final void guardar( final boolean esEficienciaAlta ) {
		
    	// Normal and hard difficulty use separate files, so each keeps its own achievements.
    	File folder = GameGlobals.appContext.getFilesDir();
		String fileName = AngleUtil.resolveSaveName(folder, esEficienciaAlta ? "logros_hard" : "logros_normal", false);
		
		// Si las versiones no coinciden se altera el escenario actual.
		if (mVersionLogros != mVersionEsperada) {
		
			mCurrentEscenario++;
		}

    	AngleUtil.saveToInternal(GameGlobals.appContext, this, fileName);
	}

	/**
	 * Nothing is counted in training mode. idTipo must be 0..5. Each call raises both the
	 * career total and the medal counter of the current scenario.
	 */
	final public void countDestroy( final byte idTipo ) {
		
		if (!GameGlobals.trainingMode) {
		
			mDestroys[mCurrentCarrera][idTipo]++;
			((LogrosEscenario) mAL_Logros.get(mCurrentEscenario)).mMedalsTankCount[mCurrentCarrera][idTipo]++;
		}
	}

	final public byte getRank() {
		
		return ((LogrosEscenario) mAL_Logros.get(mCurrentEscenario)).mRank[mCurrentCarrera];
	}

	/**
	 * 	Devuelve la maxima condecoracion obtenida en ese stage.
	 * 
	 * */
	final public byte getRankEscenario( final byte idEscenario, final byte idCarrera ) {
		
		if (mVersionLogros != mVersionEsperada) {
			
			GameGlobals.gameState.mCurrentNivel += 3;
		}
		
		return ((LogrosEscenario) mAL_Logros.get(idEscenario)).mRank[idCarrera];
	}
	
	public final long getTotalMoney() {
		
		mVersionLogros 	= AngleUtil.extractDigit(GameGlobals.tileChecksum, 1);
		mVersionEsperada= AngleUtil.extractDigit(GameGlobals.sfxNameO, 6);
		
		return mMillonesGanados;
	}
	
	/**
	 * Inner, non-static class, so serializing it also writes its enclosing Logros.
	 */
	public class LogrosEscenario implements Serializable {

		private static final long 	serialVersionUID 		= 13L;
		
		byte [] 				mRank 					= new byte[ 3 ];
		byte [] 				mCurrentNivel 			= new byte[ 3 ];
		private byte [] 		mCurrentMision 			= new byte[ 3 ];
		byte [] 				mMisionesSinBajas 		= new byte[ 3 ];
		byte [] 				mApoyosAereos 			= new byte[ 3 ];
		byte [] 				mPorcentajeAA 			= new byte[ 3 ];
		boolean [] 				mAwardMedals 			= new boolean[ 6 ];
		boolean [][] 			mCarreraMedals  		= new boolean[ 3 ][ 6 ];
		boolean [] 				mPerdida_vida 			= new boolean[ 3 ];
		
		short [][] 				mMedalsTankCount 		= new short[ 3 ][ 6 ];
		
		public LogrosEscenario() {
			
			// Every career starts through setNivel at level 0.
			for ( byte i = 0; i < 3; i++ ) {
				
				setNivel(i, (byte) 0);
				
				for ( byte j = 0; j < 6; j++ ) {
					
					mCarreraMedals[i][j] = false;
					mMedalsTankCount[i][j] = 0;
				}
			}
		}

		/**
		 * 	Stablece el nivel inicial de la carrera.
		 *  
		 * */
		public final void setNivel( final byte idCarrera, final byte idNivel ) {
			
			// Starting level decides starting rank and how many medals survive. Level 2 gives rank
			// 13 and keeps medals 0..4. Level unitTypeSmall gives rank 7 and keeps 0..2. Any other
			// level gives rank 0 and clears all six. Level 2 is tested first.
			byte idMed;
			
			if (idNivel == 2 ) {
				
				mRank[idCarrera] = 13;
				
				idMed = 5;
			}
			else if (idNivel == GameGlobals.unitTypeSmall) {
				
				mRank[idCarrera] = 7;
				
				idMed = 3;
			}
			else {
				
				mRank[idCarrera] = 0;
				idMed = 0;
			}
			
			for ( byte i = idMed; i < 6; i++ ) {
				
				mMedalsTankCount[idCarrera][i] = 0;
				mCarreraMedals[idCarrera][i] = false;
			}
			
			mCurrentNivel[idCarrera] 		= idNivel;
			mCurrentMision[idCarrera] 		= 0;
			mMisionesSinBajas[idCarrera] 	= 0; 
			mApoyosAereos[idCarrera] 		= 0; 
			mPerdida_vida[idCarrera] 		= false;
			
			// Must come after the medal clearing so the percentage reflects only the kept medals.
			actualizarPorcentajeAA( idCarrera );
		}

		/**
		 * 	Depende directamente de las medallas que se tengan.
		 * */
		final void actualizarPorcentajeAA( final byte idCarrera ) {
			
			// 5 percent base plus 5 per medal held, range 5..35. Example: two medals give 15.
			byte aux = 5;

			for ( byte i = 0; i < 6; i++ ) {
				
				if (mCarreraMedals[idCarrera][i]) aux += 5;
			}
			
			mPorcentajeAA[idCarrera] = aux;
		}

		/**
		 * 	Avanza el rango actual y el maximo si es necesario.
		 * 
		 * 	@return false si no hay avance del rango, pues ya se lleaga al rango limite.			
		 * */
		public final boolean avanzarRango( final byte idCarrera, final byte idNivel ) {
			
			boolean result = true;
			
			mRank[idCarrera]++;
			
			// The rank is capped at levelCodes[idNivel] + 1. Reaching the cap returns false and
			// leaves the outer mRankMax and the air support unchanged.
			if (mRank[idCarrera] > levelCodes[idNivel] + 1) {
				
				mRank[idCarrera] = (byte) (levelCodes[idNivel] + 1);
				
				result = false;
			}
			else {
				
				if (mRankMax < mRank[idCarrera]) mRankMax = mRank[idCarrera];
				
				// Each real rank advance grants one extra air support.
				mApoyosAereos[idCarrera]++;
			}
			
			return result;
		}
		
		/**
		 * 	Las medallas obtenidas son nuevas para el evento = transitorias.
		 * */
		public final void clearAwardMedals( ) {
			
			// mAwardMedals only marks medals won in the current check. The permanent record is
			// mCarreraMedals.
			for ( byte i = 0; i < 6; i++ ) {
				
				mAwardMedals[i] = false;
			}
		}

		/**
		 * 	Otorga una medalla solo de pasarse al sistema de medallas.
		 * */
		public final boolean awardMedal( final byte idCarrera, final byte idMedalla ) {
			
			boolean result;
			
			// A medal pays out only the first time. Repeats return false and add no cash.
			if (!mCarreraMedals[idCarrera][idMedalla]) {
			
				mCarreraMedals[idCarrera][idMedalla] = true;
				mAwardMedals[idMedalla] = true;
				
				GameGlobals.cashTotal += medalRewards[idMedalla];
				mMillonesGanados += (long) medalRewards[idMedalla];
				
				actualizarPorcentajeAA( idCarrera );
				
				result = true;
			}
			else {
				result = false;
			}
			
			return result;
		}
	}
	
	final public byte getLevelReached( final byte idEscenario, final byte idCarrera ) {
		
		return ((LogrosEscenario) mAL_Logros.get(idEscenario)).mCurrentNivel[idCarrera];
	}

	public final byte [] getRankArray( final byte idEscenario ) {
		
		// Returns the live array, so writes by the caller change the stored ranks.
		return ((LogrosEscenario) mAL_Logros.get(idEscenario)).mRank;
	}
	
	/**
	 * 	Bea cual sea el nivel este obtiene el rango maximo.
	 * */
	public final byte getMaxRank( final byte idCarrera ) {
		
		// Returns 0 when the list is empty or every rank is 0.
		final int size = mAL_Logros.size();
		byte maxRango = 0;
		
		for ( byte i = 0; i < size; i++ ) {
			
			byte rango = ((LogrosEscenario) mAL_Logros.get(i)).mRank[ idCarrera ];
			
			if (rango > maxRango) maxRango = rango;
		}
		
		return maxRango;
	}

	/**
	 * 	Marca la perdida de una moneda de vida, en el escenario que se encuentre.
	 * */
	public final void marcarPerdidaVida() {
		
		((LogrosEscenario) mAL_Logros.get(mCurrentEscenario)).mPerdida_vida[mCurrentCarrera] = true;
	}

	/**
	 * 	Indica el logro del rango de medallas.
	 * 
	 * 	@return false para no se ha ganado ninguna medalla.
	 * */
	public final boolean registrarMision( final byte codigoLVL ) {
		
		LogrosEscenario currentLoros = ((LogrosEscenario) mAL_Logros.get(mCurrentEscenario));
		boolean result = false;
		
		if (mVersionLogros != mVersionEsperada) {
			
			mCurrentEscenario += 3;
		}
		
		// A mission without a lost life extends the streak. When the streak reaches the stageCodes
		// threshold it restarts at 0 and one rank advance is tried.
		if (!currentLoros.mPerdida_vida[mCurrentCarrera]) {
			
			currentLoros.mMisionesSinBajas[mCurrentCarrera]++;
			
			if (currentLoros.mMisionesSinBajas[mCurrentCarrera] >= stageCodes[mCurrentCarrera][codigoLVL]) {
				
				currentLoros.mMisionesSinBajas[mCurrentCarrera] = 0;
				
				result = currentLoros.avanzarRango( mCurrentCarrera, codigoLVL );
			}
		}
		else {
			
			// A lost life consumes the flag and breaks the streak, so the next clean mission
			// counts from 1 again.
			currentLoros.mPerdida_vida[mCurrentCarrera] = false;
			currentLoros.mMisionesSinBajas[mCurrentCarrera] = 0;
		}
		
		return result;
	}
	
	/**
	 * 	El apoyo aereo tiene un porcentaje de acierto.
	 * */
	public final boolean rollApoyoAereo() {
		
		boolean result;
		LogrosEscenario currentLoros = ((LogrosEscenario) mAL_Logros.get(mCurrentEscenario));
		
		// nextInt(100) gives 0..99 and the test uses <=, so the chance is (p+1)/100. Example: p =
		// 5 succeeds 6 times in 100.
		byte roll = (byte) GameGlobals.random.nextInt( 100 );
		
		if (roll <= currentLoros.mPorcentajeAA[mCurrentCarrera]) {
			
			currentLoros.mApoyosAereos[mCurrentCarrera]++;
			
			result = true;
		}
		else {
			
			result = false;
		}
		
		return result;
	}

	public final void setApoyosAereos( final byte valor ) {
		
		((LogrosEscenario) mAL_Logros.get(mCurrentEscenario)).mApoyosAereos[mCurrentCarrera] = valor;
	}
	
	public final int getDianaCount( ) {
		
		return ((LogrosEscenario) mAL_Logros.get(mCurrentEscenario)).mApoyosAereos[mCurrentCarrera];
	}
	
	/**
	 * No lower bound; the byte can go below 0.
	 */
	public final void useDiana() {
		
		((LogrosEscenario) mAL_Logros.get(mCurrentEscenario)).mApoyosAereos[mCurrentCarrera]--;
	}
	
	public final void addMillonesGanados( final int cantidad ) {
		
		mMillonesGanados += cantidad;
	}
	
	/**
	 * 
	 * comprueba si se ha destruido la cantidad necesaria de unidades del tipo solicitado.
	 * 
	 * @return	false	si no se ha conseguido la medalla
	 * 			true	si lo consigue y adicionalmente actualiza el porcentaje de apoyos aereos.
	 * */
	public final boolean checkMedallas( final byte idClasificacion ) {

		boolean medallaGanada = false;
		LogrosEscenario currentLoros = ((LogrosEscenario) mAL_Logros.get(mCurrentEscenario));
		// Clearing first makes getAwardMedals report only medals won by this call.
		currentLoros.clearAwardMedals();
		
		// Classification 0 checks medals 0..2, 1 checks 3..4 and 2 checks 5. Any other value
		// awards nothing and returns false.
		switch (idClasificacion) {
		
			case 0:
				
				for ( byte i = 0; i <= 2; i++ ) {
					
					if (		(currentLoros.mMedalsTankCount[mCurrentCarrera][i] >= medalKillCounts[i]) 
							&&	currentLoros.awardMedal(mCurrentCarrera, i)) {
						
						medallaGanada = true;
					}
				}
				
				break;
			
			case 1:
				
				for ( byte i = 3; i <= 4; i++ ) {
					
					if (		(currentLoros.mMedalsTankCount[mCurrentCarrera][i] >= medalKillCounts[i]) 
							&&	currentLoros.awardMedal(mCurrentCarrera, i)) {
						
						medallaGanada = true;
					}
				}
				
				break;
				
			case 2:
				
				for ( byte i = 5; i <= 5; i++ ) {
					
					if (		(currentLoros.mMedalsTankCount[mCurrentCarrera][i] >= medalKillCounts[i]) 
							&&	currentLoros.awardMedal(mCurrentCarrera, i)) {
						
						medallaGanada = true;
					}
				}
				
				break;
		}
		
		if (medallaGanada) currentLoros.actualizarPorcentajeAA( mCurrentCarrera );
		
		return medallaGanada;
	}

	public final boolean[] getAwardMedals( ) {
		
		LogrosEscenario currentLoros = ((LogrosEscenario) mAL_Logros.get(mCurrentEscenario));
		return currentLoros.mAwardMedals;
	}

	public final boolean[] getCarreraMedalsOf( final byte idCarrera ) {
		
		LogrosEscenario currentLoros = ((LogrosEscenario) mAL_Logros.get(mCurrentEscenario));
		return currentLoros.mCarreraMedals[idCarrera];
	}
	
	public final boolean [] getMedals() {
		
		LogrosEscenario currentLoros = ((LogrosEscenario) mAL_Logros.get(mCurrentEscenario));
		return currentLoros.mCarreraMedals[mCurrentCarrera];
	}

	/**
	 * Las destrucciones son acumuladas.
	 * */
	public final int [] getDestroys( final byte idCarrera ) {

		// Returns the live array; callers read it without copying.
		return mDestroys[idCarrera];
	}

	public final int getPorcentajeAA() {

		LogrosEscenario currentLoros = ((LogrosEscenario) mAL_Logros.get(mCurrentEscenario));
		return currentLoros.mPorcentajeAA[mCurrentCarrera];
	}	
}
