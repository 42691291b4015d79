package com.aldato.android.armored_lib.recursos;

/**
 * Implemented by MenuLoopThread: pause and pauseNow set state 4, and suspendRendering moves 4 to 2.
 */
public abstract interface RenderControl
{
  public abstract void reset();

  public abstract void enqueueEvent(TouchEvent event);

  public abstract Thread.State getThreadState();

  public abstract void setState(int state);

  public abstract void setViewport(int width, int height);

  public abstract void setRunning(boolean running);

  public abstract void suspendRendering();

  public abstract void pause();

  public abstract boolean pauseNow(boolean flag);
}
