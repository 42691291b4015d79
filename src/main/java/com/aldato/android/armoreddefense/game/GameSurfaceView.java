/*
 * A SurfaceView that owns one render thread, either a MenuLoopThread or a MainLoopThread picked at
 * construction, and drives it from surface and focus callbacks. surfaceCreated sets state -2.
 * surfaceChanged passes the new size, sets state 4 and running, and starts the thread only once.
 * surfaceDestroyed stops the thread and blocks until it ends. Losing focus suspends rendering;
 * regaining it after the thread has finished posts a screen-6 exit message to the
 * GameMessageHandler.
 */
package com.aldato.android.armoreddefense.game;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.MainLoopThread;
import com.aldato.android.armored_lib.recursos.RenderControl;
import com.aldato.android.armored_lib.recursos.MenuLoopThread;

public final class GameSurfaceView
extends SurfaceView
implements SurfaceHolder.Callback, GameTables {
	
	private final String tag = getClass().getName();
	

	private RenderControl renderThread;

	
	private Context context;
	
	private int state;
	{ 
		state = 1; 
	}
	
	
	
	private GameMessageHandler messageHandler; 
	


	/**
	 * Constructor principal de la clase GameSurfaceView
	 * @param context
	 * @param menus
	 * @param messageHandler
	 */
	public GameSurfaceView(Context context, boolean menus, GameMessageHandler messageHandler) {
		super(context);
		
		this.context = context;
		
		SurfaceHolder holder = getHolder();
		
		holder.addCallback(this);
		
		this.messageHandler = messageHandler;
		
		
		// create thread only; it's started in surfaceChanged()
		if (menus) {
			// Both loop types get the same holder, context and handler, so either one can post
			// screen messages back to GameMessageHandler.
			renderThread = new MenuLoopThread(holder, context, this.messageHandler);
		} else {
			renderThread = new MainLoopThread(holder, context, this.messageHandler);						
		}
		
		setId(1111);
				
		setFocusable(true); // make sure we get key events
		
	}// Constructor
	
	
	public final RenderControl getRenderThread() {
		return renderThread;
	}
	

	/**
	 * Avisa de cualquier cambio en el estado del focus de la ventana.
	 * Al perder el focus se notifica al thread de juego; al recuperarlo,
	 * si el thread ya ha terminado se envia el mensaje de salida del juego.
	 * 
	 * @param hasWindowFocus - informacion del cambio de focus notificado
	 */
	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus == false) {
			if (renderThread != null) { renderThread.suspendRendering(); }
		} else {
			if (renderThread != null) {
				// The state is read before isAlive so a thread that is not alive can still be told
				// apart as NEW or finished.
				Thread.State threadState = renderThread.getThreadState();
				if (((Thread)renderThread).isAlive()) {
					// A live thread is paused when focus returns rather than resumed, so play
					// waits for the player.
					renderThread.pause();
				} else {
					boolean exit = false;
					// Not alive and not NEW can only mean TERMINATED: the game loop has ended, so
					// the activity is told to exit. A NEW thread is left for surfaceChanged to
					// start.
					if (threadState != Thread.State.NEW) {	// El thread ya ha terminado
						exit = true;
					}
					
					if (exit) {
						Message msg = messageHandler.obtainMessage();
						Bundle b = new Bundle();
						// Uses the same four-key bundle layout that GameMessageHandler reads; for
						// the exit case only pantalla matters and the other keys are zero.
						b.putByte("pantalla", (byte)6);			// Salida del juego
						b.putByte("boton", (byte)0);
						b.putByte("carrera", (byte)0);
						b.putByte("nivel", (byte)0);
						msg.setData(b);

						messageHandler.sendMessage(msg);
					}
				}
			}
		}// fi
	}// onWindowFocusChanged
	

	
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		if (renderThread != null) {
			// Every surface change updates the viewport and flags, including the first one, which
			// comes before the thread starts.
			renderThread.setViewport(width, height);
			
			renderThread.setState(4);
			renderThread.setRunning(true);
			
			/* Arranque del thread si procede */
			if (((Thread)renderThread).getState() == Thread.State.NEW) {
				// Thread.start may be called only once, hence the NEW check; pauseOnStart is
				// applied before start so the thread begins in the requested paused state.
				renderThread.pauseNow(GameGlobals.pauseOnStart.booleanValue());
				((Thread)renderThread).start();
			}
			
		}
	}// surfaceChanged
	
	
	
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		
		if (renderThread != null) {
			renderThread.setState(-2);
		}
	}// surfaceCreated
	

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		
		// we have to tell thread to shut down & wait for it to finish,
		// or else it might touch the Surface after we return and explode
		boolean retry = true;
		// Clearing running lets the loop leave; join is retried after every InterruptedException,
		// so this callback cannot return while the thread is still alive.
		renderThread.setRunning(false);
		while (retry) {
			try {
				((Thread)renderThread).join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}// surfaceDestroyed
	
	
}// GameSurfaceView
