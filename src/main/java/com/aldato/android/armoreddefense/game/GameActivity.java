/*
 * Startup runs on the UI thread and blocks until loader steps 0 and 3 finish, so the first menu
 * view can draw from their results. Loaders are ResourceLoaderThread objects kept by step number,
 * and this class both starts and joins them. The package-private methods set up scenarios, wait
 * for loaders and switch views. Each switch builds a new GameSurfaceView and a fresh pool of
 * TouchEvent objects; touches and keys are copied into pooled events and queued on that view's
 * render thread. onDestroy tears down the binding, the licence checker, the global threads and
 * sound.
 */
package com.aldato.android.armoreddefense.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.aldato.android.armored_lib.recursos.EulaDialog;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.MainLoopThread;
import com.aldato.android.armored_lib.recursos.SoundPlayer;
import com.aldato.android.armored_lib.recursos.TouchEvent;
import com.skt.arm.aidl.IArmService;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Arranque del juego: globales, EULA, ARM, carga de recursos y vista de menus. Despues cambia
 * entre la vista de menus (MenuLoopThread) y la de batalla (MainLoopThread) segun los mensajes
 * que recibe GameMessageHandler, y pasa toques y teclas al thread que corre.
 */
public final class GameActivity
extends Activity {

	/** Paquete de la tienda del operador que sirve el servicio ARM */
	private static final String ARM_PACKAGE = "com.skt.skaf.A000Z00040";

	/** Eventos del pool: tantos como caben en la cola de los threads, asi put nunca espera */
	private static final int EVENT_POOL_SIZE = 60;

	IArmService armService;

	private ArmServiceConnection armConnection;

	private GameMessageHandler handler;

	private GameSurfaceView view;

	private ArrayBlockingQueue eventPool;

	/**
	 * One slot per loader step, 0 to 4; joinLoader clears a slot so a second join skips it.
	 */
	private ResourceLoaderThread[] loaders = new ResourceLoaderThread[5];


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Antes que initObjects y que cualquier paint, menu o boton
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		GameGlobals.densityScale = metrics.density;
		// Any density above 1, such as 1.5, counts as a large screen.
		GameGlobals.largeScreen = metrics.density > 1f;

		GameGlobals.initObjects(getApplicationContext());
		GameGlobals.loadTerrainList();
		GameGlobals.loadState();
		GameGlobals.startBackgroundThread();

		EulaDialog.showEulaIfNeeded(this);

		armConnection = new ArmServiceConnection(this);
		// On a failed bind the connection is dropped, so unbindArmService never unbinds a
		// connection that was not bound.
		if (!bindService(new Intent(IArmService.class.getName()).setPackage(ARM_PACKAGE), armConnection, BIND_AUTO_CREATE)) {
			armConnection = null;
		}

		// Los menus leen textos, sonidos y bitmaps del paso 0, y pintan de fondo el del terreno
		// actual (paso 3), que borra la zona que ocupan
		startLoader((byte)0);
		joinLoader((byte)0);
		startLoader((byte)3);
		joinLoader((byte)3);

		handler = new GameMessageHandler(this);
		// The handler has to exist before the first view, which is built with it.
		startResumedGame();
	}// onCreate


	/**
	 * Prepara el escenario y arranca los cargadores 1 a 3 (y 4, el estado congelado, al acabar el
	 * 3 cuando se resume). Devuelve false si la espera se interrumpe.
	 */
	final boolean startScenario(byte button, byte career, byte level, boolean resume, boolean training) {
		// Training resets the scenario, and resume only sets the saved one's id and terrain name.
		// Otherwise a new scenario starts with the chosen career and level.
		String terrain = GameGlobals.terrainList.nameFor(button);
		if (training) {
			GameGlobals.gameState.resetScenario(button, terrain);
		} else if (resume) {
			GameGlobals.gameState.setEscenarioId(button);
			GameGlobals.gameState.setNombreTerreno(terrain);
		} else {
			GameGlobals.gameState.startScenario(button, terrain, career, level);
		}
		startLoader((byte)1);
		startLoader((byte)2);
		startLoader((byte)3);
		if (resume) {
			try {
				// Joined without clearing the slot, so joinLoaders joins it again later, which
				// returns at once for an ended thread.
				loaders[3].join();
			} catch (InterruptedException e) {
				// Steps 1 to 3 keep running after this false result, and step 4 never starts.
				return false;
			}
			startLoader((byte)4);
		}
		return true;
	}


	/**
	 * Starts at 1 because step 0 was joined and cleared in onCreate; empty slots are skipped.
	 */
	final void joinLoaders() {
		for (byte i = 1; i < loaders.length; i++) {
			joinLoader(i);
		}
	}


	/** Vista de batalla; sus logros cuentan para su escenario y carrera */
	final void startNewGame() {
		GameGlobals.achievements.setEscenarioCarrera(GameGlobals.gameState.getEscenarioId(), GameGlobals.gameState.getCarrera());
		showView(false);
	}


	/** Vista de menus; desde ellos la partida congelada se resume salvo que se pida otra */
	final void startResumedGame() {
		GameGlobals.pauseOnStart = true;
		showView(true);
	}


	final void exitGame() {
		finish();
	}


	final void unbindArmService() {
		if (armConnection != null) {
			unbindService(armConnection);
			armConnection = null;
		}
	}


	private void startLoader(byte step) {
		loaders[step] = new ResourceLoaderThread(step);
		loaders[step].start();
	}


	/**
	 * Keeps joining through interrupts, which are swallowed, so it returns only once the thread
	 * has ended.
	 */
	private void joinLoader(byte step) {
		if (loaders[step] != null) {
			boolean retry = true;
			while (retry) {
				try {
					loaders[step].join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
			loaders[step] = null;
		}
	}


	private void showView(boolean menus) {
		eventPool = new ArrayBlockingQueue(EVENT_POOL_SIZE);
		for (int i = 0; i < EVENT_POOL_SIZE; i++) {
			eventPool.add(new TouchEvent(eventPool));
		}
		view = new GameSurfaceView(this, menus, handler);
		setContentView(view);
		view.requestFocus();
	}


	/** Encola un evento del pool en el thread que corre; si el pool esta vacio se descarta */
	private void queueEvent(byte type, int action, int data, int x, int y, long time) {
		// poll does not block: with all 60 events out, the input is dropped rather than stalling
		// the UI thread.
		TouchEvent event = (TouchEvent) eventPool.poll();
		if (event != null) {
			event.type = type;
			event.action = action;
			event.data = data;
			event.x = x;
			event.y = y;
			event.time = time;
			view.getRenderThread().enqueueEvent(event);
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action;
		// Down, move and up become actions 3, 4 and 5; any other action, such as cancel, goes to
		// the default handling and is not queued.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				action = 3;
				break;
			case MotionEvent.ACTION_MOVE:
				action = 4;
				break;
			case MotionEvent.ACTION_UP:
				action = 5;
				break;
			default:
				return super.onTouchEvent(event);
		}
		// Type 2 marks a touch; coordinates are truncated to whole pixels.
		queueEvent((byte)2, action, 0, (int)event.getX(), (int)event.getY(), event.getEventTime());
		return true;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (view.getRenderThread() instanceof MainLoopThread) {
				// Se deja la batalla; queda salvada mientras se juega
				startResumedGame();
			} else {
				new AlertDialog.Builder(this)
					.setMessage(R.string.exit_question)
					.setPositiveButton(R.string.quit_button, new OpenBlogDialogListener(this))
					.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this))
					.show();
			}
			return true;
		}
		// Other keys go to the game as type 1 with the key code in data, and also to the default
		// handling.
		queueEvent((byte)1, 0, keyCode, 0, 0, event.getEventTime());
		return super.onKeyDown(keyCode, event);
	}


	/** ArmServiceConnection lo llama directamente al rechazar el ARM */
	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		// The licence checker is destroyed once and its global reference cleared, all before
		// super.onDestroy.
		unbindArmService();
		if (GameGlobals.licenseChecker != null) {
			GameGlobals.licenseChecker.destroy();
			GameGlobals.licenseChecker = null;
		}
		GameGlobals.stopSaveThread();
		GameGlobals.stopBackgroundThread();
		SoundPlayer.release();
		super.onDestroy();
	}

}// GameActivity
