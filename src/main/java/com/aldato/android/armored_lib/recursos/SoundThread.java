/*
 * Plays sounds on its own thread, fed by a five-slot ring buffer of sound ids in which -1 marks an
 * empty slot. playSound writes at writeIndex and notifies, and run dequeues at readIndex, maps
 * each id to a SoundPlayer.playSound call, and waits on the queue's monitor while the slot is
 * empty. The queue array doubles as the lock for every index and running update. requestStop
 * clears running and wakes the loop, while id 100 ends run directly.
 */
package com.aldato.android.armored_lib.recursos;

public final class SoundThread extends Thread implements GameTables {
	private int[] queue;
	private byte writeIndex, readIndex;
	private boolean running;

	public SoundThread() {
		setName("SOUND_THREAD");
		// Every slot starts at -1, the empty marker that dequeue and run test for.
		this.queue = new int[5];
		for (int i = 0; i < queue.length; i++) {
			queue[i] = -1;
		}
		writeIndex = 0;
		readIndex = 0;
		this.running = true;
	}

	/**
	 * Returns the id at readIndex, or -1 when that slot is empty; only a non-negative id is
	 * cleared and advances readIndex, wrapping from 4 to 0.
	 */
	private int dequeue() {
		synchronized (queue) {
			int task = this.queue[readIndex];
			if (task >= 0) {
				this.queue[readIndex] = -1;
				readIndex++;
				if (readIndex >= 5) {
					readIndex = 0;
				}
			}
			return task;
		}
	}

	/**
	 * With five slots, queuing a sixth id before any is dequeued overwrites the unread id in the
	 * oldest slot.
	 */
	public final void playSound(int sonido) {
		synchronized (this.queue) {
			queue[writeIndex] = sonido;
			writeIndex++;
			if (writeIndex >= 5) {
				writeIndex = 0;
			}
			this.queue.notify();
		}
	}

	public final void requestStop() {
		synchronized (this.queue) {
			this.running = false;
			this.queue.notify();
		}
	}

	@Override
	public final void run() {
		// Ends after requestStop clears running and its notify wakes the loop.
		while (this.running) {
			int sonido = dequeue();
			if (sonido >= 0) {
				// Ids come in groups of three that share the first two arguments, with third
				// argument 1, 2 or 4; for example id 4 plays SoundPlayer.playSound(1, 2, 2). Ids
				// 30 and 31 have one entry each, and any other non-negative id except 100 is
				// dequeued and dropped.
				switch (sonido) {
				case 0:
					SoundPlayer.playSound(0, 2, 1);
					break;
				case 1:
					SoundPlayer.playSound(0, 2, 2);
					break;
				case 2:
					SoundPlayer.playSound(0, 2, 4);
					break;

				case 3:
					SoundPlayer.playSound(1, 2, 1);
					break;
				case 4:
					SoundPlayer.playSound(1, 2, 2);
					break;
				case 5:
					SoundPlayer.playSound(1, 2, 4);
					break;

				case 6:
					SoundPlayer.playSound(2, 2, 1);
					break;
				case 7:
					SoundPlayer.playSound(2, 2, 2);
					break;
				case 8:
					SoundPlayer.playSound(2, 2, 4);
					break;

				case 9:
					SoundPlayer.playSound(3, 2, 1);
					break;
				case 10:
					SoundPlayer.playSound(3, 2, 2);
					break;
				case 11:
					SoundPlayer.playSound(3, 2, 4);
					break;

				case 12:
					SoundPlayer.playSound(4, 2, 1);
					break;
				case 13:
					SoundPlayer.playSound(4, 2, 2);
					break;
				case 14:
					SoundPlayer.playSound(4, 2, 4);
					break;

				case 15:
					SoundPlayer.playSound(5, 3, 1);
					break;
				case 16:
					SoundPlayer.playSound(5, 3, 2);
					break;
				case 17:
					SoundPlayer.playSound(5, 3, 4);
					break;

				case 18:
					SoundPlayer.playSound(6, 4, 1);
					break;
				case 19:
					SoundPlayer.playSound(6, 4, 2);
					break;
				case 20:
					SoundPlayer.playSound(6, 4, 4);
					break;

				case 21:
					SoundPlayer.playSound(7, 5, 1);
					break;
				case 22:
					SoundPlayer.playSound(7, 5, 2);
					break;
				case 23:
					SoundPlayer.playSound(7, 5, 4);
					break;

				case 24:
					SoundPlayer.playSound(8, 0, 1);
					break;
				case 25:
					SoundPlayer.playSound(8, 0, 2);
					break;
				case 26:
					SoundPlayer.playSound(8, 0, 4);
					break;

				case 27:
					SoundPlayer.playSound(9, 1, 1);
					break;
				case 28:
					SoundPlayer.playSound(9, 1, 2);
					break;
				case 29:
					SoundPlayer.playSound(9, 1, 4);
					break;

				case 30:
					SoundPlayer.playSound(10, 5, 1);
					break;

				case 31:
					SoundPlayer.playSound(11, 5, 1);
					break;

				// Id 100 stops the thread at once, without going through requestStop.
				case 100: // termina el hilo
					return;
				}
			} else
				synchronized (queue) {
					try {
						// Sleeps until playSound or requestStop notifies; an interrupt just rechecks
						// running. Checked again under the lock, so a sound or stop since dequeue is
						// not missed.
						if (this.running && queue[readIndex] < 0)
							queue.wait();
					} catch (InterruptedException e) {
					}
				}
		}
	}
}
