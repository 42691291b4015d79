/*
 * Each frame is cut into slices of at most TICK ms. A slice either runs the countdown, or moves
 * convoys, vehicle timers, towers, missiles, tracers and the Diana object in that order. Convoy
 * launching works through per-path ready flags and gap timers in ConvoyRegistry: startConvoys
 * consumes them and the convoy loop in step sets them again. When every convoy is done, endMission
 * writes results into GameGlobals, sets missionOver to hold the battle, and either starts the
 * countdown or ends the battle; resumeWork later releases the hold.
 */
package com.aldato.android.armored_lib.recursos;

import com.aldato.android.armored_lib.convoy.Convoy;
import com.aldato.android.armored_lib.gestion.Estado;
import com.aldato.android.armored_lib.gestion.Logros;
import com.aldato.android.armored_lib.sprites.Misil;
import com.aldato.android.armored_lib.sprites.Torre;
import com.aldato.android.armored_lib.sprites.Trazadora;
import com.aldato.android.armored_lib.sprites.Vehiculo;
import com.aldato.android.armored_lib.terreno.RailWayTorresMap;

import java.util.ArrayList;

/**
 * Simulation of the battle. The draw thread sets SharedState.STATE to 2 with the frame time in
 * elapsed; this thread then advances the battle one step under SharedState.MUTEX and hands the
 * frame back (STATE 1), also when nothing moves, so the draw never waits for ever. The battle
 * only moves in state 5; the countdown to the next mission runs there too.
 */
public final class WorkerThread extends Thread implements GameTables {
	/** Seconds between the end of a mission and the start of the next one. */
	private static final byte COUNTDOWN = 20;
	/** Gap in ms after a convoy has left its path before the next one may use it. */
	private static final long PATH_GAP = 2000L;
	/**
	 * Longest step in ms. Vehicles turn a degree per update, so a frame is advanced in steps short
	 * enough for them to make the turn of a road one cell wide.
	 */
	private static final long TICK = 5L;

	/** Frame time in ms, given by the draw thread with STATE 2. */
	public long elapsed;
	/**
	 * Cleared only by requestStop; run re-checks it after every wake-up and every handed-back
	 * frame.
	 */
	private boolean running = true;
	// Set at the end of a mission; the next mission clears it through resumeWork.
	private boolean missionOver;
	private RenderThread render;

	public WorkerThread(RenderThread render) {
		setName("ArmoredWorker");
		this.render = render;
		// A worker made during the countdown waits for the next mission.
		this.missionOver = GameGlobals.missionActive;
	}

	/** Lets the battle move again: a mission has just been set up. */
	public final void resumeWork() {
		synchronized (SharedState.MUTEX) {
			missionOver = false;
		}
	}

	/**
	 * notifyAll is needed because run may be blocked in wait; without it the thread would sleep
	 * until the next frame arrived.
	 */
	public final void requestStop() {
		synchronized (SharedState.MUTEX) {
			running = false;
			SharedState.MUTEX.notifyAll();
		}
	}

	@Override
	public final void run() {
		// The lock is held for the whole loop and released only inside wait, so the draw thread
		// can change STATE and elapsed only while this thread is idle.
		synchronized (SharedState.MUTEX) {
			while (running) {
				if (SharedState.STATE != 2) {
					try {
						SharedState.MUTEX.wait();
					} catch (InterruptedException ignored) {
					}
					continue;
				}
				try {
					// The blinking toggle icon (fast forward) advances each frame twice.
					advance(elapsed);
					if (GameGlobals.endingShown)
						advance(elapsed);
				} catch (Exception e) {
					com.tools.logging.ErrorLog.log("WorkerThread", "Ex = " + e.toString(), getClass().getName());
					render.sendMenuMessage();
				}
				SharedState.STATE = 1;
				SharedState.MUTEX.notifyAll();
			}
			// A frame handed over while stopping is given back unchanged.
			if (SharedState.STATE == 2) {
				SharedState.STATE = 1;
				SharedState.MUTEX.notifyAll();
			}
		}
	}

	/**
	 * For example, 12 ms runs steps of 5, 5 and 2; the loop stops at once when state leaves 5, as
	 * endMission's move to 10 does, and a zero time runs nothing.
	 */
	private void advance(long ms) {
		for (; ms > 0 && GameGlobals.state == 5; ms -= TICK)
			step(Math.min(ms, TICK));
	}

	private void step(long ms) {
		if (GameGlobals.missionActive) {
			countdown(ms);
			return;
		}
		if (missionOver || GameGlobals.paused || ConvoyRegistry.convoyMap == null)
			return;
		ArrayList convoys = ConvoyRegistry.convoyMap.getConvoys();
		ArrayList vehicles = ConvoyRegistry.allVehicles;
		startConvoys(convoys, ms);
		// Read after startConvoys, so a convoy launched in this slice is also updated in it.
		int started = ConvoyRegistry.convoyIndex;
		boolean finished = started >= convoys.size();
		for (int i = 0; i < started; i++) {
			Convoy c = (Convoy) convoys.get(i);
			// true once the whole convoy has left its start; the last one started frees the path
			if (c.update(ms) && !ConvoyRegistry.convoyReady[c.mCamino] && lastOnPath(convoys, started, c.mCamino) == i) {
				ConvoyRegistry.convoyReady[c.mCamino] = true;
				// startConvoys counts this down only while the path is ready, so the next convoy
				// waits PATH_GAP ms of battle time.
				ConvoyRegistry.convoyTimers[c.mCamino] = PATH_GAP;
			}
			if (c.mEstadoConvoy < 16 || c.mEstadoConvoy == 19)
				finished = false;
		}
		for (int i = 0; i < vehicles.size(); i++)
			((Vehiculo) vehicles.get(i)).updateTimers(ms);
		RailWayTorresMap map = GameGlobals.getRailWayTorresMap();
		updateTowers(map.mAL_TorresObstaculo, vehicles, ms);
		updateTowers(map.mAL_TorresLibre, vehicles, ms);
		// Missiles and tracers left flagged mReciclar are recycled by the draw thread.
		ArrayList fired = GameGlobals.getMissilePool().mAL_MisilesDisparados;
		for (int i = 0; i < fired.size(); i++) {
			Misil m = (Misil) fired.get(i);
			if (!m.mReciclar && m.update(ms))
				m.updateAnimation(ms);
		}
		fired = GameGlobals.getTracerPool().mAL_TrazadorasDisparados;
		for (int i = 0; i < fired.size(); i++) {
			Trazadora t = (Trazadora) fired.get(i);
			if (!t.mReciclar && t.advance(ms))
				t.updateAnimation(ms);
		}
		GameGlobals.getDiana().update(ms);
		// A lost last life has already moved the game to state 10.
		if (finished && GameGlobals.state == 5)
			endMission();
	}

	/** Launches convoys in their order, each when its path is free and the path's timer has run out. */
	private static void startConvoys(ArrayList convoys, long ms) {
		for (int p = 0; p < 4; p++) {
			if (ConvoyRegistry.convoyReady[p] && ConvoyRegistry.convoyTimers[p] > 0)
				ConvoyRegistry.convoyTimers[p] -= ms;
		}
		// Launches go strictly in list order: the first convoy whose path is busy or still timing
		// stops the loop, and later convoys wait even if their own paths are free.
		while (ConvoyRegistry.convoyIndex < convoys.size()) {
			Convoy c = (Convoy) convoys.get(ConvoyRegistry.convoyIndex);
			int p = c.mCamino;
			if (!ConvoyRegistry.convoyReady[p] || ConvoyRegistry.convoyTimers[p] > 0)
				return;
			// out of 19 (started by the mission, waiting), so its update moves the vehicles
			c.mEstadoConvoy = 2;
			ConvoyRegistry.convoyReady[p] = false;
			ConvoyRegistry.convoyIndex++;
		}
	}

	/**
	 * Searches back from started - 1; returns -1 when no launched convoy uses the path.
	 */
	private static int lastOnPath(ArrayList convoys, int started, int path) {
		for (int i = started - 1; i >= 0; i--) {
			if (((Convoy) convoys.get(i)).mCamino == path)
				return i;
		}
		return -1;
	}

	private static void updateTowers(ArrayList towers, ArrayList vehicles, long ms) {
		for (int i = 0; i < towers.size(); i++) {
			Torre t = (Torre) towers.get(i);
			t.updateTargets(ms, vehicles);
			t.updateAnimation(ms);
		}
	}

	/** One second off the countdown per 1000 ms; at zero the draw thread starts the next mission. */
	private static void countdown(long ms) {
		GameGlobals.timeAccum += ms;
		// With 995 ms stored and a 5 ms slice, the sum reaches 1000, so unitKind drops from 20 to
		// 19 and 0 ms is kept; the missionActive test stops the loop once the count hits 0.
		while (GameGlobals.timeAccum >= 1000L && GameGlobals.missionActive) {
			GameGlobals.timeAccum -= 1000L;
			GameGlobals.unitKind--;
			if (GameGlobals.unitKind <= 0) {
				GameGlobals.missionActive = false;
				GameGlobals.paused = true;
			}
		}
	}

	/**
	 * Every convoy is done. Training goes on to the next round's page. Otherwise the mission counts
	 * for rank and medals and the countdown to the next mission starts; after the last mission the
	 * battle ends in state 10. The game is saved.
	 */
	private void endMission() {
		// Set first so no later slice ends this mission again, whichever branch follows.
		missionOver = true;
		if (GameGlobals.trainingMode) {
			if (GameGlobals.trainingStep + 1 < GameGlobals.missionCount) {
				// For example, trainingStep 0 with three missions becomes 1, and levelIndex
				// becomes 2.
				GameGlobals.levelIndex = ++GameGlobals.trainingStep + 1;
				GameGlobals.paused = true;
			} else {
				finishBattle();
			}
			return;
		}
		Logros logros = GameGlobals.achievements;
		Estado estado = GameGlobals.gameState;
		// A true result means a promotion, so all four tower pools are upgraded to the new rank.
		if (logros.registrarMision(estado.mCurrentNivel)) {
			// a promotion strengthens the towers on the field
			byte rank = logros.getRank();
			for (byte t = 0; t < 4; t++)
				GameGlobals.getPoolTorres(t).applyUpgrade(rank);
		}
		for (byte g = 0; g < 3; g++)
			logros.checkMedallas(g);
		logros.rollApoyoAereo();
		estado.nextMision();
		if (estado.getMision() >= GameGlobals.missionCount) {
			finishBattle();
		} else {
			GameGlobals.levelIndex = estado.getMision() + 1;
			// unitKind holds the countdown seconds, and missionActive makes step run countdown
			// instead of the battle.
			GameGlobals.unitKind = COUNTDOWN;
			GameGlobals.timeAccum = 0;
			GameGlobals.missionActive = true;
			GameGlobals.saveGameState();
		}
	}

	private static void finishBattle() {
		GameGlobals.state = 10;
		GameGlobals.resultLabels = null;
		GameGlobals.startExpiryTimer();
		GameGlobals.saveGameState();
	}
}
