/*
 * An abstract game-loop thread: each pass drains queued touch events, runs update, and, while the
 * state is 4, locks the surface canvas for draw with an elapsed time capped at 100 ms. Subclasses
 * supply update, draw and the tap and drag handlers. The surface holder object is the lock for
 * state, layout and each frame's update and draw, so setViewport, pauseNow and setState wait for a
 * frame in progress. setViewport must come before pauseNow or scrolling, because it builds
 * viewRect, the viewport, bitmapRect and the scale tables that prepare and scrollTo read. pause
 * starts a separate worker thread, and suspendRendering or setRunning(false) stops it and waits
 * for it to end.
 */
package com.aldato.android.armored_lib.recursos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;

import com.aldato.android.armored_lib.gestion.Estado;
import com.aldato.android.armored_lib.terreno.SpriteSize;
import com.aldato.android.armored_lib.terreno.TerrenoMapGen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

public abstract class RenderThread extends Thread implements RenderControl, GameTables {
    protected int dragX;
    protected int dragY;
    protected int touchX;
    protected int touchY;
    protected boolean dragging;
    protected Vibrator vibrator;
    protected ArrayList points;
    protected int selectedIndex;
    protected Path[] fillPaths;
    protected Path[] strokePaths;
    protected int halfWidth;
    protected int halfHeight;
    /**
     * Button rect anchored near the viewport's right edge and sized like TileAssets.boardBounds;
     * set by layoutBoard.
     */
    protected Rect ScreenBounds;
    // Horizontal centre of ScreenBounds.
    protected int buttonCenterX;
    protected String caption;
    protected String label;
    protected String hint;
    /**
     * The viewport shifted right by the same inset as primaryRect when layer 0 is narrower than
     * the view.
     */
    protected Rect viewportCopy;
    /**
     * A third of bitmapRect's width, set in prepare; centerOn subtracts it from the target x.
     */
    public int cellWidth;
    public int cellHeight;
    private long frameTime;
    private long lastFrameTime;
    private Rect viewRect;
    private boolean ready;
    private float[] halfTileHeights;
    private float[] halfTileWidths;
    /**
     * Largest horizontal scroll offset, or 0 when the map fits inside the surface.
     */
    private int maxOffsetX;
    private int maxOffsetY;
    private int rightEdge;
    private boolean wasPressed;
    private boolean[] pathActive;
    protected WorkerThread worker;
    protected Rect bitmapRect;
    protected Rect scaledRect;
    protected Rect viewport;
    protected int state;
    protected SpriteSize mapData;
    protected TerrenoMapGen mapGen;
    protected boolean xLocked;
    protected boolean yLocked;
    protected boolean enabled;
    protected Rect ScreenLayout;
    protected Rect primaryRect;
    protected float[] tileWidths;
    protected float[] tileHeights;
    protected int mapWidth;
    protected int mapHeight;
    /**
     * True when the map is narrower than the surface, so the view is centred and does not scroll
     * on that axis.
     */
    protected boolean xCentered;
    protected boolean yCentered;
    protected int centerX;
    protected int iconY;
    protected int marginX;
    protected int marginY;
    protected int activeIndex;
    protected int pendingIndex;
    protected boolean dirty;
    // Touch-event queue.
    private ArrayBlockingQueue eventQueue = new ArrayBlockingQueue(60);
    /**
     * Guards the event queue for both the producer and the draining loop in run.
     */
    protected Object queueLock = new Object();
    private int viewHeight = 1;
    private int viewWidth = 1;
    private boolean running = false;
    private short frameDelay = (short)10;
    private SurfaceHolder holder;
    private Handler handler;
    private Context context;
    private Object threadLock;
    private Object drawLock;

    public RenderThread(SurfaceHolder holder, Context context, Handler handler) {
        this.holder = holder;
        this.handler = handler;
        this.context = context;
        // setState locks on the holder, so the holder must be assigned before this call.
        setState(-1);
        this.threadLock = new Object();
        this.drawLock = new Object();
    }

    // Producer for the touch event queue.
    @Override
    public final void enqueueEvent(TouchEvent event) {
        synchronized(this.queueLock) {
            try {
                // put waits for space when 60 events are already queued; if the wait is
                // interrupted, the event is dropped.
                this.eventQueue.put(event);
            } catch (InterruptedException ex) {
            }
        }
        return;
    }

    // Sends screen 6 to the UI handler.
    public final void sendMenuMessage() {
        Message msg = this.handler.obtainMessage();
        Bundle bundle = new Bundle();
        // The other three keys are sent as 0.
        bundle.putByte("pantalla", (byte)6);
        bundle.putByte("boton", (byte)0);
        bundle.putByte("carrera", (byte)0);
        bundle.putByte("nivel", (byte)0);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }

    @Override
    public final boolean pauseNow(boolean flag) {
        boolean result = false;
        synchronized (this.holder) {
            // Rebuilds the layout from the size saved by setViewport; viewRect is null until then.
            this.layoutBoard(this.viewRect);
            // In this class prepare always returns true, so the state becomes 4 unless a
            // subclass's prepare returns false.
            if (this.prepare(flag)) {
                this.setState(4);
                result = true;
            }
        }
        return result;
    }

    // Lays out the viewport, scroll limits and HUD rects for the given surface size.
    // Returns false when no terrain map is loaded.
    private boolean layoutBoard(Rect rect) {
        if (GameGlobals.terrainMap == null) {
            return false;
        }
        this.mapWidth = GameGlobals.terrainMap.getWidth();
        this.mapHeight = GameGlobals.terrainMap.getHeight();

        // Compute viewport
        int viewWidth, viewTop, viewHeight, viewLeft;
        // Example: a 480x320 surface with an 800x300 map gives maxOffsetX 320 and viewLeft 0,
        // while the height branch gives maxOffsetY 0, viewTop (320-300)/2 = 10 and yCentered true,
        // so the viewport is (0,10,480,310).
        if (this.mapWidth >= rect.width()) {
            this.maxOffsetX = this.mapWidth - rect.width();
            viewWidth = rect.width();
            this.xCentered = false;
            viewLeft = 0;
        } else {
            this.maxOffsetX = 0;
            viewWidth = this.mapWidth;
            viewLeft = (rect.width() - viewWidth) / 2;
            this.xCentered = true;
        }

        if (this.mapHeight >= rect.height()) {
            this.maxOffsetY = this.mapHeight - rect.height();
            viewHeight = rect.height();
            this.yCentered = false;
            viewTop = 0;
        } else {
            this.maxOffsetY = 0;
            viewHeight = this.mapHeight;
            viewTop = (rect.height() - viewHeight) / 2;
            this.yCentered = true;
        }

        this.viewport = new Rect(viewLeft, viewTop, viewLeft + viewWidth, viewTop + viewHeight);
        this.centerX = this.viewport.left + (this.viewport.width() / 2);
        int iconOffset = 18;
        if (GameGlobals.largeScreen) {
            iconOffset = (int)(18.0F * GameGlobals.densityScale);
        }
        this.iconY = this.viewport.top + iconOffset;
        this.rightEdge = this.viewport.right - 20;
        this.halfWidth = this.viewport.width() / 2;
        this.halfHeight = this.viewport.height() / 2;
        // bitmapRect is the scroll window in map coordinates; it starts at the origin with the
        // viewport's size.
        this.bitmapRect = new Rect(0, 0, viewWidth, viewHeight);
        GameGlobals.primaryRect = new Rect(this.bitmapRect);
        this.scaledRect = new Rect(this.bitmapRect);
        int buttonOff = 40;
        if (GameGlobals.largeScreen) {
            buttonOff = (int)(40.0F * GameGlobals.densityScale);
        }
        // Reads TileAssets.boardBounds, which must be set before layout runs.
        this.ScreenBounds = new Rect(
            this.viewport.right - buttonOff,
            viewTop,
            (this.viewport.right - buttonOff) + TileAssets.boardBounds.width(),
            viewTop + TileAssets.boardBounds.height()
        );
        this.buttonCenterX = this.ScreenBounds.left + (this.ScreenBounds.width() / 2);
        // Must follow the viewport setup, and the next line reads zoomScale[0], which this sets.
        this.computeScale();
        // Example: a 480x320 viewport with zoomScale[0] = 2 gives 960x640.
        GameGlobals.panelRect = new Rect(0, 0, (int)((float)this.viewport.width() * GameGlobals.zoomScale[0]), (int)((float)this.viewport.height() * GameGlobals.zoomScale[0]));
        return true;
    }

    // Keeps primaryRect within the bottom of map layer 0.
    protected final void clampViewportY() {
        // Converts the scroll top into layer-0 units. Example: top 300 with zoomScaleInverse 0.5 gives
        // 150. With height 320 the bottom is 470; if layer 0 ends at 400, the rect moves up by 70
        // to top 80.
        final int top = (int)((float)this.bitmapRect.top * GameGlobals.zoomScaleInverse[0]);
        final int j = top + this.viewport.height();
        if (j > GameGlobals.terrainMap.bounds[0].bottom) {
            final int k = j - GameGlobals.terrainMap.bounds[0].bottom;
            GameGlobals.primaryRect.top = top - k;
            GameGlobals.primaryRect.bottom = top - k + this.bitmapRect.height();
            return;
        }
        GameGlobals.primaryRect.top = top;
        GameGlobals.primaryRect.bottom = top + this.bitmapRect.height();
    }

    // Scales every edge of rect by zoomScaleInverse[0] into scaledRect.
    protected final void scaleRect(Rect rect) {
        this.scaledRect.left = (int)((float)rect.left * GameGlobals.zoomScaleInverse[0]);
        this.scaledRect.right = (int)((float)rect.right * GameGlobals.zoomScaleInverse[0]);
        this.scaledRect.top = (int)((float)rect.top * GameGlobals.zoomScaleInverse[0]);
        this.scaledRect.bottom = (int)((float)rect.bottom * GameGlobals.zoomScaleInverse[0]);
    }

    // Converts a screen point into board coordinates.
    protected final void screenToMap(final int n, final int mI) {
        if (xCentered) {
            this.touchX = n - this.viewport.left;
        } else {
            this.touchX = this.bitmapRect.left + n;
        }
        if (yCentered) {
            this.touchY = mI - this.viewport.top;
        } else {
            this.touchY = this.bitmapRect.top + mI;
        }
    }

    // Computes per-layer scale factors (zoomScale, zoomScaleInverse) and centers
    // the layer rects when a layer is narrower than the viewport.
    private void computeScale() {
        // zoomScale[k] is map width over layer width; zoomScaleInverse holds the inverse. Example:
        // map 800, layer 400 gives 2.0 and 0.5.
        int k = 0;
        // Reads bounds[0] and bounds[1] of the terrain map, so it needs at least two layers.
        float width = (float)GameGlobals.terrainMap.bounds[0].width();
        GameGlobals.zoomScale[0] = (float)this.mapWidth / width;
        float width2 = (float)GameGlobals.terrainMap.bounds[1].width();
        GameGlobals.zoomScale[1] = (float)this.mapWidth / width2;
        // Fills sizeFactor inverse entries, though this method sets zoomScale only at indices 0
        // and 1.
        for (k = 0; k < GameGlobals.sizeFactor; ++k) {
            GameGlobals.zoomScaleInverse[k] = 1.0F / GameGlobals.zoomScale[k];
        }
        this.ScreenLayout = new Rect(GameGlobals.terrainMap.bounds[1]);
        int layerWidth = (int)((float)this.mapWidth / GameGlobals.zoomScale[1]);
        if (layerWidth < this.viewport.width()) {
            // Example: a 480 px viewport with a 400 px layer gives an inset of 40, which centres
            // the layer horizontally.
            int inset = (this.viewport.width() - layerWidth) / 2;
            this.ScreenLayout.offset(inset, 0);
        }
        this.primaryRect = new Rect(GameGlobals.terrainMap.bounds[0]);
        this.viewportCopy = new Rect(this.viewport);
        layerWidth = (int)((float)this.mapWidth / GameGlobals.zoomScale[0]);
        if (layerWidth < this.viewport.width()) {
            int inset = (this.viewport.width() - layerWidth) / 2;
            this.primaryRect.offset(inset, 0);
            this.viewportCopy.offset(inset, 0);
        }
    }

    protected boolean prepare(boolean flag) {
        this.ready = false;
        this.mapData = GameGlobals.terrainMap;
        GameGlobals.prepareAllPools();
        this.vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
        this.mapWidth = this.mapData.getWidth();
        this.mapHeight = this.mapData.getHeight();
        // Passes the previous frame time, because lastFrameTime is reset only at the end of this
        // method.
        HudPainter.setStartTime(this.lastFrameTime);
        this.caption = new String(GameGlobals.cityId);
        this.dirty = false;
        this.dragX = 0;
        this.dragY = 0;
        this.activeIndex = -1;
        this.dragging = false;
        this.wasPressed = false;
        this.tileWidths = new float[2];
        this.tileHeights = new float[2];
        this.halfTileHeights = new float[2];
        this.halfTileWidths = new float[2];
        // Both layers get separate tile sizes, since each has its own zoomScale entry.
        for (byte b1 = 0; b1 < 2; ++b1) {
            // Example: zoomScale 2 gives 16 px tiles with a half-tile of 8.
            this.tileWidths[b1] = 32.0F / GameGlobals.zoomScale[b1];
            this.tileHeights[b1] = 32.0F / GameGlobals.zoomScale[b1];
            this.halfTileHeights[b1] = this.tileHeights[b1] / 2.0F;
            this.halfTileWidths[b1] = this.tileWidths[b1] / 2.0F;
        }
        this.points = new ArrayList(10);
        this.fillPaths = new Path[4];
        this.strokePaths = new Path[4];
        this.pathActive = new boolean[4];
        for (short b2 = 0; b2 < 4; ++b2) {
            this.fillPaths[b2] = new Path();
            this.strokePaths[b2] = new Path();
            // All four path slots start active, with empty fill and stroke paths.
            this.pathActive[b2] = true;
        }
        this.selectedIndex = 0;
        this.mapGen = GameGlobals.mapGen;
        this.label = new String(HudPainter.labelText);
        this.hint = new String(HudPainter.hintText);
        // bitmapRect comes from layoutBoard, so prepare must follow a layout.
        this.cellWidth = (this.bitmapRect.right - this.bitmapRect.left) / 3;
        this.cellHeight = (this.bitmapRect.bottom - this.bitmapRect.top) / 3;
        // Sets lastFrameTime 100 ms past the current time.
        this.lastFrameTime = System.currentTimeMillis() + 100L;
        return true;
    }

    @Override
    public void run() {
        // Keeps the screen on while the loop runs.
        this.holder.setKeepScreenOn(true);
        GameGlobals.resetCounters();
        while (this.running) {
            Canvas canvas = null;
            try {
                // Drain pending touch events before drawing the frame.
                synchronized (this.queueLock) {
                    synchronized (this.queueLock) {
                        while (!this.eventQueue.isEmpty()) {
                            try {
                                // This thread is the only consumer and checks isEmpty first, so
                                // take does not wait here.
                                TouchEvent evt = (TouchEvent)this.eventQueue.take();
                                // Only types 1 and 2 are handled, but every event goes through
                                // recycle afterwards.
                                if (evt.type == 1) {
                                    this.handleTapEvent(evt);
                                } else if (evt.type == 2) {
                                    this.handleDragEvent(evt);
                                }
                                evt.recycle();
                                // Moves on to the next queued event; the catch below retries the
                                // loop after an interrupt.
                                continue;
                            } catch (InterruptedException ex) {
                            }
                        }
                    }
                }
                // lockCanvas can return null; the finally block posts only a non-null canvas.
                canvas = this.holder.lockCanvas(null);
                this.frameTime = System.currentTimeMillis();
                synchronized (this.holder) {
                    // setRunning(false) may have stopped the worker while this frame waited for
                    // its canvas: such a frame draws nothing.
                    if (!this.running)
                        break;
                    // update runs on each pass whatever the state, but draw runs only in state 4.
                    this.update();
                    if (this.state == 4) {
                        long timeDelta = this.frameTime - this.lastFrameTime;
                        // Example: after a 250 ms stall the draw step sees 100 ms, which avoids
                        // one large jump.
                        if (timeDelta > 100L) {
                            timeDelta = 100L;
                        }
                        this.draw(canvas, timeDelta);
                        this.lastFrameTime = this.frameTime;
                    }
                }
            } finally {
                if (canvas != null) {
                    this.holder.unlockCanvasAndPost(canvas);
                }
            }
        }
        // Runs once the loop ends, after setRunning(false).
        SoundPlayer.stopAllSounds();
    }

    @Override
    public final void suspendRendering() {
        // Only state 4 moves to 2; other states are left unchanged.
        if (this.state == 4) {
            this.setState(2);
        }
        if (Estado.soundEnabled) {
            SoundPlayer.stopAllSounds();
        }
        // Blocks until the worker thread has finished.
        this.stopWorker();
    }

    @Override
    public final void setRunning(boolean flag) {
        this.running = flag;
        if (!this.running) {
            // Under the holder lock, so a frame being drawn hands its step to the worker first.
            synchronized (this.holder) {
                this.stopWorker();
            }
        } else {
            // Only resets the state; the thread itself still has to be started for the loop to
            // run.
            this.setState(-1);
        }
    }

    protected final void createWorker() {
        synchronized(this.threadLock) {
            // Marks the shared state ready before the new worker starts, so the worker sees it
            // from the start.
            SharedState.markReady();
            this.worker = new WorkerThread(this);
            this.worker.start();
        }
    }

    // Asks the worker to stop and waits until it has finished.
    private void stopWorker() {
        synchronized (this.threadLock) {
            if (this.worker != null) {
                if (this.worker.isAlive()) {
                    boolean eat = true;
                    this.worker.requestStop();
                    // Retries join after each interrupt, so the method returns only once the
                    // worker has ended.
                    while (eat) {
                        try {
                            this.worker.join();
                            eat = false;
                        } catch (InterruptedException ex) {
                        }
                    }
                }
                // Cleared even when the thread had already died, so pause will create a fresh
                // worker.
                this.worker = null;
            }
        }
    }

    @Override
    public final void setState(int state) {
        synchronized (this.holder) {
            // States seen here are -1 at construction and after setRunning(true), 0 after
            // setViewport, 4 while drawing, and 2 after suspendRendering.
            this.state = state;
        }
    }

    @Override
    public final void setViewport(int width, int height) {
        synchronized (this.holder) {
            this.viewWidth = width;
            this.viewHeight = height;
            // Saved so pauseNow can rebuild the layout for the same surface size.
            this.viewRect = new Rect(0, 0, this.viewWidth, this.viewHeight);
            this.layoutBoard(this.viewRect);
            this.setState(0);
        }
    }

    @Override
    public final void pause() {
        synchronized (this.holder) {
            if (this.worker == null) {
                this.createWorker();
            }
            // Resets the frame clock so the first drawn frame measures from now rather than from
            // before the pause.
            this.lastFrameTime = System.currentTimeMillis();
        }
        this.setState(4);
    }

    /**
     * Builds an Android Path from a list of Punto objects.
     * Coordinates are scaled by the tile size and offset by half a tile.
     */
    public static Path buildPath(ArrayList entities, float xScale, float yScale) {
        Path path = new Path();
        Iterator iter = entities.iterator();
        try {
            // Example: a 16 px tile maps point (2,3) to (2*16+8, 3*16+8) = (40,56), the tile's
            // centre.
            float xOff = xScale / 2.0f;
            float yOff = yScale / 2.0f;
            // An empty list throws here; the catch then returns the empty path, and any later
            // failure keeps the points already added.
            Punto entity = (Punto) iter.next();
            path.moveTo(entity.mX * xScale + xOff, entity.mY * yScale + yOff);
            while (iter.hasNext()) {
                entity = (Punto) iter.next();
                path.lineTo(entity.mX * xScale + xOff, entity.mY * yScale + yOff);
            }
        } catch (Exception e) {
            // An empty list yields an empty path.
        }
        return path;
    }

    // Centers the viewport on a board point.
    public final void centerOn(int x, int y) {
        // The point ends up one cell, a third of the view, from the left and top edges, subject to
        // the clamping in scrollTo.
        int newLeft = x - this.cellWidth;
        int newTop = y - this.cellHeight;
        this.scrollTo(newLeft, newTop);
    }

    // Scrolls bitmapRect to absolute (x,y) clamped by maxOffsetX/maxOffsetY.
    public final void scrollTo(int x, int y) {
        int newX = x, newY = y;
        // Example: with maxOffsetX 320, x 400 becomes 320 and x -10 becomes 0.
        if (newX > this.maxOffsetX) newX = this.maxOffsetX;
        if (newX < 0) newX = 0;
        if (newY > this.maxOffsetY) newY = this.maxOffsetY;
        if (newY < 0) newY = 0;
        this.bitmapRect.offsetTo(newX, newY);
        // Keeps primaryRect in step with the new scroll position.
        this.clampViewportY();
        if (GameGlobals.emulatorDevice) {
            // scaledRect is updated only on emulator devices.
            this.scaleRect(this.bitmapRect);
        }
    }

    @Override
    public final void reset() {
    }

    /**
     * Called on each loop pass while the holder lock is held, before any draw.
     */
    protected abstract void update();

    /**
     * Called only in state 4, with the time since the previous drawn frame capped at 100 ms.
     */
    protected abstract void draw(final Canvas canvas, final long elapsedTime);

    /**
     * Called on the render thread for events of type 1 while the queue lock is held, before the
     * frame is drawn.
     */
    protected abstract void handleTapEvent(final TouchEvent event);

    /**
     * Called the same way for events of type 2.
     */
    protected abstract void handleDragEvent(final TouchEvent event);
}
