package com.aldato.android.armored_lib.recursos;

/**
 * Implemented by MenuLoopThread: pause and pauseNow set state 4, and suspendRendering moves 4 to 2.
 */
public abstract interface RenderControl
{
  public abstract void reset();

  public abstract void enqueueEvent(TouchEvent localTouchEvent);

  public abstract Thread.State getThreadState();

  public abstract void setState(int paramInt);

  public abstract void setViewport(int paramInt1, int paramInt2);

  public abstract void setRunning(boolean paramBoolean);

  public abstract void suspendRendering();

  public abstract void pause();

  public abstract boolean pauseNow(boolean paramBoolean);
}
