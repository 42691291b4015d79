/*
 * Runs the menu screens on their own thread. Touch events from other threads go through
 * enqueueEvent, and each pass of run turns them into one pending touch, draws the menu for a local
 * screen number (0 to 5) and lets that menu map the touch to a button index. A choice that leaves
 * the menus is posted to the handler as a Bundle with screen, button, career and level; running is
 * then cleared and the loop ends. Frames, setViewport and pauseNow synchronise on the holder,
 * while the queue is guarded by lock.
 */
package com.aldato.android.armored_lib.recursos;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;

import com.aldato.android.armored_lib.menus.BaseMenu;
import com.aldato.android.armored_lib.menus.DetailMenu;
import com.aldato.android.armored_lib.menus.MainMenu;
import com.aldato.android.armored_lib.menus.OptionDialog;
import com.aldato.android.armored_lib.menus.PantallaDetalles;
import com.aldato.android.armored_lib.menus.RecordsMenu;
import com.aldato.android.armored_lib.menus.MissionMenu;
import com.aldato.android.armored_lib.menus.StatsMenu;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Menu loop thread: it drains queued touch events, draws the current menu screen about every 100
 * ms and, once a choice leads out of the menus, posts that choice to the handler and stops.
 */
public final class MenuLoopThread extends Thread
  implements RenderControl, GameTables
{
  /**
   * Frames draw only in state 4; pause, pauseNow and setState write it from outside the loop, and
   * suspendRendering moves 4 to 2.
   */
  private int state;
  /**
   * Capacity is 60 events; enqueueEvent waits for free space when it is full.
   */
  private ArrayBlockingQueue eventQueue = new ArrayBlockingQueue(60);
  /**
   * Monitor shared by enqueueEvent and the drain at the start of each frame, so no event is taken
   * while another is being put.
   */
  private Object lock = new Object();
  /**
   * Holds only the latest kept touch; drawAndHandleTouch consumes it at most once.
   */
  private boolean touchPending;
  /**
   * Coordinates of the pending touch, meaningful only while touchPending is true.
   */
  private int touchX;
  private int touchY;
  private SurfaceHolder holder;
  private Handler handler;
  private Context context;
  /**
   * Read once per pass; clearing it ends run after the current frame is posted.
   */
  private boolean running;
  private OptionDialog currentMenu;
  private Vibrator vibrator;
  private byte lastAction;
  private String logTag = getClass().getName();
  /**
   * menuLoaded is the one-shot flag for screen 3 and menuStarted the one for screen 2; reset
   * clears both.
   */
  private boolean menuLoaded = false;
  private boolean menuStarted;

  public MenuLoopThread(SurfaceHolder paramSurfaceHolder, Context paramContext, Handler paramHandler)
  {
    setName("PantallaTh");
    this.holder = paramSurfaceHolder;
    this.handler = paramHandler;
    this.context = paramContext;
    this.lastAction = -1;
    this.running = false;
  }

  @Override
  public final void reset()
  {
    // Clearing these makes screens 2 and 3 refresh their texts the next time they are drawn.
    this.menuLoaded = false;
    this.menuStarted = false;
  }

  @Override
  public final void enqueueEvent(TouchEvent paramTouchEvent)
  {
    // put waits while the queue is full; an interrupt drops the event.
    synchronized (this.lock) {
      try {
        this.eventQueue.put(paramTouchEvent);
      }
      catch (InterruptedException localInterruptedException)
      {
      }
    }
  }

  @Override
  public final void setRunning(boolean paramBoolean)
  {
    // run never sets this to true itself, so it must be true before the thread starts or no frame
    // is ever drawn.
    this.running = paramBoolean;
  }

  @Override
  public final void setViewport(int width, int height) {
    // Uses the holder lock, which each frame also holds, so the size never changes in the middle
    // of a frame.
    synchronized (this.holder) {
      GameGlobals.screenWidth = width;
      GameGlobals.screenHeight = height;
    }
  }

  @Override
  public final void suspendRendering() {
    // Only state 4 is moved to 2; any other state is kept.
    if (this.state == 4)
      this.state = 2;
  }

  @Override
  public final void pause()
  {
    // The next frame draws the current screen again.
    this.state = 4;
  }

  @Override
  public final void run()
  {
    reset();
    // Used by drawAndHandleTouch on every button hit.
    this.vibrator = ((Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE));
    try {
      // a debuggable build goes straight to screen 6
      if ((GameGlobals.appContext.getPackageManager().getApplicationInfo(GameGlobals.packageName, 0).flags & 0x2) != 0) {
        // Posts screen 6 with button, career and level 0, then returns without locking a canvas.
        sendNavigation((byte)6, (byte)0, (byte)0, (byte)0);
        return;
      }
    } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
    }
    // A package lookup failure falls through to the menus. They are built once, at the viewport
    // size known now; a later setViewport does not resize them.
    MainMenu localMainMenu = GameGlobals.getMainMenu(GameGlobals.screenWidth, GameGlobals.screenHeight);
    localMainMenu.updateButtons();
    MissionMenu localMissionMenu = GameGlobals.getLicenseMenu(GameGlobals.screenWidth, GameGlobals.screenHeight);
    StatsMenu localStatsMenu = GameGlobals.getStatsMenu(GameGlobals.screenWidth, GameGlobals.screenHeight);
    // Only button 11, the back button handled on screen 2, starts enabled.
    localStatsMenu.deshabilitaTodo();
    // On screen 2, buttons 0 to 10 stay dead until something enables them.
    localStatsMenu.habilita((byte)11);
    RecordsMenu localRecordsMenu = GameGlobals.getRecordsMenu(GameGlobals.screenWidth, GameGlobals.screenHeight);
    localRecordsMenu.habilitaTodo();
    // Every records button except 0 is active; on screen 3 only buttons 1 to 4 lead anywhere.
    localRecordsMenu.deshabilita((byte)0);
    PantallaDetalles localPantallaDetalles = GameGlobals.getDetailsScreen(GameGlobals.screenWidth, GameGlobals.screenHeight);
    localPantallaDetalles.habilitaTodo();
    DetailMenu localDetailMenu = GameGlobals.getPanelMenu();
    localDetailMenu.habilitaTodo();
    // Navigation state: screen picks the menu that is drawn, mode 0 is the game path and 1 the
    // resume path, and level and career stay -1 until chosen.
    byte selection = -1;
    byte mode = 0;
    byte screen = 0;
    byte level = -1;
    byte career = -1;
    // Each pass is one frame: drain the touches, lock the canvas, draw under the holder lock,
    // sleep, then post.
    while (this.running) {
      Canvas localCanvas = null;
      try {
        synchronized (this.lock) {
          ArrayBlockingQueue localQueue = this.eventQueue;
          // These blocks take the monitor that is already held again, which Java allows, so they
          // add no waiting.
          synchronized (this.lock) {
            while (!localQueue.isEmpty()) {
              try {
                // The queue was seen as non-empty under the same lock enqueueEvent uses, so take
                // returns at once.
                TouchEvent localTouchEvent = (TouchEvent)localQueue.take();
                // Only type 2 events with action 5 are kept, and a later one in the same pass
                // overwrites an earlier one; every taken event is recycled.
                if (localTouchEvent.type == 2)
                  synchronized (this.lock) {
                    int x = localTouchEvent.x;
                    int y = localTouchEvent.y;
                    switch (localTouchEvent.action) {
                    case 5:
                      this.touchPending = true;
                      this.touchX = x;
                      this.touchY = y;
                      break;
                    default:
                      break;
                    }
                  }
                // Recycled after x and y are read, so the event object is not used again.
                localTouchEvent.recycle();
              }
              catch (InterruptedException localInterruptedException)
              {
              }
            }
          }
        }
        // lockCanvas can return null; the frame is then skipped but the thread still sleeps.
        localCanvas = this.holder.lockCanvas();
        synchronized (this.holder) {
          // Screens are drawn only while state is 4, the value pause and pauseNow set.
          if ((this.state == 4) && (localCanvas != null)) {
            switch (screen) {
            case 0: {
              // 0 and 1 both go to screen 1 with a different mode; 2 leaves at once; 3 opens
              // screen 3.
              byte pressed = drawAndHandleTouch(localCanvas, localMainMenu);
              switch (pressed)
              {
              case 0:
                screen = 1;
                localMissionMenu.updateEnabledFromMaps();
                mode = 0;
                break;
              case 1:
                screen = 1;
                localMissionMenu.updateEnabledFromSaves();
                mode = 1;
                break;
              case 2:
                sendNavigation(screen, pressed, (byte)0, (byte)0);
                // Drawn onto this frame so that the last frame posted shows messageOptions.
                drawMenuScreen(localCanvas);
                // The loop ends after this frame is posted, and the handler takes over.
                this.running = false;
                break;
              case 3:
                screen = 3;
                break;
              default:
                break;
              }
              break;
            }
            case 1:
              // Kept as the scenario index and used again on screens 2 and 5.
              selection = drawAndHandleTouch(localCanvas, localMissionMenu);
              switch (selection)
              {
              case 0:
              case 1:
              case 2:
                // Mode 0 continues to level choice; mode 1 leaves with the selection, career and
                // level still -1.
                if (mode == 0)
                {
                  screen = 2;
                  // The stats menu gets the scenario before its texts are refreshed, so the texts
                  // describe it.
                  localStatsMenu.setLevel(selection);
                  localStatsMenu.refreshTexts();
                }
                else {
                  sendNavigation(screen, selection, career, level);
                  drawMenuScreen(localCanvas);
                  this.running = false;
                }
                break;
              case 3:
                screen = 0;
                break;
              default:
                break;
              }
              break;
            case 2: {
              // Runs once after each reset, so a hard mode change (9 or 10) refreshes the texts.
              if (!(this.menuStarted))
              {
                localStatsMenu.setLevel(selection);
                localStatsMenu.refreshTexts();
                this.menuStarted = true;
              }
              byte pressed = drawAndHandleTouch(localCanvas, localStatsMenu);
              // Button 11 goes back to the mission list; level and career keep their last values.
              if (pressed == 11) {
                screen = 1;
                break;
              }
              switch (pressed)
              {
              // Buttons 0-8 form a grid: career is pressed / 3 and the column gives level 0,
              // unitTypeSmall or 2. For example, 5 gives career 1, level 2.
              case 0:
                level = 0;
                career = 0;
                break;
              case 1:
                level = GameGlobals.unitTypeSmall;
                career = 0;
                break;
              case 2:
                level = 2;
                career = 0;
                break;
              case 3:
                level = 0;
                career = 1;
                break;
              case 4:
                level = GameGlobals.unitTypeSmall;
                career = 1;
                break;
              case 5:
                level = 2;
                career = 1;
                break;
              case 6:
                level = 0;
                career = 2;
                break;
              case 7:
                level = GameGlobals.unitTypeSmall;
                career = 2;
                break;
              case 8:
                level = 2;
                career = 2;
                break;
              case 9:
                // 9 and 10 switch hard mode and stay on this screen, because level -1 skips the
                // exit below.
                GameGlobals.setHardMode(false);
                // reset also clears menuStarted, so the next frame calls setLevel and refreshTexts
                // again.
                reset();
                level = -1;
                break;
              case 10:
                GameGlobals.setHardMode(true);
                reset();
                level = -1;
                break;
              default:
                // Any other value, including -1 when nothing was hit, leaves level at -1, so the
                // menus are not left.
                level = -1;
                break;
              }
              if (level >= 0) {
                // the detail panel is shown first when the score allows it and no later career has a higher level
                boolean showDetails = false;
                // Only levels 0 and 1 can show the panel, and levelCodes is indexed by level.
                // Career 2 has no later career to check.
                if (level < 2) {
                  // For example, with career 0 and level 0, a rank above levelCodes[0] shows the
                  // panel, unless career 1 or 2 has reached a level above 0; the choice is then
                  // posted directly.
                  if (GameGlobals.achievements.getRankEscenario(selection, career) > levelCodes[level])
                  {
                    showDetails = true;
                    switch (career)
                    {
                    case 0:
                      if (GameGlobals.achievements.getLevelReached(selection, (byte)1) > level)
                      {
                        showDetails = false;
                        break;
                      }
                      if (GameGlobals.achievements.getLevelReached(selection, (byte)2) > level)
                        showDetails = false;
                      break;
                    case 1:
                      if (GameGlobals.achievements.getLevelReached(selection, (byte)2) > level)
                        showDetails = false;
                      break;
                    default:
                      break;
                    }
                  }
                }
                if (showDetails) {
                  // Screen 5 asks for confirmation: 0 leaves with these values and 1 returns to
                  // screen 2.
                  screen = 5;
                  // The panel is laid out for the chosen career and level at the current viewport
                  // size.
                  localDetailMenu.configure(career, level, GameGlobals.screenWidth, GameGlobals.screenHeight);
                }
                else {
                  // Leaves from screen 2 with the scenario, career and level just chosen.
                  sendNavigation(screen, selection, career, level);
                  drawMenuScreen(localCanvas);
                  this.running = false;
                }
              }
              break;
            }
            case 3: {
              if (!(this.menuLoaded)) {
                // Runs once after each reset, so the records labels reflect the data only as of
                // that moment.
                localRecordsMenu.refreshLabels();
                this.menuLoaded = true;
              }
              byte pressed = drawAndHandleTouch(localCanvas, localRecordsMenu);
              switch (pressed)
              {
              case 1:
              case 2:
              case 3:
                // Buttons 1-3 choose achievement page 0-2.
                localPantallaDetalles.reflejaLogros((byte)(pressed - 1));
                screen = 4;
                break;
              case 4:
                screen = 0;
                break;
              default:
                break;
              }
              break;
            }
            case 4:
              // Only button 0 does anything here; it returns to the records screen.
              switch (drawAndHandleTouch(localCanvas, localPantallaDetalles))
              {
              case 0:
                screen = 3;
                break;
              default:
                break;
              }
              break;
            case 5:
              switch (drawAndHandleTouch(localCanvas, localDetailMenu))
              {
              case 0:
                screen = 2;
                // YES resets this career's level in this scenario, as the screen announces
                GameGlobals.achievements.setNivelEscenario(selection, career, level);
                // Screen 2 is passed literally so the receiver sees the same screen value as on
                // the direct exit from screen 2.
                sendNavigation((byte)2, selection, career, level);
                drawMenuScreen(localCanvas);
                this.running = false;
                break;
              case 1:
                screen = 2;
                break;
              default:
                break;
              }
              break;
            default:
              break;
            }
          }
          // Sleeps while still holding the holder lock, so setViewport and pauseNow can wait up to
          // about 100 ms.
          sleep(100L);
        }
      }
      catch (InterruptedException localInterruptedException1) {
      } finally {
        // The canvas is always posted, even when sleep is interrupted or the loop is ending.
        if (localCanvas != null) {
          this.holder.unlockCanvasAndPost(localCanvas);
        }
      }
    }
  }

  /**
   * Last frame drawn before the thread stops: the help menu showing messageOptions.
   */
  private void drawMenuScreen(Canvas paramCanvas) {
    // currentMenu is only set here, right before the thread stops.
    this.currentMenu = GameGlobals.getHelpMenu();
    this.currentMenu.setContent(GameGlobals.messageOptions, "", "");
    this.currentMenu.drawMenu(paramCanvas);
  }

  /**
   * These bundle keys are what the handler's receiver reads; renaming one breaks navigation.
   */
  private void sendNavigation(byte screen, byte button, byte career, byte level) {
    // The message is handled on the handler's own thread, not this one.
    Message localMessage = this.handler.obtainMessage();
    Bundle localBundle = new Bundle();
    localBundle.putByte("pantalla", screen);
    localBundle.putByte("boton", button);
    localBundle.putByte("carrera", career);
    localBundle.putByte("nivel", level);
    localMessage.setData(localBundle);
    this.handler.sendMessage(localMessage);
  }

  /**
   * Returns -1 when no pending touch hit a button, and vibrates for 50 ms on a hit.
   */
  private byte drawAndHandleTouch(Canvas paramCanvas, BaseMenu paramBaseMenu) {
    // The menu is drawn first, then the touch is tested, so a touch is matched against the screen
    // as just drawn; a miss still clears the touch, so a tap outside every button is dropped.
    byte b = BaseMenu.BT_NINGUNO;
    paramBaseMenu.draw(paramCanvas);
    if (this.touchPending) {
      this.touchPending = false;
      b = paramBaseMenu.procesaToque(this.touchX, this.touchY);
    }
    if (b != BaseMenu.BT_NINGUNO)
      this.vibrator.vibrate(50L);
    return b;
  }

  @Override
  public final void setState(int paramInt) {
    // Any value can be written, but only 4 makes frames draw.
    this.state = paramInt;
  }

  @Override
  public final boolean pauseNow(boolean paramBoolean) {
    // Blocks until any frame being drawn ends. Always returns true, and the argument is unused.
    synchronized (this.holder) {
      // Because this runs under the holder lock, the change always falls between two frames.
      this.state = 4;
      return true;
    }
  }

  @Override
  public final Thread.State getThreadState() {
    // Thread.getState of this menu thread, exposed through RenderControl.
    return getState();
  }
}
