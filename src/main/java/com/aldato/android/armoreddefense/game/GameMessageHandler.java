/*
 * Turns messages from the surface view and game threads into GameActivity calls on the Handler's
 * thread. Each message carries four bytes: pantalla names the screen that sent it, and boton,
 * carrera and nivel pick the scenario. For screens 0, 1 and 2 it sets the global training and
 * pause flags and asks startScenario to load. On success it joins the loader threads and starts a
 * new game; otherwise it resumes the current game. Screen 6 exits.
 */
package com.aldato.android.armoreddefense.game;

import android.os.Handler;
import android.os.Message;

import com.aldato.android.armored_lib.recursos.GameGlobals;

/**
 * Gestiona los mensajes recibidos desde el SurfaceView y los threads de juego.
 * 
 */
public final class GameMessageHandler
extends Handler {
	
	private GameActivity activity;
	
	
	public GameMessageHandler(GameActivity actividad) {
		activity = actividad;
	}
	
    @Override
    public final void handleMessage(Message message) {
      	// A missing key reads as 0, so a message with an empty bundle falls into the start-screen
      	// case with button 0 and does nothing.
      	byte screen = message.getData().getByte("pantalla");
      	byte button = message.getData().getByte("boton");
      	byte career = message.getData().getByte("carrera");
      	byte level = message.getData().getByte("nivel");
      	
      	switch (screen) {
      		case 0:		// Pantalla inicial
	      		switch (button) {
		      		case 2:		// Ultimo escenario jugado
		      			GameGlobals.pauseOnStart = false;
		      			GameGlobals.trainingMode = true;
		      			// Replaying the last scenario passes zero for button, career and level, so
		      			// which scenario loads is left to startScenario.
		      			if (activity.startScenario((byte)0, (byte)0, (byte)0, false, true)) {
		      				// Once loading succeeds, a non-null training scenario means a fresh
		      				// start from the loaders; without one the saved game is resumed
		      				// instead.
		      				if (GameGlobals.getTrainingScenario() != null) {
		      					// Estamos en training
		      					activity.joinLoaders();
		      					activity.startNewGame();
		      				} else {
		      					// No estamos en Training, se resume el juego
		      					activity.startResumedGame();
		      				}
		      			} else {
		      				// Error en la carga
		      				activity.startResumedGame();
		      			} // fi if-else
		      			break;
			      	default:
			      		break;
	      		}// switch
	      		break;
      		case 1:		// Pantalla de training
      			// Training is switched off here even though this is the training screen; only the
      			// start-screen replay turns it on.
      			GameGlobals.trainingMode = false;
      			if (activity.startScenario(button, career, level, true, false)) {
      				// Join OK
      				activity.joinLoaders();
      				activity.startNewGame();// Arrancar desde los cargadores
      			} else {
      				// Proceso interrumpido: Resumir el juego
      				activity.startResumedGame();
      			}// fi if-else
      			break;
      		case 2:		// Pantalla de selector de escenario
      			GameGlobals.pauseOnStart = false;
      			GameGlobals.trainingMode = false;
      			if (activity.startScenario(button, career, level, false, false)) {
      				// Join OK
      				activity.joinLoaders();
      				// Only the selector path deletes the save named after the current terrain plus
      				// _svd, and it does so after joinLoaders and before the new game starts.
      				GameGlobals.deleteSaveFiles(GameGlobals.gameState.getNombreTerreno() + "_svd");
      				activity.startNewGame();
      			} else {
      				// Proceso de carga de recursos interrumpido
      				activity.startResumedGame();
      			}// fi if-else
      			break;
      		case 6:		// Salida del juego
      			// Screen 6 is also the code GameSurfaceView posts when its render thread has
      			// ended.
      			activity.exitGame();
      			break;
      		default:
      			break;
      	}// switch
		
     }// Handler Method
	
}
