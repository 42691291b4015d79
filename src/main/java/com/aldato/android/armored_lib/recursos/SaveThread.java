/*
 * Runs saves off the caller's thread: requestSave marks a slot and wakes the thread, and run
 * consumes marked slots, saving frozenState once per slot. slots is a ring of request flags (0
 * pending, -1 empty) and also the lock guarding both indexes.
 */
package com.aldato.android.armored_lib.recursos;

/**
 * Background saver: each requestSave wakes it to save frozenState once.
 */
public final class SaveThread extends Thread
  implements GameTables
{
  private int[] slots;
  private byte readIndex;
  private byte writeIndex;
  private boolean running;

  public SaveThread()
  {
    setName("SALVAR_THREAD");
    // With one slot, repeated requests made before the thread runs merge into a single save.
    this.slots = new int[1];
    for (byte b = 0; b < this.slots.length; b = (byte)(b + 1))
      this.slots[b] = -1;
    this.writeIndex = 0;
    this.readIndex = 0;
    this.running = true;
  }

  /**
   * Returns the value at readIndex, clearing it and advancing the index only when it was a pending
   * request (0 or above).
   */
  private int takeSlot() {
    synchronized (this.slots) {
      int i = this.slots[this.readIndex];
      if (i >= 0) {
        this.slots[this.readIndex] = -1;
        this.readIndex = (byte)(this.readIndex + 1);
        if (this.readIndex >= this.slots.length)
          this.readIndex = 0;
      }
      return i;
    }
  }

  public final void requestSave() {
    synchronized (this.slots) {
      this.slots[this.writeIndex] = 0;
      this.writeIndex = (byte)(this.writeIndex + 1);
      if (this.writeIndex >= this.slots.length)
        this.writeIndex = 0;
      this.slots.notify();
    }
  }

  public final void requestStop() {
    synchronized (this.slots) {
      this.running = false;
      // Clearing the slot at writeIndex drops a pending save there, so the woken thread finds no
      // work and leaves its loop.
      this.slots[this.writeIndex] = -1;
      this.slots.notify();
    }
  }

  @Override
  public final void run()
  {
    while (this.running) {
      if (takeSlot() < 0) {
        synchronized (this.slots) {
          try {
            // Checked again under the lock: a request or stop made since takeSlot is not missed.
            if (this.running && this.slots[this.readIndex] < 0)
              this.slots.wait();
          }
          catch (InterruptedException localInterruptedException)
          {
          }
        }
      }
      else {
        if (GameGlobals.frozenState != null)
          GameGlobals.frozenState.saveState();
      }
    }
  }
}
