/*
 * A worker thread that runs one numbered loading step, chosen at construction, and writes all its
 * results into static fields of GameGlobals and TileAssets. Step 0 reads every UI string and
 * string array, builds composite labels, loads the sounds and the tile and overlay bitmaps, then
 * calls the GameGlobals helpers that build rects, bars and badges. Steps 1 to 4 each call a single
 * GameGlobals loader: scenario, terrain map, background with terrain bitmaps, and frozen state.
 * run returns nothing, so callers know a step is done only by joining its thread.
 */
package com.aldato.android.armoreddefense.game;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.TileAssets;

public final class ResourceLoaderThread
extends Thread
implements GameTables {
	
	/**
	 * Loading step index; values 0 to 4 select a case in run, and any other value makes run do
	 * nothing.
	 */
	private byte step;


	/**
	 * Constructor
	 * @param loadingStep paso de carga que ejecuta este thread
	 */
	public ResourceLoaderThread(byte loadingStep) {
		step = loadingStep;
		// The step also indexes loadStepNames to name the thread, so it must be a valid index
		// there; a negative or too large byte throws ArrayIndexOutOfBoundsException here, before
		// the thread exists.
		this.setName(loadStepNames[loadingStep]);
	}
	
	
	
	/**
	 * Actual job of this loader thread
	 */
	@Override
	public final void run() {
		
		// Only case 0 does work in this class; the others hand off to GameGlobals.
		switch (step) {
			case 0:
					// All of step 0 reads through GameGlobals.appContext, which must be set before
					// this thread runs or getResources fails at once.
					Resources res2 = GameGlobals.appContext.getResources();
	
					// Control Dialog
					GameGlobals.millionsLabel = res2.getString(R.string.millions);
					// The veteran and rookie labels read here are reused below for levelLabels
					// slots 9 and 10, so these reads must stay above that block.
					GameGlobals.veteranLabel = res2.getString(R.string.txt_hard);
					GameGlobals.veteranSuffix = res2.getString(R.string.txt_hard_mini);
					GameGlobals.rookieSuffix = res2.getString(R.string.txt_normal_mini);
					GameGlobals.rookieLabel = res2.getString(R.string.txt_normal);
					
					// The trailing space lets a value be appended straight after the prefix.
					GameGlobals.currentPrefix = res2.getString(R.string.currently) + " ";
					GameGlobals.difficultyTitle = res2.getString(R.string.set_dificulty);
					
					// Labels
					GameGlobals.rewardLabel = res2.getString(R.string.reward);
					GameGlobals.confirmLabel = res2.getString(R.string.confirmar);
					GameGlobals.detailsHint = res2.getString(R.string.txt_press_buttons);
					GameGlobals.moneyEarnedLabel = res2.getString(R.string.txt_money_earned);
					GameGlobals.vehiclesDestroyedLabel = res2.getString(R.string.txt_vehicles_destroyed);
			    	// levelNames read here sets how many entries the copy loop below writes on
			    	// each pass.
			    	GameGlobals.rankNames = res2.getStringArray(R.array.rank_txt);
			    	GameGlobals.rankMedals = res2.getStringArray(R.array.medalla_txt);
			    	GameGlobals.levelNames = res2.getStringArray(R.array.rank_nivel_txt);
			    	GameGlobals.difficultyNames = res2.getStringArray(R.array.career_txt);
			    	GameGlobals.roleNames = res2.getStringArray(R.array.nivel_txt);
			    	// Pantalla selector del ultimo juego
			    	GameGlobals.recordMenuLabels = res2.getStringArray(R.array.pantalla_carreras);
			    	
			    	// Etiquetas dialogo reset
			    	GameGlobals.yesNoLabels = res2.getStringArray(R.array.pantalla_confirmacion);
			    	GameGlobals.confirmTitle = res2.getString(R.string.warning);
			    	GameGlobals.confirmSuffix = res2.getString(R.string.level);
			    	GameGlobals.confirmLines = res2.getStringArray(R.array.pantalla_confirmacion_reset);
			    	
			    	// Etiquetas ayuda y detalles del juego
			    	GameGlobals.backLabel = res2.getStringArray(R.array.pantalla_detalles);
			    	
			    	// Etiquetas de la pantalla de menu de escenarios
			    	GameGlobals.missionLabels = res2.getStringArray(R.array.pantalla_escenarios);
			    	
			    	// Etiquetas del inicio del juego
			    	GameGlobals.startMenuLabels = res2.getStringArray(R.array.pantalla_inicio);
			    	
			    	// Etiquetas de nivel del jugador en promociones
			    	GameGlobals.levelLabels = new String[12];
			    	// Copies levelNames three times into consecutive slots. With three names A, B,
			    	// C the slots 0 to 8 read A B C A B C A B C. Four names fill all 12 slots
			    	// before 9 to 11 are overwritten; five or more overflow the 12-slot array and
			    	// throw. Fewer than three leave nulls before slot 9.
			    	byte index = 0;
			    	for (byte i=0; i<3; i++) {
			    		for (byte j=0; j<GameGlobals.levelNames.length; j++) {
			    			// Each entry is a new String copy, so later edits to levelNames do not
			    			// change these labels.
			    			GameGlobals.levelLabels[index] = new String(GameGlobals.levelNames[j]);
			    			index++;
			    		}
			    	}
			    	// Fixed tail entries overwrite whatever the loop put in slots 9 to 11: rookie
			    	// label, veteran label, and the last entry of backLabel, which therefore must
			    	// not be empty.
			    	GameGlobals.levelLabels[9] = new String(GameGlobals.rookieLabel);
			    	GameGlobals.levelLabels[10] = new String(GameGlobals.veteranLabel);
			    	GameGlobals.levelLabels[11] = new String(GameGlobals.backLabel[
			    													GameGlobals.backLabel.length - 1]);
		
			    	// Etiquetas ayuda del juego
					GameGlobals.pressScreenLabel = res2.getString(R.string.press_the_screen);
					// Training dialogs 4, 3 and 2 are loaded before the tower lines below, which
					// rewrite entries of trainingDialog2 in place.
					GameGlobals.trainingDialog4 = res2.getStringArray(R.array.dialogo_training_4);
					GameGlobals.trainingTitle4 = res2.getString(R.string.titulo_training_4);
					
					GameGlobals.trainingDialog3 = res2.getStringArray(R.array.dialogo_training_3);
					GameGlobals.trainingTitle3 = res2.getString(R.string.titulo_training_3);
					
					GameGlobals.trainingDialog2 = res2.getStringArray(R.array.dialogo_training_2);
					GameGlobals.trainingTitle2 = res2.getString(R.string.titulo_training_2);
					
					// Hack de detalles de las torres
					GameGlobals.fireTimeLabel = res2.getString(R.string.fire_time);
					GameGlobals.noBlindLabel = res2.getString(R.string.no_blind);
					GameGlobals.blindLabel = res2.getString(R.string.blind);
					GameGlobals.rangeText = res2.getString(R.string.range);
					GameGlobals.trainingDialog2[5] = new String(
							GameGlobals.trainingDialog2[5] + " " + (int)towerPowers[2] + ", " 
							+ GameGlobals.fireTimeLabel +" " + 1.2f);		// Tiempo carga misil
					GameGlobals.trainingDialog2[6] = new String(
							 "  " + GameGlobals.rangeText +" " + towerRanges[2] + "," + " " 
							+GameGlobals.noBlindLabel);								// Es blind?, rango
					// The " x 2" is literal text printed after tower 1's power.
					GameGlobals.trainingDialog2[7] = new String(
							GameGlobals.trainingDialog2[7] + " " + (int)towerPowers[1] + " x 2, " 
							+ GameGlobals.fireTimeLabel + " " + 1.3f);		// Tiempo carga misil
					// Towers 1 and 0 show their blindRanges value after the blind label, while
					// tower 2 shows only the no-blind label with no number.
					GameGlobals.trainingDialog2[8] = new String(
							 "  " + GameGlobals.rangeText + " " + towerRanges[1] + ", " 
							 + GameGlobals.blindLabel + " " + blindRanges[1]);		// Es blind?, rango
					GameGlobals.trainingDialog2[9] = new String(
							GameGlobals.trainingDialog2[9] + " " + (int)towerPowers[0] + ", " 
							+ GameGlobals.fireTimeLabel + " " + 1.4f);		// Tiempo carga misil
					GameGlobals.trainingDialog2[10] = new String(
							 "  " + GameGlobals.rangeText + " " + towerRanges[0] + ", " 
							 + GameGlobals.blindLabel + " " + blindRanges[0]);		// Es blind?, rango
					
					GameGlobals.trainingDialog1 = res2.getStringArray(R.array.dialogo_training_1);
					GameGlobals.trainingTitle1 = res2.getString(R.string.titulo_training_1);
					
					GameGlobals.trainingDialog0 = res2.getStringArray(R.array.dialogo_training_0);
					GameGlobals.trainingTitle0 = res2.getString(R.string.titulo_training_0);
					
					// Textos para cada escenario de entrenamiento
					GameGlobals.trainingDialog11 = res2.getStringArray(R.array.dialogo_training_11);
					GameGlobals.trainingTitle11 = res2.getString(R.string.titulo_training_11);
					
					GameGlobals.trainingDialog22 = res2.getStringArray(R.array.dialogo_training_22);
					GameGlobals.trainingTitle22 = res2.getString(R.string.titulo_training_22);
					
					GameGlobals.trainingDialog33 = res2.getStringArray(R.array.dialogo_training_33);
					GameGlobals.trainingTitle33 = res2.getString(R.string.titulo_training_33);
					
					GameGlobals.trainingDialog44 = res2.getStringArray(R.array.dialogo_training_44);
					GameGlobals.trainingTitle44 = res2.getString(R.string.titulo_training_44);
					
					// Titulos fin juego
					GameGlobals.winTitle = res2.getString(R.string.titulo_fin_win);
					GameGlobals.defeatTitle = res2.getString(R.string.titulo_fin_defeat);
					GameGlobals.nextTitle = res2.getString(R.string.titulo_fin_siguiente);
					
					// Etiquetas fin de juego
					GameGlobals.secondCareerTexts = res2.getStringArray(R.array.fin_scn_dinero_oficial);
					GameGlobals.topScoreTexts = res2.getStringArray(R.array.fin_scn_dinero_general);
					GameGlobals.careerUnlockedTexts = res2.getStringArray(R.array.fin_rango_objetivo);
					GameGlobals.careerLockedTexts = res2.getStringArray(R.array.fin_no_rango_objetivo);
					GameGlobals.winLiteLabels = res2.getStringArray(R.array.fin_win_lite);
					GameGlobals.victoryTexts = res2.getStringArray(R.array.fin_win);
					GameGlobals.defeatTexts = res2.getStringArray(R.array.fin_defeat);
					GameGlobals.messageOptions = res2.getStringArray(R.array.loading_resources);
			    	
					// Etiquetas de promocion
					GameGlobals.promotionTitle = res2.getString(R.string.promotion_title);
					GameGlobals.promotionMedalTitle = res2.getString(R.string.promotion_medal_title);
					GameGlobals.promotionMedalLabel = res2.getString(R.string.promotion_medal);
					GameGlobals.extraAirTitle = res2.getString(R.string.extra_air_title);
					GameGlobals.promotionAtLabel = res2.getString(R.string.promotion_at);
					GameGlobals.promotionLaserLabel = res2.getString(R.string.promotion_laser);
					GameGlobals.promotionMinesLabel = res2.getString(R.string.promotion_mines);
					GameGlobals.promotionToLabels = res2.getStringArray(R.array.promotion_to);
					GameGlobals.medal0Label = res2.getString(R.string.medal_0);
					GameGlobals.medal1Label = res2.getString(R.string.medal_1);
					GameGlobals.medal3Label = res2.getString(R.string.medal_3);
					GameGlobals.medal4Label = res2.getString(R.string.medal_4);
					GameGlobals.awardedMedalLabels = res2.getStringArray(R.array.awarded_medal);
					
					// Etiquetas de mejoras y venta de torres
					GameGlobals.rangeLabel = res2.getString(R.string.up_range);
					GameGlobals.firepowerLabel3 = res2.getString(R.string.up_l3);
					GameGlobals.firepowerLabel2 = res2.getString(R.string.up_l2);
					GameGlobals.sellLabel = res2.getString(R.string.up_sell);
					
					// Built from millionsLabel, so this line must stay below the read of that
					// label; it adds a closing parenthesis.
					GameGlobals.millionSuffix = GameGlobals.millionsLabel + ")";
				
					// Sound loading runs inside step 0, so all its load calls are made before this
					// thread ends.
					SoundLoader.loadSounds();
					
					// The bitmap arrays are filled only while still null, so a later run of step 0
					// keeps the bitmaps already loaded, while the strings and sounds above are
					// read again every time.
					if (TileAssets.tiles == null) {
						// Has 35 slots, but only the indexes set below are filled: 4, 9, 10, 11
						// and 17 stay null, and so does 27 when launchRectShown is false.
						TileAssets.tiles = new Bitmap[35];
						
						// 0 - Imagen del impacto de un misil
						TileAssets.tiles[0] = AngleUtil.loadBitmap(res2, R.drawable.bomba_8, true);
						// 1 - Imagen del misil
						TileAssets.tiles[1] = AngleUtil.loadBitmap(res2, R.drawable.m1_3, true);
						// 2 - Via
						TileAssets.tiles[2] = AngleUtil.loadBitmap(res2, R.drawable.via_v_960_1, true);
						// 3 - Imagen de la vía
						TileAssets.tiles[3] = AngleUtil.loadBitmap(res2, R.drawable.via_h_640_1, true);
						// 5 - Imagen torre de misiles
						TileAssets.tiles[5] = AngleUtil.loadBitmap(res2, R.drawable.torre_misil_11, true);
						// 6 - Imagen misil (nivel 1)
						TileAssets.tiles[6] = AngleUtil.loadBitmap(res2, R.drawable.misil_todo_1, true);
						// 7 - Imagen (1x1) del tanque pesado
						TileAssets.tiles[7] = AngleUtil.loadBitmap(res2, R.drawable.tanque_pesado_2, true);
						// 8 - Imagen (1x1) de la torre antiaerea
						TileAssets.tiles[8] = AngleUtil.loadBitmap(res2, R.drawable.torre_at_9, true);
						// 12 - Imagen de las explosiones de AA
						TileAssets.tiles[12] = AngleUtil.loadBitmap(res2, R.drawable.trazadora_todo_4, true);
						// 13 - Imagen a gran escala de un nodo que se puede edificarse
						TileAssets.tiles[13] = AngleUtil.loadBitmap(res2, R.drawable.todo_gadgets_9, true);
						// 14 - Tanque destruido
						TileAssets.tiles[14] = AngleUtil.loadBitmap(res2, R.drawable.tanque_destruido_2, true);
						// 15 - Imagen (1x1) del tanque medio
						TileAssets.tiles[15] = AngleUtil.loadBitmap(res2, R.drawable.tanque_medio_5, true);
						// 16 - Imagen (1x1) de la torre laser
						TileAssets.tiles[16] = AngleUtil.loadBitmap(res2, R.drawable.torre_laser_9, true);
						// 18 - Imagen (1x1) de la torre de minas
						TileAssets.tiles[18] = AngleUtil.loadBitmap(res2, R.drawable.torre_minas_4, true);
						// 19 - Imagen (1x1) del halftrack
						TileAssets.tiles[19] = AngleUtil.loadBitmap(res2, R.drawable.halftrack_7, true);
						// 20 - Imagen (1x1) del tanque mini
						TileAssets.tiles[20] = AngleUtil.loadBitmap(res2, R.drawable.mini_5, true);
						// 21 - Imagen (1x1) del tanque super
						TileAssets.tiles[21] = AngleUtil.loadBitmap(res2, R.drawable.super_4, true);
						// 27 - rect_launch_2
						if(GameGlobals.launchRectShown) {
							// launchRectBounds is set only in this branch, from the size of the
							// bitmap just loaded.
							TileAssets.tiles[27] = AngleUtil.loadBitmap(res2, R.drawable.rect_launch_2, true);
							
							TileAssets.launchRectBounds = new Rect(0,0, 
									TileAssets.tiles[27].getWidth(), TileAssets.tiles[27].getHeight());
						}
						
						// Parses the text from readResourceTag as a long. Text that is not a
						// number throws NumberFormatException, which ends this thread before slots
						// 22 to 34 and the overlay bitmaps load.
						GameGlobals.expectedCrc = Long.parseLong(GameGlobals.readResourceTag(res2));	
						// 22 - Mini HP
						TileAssets.tiles[22] = AngleUtil.loadBitmap(res2, R.drawable.heart6_mini, false);
						// boardBounds takes its width and height from the mini HP bitmap just
						// loaded into slot 22.
						TileAssets.boardBounds = new Rect(0 ,0, TileAssets.tiles[22].getWidth(), 
								TileAssets.tiles[22].getHeight());
						// 23 - Boton play
						TileAssets.tiles[23] = AngleUtil.loadBitmap(res2, R.drawable.play_7, false);
						// 24 - Boton pause
						TileAssets.tiles[24] = AngleUtil.loadBitmap(res2, R.drawable.pause_7, false);
						// 25 - Boton FF
						TileAssets.tiles[25] = AngleUtil.loadBitmap(res2, R.drawable.fast_7, false);
						// 26 - Boton zoom
						TileAssets.tiles[26] = AngleUtil.loadBitmap(res2, R.drawable.zoom_7, false);
						// Etiquetas de carrera
						// 28
						TileAssets.tiles[28] = AngleUtil.loadBitmap(res2, R.drawable.voluntario_1, false);
						// 29
						TileAssets.tiles[29] = AngleUtil.loadBitmap(res2, R.drawable.regular_1, false);
						// 30
						TileAssets.tiles[30] = AngleUtil.loadBitmap(res2, R.drawable.elite_1, false);
						// 31 
						TileAssets.tiles[31] = AngleUtil.loadBitmap(res2, R.drawable.rookie, false);
						// 32
						TileAssets.tiles[32] = AngleUtil.loadBitmap(res2, R.drawable.veteran, false);
						// 33 - Rectangulo de Edad
						TileAssets.tiles[33] = AngleUtil.loadBitmap(res2, R.drawable.korean_age, false);
						// 34 - Rectangulo de Genero
						TileAssets.tiles[34] = AngleUtil.loadBitmap(res2, R.drawable.korean_grb, false);
					}

					if (TileAssets.overlayTiles == null) {
						// Has 37 slots, and which ones are filled depends on largeScreen: the HD
						// button sheets go to 25 to 28 and the medium ones to 5, 6, 19 and 20.
						// Readers must choose indexes by the same flag.
						TileAssets.overlayTiles = new Bitmap[37];
						if (GameGlobals.largeScreen) {
							// 25 - Botones torres HD
							TileAssets.overlayTiles[25] = AngleUtil.loadBitmap(res2, R.drawable.bt_torres_hd_9, true);
							// 26 - Botones cosas HD
							TileAssets.overlayTiles[26] = AngleUtil.loadBitmap(res2, R.drawable.bt_cosas_hd_9, true);
							// 27 - Botones torres rookie HD
							TileAssets.overlayTiles[27] = AngleUtil.loadBitmap(res2, R.drawable.bt_torres_rookie20_hd, true);
							// 28 - Botones cosas rookie HD
							TileAssets.overlayTiles[28] = AngleUtil.loadBitmap(res2, R.drawable.bt_cosas_rookie20_hd, true);
						} else {
							// 5 - Medium torres
							TileAssets.overlayTiles[5] = AngleUtil.loadBitmap(res2, R.drawable.bt_torres_5, true);
							// 6 - Medium cosas
							TileAssets.overlayTiles[6] = AngleUtil.loadBitmap(res2, R.drawable.bt_cosas_7, true);
							// 19 - Medium torres
							TileAssets.overlayTiles[19] = AngleUtil.loadBitmap(res2, R.drawable.bt_torres_rookie20_md, true);
							// 20 - Medium cosas
							TileAssets.overlayTiles[20] = AngleUtil.loadBitmap(res2, R.drawable.bt_cosas_rookie20_md, true);
						}
						// 7
						TileAssets.overlayTiles[7] = AngleUtil.loadBitmap(res2, R.drawable.sprite_torres_5, true);
						// 8
						TileAssets.overlayTiles[8] = AngleUtil.loadBitmap(res2, R.drawable.cuadros_torres_4, true);
						// 9
						TileAssets.overlayTiles[9] = AngleUtil.loadBitmap(res2, R.drawable.sprite_cosas_3, true);
						// 14
						TileAssets.overlayTiles[14] = AngleUtil.loadBitmap(res2, R.drawable.insignias_4, true);
						// Medallas para las etiquetas
						TileAssets.overlayTiles[15] = AngleUtil.loadBitmap(res2, R.drawable.medallas_4, true);
						// 10
						TileAssets.overlayTiles[10] = AngleUtil.loadBitmap(res2, R.drawable.sell_up_7, false);
						// 17
						TileAssets.overlayTiles[17] = AngleUtil.loadBitmap(res2, R.drawable.enable, false);
						// 18
						TileAssets.overlayTiles[18] = AngleUtil.loadBitmap(res2, R.drawable.disable, false);
						// 24
						TileAssets.overlayTiles[24] = AngleUtil.loadBitmap(res2, R.drawable.back, false);
						// Nivel volunteer, regular y elite
						TileAssets.overlayTiles[13] = AngleUtil.loadBitmap(res2, R.drawable.panel_nivel_vol_1, false);
						TileAssets.overlayTiles[21] = AngleUtil.loadBitmap(res2, R.drawable.panel_nivel_reg_1, false);
						TileAssets.overlayTiles[22] = AngleUtil.loadBitmap(res2, R.drawable.panel_nivel_eli_1, false);
						// Etiqueta de nivel (normal, veteran, rookie)
						TileAssets.overlayTiles[23] = AngleUtil.loadBitmap(res2, R.drawable.panel_nivel_dificultad_8, false);
					}
					
					// These helpers run last in step 0, after the strings and both bitmap arrays
					// above are in place.
					GameGlobals.loadBarBitmaps();
					GameGlobals.loadFlagRects();
					GameGlobals.loadTileRects();
					
					GameGlobals.loadIconBitmaps();
					GameGlobals.loadMedalRects();
					GameGlobals.loadCareerBadges();
					
					GameGlobals.loadModeBadges();
				
				break;
			case 1:
				// Steps 1 to 4 each make one GameGlobals call and leave their results in its
				// static state.
				GameGlobals.loadScenario();
				break;
			case 2:
				GameGlobals.loadTerrainMap();
				break;
			case 3:
				// Terrain bitmaps load only when loadBackgroundBitmaps returns true; on false,
				// step 3 ends without them.
				if (GameGlobals.loadBackgroundBitmaps()) {
					GameGlobals.loadTerrainBitmaps();
				}
				break;
			case 4:
				GameGlobals.loadFrozenState();
				break;
		}
	} // run
	
}
