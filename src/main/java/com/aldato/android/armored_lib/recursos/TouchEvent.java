package com.aldato.android.armored_lib.recursos;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Pooled touch event; recycle returns it to the queue given at construction.
 */
public final class TouchEvent
{
  public byte type;
  public long time;
  public int action;
  public int data;
  public int x;
  public int y;
  private ArrayBlockingQueue pool;

  public TouchEvent(ArrayBlockingQueue paramArrayBlockingQueue)
  {
    this.pool = paramArrayBlockingQueue;
  }

  // hands this event back to the queue it came from
  public final void recycle()
  {
    // ArrayBlockingQueue.add throws IllegalStateException when that queue is full.
    this.pool.add(this);
  }
}
