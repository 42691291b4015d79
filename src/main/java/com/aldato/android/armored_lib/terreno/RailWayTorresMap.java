package com.aldato.android.armored_lib.terreno;

import com.tools.logging.ErrorLog;
import com.aldato.android.armored_lib.pool.PoolRailways;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.DisplayNames;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.Punto;
import com.aldato.android.armored_lib.sprites.ObjetoCoste;
import com.aldato.android.armored_lib.sprites.RailWaySprite;
import com.aldato.android.armored_lib.sprites.Torre;
import com.aldato.android.armored_lib.sprites.TorreAntiTanque;
import com.aldato.android.armored_lib.sprites.TorreLaser;
import com.aldato.android.armored_lib.sprites.TorreMinas;
import com.aldato.android.armored_lib.sprites.TorreMisil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class that holds all the current rails as well as all towers in the game map.
 */
public class RailWayTorresMap implements DisplayNames, GameTables, Serializable {

    private static final long serialVersionUID = 1L;

    private int mRW_Indice;

    public short mNumFilas;

    public short mNumColumnas;

    /**
     * Indexed [column][row], i.e. mMapaRW[x][y].
     */
    public CeldaRW[][] mMapaRW;
    
    public ArrayList mAL_RWS;
    
    public ArrayList mAL_TorresObstaculo;
    
    public ArrayList mAL_CosasLibre;
    
    public ArrayList mAL_TorresLibre;
    
    public ArrayList mAL_Torres_Laser;

	/**
	 * Being transient, pool is null after deserialization. initPool must run before any method
	 * that obtains or releases rails.
	 */
	private transient PoolRailways pool;

    //------------------------------------------------------------------------
    /**
     * Constructor for the RailWayTorresMap class.
     *
     * @param numColumnas the number of columns in the map grid
     * @param numFilas the number of rows in the map grid
     */
    public RailWayTorresMap(short numColumnas, short numFilas) {
      initGrid(numColumnas, numFilas);
      GameGlobals.cashTotal = 170;
      mRW_Indice = 0;
    }
    
	public final void initPool() {
		// Fetches the shared pool again, as needed after deserialization.
		pool = GameGlobals.getRailPool();
	}
   
    /**
	 * Inits the grid.
	 *
	 * @param numColumnas the number of columns in the map grid
	 * @param numFilas the number of rows in the map grid
	 */
	private void initGrid(short numColumnas, short numFilas) {
    	mNumFilas = numFilas;
    	mNumColumnas= numColumnas;
      
    	// Inicializa el array vacio del Mapa
    	mMapaRW = new CeldaRW[numColumnas][numFilas];
    
    	for (short x = 0; x < numColumnas; x++) {
    		for (short y = 0; y < numFilas; y++) {
    			mMapaRW[x][y] = new CeldaRW();
    		}
    	}
    
    	mAL_RWS = new ArrayList(10);
    	mAL_TorresObstaculo = new ArrayList(20);
    	mAL_TorresLibre = new ArrayList(20);    
    	mAL_CosasLibre = new ArrayList(20);
    	mAL_Torres_Laser = new ArrayList(10);

    	pool = GameGlobals.getRailPool();
    	
    	mRW_Indice=0;
    }
    
  //------------------------------------------------------------------------
    /**
     * Returns true if there is a space for 4 blocks (a bridge).
     *
     * @param x the starting x coordinate
     * @param y the starting y coordinate
     * @return true, if is free block space,false otherwise
     */
    public final boolean isFreeBlock(int x, int y) {
    	try {
            // Tests the 2×2 block with (x, y) as top-left. A block crossing any grid edge throws
            // and counts as not free.
            if (mMapaRW[x][y].mVacia ) {
                    if (mMapaRW[x + 1][y].mVacia) {
                            if (mMapaRW[x][y + 1].mVacia) {
                                    if (mMapaRW[x + 1][y + 1].mVacia) {
                                            return true;
                                    }
                            }
                    }
            }
    	}
    	catch(Exception e){ 
    		return false; }
    	return false;
    }
    
  //------------------------------------------------------------------------
    /**
     * Returns true if there is 4 blocks (a bridge) that are empty.
     *
     * @param x the starting x coordinate
     * @param y the starting y coordinate
     * @return true, if is empty block,false otherwise
     */
    public final boolean isEmptyBlock(int x, int y) {
    	try {
            // Looks only at things, so cells carrying just a rail still count as empty.
            if (mMapaRW[x][y].mTipoCosa == 0) {
                    if (mMapaRW[x + 1][y].mTipoCosa == 0) {
                            if (mMapaRW[x][y + 1].mTipoCosa == 0) {
                                    if (mMapaRW[x + 1][y + 1].mTipoCosa == 0) {
                                            return true;
                                    }
                            }
                    }
            }
    	}
    	catch(Exception e){ 
    		return false; }
    	return false;
    }
    
  //------------------------------------------------------------------------
    /**
     * Returns true if it was able to place the rail sprite on the map.
     *
     * @param puntos the array of two points defining the rail way
     * @param horizontal true if horizontal, false otherwise
     * @return true if the bridge was placed, false otherwise
     */
    public final boolean buildBridge(Punto[] puntos, boolean horizontal) {

    	short x1, y1;
    	int x2, y2;
    	int rwI_Ini, rwI_Fin;
    	CeldaRW celdaRW_Primera;
    	CeldaRW celdaRW_Ultima;

    	// Quita el coste al jugador
    	if (spendPoints(GameGlobals.unitSizes[4]) == false) {
    		return false;
    	}

    	// Puede que tenga que cojer 2 vias
    	Punto[] puntos_Nuevos = new Punto[2];
 	
    	x1 = puntos[0].mX;
    	y1 = puntos[0].mY;
    	x2 = puntos[1].mX;
    	y2 = puntos[1].mY;

    	celdaRW_Primera = mMapaRW[x1][y1];
    	celdaRW_Ultima = mMapaRW[x2][y2];

    	// Consigue su indice si tiene
    	rwI_Ini = -1;
    	rwI_Fin = -1;

    	if (horizontal ) {
    		// Calcula primera via existente
    		if ( celdaRW_Primera.mTipoVia == 1 || celdaRW_Primera.mTipoVia == 2) {
    			rwI_Ini = celdaRW_Primera.mIndiceRW;
    		}
    		else{
    			if (x1 - 1 >= 0) {
    				if (mMapaRW[x1 - 1][y1].mTipoVia == 1 || mMapaRW[x1 - 1][y1].mTipoVia == 2) {
    					rwI_Ini = mMapaRW[x1 - 1][y1].mIndiceRW;
    				}
    			}
    		}

    		// Calcula ultima via existente
    		if ( celdaRW_Ultima.mTipoVia == 1 || celdaRW_Ultima.mTipoVia == 2) {
    			rwI_Fin = celdaRW_Ultima.mIndiceRW;
    		}
    		else{
    			if (x2 + 1 < mNumColumnas) {
    				if (mMapaRW[x2 + 1][y2].mTipoVia == 1 || mMapaRW[x2 + 1][y2].mTipoVia == 2) {
    					rwI_Fin = mMapaRW[x2 + 1][y2].mIndiceRW;
    				}
    			}
    		}

    		rwI_Ini = placeRailSection( puntos_Nuevos, rwI_Ini, rwI_Fin, horizontal, puntos);
    		if (rwI_Ini < 0) {
    			// Devuelve la pasta
				GameGlobals.cashTotal+= GameGlobals.unitSizes[4];
    			return false;
    		}
    	}
    	else{
    		// Vertical

    		// Calcula primera via existente
    		if ( celdaRW_Primera.mTipoVia == 10 || celdaRW_Primera.mTipoVia == 8) {
    			rwI_Ini = celdaRW_Primera.mIndiceRW;
    		}
    		else{
    			if( (y1 - 1) >= 0){
    				if (mMapaRW[x1][y1 - 1].mTipoVia == 10 || mMapaRW[x1][y1 - 1].mTipoVia == 8) {
    					rwI_Ini = mMapaRW[x1][y1 - 1].mIndiceRW;
    				}
    			}
    		}

    		// Calcula ultima via existente
    		if ( celdaRW_Ultima.mTipoVia == 10 || celdaRW_Ultima.mTipoVia == 8) {
    			rwI_Fin = celdaRW_Ultima.mIndiceRW;
    		}
    		else{
    			if(y2 + 1 < mNumFilas){
    				if (mMapaRW[x2][y2 + 1].mTipoVia == 10 || mMapaRW[x2][y2 + 1].mTipoVia == 8) {
    					rwI_Fin = mMapaRW[x2][y2 + 1].mIndiceRW;
    				}
    			}
    		}

    		rwI_Ini = placeRailSection( puntos_Nuevos, rwI_Ini, rwI_Fin, horizontal, puntos);
    		if (rwI_Ini < 0) {
    			// Devuelve la pasta
				GameGlobals.cashTotal+= GameGlobals.unitSizes[4];
    			return false;
    		}
    	}

    	// Runs after placeRailSection, which may have set an anti-tank tower's cells vacant.
    	// Marking here sets the bridge cells occupied again with the final rail index.
    	if ( markBridgeOnMap( puntos_Nuevos, horizontal, rwI_Ini) == false){
    		// Devuelve la pasta
			GameGlobals.cashTotal+= GameGlobals.unitSizes[4];
    		return false;
    	}
 
    	return true;

    }
    
  //------------------------------------------------------------------------
    /**
	 * Joins the new bridge with the existing rails at its ends and picks up the
	 * anti-tank towers lying under its first or last tiles.
	 *
	 * @param puntos receives the end points of the resulting rail
	 * @param ren_A the index of the rail at the start of the bridge, or -1
	 * @param ren_B the index of the rail at the end of the bridge, or -1
	 * @param puente_Horizontal true if the bridge is horizontal
	 * @param puntos_Puente the end points of the bridge
	 * @return the index of the resulting rail
	 */
	private int placeRailSection(Punto[] puntos, int ren_A, int ren_B, boolean puente_Horizontal, Punto[] puntos_Puente) {
		RailWaySprite vias_A;
		RailWaySprite vias_B;
		RailWaySprite vias_Nuevos;
		
		int i;
		
		// Both ends touch a rail. The bridge joins them into one rail running from A's start to
		// B's end, which takes A's slot in mAL_RWS and keeps A's index.
		if(ren_A >= 0 && ren_B >= 0){
			// Busca los indices de las ren
			vias_A = findRailByIndex(ren_A);
			vias_B = findRailByIndex(ren_B);
		    
			// Una las dos
			puntos[0] = vias_A.mPuntos[0];
	    	puntos[1] = vias_B.mPuntos[1];
	    	
	    	vias_Nuevos = pool.obtain();
	    	
	    	vias_Nuevos.setPoints(puntos, puente_Horizontal);
	    	
	    	i = mAL_RWS.indexOf(vias_A);
	    	mAL_RWS.set(i, vias_Nuevos);

	    	// Towers are moved before A and B are released, so each one is reattached to the new
	    	// rail rather than left on a released one.
	    	moveTowersBetween(vias_A, vias_Nuevos);
	    	moveTowersBetween(vias_B, vias_Nuevos);

	    	// Quita los rail que ya no existen
	    	mAL_RWS.remove(vias_B);
	    	
	    	vias_A.release();
	    	vias_B.release();
		}
		else{
			if(ren_A >= 0 ){
				// Solo El A
				vias_A = findRailByIndex(ren_A);
				puntos[0] = vias_A.mPuntos[0];
			    puntos[1] = puntos_Puente[1];
				
			    vias_Nuevos = pool.obtain();
			    vias_Nuevos.setPoints(puntos, puente_Horizontal);
		    	
		    	i = mAL_RWS.indexOf(vias_A);
		    	mAL_RWS.set(i, vias_Nuevos);
			    
				moveTowersBetween(vias_A, vias_Nuevos);
				
				vias_A.release();
			}
			else{
				if (ren_B >= 0) {
					// Solo El B
					vias_B = findRailByIndex(ren_B);
					puntos[0] = puntos_Puente[0];
					puntos[1] = vias_B.mPuntos[1];
					
			    	vias_Nuevos = pool.obtain();
					vias_Nuevos.setPoints(puntos, puente_Horizontal);
		
			    	i = mAL_RWS.indexOf(vias_B);
			    	mAL_RWS.set(i, vias_Nuevos);
					    
					moveTowersBetween(vias_B, vias_Nuevos);
					
					vias_B.release();
					// The joined rail keeps B's index.
					ren_A = ren_B;
				}
				else{
					// No existe ninguno
					puntos[0] = puntos_Puente[0];
					puntos[1] = puntos_Puente[1];
					
			    	vias_Nuevos = pool.obtain();
					vias_Nuevos.setPoints(puntos, puente_Horizontal);
					
					mAL_RWS.add(vias_Nuevos);

		    		// The new rail takes the counter's value, so the first one is 0, as
		    		// regenerateRailPositions numbers them by list position.
		    		ren_A = mRW_Indice;

		    		// Negative indices mean "no rail": cells use -1, and buildBridge starts from
		    		// -1 and treats a negative result as failure. The counter therefore wraps to 0
		    		// instead of overflowing to Integer.MIN_VALUE.
		    		if (mRW_Indice >= Integer.MAX_VALUE) {
		    			mRW_Indice = 0;
		    		}
		    		else{
		    			mRW_Indice++;
		    		}
				}
			}
		}
	    
	    
	    // Mete la liste con las torres antiTank, si las han cojido algo
	    // Solo si hay algun obstaculo.
	    short x1_Puente = puntos_Puente[0].mX;
	    short y1_Puente = puntos_Puente[0].mY;
	    byte tipoObstaculo = mMapaRW[x1_Puente][y1_Puente].mTipoCosa;
		
	    short x2_Puente = puntos_Puente[1].mX;
	    short y2_Puente = puntos_Puente[1].mY;
	    byte tipoObstaculo_2 = mMapaRW[x2_Puente][y2_Puente].mTipoCosa;
	    
	    boolean obstaculo_a = false;
	    boolean obstaculo_b = false;
	    
	    if(puente_Horizontal ){
	    	// a
	    	if (tipoObstaculo == 7 || (tipoObstaculo == 8)) {
	    		obstaculo_a= true;
	    	}
	    	// b
	    	if (((x2_Puente - x1_Puente) > 1)) {
	    		if (tipoObstaculo_2 == 7 || (tipoObstaculo_2 == 8)) {
	    			obstaculo_b = true;
	    		}
	    	}
	    }
	    else{
	    	// Vertical
	    	// a
	    	if (tipoObstaculo == 7 || (tipoObstaculo == 9)) {
	    		obstaculo_a = true;
	    	}
	    	// b
	    	if (((y2_Puente - y1_Puente) > 1)) {
	    		if (tipoObstaculo_2 == 7 || (tipoObstaculo_2 == 9)) {
	    			obstaculo_b = true;
	    		}
	    	}
	    }    
	      
		if(obstaculo_a || obstaculo_b){
			int torres_Count = mAL_TorresObstaculo.size();
			Torre torre_Temp;
			
			for(i=0; i<torres_Count; i++){
				torre_Temp = (Torre)mAL_TorresObstaculo.get(i);
				if(torre_Temp.mTipo == 1){
					TorreAntiTanque torreAT = ((TorreAntiTanque)torre_Temp);
					
					// A tower already carried by a rail is skipped, so it is never attached twice.
					if (torreAT.mVia != null) {
						continue;
					}
					
					int x, y;
						
					// Positions are in pixels and a cell is 32 px wide, so a tower at left 96, top
					// 64 sits at column 3, row 2.
					x = torreAT.mPosition_Left / 32;
					y = torreAT.mPosition_Top / 32;
					
			    	// a
			    	if (puente_Horizontal) {
			    		if(y==y1_Puente){
							if (obstaculo_a ) {
								// The tower covers the first column either with its left half (x
								// == x1, cell type 7) or with its right half (x + 1 == x1, cell
								// type 8).
								if (x == x1_Puente || x+1 == x1_Puente) {
									// Recoje
									clearTile( (short)x, (short)y);
									vias_Nuevos.addTower(torreAT);
									torreAT.attachRailWaySprite(vias_Nuevos);
									obstaculo_a = false;
								}
							}
							// b
							if (obstaculo_b ) {
								if (x == x2_Puente || (x == x2_Puente -1)) {
		    							//Recoje
									clearTile( (short)x, (short)y);
									vias_Nuevos.addTower(torreAT);
									torreAT.attachRailWaySprite(vias_Nuevos);
									obstaculo_b = false;
								}
							}
						}
			    	}
				else{
					if(x==x1_Puente){
						// a
						if (obstaculo_a ) {
							if (y == y1_Puente || y+1 == y1_Puente) {
								// Recoje
									clearTile( (short)x, (short)y);
								vias_Nuevos.addTower(torreAT);
								torreAT.attachRailWaySprite(vias_Nuevos);
								obstaculo_a= false;
							}
						}
						// b
						if (obstaculo_b ) {
							if (y == y2_Puente || (y == y2_Puente -1)) {
	    							//Recoje
								clearTile( (short)x, (short)y);
								vias_Nuevos.addTower(torreAT);
								torreAT.attachRailWaySprite(vias_Nuevos);
								obstaculo_b= false;
							}
						}
					}
				}
				}
					
				// Si los obstaculos estan en 0, sale del for. Ya no quedan mas por recoger
				if (obstaculo_a == false && (obstaculo_b == false)) {
					break;
				}
			}
		}
    
			/* Indice de la via */
		vias_Nuevos.mIndiceRWTM = ren_A;

		// buildBridge writes this index into the bridge's cells.
		return ren_A;
	}
    
  //------------------------------------------------------------------------
    /**
     * Move towers between vias_A and vias_B.
     *
     * @param vias_A the rail the towers are taken from
     * @param vias_B the rail the towers are moved to
     */
    private static void moveTowersBetween(RailWaySprite vias_A, RailWaySprite vias_B) {
    	TorreAntiTanque torreAT;
    	byte i;
    	int torres_Count;
    	ArrayList torres;
    	
    	torres = vias_A.mAL_TorresAT;
    	torres_Count = torres.size();
    	for(i=0; i<torres_Count; i++){
    		torreAT = (TorreAntiTanque)torres.get(i);
    		
        	vias_B.addTower(torreAT);
    		torreAT.attachRailWaySprite(vias_B);
    	}
    	
    	// Empties the source list so the towers are held by vias_B alone.
    	torres.clear();
    }
//---------------------------------------------------------------------------------------
    /**
     * Subtract points from the cash total of the player.
     *
     * @param coste the gold cost to subtract
     * @return true, if is points were spent, false otherwise
     */
    public static boolean spendPoints(int coste) {

    	// Cash may reach exactly 0. With 170, a cost of 170 succeeds, while a cost of 200 gives
    	// -30 and is undone.
    	GameGlobals.cashTotal = GameGlobals.cashTotal -coste;

    	/* Lo repone y sale */
    	if (GameGlobals.cashTotal < 0) {
    		GameGlobals.cashTotal += coste;
    		return false;
    	}
    	return true;
    }
    
  //------------------------------------------------------------------------
    /**
     * Refresh towers.
     */
    public final void refreshTowers() {
    	// Pone bien las conexiones entre vias y torres antitaque recogidas
    	RailWaySprite vias_Temp;
    	int torres_Count;

    	int rw_Count = mAL_RWS.size();
    	for (byte i = 0; i<rw_Count; i++) {
    		vias_Temp = (RailWaySprite)mAL_RWS.get(i);
    		if(vias_Temp != null){
    			torres_Count = vias_Temp.mAL_TorresAT.size();
    			// Repositions each carried anti-tank tower with its rail.
    			for (int j = 0; j < torres_Count; j++) {
    				((TorreAntiTanque)vias_Temp.mAL_TorresAT.get(j)).setRailWaySprite(vias_Temp);
    			}
    		}
    	}
    }
    
  //------------------------------------------------------------------------
    /**
     * Regenerate rail positions on the actual map.
     */
    public final void regenerateRailPositions() {
    	
        RailWaySprite rw_Temp;
        byte i;
        // Paso en el que se produjo el error
        int paso;
        
        i=0;
        paso=2;
        
        try{
	    	for ( ; i<mAL_RWS.size(); i++) {
	    		paso = 3;
	    		rw_Temp = (RailWaySprite)mAL_RWS.get(i);
	    		if (rw_Temp != null) {
	    			paso = 4;
	    			// Each rail visited gets its list position as its index, and its cells are
	    			// marked again with it.
	    			rw_Temp.mIndiceRWTM = i;
	    			paso = 5;
	    			
	    			// A rail whose cells no longer fit in the grid is taken off with removeBridge,
	    			// and both its anti-tank towers and its own cost are refunded.
	    			if(markBridgeOnMap( rw_Temp.mPuntos, rw_Temp.mHorizontal, rw_Temp.mIndiceRWTM) == false){
	    				// Este se ha quedado fuera del array.
	    				
	    				// Igual que Quita Puente
	    				removeAntiTankTowers(rw_Temp);
	    				
	    				removeBridge(rw_Temp);
	    				// The list has shifted down one: the next rail now stands at i.
	    				i--;
	    					    				
	    			    // Devuelve el coste
	    				GameGlobals.cashTotal+= GameGlobals.unitSizes[4];
	    			}
	    		}
	    	}
        }
    	catch(Exception e){
			// Any exception stops the remaining rails. paso tells which step failed.
			ErrorLog.log("regenera_Posicion_Vias()","Error = "+paso+ " Ex = "+ e.toString(),getClass().getName());
    	}
    }

	//------------------------------------------------------------------------
	private void removeAntiTankTowers(RailWaySprite rw) {
		ArrayList torres;
		int torres_Count;
		TorreAntiTanque torreAT;
		
		torres = rw.mAL_TorresAT;
		torres_Count = torres.size();

		// Always takes the head and re-reads the size, since the list shrinks on each pass.
		while (torres_Count>0) {
			torreAT = (TorreAntiTanque)torres.get(0);
			
			// Devuelve el dinero de las torres AT
			GameGlobals.cashTotal+=  torreAT.mCoste;
			
			mAL_TorresObstaculo.remove(torreAT);

			torres.remove(0);
			torres_Count = torres.size();
			torreAT.release();
		}
	}

  //------------------------------------------------------------------------
    /**
     * Artificially place rail way on map.
     *
     * @param puntos the x, y positions of the points in the array
     * @param horizontal true if horizontal, false otherwise
     * @param renIndex the index of the rail way in the Map
     * @return true if the cells were marked, false otherwise
     */
    private boolean markBridgeOnMap(Punto[] puntos, boolean horizontal, int renIndex) {
    	  int izquierda  = 0,   derecha  = 0,   arriba  = 0,   abajo  = 0;
    	  short k1 = 0, k2 = 0;
          int paso = 0;

    	  try {
    		  
    		  if(horizontal){
    			
    			  k1 = puntos[0].mX;
    			  k2 = puntos[1].mX;
    			  arriba = puntos[0].mY;
    			  abajo  = arriba + 1;
    			  paso = 1;
    			  
    			  // Steps two columns at a time and writes a 2×2 block per step: top row types 1
    			  // and 2, bottom row 3 and 4. For k1 = 4, k2 = 7 the top row reads 1, 2, 1, 2.
    			  for(izquierda=k1;  izquierda <= k2; izquierda+=2){
        			  // Cells are overwritten regardless of what they hold.
        			  mMapaRW[izquierda][arriba].mVacia   = false;
                      mMapaRW[izquierda][abajo].mVacia    = false;
                      
    				  mMapaRW[izquierda][arriba].mTipoVia = 1;
                      mMapaRW[izquierda][arriba].mIndiceRW = renIndex;
                      mMapaRW[izquierda][abajo].mTipoVia = 3;
                      mMapaRW[izquierda][abajo].mIndiceRW = renIndex;
                      // El otro tile
                      derecha = izquierda + 1;
                      // When k2 - k1 is even, the last step has only a left column.
                      if (derecha <= k2) {
          				  paso = 2;
          				  mMapaRW[derecha][arriba].mVacia   = false;
                          mMapaRW[derecha][abajo].mVacia    = false;

        				  mMapaRW[derecha][arriba].mTipoVia = 2;
                          mMapaRW[derecha][arriba].mIndiceRW = renIndex;
                          mMapaRW[derecha][abajo].mTipoVia = 4;
                          mMapaRW[derecha][abajo].mIndiceRW = renIndex;
                      }
    			  }
    		  }
    		  else{
    			  k1 = puntos[0].mY;
    			  k2 = puntos[1].mY;
    			  izquierda = puntos[0].mX;
    			  derecha  = izquierda + 1;
    			  paso = 3;
    			  // Vertical blocks use types 8 then 10 in the left column and 9 then 11 in the
    			  // right column.
    			  for(arriba=k1;  arriba <= k2; arriba+=2){
        			  mMapaRW[izquierda][arriba].mVacia   = false;
                      mMapaRW[derecha][arriba].mVacia    = false;
                      
    				  mMapaRW[izquierda][arriba].mTipoVia = 8;
                      mMapaRW[izquierda][arriba].mIndiceRW = renIndex;
                      mMapaRW[derecha][arriba].mTipoVia = 9;
                      mMapaRW[derecha][arriba].mIndiceRW = renIndex;
                      // El otro tile
                      abajo = arriba + 1;
                      if (abajo <= k2) {
          				  paso = 4;
          				  mMapaRW[izquierda][abajo].mVacia   = false;
                          mMapaRW[derecha][abajo].mVacia    = false;
        				  mMapaRW[izquierda][abajo].mTipoVia = 10;
                          mMapaRW[izquierda][abajo].mIndiceRW = renIndex;
                          mMapaRW[derecha][abajo].mTipoVia = 11;
                          mMapaRW[derecha][abajo].mIndiceRW = renIndex;
                      }
    			  }
    		  }    
    	  }
    	  catch (Exception e){
    		  // A cell outside the grid ends up here. paso and the loop variables show where it
    		  // stopped, and false makes the caller refund or remove the rail.
    		  ErrorLog.log("ponPuente_enMapa()","Error = "+paso + " l="+izquierda+" t="+arriba+" r="+derecha+" b="+abajo+" k1="+k1+" k2="+k2+  " Ex = "+ e.toString(), getClass().getName());
    		  return false;
    	  }    
    	  
    	  return true;
	}
    
  //------------------------------------------------------------------------
    /**
     * Safely remove all rails from the game map.
     */
    public final void removeFieldRails() {
    	// Ends only because release() takes the rail out of mAL_RW_EnCampo. Each pass releases the
    	// current head.
    	while (pool.mAL_RW_EnCampo.size() > 0) {
    		((RailWaySprite)pool.mAL_RW_EnCampo.get(0)).release();
    	}
    }	
    
  //------------------------------------------------------------------------
    /**
     * Clear the rail map.
     */
    public final void resetMap() {
    	short x;
	    short y;

	    for (x = 0; x < mNumColumnas; x++) {
	        for (y = 0; y < mNumFilas; y++) {
	        	mMapaRW[x][y].mVacia = true;
	        	mMapaRW[x][y].mTipoVia = 0;
	        	mMapaRW[x][y].mTipoCosa = 0;
	        	// -1 marks a cell with no rail.
	        	mMapaRW[x][y].mIndiceRW = -1;
	        }
	    }

	    // Quita las vias
	    mAL_RWS.clear();
	    mRW_Indice = 0;

	    // Quita la liste de las torres
	    mAL_TorresObstaculo.clear();

	    // Quita la liste de los objetos coste
	    mAL_CosasLibre.clear();

	    // Quita las listas de torres libres y laser
	    mAL_TorresLibre.clear();
	    mAL_Torres_Laser.clear();
		 
	    // Resetea el dinero
	    GameGlobals.cashTotal = 170;
   
    }

    
  //------------------------------------------------------------------------
    /**
     * Returns true if a rail can be place from the x,y position. None of the cells are taken.
     *
     * @param x the x-axis position in the grid
     * @param y the y-axis position in the grid
     * @param horizontal true if horizontal, false otherwise
     * @return true, if is placeable, false otherwise
     */
    public final boolean canAnchorRail(int x, int y, boolean horizontal){
    	CeldaRW celdaRW;
    	byte tipoCosa;
    	byte tipoVia;
    	
    	try {
    		// Horizontal
    		if (horizontal) {
    			celdaRW = mMapaRW[x][y]; 
    			if (celdaRW.mVacia){
    				// A horizontal bridge's first column is (x, y) and (x, y + 1).
    				if( (celdaRW = mMapaRW[x][y+1]).mVacia){   				
        				return true;
        			}
        			else{
        				// Es uno que se puede hacer cosas si solo hay via al otro lado
        				if (((celdaRW.mTipoCosa < 7) && (celdaRW.mTipoVia == 0))) {
           					return true;
        				}
        				// Ya tiene algo
        				else{
        					return false;
        				}
        			}
    			}
    			else{
    				// Tama nio 2*2 el puente
    				if ((tipoVia = celdaRW.mTipoVia) == 0) {
    					if ((tipoCosa = celdaRW.mTipoCosa) == 0) {
    						return true;
    					}
    					// Es uno que se puede poner W pero no torres libre
    					if ((tipoCosa < 7) || (tipoCosa == 7) || (tipoCosa == 8)) {
    						return true;
    					}
    					else{
    						// Ya tiene algo
    						return false;
    					}
    				}
    				else{ //No tiene vias W o no W
    					// Types 1 and 2 mean an existing horizontal rail continues here.
    					if ((tipoVia == 1 || tipoVia == 2)) {
    						return true;
    					}
    					else{
    						return false;
    					}
    				}
    			}
    		}
    		else{
    			// Vertical
    			// Primera celda
    			celdaRW = mMapaRW[x][y]; 
    			if (celdaRW.mVacia) {
   					//pon el puente
   					// Le mira lo de la derecha para ver si ya tiene uno recto
   					if ( (celdaRW = mMapaRW[x + 1][y]).mVacia) {
   						return true;
   					}
   					else{
   						// Es uno que se puede hacer cosas si solo hay via al otro lado
   						if (((celdaRW.mTipoCosa < 7) && (celdaRW.mTipoVia == 0))) {
   							// Pon el puente
   							return true;
   						}
   						// Ya tiene algo
   						else return false;
   					}
    			}
    			else{
    				// Tama nio 2*2 el puente
    				if ((tipoVia = celdaRW.mTipoVia) == 0) {
    					if ((tipoCosa = celdaRW.mTipoCosa) == 0) {
    						return true;
    					}
    					else{
    						// Es uno que se puede poner W pero no torres libre
    						if ((tipoCosa < 7) || (tipoCosa == 7) || (tipoCosa == 9)) {
      							return true;
    						}
    						else{
    							return false;
    						}
    					}
    				}
    				else{
    					// No tiene vias W o no W
    					if ((tipoVia == 8) || (tipoVia == 10)) {
    						return true;
    					}
    					else{
    						return false;
    					}
    				}
    			}
    		}
    	}
    	catch (Exception e){
    		
    	}

    	// A block reaching past the grid edge throws and ends here as false.
    	return false;
    }

    
    //------------------------------------------------------------------------
    /**
     * Returns the index of the rail to select.
     *
     * @param x the x
     * @param y the y
     * @return the rail index
     */
    public final int getRailIndex(int x, int y) {
    	byte tipoVia;
    	
    	try {
    		// Accepts a cell on the top row of a horizontal rail or the left column of a vertical
    		// one. The cell below it carries the same rail index.
    		if((tipoVia = mMapaRW[x][y].mTipoVia) == 1 || tipoVia == 2 || tipoVia == 8 || tipoVia == 10){
    			// Detecta si es de 4 cuadrados
    			if (mMapaRW[x + 1][y].mTipoVia > 0) {
    				// Es un puente de 64*64px
    				return mMapaRW[x][y + 1].mIndiceRW;
    			}
    		}
	    }
    	catch (Exception e){ }
    	// No rail here, or the cell lies outside the grid.
    	return -1;
    }
    
  //------------------------------------------------------------------------
    /**
     * Add tower to the Map.
     *
     * @param torre the tower
     * @param columna the column
     * @param fila the row
     * @return true, if the tower was added
     */
    public final boolean addTower(ObjetoCoste torre, short columna, short fila) {

    	int tipo;
    	// Prueba si tiene golg suificientes
    	if (spendPoints(torre.mCoste)== false) {
    		return false;
    	}

    	// Mete la torres en el array correspondiente
    	tipo = torre.mTipo;
		switch (tipo) {
			case 0: {
			      TorreMisil torreMisil = (TorreMisil)torre;			    
			      /* Mete la torre en la liste */
			      mAL_TorresObstaculo.add(torreMisil);
			      
					/* Pon un objeto coste (Torre) en el campo*/
					markCostBlock( columna, fila, (byte) 12);
				}
				break;
			
				case 1: {
					TorreAntiTanque torreAT = (TorreAntiTanque)torre;				
					
				      mAL_TorresObstaculo.add(torreAT);
						/* Pon un objeto coste (Torre) en el campo*/
						 if (torreAT.railWaySprite == null) {
								markCostBlock(columna, fila, (byte) 7);
						 }
				}
				break;
				
				case 2: {
					TorreLaser torreML = (TorreLaser)torre;
				  
			      /* mete la torre en la liste */
			      mAL_TorresObstaculo.add(torreML);
			      
					/* Add to the torre laser array. */
		    	    mAL_Torres_Laser.add(torreML);	    	    	
			
					/* Pon un objeto coste (Torre) en el campo*/
					markCostBlock(columna, fila, (byte) 13);
			
				 }
				 break;
				 
				case 3: {
					TorreMinas torreMi = (TorreMinas)torre;
					// Mine towers go to the free list instead of the obstacle list and are marked
					// 1, which canAnchorRail lets bridges cross.
					mAL_TorresLibre.add(torreMi);
					
					/* Pon un objeto coste (Torre) en el campo*/
					markCostBlock(columna, fila, (byte) 1);
					
				}
			    break;		
		}
    	
		return true;
    }

    

  //------------------------------------------------------------------------
    /**
     * Removes a bridge from the map and releases it.
     *
     * @param cosa the rail to remove
     */
    public final void removeBridge(ObjetoCoste cosa) {
    	
    	RailWaySprite vias = (RailWaySprite)cosa;
    	// Only cells with no rail or with this rail's index are cleared. The sprite is released
    	// last, after its points are read.
    	mAL_RWS.remove(vias);
    	
    	Punto[] puntos = vias.mPuntos;
    	boolean horizontal = vias.mHorizontal;
    	int indice_RW = vias.mIndiceRWTM;

        int k1 = 0, k2 = 0;
        int paso  = 0, izquierda = 0, derecha  = 0,   arriba  = 0,   abajo = 0;
        
  	  try {
  		  
  		  if(horizontal){  			
  			  k1 = puntos[0].mX;
  			  k2 = puntos[1].mX;
  			  arriba = puntos[0].mY;
  			  abajo = arriba + 1;
  			  
  			  paso=1;
  			  
  			  for(izquierda=k1;  izquierda <= k2; izquierda+=2){
  				  clearRailCell(izquierda, arriba, indice_RW);
  				  clearRailCell(izquierda, abajo, indice_RW);
	              // El otro tile
	              derecha = izquierda + 1;
	              if (derecha <= k2) {
	            	  paso=2;
        			  clearRailCell(derecha, arriba, indice_RW);
        			  clearRailCell(derecha, abajo, indice_RW);
	              }
  			  }
  		  }
  		  else{
  			  k1 = puntos[0].mY;
  			  k2 = puntos[1].mY;
  			  izquierda = puntos[0].mX;
  			  derecha  = izquierda + 1;
  			  
  			  paso=3;
  			  
  			  for(arriba=k1;  arriba <= k2; arriba += 2){
  				  clearRailCell(izquierda, arriba, indice_RW);
  				  clearRailCell(derecha, arriba, indice_RW);
                    // El otro tile
                    abajo = arriba + 1;
                    if (abajo <= k2) {
                      paso = 4;
        			  clearRailCell(izquierda, abajo, indice_RW);
        			  clearRailCell(derecha, abajo, indice_RW);
                    }
  			  }
  		  }    
  	  }
  	  catch (Exception e){
  		  ErrorLog.log("quitaPuente_deMapa()","Error ="+paso + " l="+izquierda+" t="+arriba+" r="+derecha+" b="+abajo+" k1="+k1+" k2="+k2+
    		  " Ex = "+ e.toString(),getClass().getName());
  	  }
  	  
  	  // Libera la memoria de la via
  	  vias.release();
    }
    
  //------------------------------------------------------------------------
    /**
     * Clear a rail cell on the map grid.
     *
     * @param x the x
     * @param y the y
     * @param renIndex the index of the rail whose cell may be cleared
     */
    private void clearRailCell(int x, int y, int renIndex) {
    	
    	int indice_RW;
    	
	    // Pasa si ya fue cambiada
	    	if ( (indice_RW = mMapaRW[x][y].mIndiceRW) < 0 || (indice_RW == renIndex)) {
	    		// Quita la via al mapa
	    		mMapaRW[x][y].mTipoVia = 0;
	    		mMapaRW[x][y].mIndiceRW = -1;
	    		// Si no hay nada en esa celda de mapa,
	    		// sera una zona libre
	    		if (mMapaRW[x][y].mTipoCosa == 0) {
	    			mMapaRW[x][y].mVacia = true;
	    			       			
	    		}
	    	}
    }
    
  //-------------------------------------------------------------------------------
    /**
     * Marks occupied tiles on the map to prevent building over.
     * @param columna the x coordinate
     * @param fila the y coordinate
     * @param tipoCosa the type of the object placed
     * @return true, if is cost placed
     */
    private boolean markCostBlock(short columna, short fila, byte tipoCosa) {

    	// Marca las cuatro celdas como ocupadas
    	mMapaRW[columna][fila].mVacia = false;						// izquierda arriba
    	mMapaRW[columna + 1][fila].mVacia = false;				// derecha arriba
    	mMapaRW[columna ][fila + 1].mVacia = false;				// izquierda abajo
    	mMapaRW[columna +1][fila +1].mVacia = false;     	// derecha abajo

    	
    	// Only anti-tank towers get a distinct code per corner (7 top-left, 8 top-right, 9
    	// bottom-left, 10 bottom-right). placeRailSection and canAnchorRail use these to tell which
    	// side of the tower a bridge touches.
    	if (tipoCosa == 7) {
    		mMapaRW[columna][fila].mTipoCosa = 7;
    		mMapaRW[columna + 1][fila].mTipoCosa = 8;
    		mMapaRW[columna][fila + 1].mTipoCosa = 9;
    		mMapaRW[columna + 1][fila + 1].mTipoCosa = 10;
    	}
    	else{
    		mMapaRW[columna][fila].mTipoCosa = tipoCosa;
    		mMapaRW[columna + 1][fila].mTipoCosa = tipoCosa;
    		mMapaRW[columna][fila + 1].mTipoCosa = tipoCosa;
    		mMapaRW[columna + 1][fila + 1].mTipoCosa = tipoCosa;
    	}
    	
  		return true;
  	}
    
  //------------------------------------------------------------------------
    /**
     * Clear a tile on the map grid.
     *
     * @param c the x
     * @param f the y
     */
    public final void clearTile(short c, short f) {
    	// Clears the 2×2 footprint with (c, f) as top-left.
    	clearCell(c, f);
    	clearCell(c+1, f);
    	clearCell(c, f+1);
    	clearCell(c+1, f+1);
    }

    /**
     * Clear a cell on the map grid.
     *
     * @param x the x
     * @param y the y
     */
    private void clearCell(int x, int y) {
    	mMapaRW[x][y].mTipoCosa = 0;
    	
  		
  		if (mMapaRW[x][y].mTipoVia == 0) {
			mMapaRW[x][y].mVacia = true;
  		}
	}
    
  //------------------------------------------------------------------------
    //! Con el indice de via devuelve la via
    public final RailWaySprite findRailByIndex(int id){
    	RailWaySprite temp = null;
    	int count;
    	byte i;
    	if(mAL_RWS != null){
    		count = mAL_RWS.size();
    		for(i=0; i<count; i++){
    			temp = (RailWaySprite)mAL_RWS.get(i);
    			if (temp != null) {
    				// Matches on mIndiceRWTM, not on list position. The two agree after
    				// regenerateRailPositions.
    				if (temp.mIndiceRWTM == id) {
    					return temp;
    				}
    			}
    		}
    	}
    	return null;
    }
    
  //------------------------------------------------------------------------
    /**
     * Removes every rail of the pool's temporary list from the map, returning
     * the cost of each rail and of its anti-tank towers.
     */
    public final void removeTempListRails() {
    	int size = pool.tempList.size();
    	RailWaySprite rw;
    	
    	for(byte i=0; i<size; i++){
    		rw = (RailWaySprite)pool.tempList.get(i);
			removeAntiTankTowers(rw);
			removeBridge(rw);
			// Refunds the bridge cost unitSizes[4] for each rail, the amount buildBridge charges.
			GameGlobals.cashTotal += GameGlobals.unitSizes[4];
    	}
    }

}
