/*
 * Runs the game screen's loop on its own thread: prepare lays out the HUD rects, takes the map
 * lists and tower pools from GameGlobals and starts either a mission or the preset training map;
 * update then reads the input flags once per frame, and draw renders one of three views. The touch
 * handlers only set fields such as dragging, placingMode, placeRequested, pauseRequested and
 * toggleRequested while holding queueLock, and update reads each one and clears it. runConvoy
 * resets towers, vehicles and rails, builds the convoys for the current mission and resumes the
 * worker. Each frame, draw sets SharedState.STATE to 2, notifies, draws the background, then waits
 * on SharedState.MUTEX before it reads any sprite list. GameGlobals.state decides which input
 * branch and which draw layers apply.
 */
package com.aldato.android.armored_lib.recursos;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.aldato.android.armored_lib.convoy.Convoy;
import com.aldato.android.armored_lib.convoy.ConvoyMap;
import com.aldato.android.armored_lib.convoy.MisionConvoyesConf;
import com.aldato.android.armored_lib.gestion.Estado;
import com.aldato.android.armored_lib.menus.OptionDialog;
import com.aldato.android.armored_lib.menus.UpgradeMenu;
import com.aldato.android.armored_lib.pool.PoolMisiles;
import com.aldato.android.armored_lib.pool.PoolTorres;
import com.aldato.android.armored_lib.pool.PoolTrazadoras;
import com.aldato.android.armored_lib.pool.PoolVehiculos;
import com.aldato.android.armored_lib.sprites.Diana;
import com.aldato.android.armored_lib.sprites.FilaBotonesHorizontal;
import com.aldato.android.armored_lib.sprites.FilaBotonesVertical;
import com.aldato.android.armored_lib.sprites.Misil;
import com.aldato.android.armored_lib.sprites.ObjetoCoste;
import com.aldato.android.armored_lib.sprites.RailWaySprite;
import com.aldato.android.armored_lib.sprites.Sprite;
import com.aldato.android.armored_lib.sprites.Torre;
import com.aldato.android.armored_lib.sprites.TorreAntiTanque;
import com.aldato.android.armored_lib.sprites.TorreLaser;
import com.aldato.android.armored_lib.sprites.TorreMinas;
import com.aldato.android.armored_lib.sprites.TorreMisil;
import com.aldato.android.armored_lib.sprites.Trazadora;
import com.aldato.android.armored_lib.sprites.Vehiculo;
import com.aldato.android.armored_lib.terreno.Celda;
import com.aldato.android.armored_lib.terreno.RailWayTorresMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Render thread for one map session. Most fields are either aliases of lists owned by the rail map
 * and the pools, taken once in prepare, or one-frame request flags written by the touch handlers
 * and read by update.
 */
public final class MainLoopThread extends RenderThread implements RenderControl, GameTables {

    /**
     * Copies the array one element at a time, so the caller can overwrite entries in the copy
     * without changing src; the String objects themselves are shared. A null src throws
     * NullPointerException at src.length.
     */
    private static String[] copyStrings(String[] src) {
        String[] copy = new String[src.length];
        for (int i = 0; i < copy.length; i++)
            copy[i] = src[i];
        return copy;
    }

    /**
     * rwsList, obstacleTowers, libreTowers, libreObjects and laserTowers are the same list objects
     * that railWayMap holds, assigned in prepare, so towers and rails added or removed through
     * railWayMap show up here without reassignment.
     */
    private ArrayList rwsList;
    private ArrayList obstacleTowers;
    /**
     * firedMissiles and firedTracers alias the fired lists of their pools; draw releases any entry
     * whose mReciclar is set and draws the rest.
     */
    private PoolMisiles missilePool;
    private ArrayList firedMissiles;
    private PoolTrazadoras tracerPool;
    private ArrayList firedTracers;
    private ArrayList libreTowers;
    private ArrayList libreObjects;
    private FilaBotonesHorizontal horizontalButtons;
    /**
     * True from the moment a drag that began on an enabled button moves more than 10 px until
     * update handles the release; while it is set, update moves the placement cursor instead of
     * hit-testing taps.
     */
    private boolean placingMode;
    /**
     * mainCursor shows whether the cell under the finger is valid (frame 1) or not (frame 0);
     * horizontalCursor and verticalCursor show the item being placed, with the frame set to the
     * button index.
     */
    private Sprite mainCursor;
    private Sprite horizontalCursor;
    /**
     * Index of the horizontal button under the finger at touch-down, or -1 when that button was
     * disabled; horizontalTouched stays true in both cases, so a drag from a disabled button does
     * not scroll the map.
     */
    private int horizontalButtonIndex;
    private boolean horizontalTouched;
    private FilaBotonesVertical verticalButtons;
    private Sprite verticalCursor;
    private int verticalButtonIndex;
    private boolean verticalTouched;
    private Rect zoomButtonRect;
    private Rect playPauseButtonRect;
    private Rect fastButtonRect;
    /**
     * Set by handleDragEvent when a plain tap lands on the play/pause icon; update reads it once
     * and clears it.
     */
    private boolean pauseRequested;
    /**
     * Set by a plain tap on the fast icon; update then flips endingShown and uiReady.
     */
    private boolean toggleRequested;
    private RailWayTorresMap railWayMap;
    /**
     * Set on any touch release that follows a drag or a placement drag; update commits the
     * placement only while placingMode is also set.
     */
    private boolean placeRequested;
    private ArrayList laserTowers;
    /**
     * Square of 64 x 64 px that offsetTo moves onto a cell's pixel origin, so an anti-tank tower
     * about to be placed can be tested for overlap against the towers already on a rail.
     */
    private Rect hitRect;
    /**
     * Milliseconds gathered while endingShown is set; every 300 ms draw flips uiReady and
     * subtracts 300, which makes the fast icon blink.
     */
    private long blinkElapsed;
    private PoolTorres antiTankPool;
    private PoolTorres missileTowerPool;
    private PoolTorres laserTowerPool;
    private PoolTorres minePool;
    private Diana animatedObject;
    private UpgradeMenu targetMenu;
    /**
     * GameGlobals.state as it was before a tower or rail menu opened state 6; it is put back when
     * any tap closes the menu.
     */
    private short previousState;
    /**
     * Tower or rail whose menu is open in state 6, and null otherwise; the training setup also
     * uses it briefly to apply options to preset towers.
     */
    private ObjetoCoste selectedObject;
    private int menuX;
    private int menuY;
    private ArrayList missions;
    private String[] menuItems;
    /**
     * anyMedalWon avoids walking medalsWon on every frame when no medal is set; both are refreshed
     * by updateRankAndMedals.
     */
    private boolean anyMedalWon;
    private boolean[] medalsWon;
    private Rect rankSlot;
    private byte rankIndex;
    private Rect[] medalSlots;
    private Rect careerSlot;
    private Rect launchRect;
    private byte careerIndex;
    /**
     * Screen coordinates that setCameraOffset writes from a map pixel position; the cursors and
     * the upgrade menu read them after each call.
     */
    private int screenX;
    private int screenY;
    /**
     * 0 for normal mode and 1 for hard mode, used to index GameGlobals.modeBadges.
     */
    private int modeIndex;
    private Rect modeSlot;
    private int moneyX;
    private int textX;
    private int textY;
    private Paint textPaint;
    /**
     * Text drawn under the mode badge in the map view: the level number, or "-" in training.
     */
    private String levelText;

    /**
     * Only names the thread; all layout and game setup is left to prepare, which runs once the
     * surface and map exist.
     */
    public MainLoopThread(SurfaceHolder sh, Context c, Handler h) {
        super(sh, c, h);
        setName("ArmoredMainLoop");
    }

    /**
     * Builds all per-session state; it returns true after any pending worker step has ended, or
     * sets the thread state to 1 and returns false when there is no mapGen. With restored false a
     * new game is started; with true the saved session is resumed, and its end state is checked.
     */
    @Override
    protected final boolean prepare(boolean restored) {
        super.prepare(restored);
        // Everything below reads the map, so a missing mapGen skips the whole setup and goes to
        // the else branch at the end.
        if (mapGen != null) {
            GameGlobals.getHudPaint10();
            GameGlobals.getHudPaint20();
            GameGlobals.resultLabels = null;
            menuItems = null;
            pauseRequested = false;
            toggleRequested = false;
            GameGlobals.endingShown = false;
            GameGlobals.uiReady = true;
            blinkElapsed = 0;
            hitRect = new Rect(0, 0, 64, 64);
            // Layout offsets are in pixels at base density and are multiplied by densityScale only
            // on large screens; with a scale of 1.5, 40 becomes 60.
            int t = 40;
            if (GameGlobals.largeScreen)
                t = (int) (40.0F * GameGlobals.densityScale);
            int r = GameGlobals.careerBadgeRect.width();
            int b = GameGlobals.careerBadgeRect.height();
            // Centres a box of width r inside ScreenBounds, as left + (width - r) / 2; with left
            // 20, width 200 and a badge 100 wide, l = 20 - (100 - 200) / 2 = 70.
            int l = ScreenBounds.left - (r - ScreenBounds.width()) / 2;
            careerSlot = new Rect(l, t, l + r, b + t);
            careerIndex = GameGlobals.gameState.getCarrera();
            moneyX = primaryRect.left;
            // The launch tile sits directly below ScreenLayout; when it is not shown, an empty
            // rect keeps draw from reading null.
            if (GameGlobals.launchRectShown) {
                r = TileAssets.launchRectBounds.width();
                b = TileAssets.launchRectBounds.height();
                l = ScreenLayout.left;
                t = ScreenLayout.bottom;
                launchRect = new Rect(l, t, l + r, t + b);
            } else {
                launchRect = new Rect(0, 0, 0, 0);
            }
            // The rank slot starts with the size of tile 0 at 100 px down; updateRankAndMedals
            // rebuilds it with the real rank's tile size later.
            r = GameGlobals.tileRects[0].width();
            b = GameGlobals.tileRects[0].height();
            l = ScreenBounds.left - (r - ScreenBounds.width()) / 2;
            t = 100;
            if (GameGlobals.largeScreen)
                t = (int) (100.0F * GameGlobals.densityScale);
            rankSlot = new Rect(l, t, l + r, t + b);
            modeIndex = GameGlobals.hardMode ? 1 : 0;
            // The mode badge goes 35 px (scaled on large screens) below the rank slot, and the
            // level text is centred under it 50 px lower.
            t = rankSlot.bottom + (GameGlobals.largeScreen ? (int) (35.0F * GameGlobals.densityScale) : 35);
            r = GameGlobals.modeBadgeRect.width();
            b = GameGlobals.modeBadgeRect.height();
            l = ScreenBounds.left - (r - ScreenBounds.width()) / 2;
            modeSlot = new Rect(l, t, l + r, b + t);
            textX = modeSlot.left + modeSlot.width() / 2;
            textY = modeSlot.bottom + (GameGlobals.largeScreen ? (int) (50.0F * GameGlobals.densityScale) : 50);
            textPaint = GameGlobals.hudPaint;
            medalSlots = new Rect[6];
            r = GameGlobals.medalRects[0].width();
            b = GameGlobals.medalRects[0].height();
            // Medals are centred in the left margin, whose width is primaryRect.left in hi-res
            // mode and ScreenLayout.left otherwise; with a margin of 100 and medals 30 wide, l =
            // 35.
            l = GameGlobals.hiResEnabled ? (primaryRect.left - r) / 2 : (ScreenLayout.left - r) / 2;
            t = 50;
            if (GameGlobals.largeScreen)
                t = (int) (50.0F * GameGlobals.densityScale);
            // Six medal slots are stacked with a 20 px gap. With t starting at 50 and b at 30,
            // their tops are 50, 100 and 150.
            for (short i = 0; i < 6; i++) {
                medalSlots[i] = new Rect(l, t, l + r, t + b);
                t += b + 20;
            }
            // Takes the map's lists once; from here on, the map methods and this thread work on
            // the same ArrayList instances.
            railWayMap = GameGlobals.getRailWayTorresMap();
            rwsList = railWayMap.mAL_RWS;
            obstacleTowers = railWayMap.mAL_TorresObstaculo;
            libreTowers = railWayMap.mAL_TorresLibre;
            libreObjects = railWayMap.mAL_CosasLibre;
            laserTowers = railWayMap.mAL_Torres_Laser;
            // points keeps the path for selectedIndex; paths 1 to 3 are then loaded as well, only
            // so that fillPaths and strokePaths hold them, and the lists those calls return are
            // dropped.
            points = loadRailWays(selectedIndex);
            for (short i = 1; i < 4; i++)
                loadRailWays(i);
            missilePool = GameGlobals.getMissilePool();
            firedMissiles = missilePool.mAL_MisilesDisparados;
            tracerPool = GameGlobals.getTracerPool();
            firedTracers = tracerPool.mAL_TrazadorasDisparados;
            // Pool ids match the mTipo values used when selling: 0 missile, 1 anti-tank, 2 laser
            // and 3 mines.
            antiTankPool = GameGlobals.getPoolTorres((byte) 1);
            missileTowerPool = GameGlobals.getPoolTorres((byte) 0);
            laserTowerPool = GameGlobals.getPoolTorres((byte) 2);
            minePool = GameGlobals.getPoolTorres((byte) 3);
            targetMenu = GameGlobals.getHudMenu();
            r = viewport.left;
            b = viewport.top;
            // Centres the menu in the viewport; for a viewport 800 px wide starting at 0 and
            // options 300 px wide, menuX = 250.
            menuX = r + (viewport.width() - targetMenu.optionWidth) / 2;
            menuY = b + (viewport.height() - targetMenu.totalHeight) / 2;
            targetMenu.setPosition(menuX, menuY);
            // offset() adds to the copied source rect's own position, so the icon ends up 5 px
            // from the right and 2 px from the bottom of the viewport, relative to that origin.
            playPauseButtonRect = new Rect(GameGlobals.iconSourceRect);
            playPauseButtonRect.offset(
                viewport.width() - GameGlobals.iconSourceRect.width() - 5,
                viewport.height() - GameGlobals.iconSourceRect.height() - 2);
            // The fast icon gets the same treatment at the viewport's bottom-left, 5 px in.
            fastButtonRect = new Rect(GameGlobals.iconSourceRect);
            fastButtonRect.offset(viewport.left + 5,
                viewport.height() - GameGlobals.iconSourceRect.height() - 2);
            zoomButtonRect = new Rect(GameGlobals.zoomIconRect);
            // offsetTo() places the zoom icon absolutely at the viewport's top-left, 5 px in.
            zoomButtonRect.offsetTo(viewport.left + 5, viewport.top);
            // The level number is career * 3 + level + 1, plus 9 in hard mode; career 1 and level
            // index 2 give 1 * 3 + 3 = 6, or 15 in hard mode.
            if (!GameGlobals.trainingMode) {
                missions = GameGlobals.scenario.mAL_MisionesConvoy;
                GameGlobals.missionCount = missions.size();
                levelText = String
                    .valueOf((GameGlobals.gameState.getCarrera()
                            * 3 + (GameGlobals.gameState
                            .mCurrentNivel + 1))
                            + (GameGlobals.hardMode ? 9
                                : 0));
            } else {
                // In training mode the training scenario is used. trainingStep starts at 0 and the
                // level label shows "-".
                missions = GameGlobals.trainingScenario.mAL_MisionesConvoy;
                GameGlobals.missionCount = missions.size();
                GameGlobals.trainingStep = 0;
                levelText = "-";
            }
            // spriteSlot -1 with xLocked false and yLocked true is the same state that
            // cycleSpriteSlot's default branch sets: the scrolling field view.
            GameGlobals.spriteSlot = -1;
            xLocked = false;
            yLocked = true;
            // A fresh start clears pools and applies the rank's upgrades to the turret pools (not in
            // training) before any tower is taken from them.
            if (!restored) {
                GameGlobals.resetPools();
                byte rank = GameGlobals.achievements.getRank();
                if (!GameGlobals.trainingMode) {
                    GameGlobals.poolTorres3.applyUpgrade(rank);
                    GameGlobals.poolTorres2.applyUpgrade(rank);
                    GameGlobals.poolTorres1.applyUpgrade(rank);
                    GameGlobals.poolTorres0.applyUpgrade(rank);
                }
                // One list with room for 100 entries, cleared and refilled each frame by draw
                // rather than allocated per frame.
                ConvoyRegistry.visibleVehicles = new ArrayList(100);
                // Stores the current scroll rect, so a restored session can take it back as
                // bitmapRect.
                GameGlobals.scoreRect = bitmapRect;
                if (!GameGlobals.trainingMode)
                    GameGlobals.startNewMission();
                else {
                    // training map: preset towers and one rail
                    GameGlobals.resetToDefaults();
                    // Each preset tower is taken from its pool, placed on a cell, made active, and
                    // then registered with the map at the same cell; the map registration comes
                    // last, as in update's placement code.
                    TorreMinas torre = (TorreMinas) minePool.obtain();
                    torre.placeAtCell(5, 56);
                    torre.setActive(true);
                    railWayMap.addTower(torre, (short) 5, (short) 56);
                    TorreLaser torre_ = (TorreLaser) laserTowerPool.obtain();
                    torre_.placeAtCell(6, 52);
                    torre_.setActive(true);
                    railWayMap.addTower(torre_, (short) 6, (short) 52);
                    torre_ = (TorreLaser) laserTowerPool.obtain();
                    torre_.placeAtCell(8, 51);
                    torre_.setActive(true);
                    railWayMap.addTower(torre_, (short) 8, (short) 51);
                    selectedObject = torre_;
                    // Applies option 1 to the tower as a menu choice would, but no points are
                    // spent here; updateTower runs only when applyOption reports a positive cost.
                    if (selectedObject.applyOption((byte) 1) > 0)
                        ((Torre)selectedObject).updateTower();
                    torre_ = (TorreLaser) laserTowerPool.obtain();
                    torre_.placeAtCell(10, 50);
                    torre_.setActive(true);
                    railWayMap.addTower(torre_, (short) 10, (short) 50);
                    selectedObject = torre_;
                    if (selectedObject.applyOption((byte) 2) > 0)
                        ((Torre)selectedObject).updateTower();
                    TorreAntiTanque atTorre = (TorreAntiTanque) antiTankPool.obtain();
                    atTorre.placeAtCell(2, 47);
                    atTorre.setActive(true);
                    railWayMap.addTower(atTorre, (short) 2, (short) 47);
                    atTorre = (TorreAntiTanque) antiTankPool.obtain();
                    atTorre.placeAtCell(4, 47);
                    atTorre.setActive(true);
                    railWayMap.addTower(atTorre, (short) 4, (short) 47);
                    selectedObject = atTorre;
                    if (selectedObject.applyOption((byte) 1) > 0)
                        ((Torre)selectedObject).updateTower();
                    atTorre = (TorreAntiTanque) antiTankPool.obtain();
                    atTorre.placeAtCell(6, 47);
                    atTorre.setActive(true);
                    railWayMap.addTower(atTorre, (short) 6, (short) 47);
                    selectedObject = atTorre;
                    if (selectedObject.applyOption((byte) 2) > 0)
                        ((Torre)selectedObject).updateTower();
                    TorreMisil ml = (TorreMisil) missileTowerPool.obtain();
                    ml.placeAtCell(14, 47);
                    ml.setActive(true);
                    railWayMap.addTower(ml, (short) 14, (short) 47);
                    ml = (TorreMisil) missileTowerPool.obtain();
                    ml.placeAtCell(12, 47);
                    ml.setActive(true);
                    railWayMap.addTower(ml, (short) 12, (short) 47);
                    selectedObject = ml;
                    if (selectedObject.applyOption((byte) 1) > 0)
                        ((Torre)selectedObject).updateTower();
                    ml = (TorreMisil) missileTowerPool.obtain();
                    ml.placeAtCell(10, 47);
                    ml.setActive(true);
                    railWayMap.addTower(ml, (short) 10, (short) 47);
                    selectedObject = ml;
                    if (selectedObject.applyOption((byte) 2) > 0)
                        ((Torre)selectedObject).updateTower();
                    // The preset rail is searched horizontally from cell (10, 40). The anti-tank
                    // tower below is attached to rail 0 in the same order as a player placement:
                    // rail addTower, placeAtCell, setActive, attachRailWaySprite, map addTower.
                    Punto[] p_ = findPath((short) 10, (short) 40, true);
                    if (p_ != null)
                        railWayMap.buildBridge(p_, true);
                    atTorre = (TorreAntiTanque) antiTankPool.obtain();
                    RailWaySprite rws = railWayMap.findRailByIndex(0);
                    rws.addTower(atTorre);
                    atTorre.placeAtCell(10, 40);
                    atTorre.setActive(true);
                    atTorre.attachRailWaySprite(rws);
                    railWayMap.addTower(atTorre, (short) 10, (short) 40);
                }
                // A fresh game starts in state 5 with no expiry timer; runConvoy then builds the
                // first convoys and resumes the worker that was just created.
                GameGlobals.state = 5;
                GameGlobals.stopExpiryTimer();
                createWorker();
                runConvoy();
            } else {
                // A restored session keeps its scroll rect and current convoys, so it resumes the
                // worker directly instead of calling runConvoy.
                bitmapRect = GameGlobals.scoreRect;
                stopWorker();
                GameGlobals.timeAccum = 0;
                animatedObject = GameGlobals.getDiana();
                updateRankAndMedals();
                // A resumed session whose timer has run out, or whose mission index is 70 or more,
                // goes to the result state 10; resultLabels is cleared so draw builds the result
                // text again.
                if (GameGlobals.hudTimer <= 0) {
                    GameGlobals.state = 10;
                    GameGlobals.resultLabels = null;
                    GameGlobals.startExpiryTimer();
                } else if (GameGlobals.gameState.getMision() >= 70) {
                    GameGlobals.state = 10;
                    GameGlobals.resultLabels = null;
                    GameGlobals.startExpiryTimer();
                } else {
                    GameGlobals.state = 5;
                    GameGlobals.stopExpiryTimer();
                }
                createWorker();
                worker.resumeWork();
            }
            // These GameGlobals row references are cleared before the rows are fetched and
            // attached below.
            GameGlobals.verticalButtons = null;
            GameGlobals.buttonRow3 = null;
            GameGlobals.buttonRow4 = null;
            // The four-button row, which has the extra button 3, is shown only while newGame is
            // set and the count (budget in training, Diana count otherwise) is positive; a zero
            // count clears newGame and falls back to three buttons.
            if (GameGlobals.newGame) {
                int extra = GameGlobals.trainingMode ? GameGlobals.budget : GameGlobals.achievements.getDianaCount();
                if (extra > 0) {
                    attachButtonRow(GameGlobals.getHorizontalButtons4());
                    GameGlobals.buttonRow4.setCount(extra);
                } else {
                    GameGlobals.newGame = false;
                    attachButtonRow(GameGlobals.getHorizontalButtons3());
                }
            } else
                attachButtonRow(GameGlobals.getHorizontalButtons3());
            verticalButtons = GameGlobals.getVerticalButtons();
            // The vertical row goes 5 px in from the viewport's right edge and 65 px down
            // (scaled), and may be docked anywhere between the left edge plus 5 and that x.
            t = GameGlobals.largeScreen ? (int) (65.0F * GameGlobals.densityScale) : 65;
            l = viewport.right - verticalButtons.getWidth() - 5;
            r = viewport.left + 5;
            verticalButtons.moveButtons(l, t);
            verticalButtons.setLimits(r, l);
            updateVerticalButtons();
            verticalCursor = GameGlobals.getSixFrameSprite();
            verticalCursor.setActive(true);
            mainCursor = GameGlobals.getTwoFrameSprite();
            mainCursor.setActive(true);
            // State is saved once the session is fully set up, and pendingSave is cleared to
            // match.
            GameGlobals.saveGameState();
            GameGlobals.pendingSave = false;
            // On the emulator the scroll rect is scaled too, matching draw, which draws from
            // scaledRect on that device.
            if (GameGlobals.emulatorDevice)
                scaleRect(bitmapRect);
            // If a worker step is still running (STATE 2), waits for its notify before reporting
            // readiness; an interrupt ends the wait early, and the method returns true either way.
            synchronized (SharedState.MUTEX) {
                if (SharedState.STATE == 2) {
                    try {
                        SharedState.MUTEX.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
                return true;
            }
        } else {
            // No map: the thread is set to state 1 and the caller is told that prepare failed.
            setState(1);
            return false;
        }
    }

    /**
     * Installs a button row and puts it at the bottom of the viewport: centred with an 8 px margin
     * on large screens, otherwise at x 60 with a 5 px margin. setLimits gives the top and bottom y
     * between which dockTop and dockBottom can move it; with a viewport from 0 to 480, height 64
     * and margin 5, the row sits at y 411 and can dock at y 5.
     */
    private void attachButtonRow(FilaBotonesHorizontal row) {
        horizontalButtons = row;
        int l;
        int t;
        if (GameGlobals.largeScreen) {
            l = viewport.width() / 2 - horizontalButtons.getWidth() / 2;
            t = 8;
        } else {
            l = 60;
            t = 5;
        }
        int r = viewport.bottom - horizontalButtons.getHeight() - t;
        int b = t + viewport.top;
        horizontalButtons.moveTo(l, r);
        horizontalButtons.setLimits(b, r);
        // Refreshes which buttons are enabled for the current cash, and takes the cursor sprites
        // again, since the row may now have a different button count.
        updateHorizontalButtons();
        horizontalCursor = GameGlobals.getFourFrameSprite();
        horizontalCursor.setActive(true);
        mainCursor = GameGlobals.getTwoFrameSprite();
        mainCursor.setActive(true);
    }

    /**
     * Called only after ConvoyRegistry.convoyMap has been rebuilt in runConvoy, or on the training
     * tap path once lastTick and flag have been reset.
     */
    private static void computeScale() {
        ArrayList convoyList = ConvoyRegistry.convoyMap.getConvoys();
        // Starts every convoy of the current map; each then waits in state 19 until the worker
        // launches it on its path. The for-loop has no body; the start happens in its update clause.
        for (Iterator it = convoyList.iterator(); it.hasNext(); ((Convoy) it.next()).start());
    }

    /**
     * Despite its name, this only resets GameGlobals.lastTick and flag; the worker thread keeps
     * running and is resumed later through worker.resumeWork.
     */
    private static void stopWorker() {
        GameGlobals.lastTick = 0;
        GameGlobals.flag = false;
    }

    /**
     * Handles at most one kind of input per call and returns right after it, in this order: a
     * swallowed tap, a training page tap, the open menu, the fast toggle, pause, and then tower
     * selection or placement. step records progress, so an exception is logged with the last step
     * reached before sendMenuMessage is called.
     */
    @Override
    protected final void update() {
        int step = 0;

        try {
            // This state is the render thread's own field, not GameGlobals.state; input is handled
            // only while it equals 4.
            if (state != 4)
                return;
            // enabled is set when a tap in a zoomed view scrolls back to the field; this call
            // swallows that same tap, so it cannot also select a tower.
            if (enabled) {
                enabled = false;
                dragging = false;
                return;
            }
            step = 1;
            // A tap on a training page: while trainingStep is negative, it advances to the next page.
            // From -4 this gives trainingStep -3 and levelIndex -2, and runConvoy puts state 7 back
            // with a fresh page.
            if (dragging && GameGlobals.state == 7) {
                dragging = false;
                if (GameGlobals.trainingStep < 0) {
                    GameGlobals.levelIndex = ++GameGlobals.trainingStep + 1;
                    GameGlobals.state = 4;
                    runConvoy();
                    return;
                }
                // The sound that plays depends on the view slot (-1, 0 or anything else); a
                // missing worker thread turns sound off instead.
                if (Estado.soundEnabled) {
                    SoundPlayer.stopAllSounds();
                    if (GameGlobals.workerThread == null) {
                        Estado.soundEnabled = false;
                    } else if (GameGlobals.spriteSlot == -1) {
                        GameGlobals.workerThread.playSound(18);
                    } else if (GameGlobals.spriteSlot == 0) {
                        GameGlobals.workerThread.playSound(19);
                    } else {
                        GameGlobals.workerThread.playSound(20);
                    }
                }
                // Path points are in cells, so the camera centres on cell * 32 px; the first point
                // (3, 7) centres on (96, 224). The jump is skipped in slot 2 and while placing.
                Punto p_ = (Punto) points.get(0);
                if (GameGlobals.spriteSlot < 2 && !placingMode)
                    centerOn(p_.mX * 32, p_.mY * 32);
                // The same start sequence as the end of runConvoy: reset the tick values, start
                // every convoy, set state 5 and resume the worker.
                GameGlobals.lastTick = 0;
                GameGlobals.flag = false;
                computeScale();
                GameGlobals.state = 5;
                worker.resumeWork();
                return;
            }
            step = 2;
            // State 6 means a tower or rail menu is open. Any tap in the field view applies the
            // option under it, if there is one, and then always closes the menu.
            if (GameGlobals.state == 6) {
                if (dragging && !xLocked) {
                    if (caption.charAt(6) != label.charAt(6)) {
                        GameGlobals.hudTimer = (short) (int) (GameGlobals.hudTimer - GameGlobals.levelIndex * 3.33);
                    }
                    // A negative result means the tap missed every option; the menu still closes
                    // below without changing anything.
                    byte action = targetMenu.optionAt(activeIndex, pendingIndex);
                    if (action >= 0) {
                        dragging = false;
                        if (action == 0) {
                            // sell the selected object for half its cost
                            RailWayTorresMap m = railWayMap;
                            ObjetoCoste s = selectedObject;
                            // Selling refunds half the cost, truncated when cast to int; with cash
                            // 100 and a cost of 75, cash becomes (int) 137.5 = 137.
                            GameGlobals.cashTotal = (int) (GameGlobals.cashTotal + s.mCoste * 0.5F);
                            byte tipo = s.mTipo;
                            // Types 0 to 3 are towers; any other ObjectoCoste reaching this point
                            // is a rail, removed through removeBridge.
                            if (tipo < 4) {
                                Torre t = (Torre) s;
                                // Towers store their pixel position, so dividing by 32 gives back
                                // the cell whose tile is cleared.
                                short x = (short) (t.mPosition_Left / 32);
                                short y = (short) (t.mPosition_Top / 32);
                                switch (s.mTipo) {
                                default:
                                    break;

                                case 0:
                                    TorreMisil m0 = (TorreMisil) s;
                                    m.mAL_TorresObstaculo.remove(m0);
                                    m.clearTile(x, y);
                                    break;

                                case 1:
                                    TorreAntiTanque m1 = (TorreAntiTanque) s;
                                    m.mAL_TorresObstaculo.remove(m1);
                                    // An anti-tank tower placed on a rail never took a map tile of
                                    // its own, so its tile is cleared only when it is not attached
                                    // to a rail.
                                    if (m1.railWaySprite == null)
                                        m.clearTile(x, y);
                                    break;

                                case 2:
                                    TorreLaser m2 = (TorreLaser) s;
                                    m.mAL_TorresObstaculo.remove(m2);
                                    m.mAL_Torres_Laser.remove(m2);
                                    m.clearTile(x, y);
                                    break;

                                case 3:
                                    TorreMinas m3 = (TorreMinas) s;
                                    m.mAL_TorresLibre.remove(m3);
                                    m.clearTile(x, y);
                                    break;
                                }
                                // An anti-tank tower is also dropped from its rail's tower list
                                // before release, so relocation in runConvoy no longer sees it.
                                if (tipo == 1) {
                                    TorreAntiTanque tm = (TorreAntiTanque) s;
                                    RailWaySprite b = tm.railWaySprite;
                                    if (b != null)
                                        b.mAL_TorresAT.remove(tm);
                                }
                                ((Torre) s).release();
                            } else {
                                m.removeBridge(s);
                            }
                            vibrator.vibrate(1L);
                        } else {
                            // applyOption returns the cost of the option, and only a positive cost
                            // counts as applied: points are spent, and option 3 widens the range
                            // while any other option refreshes the tower.
                            int cash = selectedObject.applyOption(action);
                            if (cash > 0) {
                                vibrator.vibrate(1L);
                                RailWayTorresMap.spendPoints(cash);
                                if (action == 3)
                                    ((Torre) selectedObject).increaseRange();
                                else
                                    ((Torre) selectedObject).updateTower();
                            }
                        }
                    }
                    dragging = false;
                    // Only types 0 to 2 turn their range display on when selected, so only those
                    // need it turned off; mines and rails are left alone.
                    if (selectedObject.mTipo < 3) {
                        ((Torre) selectedObject).mShowRangos_on = false;
                    }
                    selectedObject = null;
                    GameGlobals.state = previousState;
                }
                return;
            }
            step = 3;
            // Flips between fast display and normal: turning it on hides the fast icon and resets
            // blinkElapsed so the 300 ms blink starts over; turning it off shows the icon
            // steadily.
            if (toggleRequested) {
                if (GameGlobals.endingShown) {
                    GameGlobals.endingShown = false;
                    GameGlobals.uiReady = true;
                } else {
                    GameGlobals.endingShown = true;
                    GameGlobals.uiReady = false;
                    blinkElapsed = 0;
                }
                toggleRequested = false;
                return;
            }
            step = 4;
            // Swaps state 4 and state 5. Going to 5 while missionActive is set clears both mission
            // flags and runs runConvoy for the next round; from any other state the request is
            // only cleared and processing goes on.
            if (pauseRequested) {
                pauseRequested = false;
                if (GameGlobals.state == 4) {
                    GameGlobals.state = 5;
                    if (GameGlobals.missionActive) {
                        GameGlobals.missionActive = false;
                        GameGlobals.missionFailed = false;
                        runConvoy();
                    }
                    return;
                }
                if (GameGlobals.state == 5) {
                    GameGlobals.state = 4;
                    return;
                }
            }
            step = 6;
            // Button availability follows the cash on every frame, so buttons turn on as money
            // comes in.
            updateHorizontalButtons();
            step = 7;
            updateVerticalButtons();
            // dragging here is a plain tap, already turned into map pixels in touchX and touchY.
            // Obstacle towers are tested first, then free towers, then rails (only in state 4);
            // the first hit opens its menu and ends the call.
            if (dragging) {
                step = 8;
                int s_ = obstacleTowers.size();
                int t_ = 0;
                Torre p_;
                for (; t_ < s_; t_++) {
                    p_ = (Torre) obstacleTowers.get(t_);
                    if (p_.containsPoint(touchX, touchY)) {
                        step = 12;
                        vibrator.vibrate(1L);
                        dragging = false;
                        previousState = GameGlobals.state;
                        GameGlobals.state = 6;
                        // Only obstacle towers show their range rings while their menu is open.
                        p_.mShowRangos_on = true;
                        selectedObject = p_;
                        step = 13;
                        targetMenu.open(p_, GameGlobals.cashTotal);
                        return;
                    }
                }
                step = 9;
                s_ = libreTowers.size();
                t_ = 0;
                for (; t_ < s_; t_++) {
                    p_ = (Torre) libreTowers.get(t_);
                    if (p_.containsPoint(touchX, touchY)) {
                        step = 11;
                        vibrator.vibrate(1L);
                        dragging = false;
                        previousState = GameGlobals.state;
                        GameGlobals.state = 6;
                        selectedObject = p_;
                        step = 14;
                        targetMenu.open(p_, GameGlobals.cashTotal);
                        return;
                    }
                }
                step = 15;
                // A tap on a rail opens its menu only when no anti-tank tower sits on it; the tap
                // is used up either way, and the search stops at the first rail hit.
                if (dragging && GameGlobals.state == 4) {
                    step = 16;
                    s_ = rwsList.size();
                    t_ = 0;
                    for (; t_ < s_; t_++) {
                        RailWaySprite rww = (RailWaySprite) rwsList.get(t_);
                        step = 17;
                        // The bounds test is inclusive on all four edges, so a tap exactly on a
                        // rail's right or bottom edge still counts.
                        if (rww.mPosition_Left <= touchX && rww.bounds.right >= touchX
                                && rww.mPosition_Top <= touchY && rww.bounds.bottom >= touchY) {
                            dragging = false;
                            step = 18;
                            if (rww.mAL_TorresAT.size() == 0) {
                                vibrator.vibrate(1L);
                                previousState = GameGlobals.state;
                                GameGlobals.state = 6;
                                selectedObject = rww;
                                targetMenu.open(rww, GameGlobals.cashTotal);
                            }
                            break;
                        }
                    }

                }
            } else if (placingMode) {
                step = 19;
                int cx = activeIndex;
                int cy = pendingIndex;
                // keep the dragged item clear of the finger
                if (horizontalButtons.isDocked()) {
                    cy += 100;
                    if (cy > viewport.bottom - 60)
                        cy = viewport.bottom - 60;
                } else {
                    cy -= 100;
                    if (cy < 0)
                        cy = 0;
                }
                step = 20;
                // screenToMap leaves map pixels in touchX and touchY; dividing by 32 gives the
                // cell, so pixel 100 falls in cell 3.
                screenToMap(cx, cy);
                int cellX = (short) (touchX / 32);
                int cellY = (short) (touchY / 32);
                step = 21;
                boolean bb = railWayMap.isFreeBlock(cellX, cellY);
                step = 22;
                boolean dbz = false;
                Celda c_ = mapGen.getCelda(cellX, cellY);
                // dbz is true only when the 2 x 2 block from (cellX, cellY) to (cellX + 1, cellY +
                // 1) is made of obstacle cells; a null cell off the map stops the chain and leaves
                // it false.
                if (c_ != null && c_.mEs_Obstaculo && (c_ = mapGen.getCelda(cellX + 1, cellY)) != null && c_.mEs_Obstaculo && (c_ = mapGen.getCelda(cellX, cellY + 1)) != null && c_.mEs_Obstaculo && (c_ = mapGen.getCelda(cellX + 1, cellY + 1)) != null && c_.mEs_Obstaculo)
                    dbz = true;
                step = 23;
                int railIndex;
                boolean flag;
                // Horizontal buttons: button 3 is valid on any cell; any button is valid on a free
                // 2 x 2 obstacle block; button 1 (anti-tank) is also valid on a rail cell whose 64
                // px square does not overlap a tower already on that rail; anything else is
                // invalid.
                if (horizontalTouched) {
                    if (horizontalButtonIndex == 3) {
                        railIndex = -1;
                        flag = true;
                    } else
                    if (dbz && bb) {
                        railIndex = -1;
                        flag = true;
                    } else
                    if (horizontalButtonIndex == 1) {
                        step = 24;
                        railIndex = railWayMap.getRailIndex(cellX, cellY);
                        if (railIndex < 0) {
                            flag = false;
                        } else {
                            step = 26;
                            RailWaySprite s = railWayMap.findRailByIndex(railIndex);
                            if (s == null) {
                                flag = false;
                            } else {
                                step = 28;
                                hitRect.offsetTo(cellX * 32, cellY * 32);
                                step = 29;
                                if (s.intersectsTower(hitRect))
                                    flag = false;
                                else
                                    flag = true;
                            }
                        }
                    } else {
                        railIndex = -1;
                        flag = false;
                    }
                } else {
                    step = 30;
                    // Vertical buttons 0 and 1 lay rails, horizontal for 0 and vertical for 1: a
                    // free block is valid at once, and otherwise the cell must be one a rail can
                    // be anchored to. Button 2 (mines) needs a passable 2 x 2 block that is also
                    // empty.
                    if (verticalButtonIndex == 0 || verticalButtonIndex == 1) {
                        if (bb) {
                            railIndex = -1;
                            flag = true;
                        } else {
                            bb = verticalButtonIndex == 0;
                            step = 31;
                            flag = railWayMap.canAnchorRail(cellX, cellY, bb);
                            railIndex = -1;
                        }
                    } else {
                        step = 32;
                        dbz = false;
                        c_ = mapGen.getCelda(cellX, cellY);
                        if (c_ != null && c_.isPassable() && (c_ = mapGen.getCelda(cellX + 1, cellY)) != null && c_.isPassable() && (c_ = mapGen.getCelda(cellX, cellY + 1)) != null && c_.isPassable() && (c_ = mapGen.getCelda(cellX + 1, cellY + 1)) != null && c_.isPassable())
                            dbz = true;
                        step = 33;
                        bb = railWayMap.isEmptyBlock(cellX, cellY);
                        if (dbz && bb) {
                            railIndex = -1;
                            flag = true;
                        } else {
                            railIndex = -1;
                            flag = false;
                        }
                    }
                }
                step = 34;
                if (flag)
                    mainCursor.setFrame(1);
                else
                    mainCursor.setFrame(0);
                step = 35;
                // Snaps the cursors to the cell's pixel origin and converts it to screen
                // coordinates in screenX and screenY.
                setCameraOffset(cellX * 32, cellY * 32);
                step = 36;
                mainCursor.setLeftTop(screenX, screenY);
                if (horizontalTouched) {
                    horizontalCursor.setLeftTop(screenX, screenY);
                } else {
                    verticalCursor.setLeftTop(screenX, screenY);
                }
                step = 37;
                // Lifting the finger always ends placing mode; a valid cell commits the item and
                // an invalid one drops it with no change.
                if (placeRequested) {
                    placeRequested = false;
                    placingMode = false;
                    if (flag) {
                        if (horizontalTouched) {
                            step = 38;
                            switch (horizontalButtonIndex) {
                            default:
                                break;

                            case 0:
                                TorreMisil ml = (TorreMisil) missileTowerPool.obtain();
                                ml.placeAtCell(cellX, cellY);
                                ml.setActive(true);
                                railWayMap.addTower(ml, (short) cellX, (short) cellY);
                                break;

                            case 1:
                                TorreAntiTanque t_ = (TorreAntiTanque) antiTankPool.obtain();
                                // On a rail, the anti-tank tower is attached in the order rail
                                // list, cell, active, rail link, map. If the rail is gone by now,
                                // the tower goes back to the pool unused.
                                if (railIndex >= 0) {
                                    RailWaySprite s = railWayMap.findRailByIndex(railIndex);
                                    if (s == null) {
                                        t_.release();
                                    } else {
                                        s.addTower(t_);
                                        t_.placeAtCell(cellX, cellY);
                                        t_.setActive(true);
                                        t_.attachRailWaySprite(s);
                                        railWayMap.addTower(t_, (short) cellX, (short) cellY);
                                    }
                                } else {
                                    t_.placeAtCell(cellX, cellY);
                                    t_.setActive(true);
                                    railWayMap.addTower(t_, (short) cellX, (short) cellY);
                                }
                                break;

                            case 2:
                                TorreLaser t_l = (TorreLaser) laserTowerPool.obtain();
                                t_l.placeAtCell(cellX, cellY);
                                t_l.setActive(true);
                                railWayMap.addTower(t_l, (short) cellX, (short) cellY);
                                break;

                            case 3:
                                // The Diana is placed and started, one unit of its count is used
                                // up, and the row drops back to three buttons, so only one can be
                                // placed per use of the row.
                                animatedObject = GameGlobals.getDiana();
                                animatedObject.placeAtCell(cellX, cellY);
                                animatedObject.setActive(true);
                                animatedObject.start();
                                GameGlobals.newGame = false;
                                if (GameGlobals.trainingMode)
                                    GameGlobals.budget--;
                                else
                                    GameGlobals.achievements.useDiana();
                                attachButtonRow(GameGlobals.getHorizontalButtons3());
                                break;
                            }
                        } else {
                            step = 39;
                            int placeStep = 0;
                            try {
                                switch (verticalButtonIndex) {
                                default:
                                    break;

                                case 0:
                                case 1:
                                    boolean horizontal = verticalButtonIndex == 0;
                                    // Without a 2 x 2 obstacle block, the rail spans between the
                                    // two anchors findPath finds, and nothing is built when either
                                    // is missing. On such a block a two-cell bridge is built from
                                    // the cell to its neighbour; horizontal at (5, 9) gives (5, 9)
                                    // to (6, 9).
                                    if (!dbz) {
                                        placeStep = 2;
                                        Punto[] psx = findPath((short) cellX, (short) cellY, horizontal);
                                        if (psx != null) {
                                            placeStep = 3;
                                            railWayMap.buildBridge(psx, horizontal);
                                        }
                                    } else {
                                        placeStep = 0;
                                        Punto[] ps_ = new Punto[2];
                                        ps_[0] = new Punto((short) cellX, (short) cellY);
                                        if (horizontal)
                                            ps_[1] = new Punto(++cellX, cellY);
                                        else
                                            ps_[1] = new Punto(cellX, ++cellY);
                                        placeStep = 1;
                                        railWayMap.buildBridge(ps_, horizontal);
                                    }
                                    break;

                                case 2:
                                    placeStep = 4;
                                    TorreMinas atTorre = (TorreMinas) minePool.obtain();
                                    placeStep = 5;
                                    atTorre.placeAtCell(cellX, cellY);
                                    placeStep = 6;
                                    atTorre.setActive(true);
                                    placeStep = 7;
                                    railWayMap.addTower(atTorre, (short) cellX, (short) cellY);
                                    break;
                                }
                            } catch (Exception mE) {
                                com.tools.logging.ErrorLog.log("ponNuevaCosa()", (new StringBuilder("Error = ")).append(placeStep).append(" Ex = ").append(mE.toString()).toString(), getClass().getName());
                            }
                        }
                    }
                    // Clears both touched flags, so the next touch-down has to hit a button again
                    // to start another placement.
                    horizontalTouched = false;
                    verticalTouched = false;
                }
            }
            step = 40;
            // Any tap left over from the branches above is dropped, so it cannot carry into the
            // next frame.
            if (dragging) {
                dragging = false;
            }
        } catch (Exception e) {
            // Logs the last step reached and hands control to the menu through sendMenuMessage.
            com.tools.logging.ErrorLog.log("updateInput", (new StringBuilder("Error = ")).append(step).append(" Ex = ").append(e.toString()).toString(), getClass().getName());
            sendMenuMessage();
        }
    }

    /**
     * Each button turns on once cash reaches its threshold, with equality counting (>=): button 1
     * at sizeMediumLarge, 0 at sizeLarge and 2 at sizeMedium. Button 3, when shown, is left as it
     * is.
     */
    private void updateHorizontalButtons() {
        int c = GameGlobals.cashTotal;
        if (c >= GameGlobals.sizeMediumLarge)
            horizontalButtons.enable((short) 1);
        else
            horizontalButtons.disable((short) 1);
        if (c >= GameGlobals.sizeLarge)
            horizontalButtons.enable((short) 0);
        else
            horizontalButtons.disable((short) 0);
        if (c >= GameGlobals.sizeMedium)
            horizontalButtons.enable((short) 2);
        else
            horizontalButtons.disable((short) 2);
    }

    /**
     * The mine button 2 needs sizeXL, while both rail buttons 0 and 1 share the sizeSmall
     * threshold and always switch together.
     */
    private void updateVerticalButtons() {
        int c = GameGlobals.cashTotal;
        if (c >= GameGlobals.sizeXL)
            verticalButtons.enable((short) 2);
        else
            verticalButtons.disable((short) 2);
        if (c >= GameGlobals.sizeSmall) {
            verticalButtons.enable((short) 0);
            verticalButtons.enable((short) 1);
        } else {
            verticalButtons.disable((short) 0);
            verticalButtons.disable((short) 1);
        }
    }

    /**
     * Looks for the two anchors of a rail through the given cell: the scan goes left (or up) from
     * the cell itself to the first blocked cell, then right (or down) from the next cell. Each
     * anchor must also pass canAnchorRail. Horizontally from x 10, with blocked cells at x 7 and x
     * 14, the result is (7, y) and (14, y); a missing anchor returns null.
     */
    private Punto[] findPath(short cellX, short cellY, boolean horizontal) {
        Punto[] ps = new Punto[2];

        if (horizontal) {
            int mapX = cellX;
            for (; mapX >= 0 &&
                    !isBlocked(mapX, cellY, horizontal); mapX--);
            // mapX reaches -1 only when no blocked cell lies to the left on this row.
            if (mapX == -1 || !railWayMap.canAnchorRail(mapX, cellY, horizontal))
                mapX = -1;
            if (mapX == -1) {
                return null;
            }

            // find other endpoint
            int otherEnd = cellX + 1;
            // The far anchor must lie strictly inside the map, so hitting the last column without
            // a blocked cell gives null.
            for (; otherEnd < mapGen.mNumColumnas &&
                    !isBlocked(otherEnd, cellY, horizontal); otherEnd++);
            if (otherEnd >= mapGen.mNumColumnas || !railWayMap.canAnchorRail(otherEnd, cellY, horizontal))
                otherEnd = -1;

            if (otherEnd == -1) return null;

            ps[0] = new Punto(mapX, cellY);
            ps[1] = new Punto(otherEnd, cellY);
        } else {
            int mapY = cellY;
            for (; mapY >= 0 &&
                    !isBlocked(cellX, mapY, horizontal); mapY--);
            if (mapY == -1 || !railWayMap.canAnchorRail(cellX, mapY, horizontal))
                mapY = -1;
            if (mapY == -1) {
                return null;
            }

            // find other endpoint
            int otherEnd = cellY + 1;
            for (; otherEnd < mapGen.mNumFilas &&
                    !isBlocked(cellX, otherEnd, horizontal); otherEnd++);
            if (otherEnd >= mapGen.mNumFilas || !railWayMap.canAnchorRail(cellX, otherEnd, horizontal))
                otherEnd = -1;

            if (otherEnd == -1) return null;

            ps[0] = new Punto(cellX, mapY);
            ps[1] = new Punto(cellX, otherEnd);
        }

        return ps;
    }

    /**
     * A horizontal rail is blocked by a cell that is an obstacle and also has an obstacle below
     * it; a vertical rail needs the cell and the one to its right. A null cell, off the map, never
     * blocks.
     */
    private boolean isBlocked(int cellI, int cellJ, boolean isH) {
        Celda c = mapGen.getCelda(cellI, cellJ);

        if (isH) {
            if (c != null && c.mEs_Obstaculo) {
                c = mapGen.getCelda(cellI, cellJ + 1);
                if (c != null && c.mEs_Obstaculo) return true;
            }
        } else {
            if (c != null && c.mEs_Obstaculo) {
                c = mapGen.getCelda(cellI + 1, cellJ);
                if (c != null && c.mEs_Obstaculo) return true;
            }
        }

        return false;
    }

    /**
     * Resets the field and starts the next round: towers go idle, vehicles are released, rails are
     * rebuilt, clashing anti-tank towers move or are refunded, and then the convoys are built. In
     * training it then stops on a help page (state 7); otherwise it starts the round in state 5.
     * Any error is logged with its step and ends in sendMenuMessage.
     */
    private void runConvoy() {
        int step = 0;

        try {
            GameGlobals.paused = false;
            if (worker == null)
                createWorker();
            // Every tower, obstacle and free, is put back to idle, so none keeps a target from the
            // previous round.
            int le = obstacleTowers.size();
            int tt = 0;
            Torre t_;
            for (; tt < le; tt++) {
                t_ = (Torre) obstacleTowers.get(tt);
                t_.idle();
            }
            le = libreTowers.size();
            for (tt = 0; tt < le; tt++) {
                t_ = (Torre) libreTowers.get(tt);
                t_.idle();
            }
            step = 1;
            PoolVehiculos tv = GameGlobals.getVehiclePool();
            // Relies on release() taking the vehicle out of mAL_V_EnCampo. If it does not, the
            // list never shrinks and this loop never ends.
            do {
                if (tv.mAL_V_EnCampo.size() <= 0)
                    break;
                ((Vehiculo) tv.mAL_V_EnCampo.get(0)).release();
            } while (true);
            step = 2;
            // Records step 201 when the map is missing, so the log entry written by the outer
            // catch tells that case apart from others.
            if (railWayMap == null)
                step = 201;
            railWayMap.regenerateRailPositions();
            step = 3;
            // move anti-tank towers that collide on their rail, or refund them
            RailWayTorresMap map = railWayMap;
            // After the rails are rebuilt, an anti-tank tower that overlaps another on its rail is
            // slid along the rail, one cell at a time, to the first free spot; if there is none,
            // its full cost comes back and it is released.
            int railCount = map.mAL_RWS.size();
            for (byte r = 0; r < railCount; r++) {
                RailWaySprite rws = (RailWaySprite) map.mAL_RWS.get(r);
                if (rws != null) {
                    ArrayList towersAT = rws.mAL_TorresAT;
                    int towerCount = towersAT.size();
                    for (byte k = 0; k < towerCount; k++) {
                        TorreAntiTanque tanque = (TorreAntiTanque) towersAT.get(k);
                        if (rws.intersectsOtherTower(tanque)) {
                            towersAT.remove(k);
                            int start;
                            int end;
                            int dy;
                            int dx;
                            // The cells tried run from the first endpoint up to two cells short of
                            // the second; a rail from x 4 to x 10 gives end 9, so columns 4 to 8
                            // are tried.
                            if (rws.mHorizontal) {
                                start = rws.mPuntos[0].mX;
                                end = rws.mPuntos[1].mX - 1;
                                dy = 0;
                                dx = 1;
                            } else {
                                start = rws.mPuntos[0].mY;
                                end = rws.mPuntos[1].mY - 1;
                                dy = 1;
                                dx = 0;
                            }
                            int col = rws.mPuntos[0].mX;
                            int row = rws.mPuntos[0].mY;
                            boolean placed = false;
                            for (int pos = start; pos < end; pos++) {
                                tanque.placeAtCell(col, row);
                                tanque.attachRailWaySprite(rws);
                                if (!rws.intersectsOtherTower(tanque)) {
                                    placed = true;
                                    break;
                                }
                                col += dx;
                                row += dy;
                            }
                            // Unlike a sale, which refunds half, a tower with no room gets its
                            // full cost back. towerCount is read again because the tower has left
                            // the list, and k steps back to revisit the slot.
                            if (!placed) {
                                GameGlobals.cashTotal += tanque.mCoste;
                                map.mAL_TorresObstaculo.remove(tanque);
                                towerCount = towersAT.size();
                                tanque.release();
                                k = (byte) (k - 1);
                            } else {
                                // A tower that found a free cell goes back at the end of the
                                // rail's list, and towerCount is left unchanged. k is stepped
                                // back here too, for the entry that slid into slot k.
                                towersAT.add(tanque);
                                k = (byte) (k - 1);
                            }
                        }
                    }
                }
            }
            step = 4;
            MisionConvoyesConf mc_;
            // Training picks missions by trainingStep, with mission 0 while tutorial pages (negative
            // trainingStep) are showing.
            if (!GameGlobals.trainingMode) {
                // Outside training the mission is the gameState's mission index.
                mc_ = (MisionConvoyesConf) missions.get(GameGlobals.gameState.getMision());
            } else {
                step = 6;
                if (GameGlobals.trainingStep < 0) {
                    step = 7;
                    mc_ = (MisionConvoyesConf) missions.get(0);
                } else {
                    step = 8;
                    mc_ = (MisionConvoyesConf) missions.get(GameGlobals.trainingStep);
                }
            }
            step = 9;
            int convoyStep = 0;
            try {
                // A new ConvoyMap is built each round from the mission's config and the tiles, and
                // each convoy then gets its route on the map.
                ConvoyRegistry.convoyMap = new ConvoyMap();
                convoyStep = 1;
                ConvoyMap convoyMap = ConvoyRegistry.convoyMap;
                convoyMap.buildConvoys(mc_, TileAssets.tiles);
                convoyStep = 2;
                Iterator itr = convoyMap.getConvoys().iterator();
                convoyStep = 3;
                while (itr.hasNext()) {
                    Convoy curConvoy = (Convoy) itr.next();
                    curConvoy.assignRoute(mapGen, curConvoy.mCamino);
                }

                convoyStep = 4;
                ConvoyRegistry.currentConvoy = -1;
                ConvoyRegistry.allVehicles = convoyMap.getAllVehicles();
                convoyStep = 5;
                stopWorker();
                convoyStep = 6;
                // The four ready flags and timers are created on first use and reset each round to
                // true and 2000 ms.
                if (ConvoyRegistry.convoyReady == null)
                    ConvoyRegistry.convoyReady = new boolean[4];
                if (ConvoyRegistry.convoyTimers == null)
                    ConvoyRegistry.convoyTimers = new long[4];
                for (short i = 0; i < 4; i++) {
                    ConvoyRegistry.convoyReady[i] = true;
                    ConvoyRegistry.convoyTimers[i] = 2000L;
                }

                ConvoyRegistry.convoyIndex = 0;
            } catch (Exception mE) {
                com.tools.logging.ErrorLog.log("crearConvoys", (new StringBuilder("Error = ")).append(convoyStep).append(" Ex = ").append(mE.toString()).toString(), getClass().getName());
            }
            step = 10;
            // Chooses the button row from the count, as prepare does: four buttons while the count
            // is positive, three otherwise.
            int budget;
            if (GameGlobals.trainingMode) {
                step = 11;
                budget = GameGlobals.budget;
            } else {
                step = 12;
                budget = GameGlobals.achievements.getDianaCount();
            }
            if (budget <= 0) {
                step = 15;
                GameGlobals.newGame = false;
                attachButtonRow(GameGlobals.getHorizontalButtons3());
            } else {
                step = 13;
                GameGlobals.newGame = true;
                attachButtonRow(GameGlobals.getHorizontalButtons4());
                step = 14;
                GameGlobals.buttonRow4.setCount(budget);
            }
            step = 16;
            updateRankAndMedals();
            step = 17;
            // Clears pending pause and fast requests and turns off the fast display, so no
            // leftover toggle leaks into the new round.
            pauseRequested = false;
            toggleRequested = false;
            GameGlobals.endingShown = false;
            GameGlobals.uiReady = true;
            blinkElapsed = 0;
            // In training, every round first shows a help page; menuItems is cleared so draw
            // builds the page for the current trainingStep.
            if (GameGlobals.trainingMode && GameGlobals.state != 7 && GameGlobals.state != 10) {
                step = 18;
                menuItems = null;
                GameGlobals.state = 7;
                return;
            }
            step = 19;
            if (Estado.soundEnabled) {
                SoundPlayer.stopAllSounds();
                step = 20;
                if (GameGlobals.workerThread == null) {
                    Estado.soundEnabled = false;
                } else if (GameGlobals.spriteSlot == -1) {
                    step = 21;
                    GameGlobals.workerThread.playSound(18);
                } else if (GameGlobals.spriteSlot == 0) {
                    step = 22;
                    GameGlobals.workerThread.playSound(19);
                } else {
                    step = 23;
                    GameGlobals.workerThread.playSound(20);
                }
            }
            step = 24;
            // Centres the camera on the first path cell, as the training tap path does.
            Punto p_ = (Punto) points.get(0);
            step = 25;
            if (GameGlobals.spriteSlot < 2) {
                if (!placingMode) {
                    step = 26;
                    centerOn(p_.mX * 32, p_.mY * 32);
                }
            }
            step = 27;
            GameGlobals.lastTick = 0;
            GameGlobals.flag = false;
            computeScale();
            step = 28;
            GameGlobals.state = 5;
            // A missing worker cannot run the round, so control goes to the menu instead.
            if (worker == null) {
                step = 29;
                sendMenuMessage();
                return;
            }
            worker.resumeWork();
            step = 31;
            try {
                ApplicationInfo ai = GameGlobals.appContext.getPackageManager().getApplicationInfo(
                        GameGlobals.packageName, 0);
                step = 32;
                ai.flags &= 2;

                if (ai.flags == 0) {
                    return;
                }
                step = 33;
                // debuggable build
                sendMenuMessage();
            } catch (PackageManager.NameNotFoundException nme) {
                return;
            }
        } catch (Exception mE) {
            com.tools.logging.ErrorLog.log("doNextMission", (new StringBuilder("Error = ")).append(step).append(" Ex = ").append(mE.toString()).toString(), getClass().getName());
            sendMenuMessage();
        }
    }

    /**
     * Rebuilds the rank badge rect and the medal flags. Rank 16 sits just right of the screen
     * layout, and ranks 13 and up (except 17) use their own tile size.
     */
    private void updateRankAndMedals() {
        rankIndex = GameGlobals.achievements.getRank();
        int l;
        // The rank badge starts 100 px down (scaled on large screens) and is centred in
        // ScreenBounds with the same formula as in prepare.
        int r = 100;
        if (GameGlobals.largeScreen) {
            r = (int) (100.0F * GameGlobals.densityScale);
        }
        int t = GameGlobals.tileRects[0].width();
        int b = GameGlobals.tileRects[0].height();
        if (rankIndex >= 13 && rankIndex != 17) {
            t = GameGlobals.tileRects[rankIndex].width();
            b = GameGlobals.tileRects[rankIndex].height();
        }
        if (rankIndex == 16)
        {
            l = ScreenLayout.right + 1;
        } else {
            l = ScreenBounds.left - (t - ScreenBounds.width()) / 2;
        }
        rankSlot = new Rect(l, r, l + t, r + b);
        medalsWon = GameGlobals.achievements.getMedals();
        anyMedalWon = false;
        // anyMedalWon is true when at least one medal is set. Draw reads the first six
        // entries.
        for (byte i = 0; i < medalsWon.length; i++) {
            if (medalsWon[i]) {
                anyMedalWon = true;
                break;
            }
        }
    }

    /**
     * Draws one frame. It first signals the worker step through SharedState, then draws the
     * background for the active view, waits for the worker, and only then reads the sprite lists.
     * After that come the button rows, cursors, menu, HUD icons and, in states 10 and 7, the
     * result or training dialog.
     */
    @Override
    protected final void draw(Canvas canvas, long elapsedTime) {
        int xX = 0;
        int yY = 0;
        int left = 0;
        int i = 0;
        int vv = 0;
        if (GameGlobals.endingShown) {
            // With 180 ms frames, blinkElapsed goes 180 then 360; at 360 uiReady flips and 60 is
            // kept, so the blink period stays at 300 ms.
            blinkElapsed += elapsedTime;
            if (blinkElapsed > 300L)
            {
                if (GameGlobals.uiReady) {
                    GameGlobals.uiReady = false;
                } else {
                    GameGlobals.uiReady = true;
                }
                blinkElapsed = blinkElapsed - 300L;
            }
        }
        synchronized (SharedState.MUTEX) {
            // STATE 2 marks a worker step in progress; the waits further down return once another
            // thread changes it and notifies.
            SharedState.STATE = 2;
            worker.elapsed = elapsedTime;
            SharedState.MUTEX.notify();
        }

        // yLocked marks a return to the field view: this frame clears both flags and does not
        // scroll; later frames draw the field view.
        if (yLocked) {
            xLocked = false;
            yLocked = false;
        } else {
            xX = bitmapRect.left;
            yY = bitmapRect.top;
            // Accumulated drag deltas are added to the scroll position once and then zeroed; with
            // left 200 and dragX 30, the view scrolls to x 230.
            if (dirty) {
                xX += dragX;
                yY += dragY;
                dragX = 0;
                dragY = 0;
                scrollTo(xX, yY);
            }
        }

        // xLocked without yLocked is a zoomed view: slot 0 draws the scaled overview, and any
        // other slot draws the map view.
        if (xLocked && !yLocked) {
            if (GameGlobals.spriteSlot == 0) {
                clampViewportY();
                if (GameGlobals.hiResEnabled) {
                    canvas.drawColor(Color.BLACK);
                    canvas.drawBitmap(GameGlobals.bgBitmapX2, GameGlobals.primaryRect, viewportCopy, null);
                    canvas.drawBitmap(GameGlobals.careerBadges[careerIndex], GameGlobals.careerBadgeRect, careerSlot, null);
                    HudPainter.drawBadge(canvas, rankSlot, rankIndex);
                    canvas.drawBitmap(GameGlobals.modeBadges[modeIndex], GameGlobals.modeBadgeRect, modeSlot, null);
                    if (anyMedalWon) {
                        for (int k = 0; k < 6; k++) {
                            if (medalsWon[k]) {
                                canvas.drawBitmap(GameGlobals.medalSheet, GameGlobals.medalRects[k], medalSlots[k], null);
                            }
                        }
                    }
                } else {
                    canvas.drawBitmap(GameGlobals.bgBitmapX2, GameGlobals.primaryRect, viewport, null);
                }
                // The panel is moved down by primaryRect.top scaled by this slot's zoom factor, so
                // sprites line up with the scaled background.
                int l = (int) (GameGlobals.primaryRect.top * GameGlobals.zoomScale[GameGlobals.spriteSlot]);
                GameGlobals.panelRect.offsetTo(0, l);
                if (animatedObject != null && animatedObject.mAnimation_ON) {
                    animatedObject.drawZoomed(GameGlobals.primaryRect, canvas, GameGlobals.panelRect, primaryRect.left);
                }
                // Blocks while SharedState.STATE is still 2, that is, until the worker has notified
                // after its step. Sprite lists must not be read before this point.
                synchronized (SharedState.MUTEX) {
                    if (SharedState.STATE == 2) {
                        try {
                            SharedState.MUTEX.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                // A paused flag set during the worker step starts the next round from here, after
                // the wait and before any sprite is drawn.
                if (GameGlobals.paused) {
                    runConvoy();
                }
                left = primaryRect.left;
                i = libreTowers.size();
                for (int t_i = 0; t_i < i; t_i++)
                {
                    ((Torre) libreTowers.get(t_i)).drawZoomed(GameGlobals.primaryRect, canvas, GameGlobals.panelRect, left);
                }
                // Vehicles, tracers and missiles are drawn only in states 4, 5 and 6.
                if (GameGlobals.state == 5 || GameGlobals.state == 6 || GameGlobals.state == 4)
                {
                    ArrayList vehiclesVisible = ConvoyRegistry.visibleVehicles;
                    vehiclesVisible.clear();
                    vv = ConvoyRegistry.allVehicles.size();
                    for (i = 0; i < vv; i++)
                    {
                        Vehiculo vehicle = (Vehiculo) ConvoyRegistry.allVehicles.get(i);
                        // Vehicles with mEstado below 18 are held back and drawn in a second pass,
                        // so they end up on top of those at 18 or above.
                        if (vehicle.mEstado < 18)
                        {
                            vehiclesVisible.add(vehicle);
                        } else {
                            vehicle.drawZoomed(GameGlobals.primaryRect, canvas, GameGlobals.panelRect, GameGlobals.flag, left);
                        }
                    }

                    vv = vehiclesVisible.size();
                    for (i = 0; i < vv; i++)
                    {
                        Vehiculo v2 = (Vehiculo) vehiclesVisible.get(i);
                        v2.drawZoomed(GameGlobals.primaryRect, canvas, GameGlobals.panelRect, GameGlobals.flag, left);
                    }

                    vv = firedTracers.size();
                    for (i = 0; i < vv;)
                    {
                        Trazadora tracerTr = (Trazadora) firedTracers.get(i);
                        // release() is expected to remove the tracer from firedTracers. So the
                        // index stays put and the bound shrinks by one, and the next tracer is
                        // read from the same slot.
                        if (tracerTr.mReciclar)
                        {
                            tracerTr.release();
                            vv--;
                        } else {
                            tracerTr.drawZoomed(GameGlobals.primaryRect, canvas, GameGlobals.panelRect, left);
                            i++;
                        }
                    }

                    // Missiles are handled like tracers: released in place when mReciclar is set,
                    // and drawn otherwise.
                    vv = firedMissiles.size();
                    for (i = 0; i < vv;) {
                        Misil misilMis = (Misil) firedMissiles.get(i);
                        if (misilMis.mReciclar) {
                            misilMis.release();
                            vv--;
                        } else {
                            misilMis.drawZoomed(GameGlobals.primaryRect, canvas, GameGlobals.panelRect, left);
                            i++;
                        }
                    }
                }
                vv = laserTowers.size();
                for (i = 0; i < vv;)
                {
                    Sprite s_ = (Sprite) laserTowers.get(i);
                    s_.drawZoomed(GameGlobals.primaryRect, canvas, GameGlobals.panelRect, left);
                    i++;
                }
                if (rwsList != null) {
                    vv = rwsList.size();
                    for (i = 0; i < vv;)
                    {
                        RailWaySprite rw_ = (RailWaySprite) rwsList.get(i);
                        rw_.drawScaled(GameGlobals.primaryRect, canvas, GameGlobals.panelRect, left);
                        i++;
                    }
                }
                vv = obstacleTowers.size();
                for (i = 0; i < vv;) {
                    Torre t_ = (Torre) obstacleTowers.get(i);
                    // Laser towers (type 2) are skipped here because the laserTowers loop above
                    // has already drawn them.
                    if (t_.mTipo != 2)
                        t_.drawZoomed(GameGlobals.primaryRect, canvas, GameGlobals.panelRect, left);
                    i++;
                }
                if (animatedObject != null && animatedObject.mAnimation_ON) {
                    animatedObject.drawZoomedTop(GameGlobals.primaryRect, canvas, GameGlobals.panelRect, left);
                }
            } else {
                // Map view: the whole map bitmap fills ScreenLayout, with the launch tile, badges,
                // level text and medals around it.
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(GameGlobals.bgBitmap, mapData.bounds[1], ScreenLayout, null);
                if (animatedObject != null && animatedObject.mAnimation_ON) {
                    animatedObject.drawMap(canvas, ScreenLayout.left);
                }
                if (GameGlobals.launchRectShown) {
                    canvas.drawBitmap(TileAssets.tiles[27], TileAssets.launchRectBounds, launchRect, null);
                }
                canvas.drawBitmap(GameGlobals.careerBadges[careerIndex], GameGlobals.careerBadgeRect, careerSlot, null);
                HudPainter.drawBadge(canvas, rankSlot, rankIndex);
                canvas.drawBitmap(GameGlobals.modeBadges[modeIndex], GameGlobals.modeBadgeRect, modeSlot, null);
                canvas.drawText(levelText, textX, textY, textPaint);
                if (anyMedalWon) {
                    for (int k = 0; k < 6; k++) {
                        if (medalsWon[k]) {
                            canvas.drawBitmap(GameGlobals.medalSheet, GameGlobals.medalRects[k], medalSlots[k], null);
                        }
                    }
                }
                synchronized (SharedState.MUTEX) {
                    if (SharedState.STATE == 2) {
                        try {
                            SharedState.MUTEX.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                if (GameGlobals.paused) {
                    runConvoy();
                }
                left = ScreenLayout.left;
                i = libreTowers.size();
                for (int t_i = 0; t_i < i; t_i++)
                {
                    ((Torre) libreTowers.get(t_i)).drawMap(canvas, left);
                }
                if (GameGlobals.state == 5 || GameGlobals.state == 6 || GameGlobals.state == 4)
                {
                    ArrayList vehiclesVisible = ConvoyRegistry.visibleVehicles;
                    vehiclesVisible.clear();
                    vv = ConvoyRegistry.allVehicles.size();
                    for (i = 0; i < vv; i++)
                    {
                        Vehiculo vehicle = (Vehiculo) ConvoyRegistry.allVehicles.get(i);
                        if (vehicle.mEstado < 18) {
                            vehiclesVisible.add(vehicle);
                        } else {
                            vehicle.drawMap(canvas, GameGlobals.flag, left);
                        }
                    }

                    vv = vehiclesVisible.size();
                    for (i = 0; i < vv; i++)
                    {
                        Vehiculo v2 = (Vehiculo) vehiclesVisible.get(i);
                        v2.drawMap(canvas, GameGlobals.flag, left);
                    }

                    vv = firedTracers.size();
                    for (i = 0; i < vv;)
                    {
                        Trazadora tr_ = (Trazadora) firedTracers.get(i);
                        if (tr_.mReciclar)
                        {
                            tr_.release();
                            vv--;
                        } else {
                            tr_.drawMap(canvas, left);
                            i++;
                        }
                    }

                    vv = firedMissiles.size();
                    for (i = 0; i < vv;)
                    {
                        Misil mis_ = (Misil) firedMissiles.get(i);
                        if (mis_.mReciclar) {
                            mis_.release();
                            vv--;
                        } else {
                            mis_.drawMap(canvas, left);
                            i++;
                        }
                    }
                }
                vv = laserTowers.size();
                for (i = 0; i < vv;)
                {
                    Sprite s_ = (Sprite) laserTowers.get(i);
                    s_.drawMap(canvas, left);
                    i++;
                }
                if (rwsList != null) {
                    vv = rwsList.size();
                    for (i = 0; i < vv;)
                    {
                        RailWaySprite rw_ = (RailWaySprite) rwsList.get(i);
                        rw_.drawAt(canvas, left);
                        i++;
                    }
                }
                vv = obstacleTowers.size();
                for (i = 0; i < vv;)
                {
                    Torre t_ = (Torre) obstacleTowers.get(i);
                    if (t_.mTipo != 2)
                        t_.drawMap(canvas, left);
                    i++;
                }
                if (animatedObject != null && animatedObject.mAnimation_ON) {
                    animatedObject.drawMapTop(canvas, left);
                }
            }
        } else {
            // Field view: on the emulator the background comes from the double-size bitmap through
            // scaledRect; elsewhere it comes from the normal bitmap at the scroll rect.
            if (GameGlobals.emulatorDevice)
                canvas.drawBitmap(GameGlobals.bgBitmapX2, scaledRect, viewport, null);
            else
                canvas.drawBitmap(GameGlobals.bgBitmapX1, bitmapRect, viewport, null);
            if (animatedObject != null && animatedObject.mAnimation_ON) {
                animatedObject.drawRelative(bitmapRect, canvas);
            }
            synchronized (SharedState.MUTEX) {
                if (SharedState.STATE == 2) {
                    try {
                        SharedState.MUTEX.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            if (GameGlobals.paused) {
                runConvoy();
            }
            left = libreTowers.size();
            for (int t_i = 0; t_i < left; t_i++)
            {
                ((Torre) libreTowers.get(t_i)).drawRelative(bitmapRect, canvas);
            }
            if (GameGlobals.state == 5 || GameGlobals.state == 6 || GameGlobals.state == 4)
            {
                ArrayList vehiclesVisible = ConvoyRegistry.visibleVehicles;
                vehiclesVisible.clear();
                left = ConvoyRegistry.allVehicles.size();
                for (int iW = 0; iW < left; iW++)
                {
                    Vehiculo vehicle = (Vehiculo) ConvoyRegistry.allVehicles.get(iW);
                    if (vehicle.mEstado < 18) {
                        vehiclesVisible.add(vehicle);
                    } else {
                        vehicle.drawOnScreen(bitmapRect, canvas, GameGlobals.flag);
                    }
                }

                left = vehiclesVisible.size();
                for (int iW = 0; iW < left; iW++)
                {
                    Vehiculo v2 = (Vehiculo) vehiclesVisible.get(iW);
                    v2.drawOnScreen(bitmapRect, canvas, GameGlobals.flag);
                }

                left = firedTracers.size();
                for (int iW = 0; iW < left;)
                {
                    Trazadora tracer = (Trazadora) firedTracers.get(iW);
                    if (tracer.mReciclar)
                    {
                        tracer.release();
                        left--;
                    } else {
                        tracer.drawRelative(bitmapRect, canvas);
                        iW++;
                    }
                }

                left = firedMissiles.size();
                for (int iW = 0; iW < left;)
                {
                    Misil missil = (Misil) firedMissiles.get(iW);
                    if (missil.mReciclar) {
                        missil.release();
                        left--;
                    } else {
                        missil.drawRelative(bitmapRect, canvas);
                        iW++;
                    }
                }
            }
            left = laserTowers.size();
            for (int iW = 0; iW < left;)
            {
                Sprite laserTower = (Sprite) laserTowers.get(iW);
                laserTower.drawRelative(bitmapRect, canvas);
                iW++;
            }
            if (rwsList != null) {
                left = rwsList.size();
                for (int iW = 0; iW < left;)
                {
                    RailWaySprite railWaySprite = (RailWaySprite) rwsList.get(iW);
                    railWaySprite.draw(bitmapRect, canvas);
                    iW++;
                }
            }
            left = obstacleTowers.size();
            for (int iW = 0; iW < left;)
            {
                Torre tower = (Torre) obstacleTowers.get(iW);
                if (tower.mTipo != 2)
                    tower.drawRelative(bitmapRect, canvas);
                iW++;
            }

            if (animatedObject != null && animatedObject.mAnimation_ON) {
                animatedObject.drawTop(bitmapRect, canvas);
            }
            // Once the view is within 10 px of the map's bottom, the horizontal row docks at the
            // top; otherwise it stays at the bottom.
            if (bitmapRect.bottom >= mapHeight - 10) {
                horizontalButtons.dockTop();
            } else {
                horizontalButtons.dockBottom();
            }
            horizontalButtons.draw(canvas);
            if (placingMode) {
                mainCursor.drawCursor(canvas);
                if (verticalTouched) {
                    verticalCursor.drawCursor(canvas);
                } else {
                    horizontalCursor.drawCursor(canvas);
                    // Frames 0 to 2 are tower buttons and get range rings, while frame 3 gets
                    // none. Ranges are in cells and turn into pixels at 32 each, so a range of 3
                    // draws a 96 px ring; a blind range of 0 draws no inner ring.
                    int currentFrame = horizontalCursor.mCurrentFrame;
                    if (currentFrame < 3) {
                        // range circles of the tower being placed
                        Paint paint = GameGlobals.getStrokePaint();
                        int cx = horizontalCursor.mPosition_X;
                        int cy = horizontalCursor.mPosition_Y;
                        int rt = towerRanges[currentFrame] * 32;
                        int xt = blindRanges[currentFrame] * 32;
                        canvas.drawCircle(cx, cy, rt, paint);
                        if (xt > 0) {
                            canvas.drawCircle(cx, cy, xt, paint);
                        }
                    }
                }
            }
            // The vertical row is drawn only in states 4 and 7, and docks right once the view is
            // within 10 px of the map's right edge.
            if (GameGlobals.state == 4 || GameGlobals.state == 7) {
                if (bitmapRect.right >= mapWidth - 10) {
                    verticalButtons.dockRight();
                } else {
                    verticalButtons.dockLeft();
                }
                verticalButtons.draw(canvas);
            }
            // The menu follows the selected object's screen position, so it moves with the map as
            // the view scrolls.
            if (GameGlobals.state == 6) {
                if (selectedObject.mTipo <= 3) {
                    xX = ((Torre) selectedObject).mPosition_X;
                    yY = ((Torre) selectedObject).mPosition_Y;
                } else {
                    xX = ((RailWaySprite) selectedObject).mPosition_X;
                    yY = ((RailWaySprite) selectedObject).mPosition_Y;
                }
                setCameraOffset(xX, yY);
                targetMenu.draw(canvas, selectedObject, screenX, screenY);
            }
        }
        // The fast icon is drawn only while uiReady is set, which is how it blinks; the play icon
        // shows in state 4 and the pause icon in states 5 and 7.
        if (GameGlobals.state == 4 || GameGlobals.state == 5 || GameGlobals.state == 7) {
            if (GameGlobals.uiReady) {
                canvas.drawBitmap(GameGlobals.fastIcon, GameGlobals.iconSourceRect, fastButtonRect, null);
            }
            if (GameGlobals.state == 4) {
                canvas.drawBitmap(GameGlobals.playIcon, GameGlobals.iconSourceRect, playPauseButtonRect, null);
            } else {
                canvas.drawBitmap(GameGlobals.pauseIcon, GameGlobals.iconSourceRect, playPauseButtonRect, null);
            }
        }
        // The zoom icon shows in the field view and the overview (slot -1 or 0), matching the tap
        // test in handleDragEvent.
        if (GameGlobals.spriteSlot <= 0) {
            canvas.drawBitmap(GameGlobals.zoomIcon, GameGlobals.zoomIconRect, zoomButtonRect, null);
        }
        if (GameGlobals.missionActive) {
            HudPainter.drawHint(canvas, viewport, centerX);
        }
        HudPainter.drawStatus(canvas, buttonCenterX, iconY, ScreenBounds, TileAssets.boardBounds);
        if (GameGlobals.state == 10) {
            // A round counts as complete when time is left on the HUD timer.
            boolean complete = GameGlobals.hudTimer > 0;
            updateRankAndMedals();
            OptionDialog leaderboard = GameGlobals.getHelpMenu();
            // The nine result labels (three title lines, then six score lines) are built once.
            // Clearing resultLabels elsewhere forces a rebuild.
            if (GameGlobals.resultLabels == null) {
                DecimalFormat formatter = new DecimalFormat();
                long cash = GameGlobals.achievements.getTotalMoney();
                byte rank = GameGlobals.achievements.getRank();
                int mission = GameGlobals.gameState.mCurrentNivel;
                // nextLevel is the rank that the current level's code leads to; reaching it picks
                // the unlocked texts below.
                byte nextLevel = (byte) (levelCodes[mission] + 1);
                GameGlobals.resultLabels = new String[9];
                String[] scoreStrings = new String[6];
                String[] titleStrings = new String[3];
                String msg;
                // Cash of 300000 or more uses the shared top texts as they are, never writing to
                // them. Cash of 100000 or more on mission 0 adds the next role name. Mission 2 or
                // more gives six blank lines. Reaching nextLevel uses the unlocked texts.
                // Otherwise the locked texts show the target; with cash 250000 on mission 1 that
                // target is 300000.
                if (cash >= 300000L) {
                    scoreStrings = GameGlobals.topScoreTexts;
                } else if (cash >= 100000L && mission == 0) {
                    // Copied because entries are overwritten below. Writing into the shared
                    // GameGlobals arrays would change them for later results.
                    scoreStrings = copyStrings(GameGlobals.secondCareerTexts);
                    msg = (new StringBuilder(String.valueOf(scoreStrings[2]))).append(" ").append(GameGlobals.roleNames[mission + 1]).toString();
                    scoreStrings[2] = new String(msg);
                } else if (mission >= 2) {
                    // Here scoreStrings is still the fresh array of six, so blanking it touches no
                    // shared texts.
                    for (int j = 0; j < scoreStrings.length; j++) {
                        scoreStrings[j] = "";
                    }
                } else if (rank == nextLevel) {
                    scoreStrings = copyStrings(GameGlobals.careerUnlockedTexts);
                    mission++;
                    msg = (new StringBuilder(String.valueOf(GameGlobals.roleNames[mission]))).append(" ").append(scoreStrings[1]).toString();
                    scoreStrings[1] = new String(msg);
                } else {
                    scoreStrings = copyStrings(GameGlobals.careerLockedTexts);
                    msg = (new StringBuilder(String.valueOf(GameGlobals.roleNames[mission + 1]))).append(" ").append(scoreStrings[1]).toString();
                    scoreStrings[1] = new String(msg);
                    msg = (new StringBuilder(String.valueOf(GameGlobals.rankNames[nextLevel]))).append(" ").append(scoreStrings[3]).toString();
                    scoreStrings[3] = new String(msg);
                    msg = mission == 0 ? formatter.format(100000L) : formatter.format(300000L);
                    msg = (new StringBuilder(String.valueOf(scoreStrings[4]))).append(msg).append(" ").append(GameGlobals.millionsLabel).toString();
                    scoreStrings[4] = new String(msg);
                    msg = (new StringBuilder(" ($ ")).append(formatter.format(cash)).append(scoreStrings[5]).toString();
                    scoreStrings[5] = new String(msg);
                }
                // The first title line joins the victory or defeat text with the rank name; titles
                // fill labels 0 to 2 and scores fill 3 to 8.
                if (complete) {
                    msg = GameGlobals.victoryTexts[0];
                    titleStrings[0] = (new StringBuilder(String.valueOf(msg))).append(" ").append(GameGlobals.rankNames[rank]).toString();
                    for (int j = 1; j < GameGlobals.victoryTexts.length; j++) {
                        titleStrings[j] = GameGlobals.victoryTexts[j];
                    }
                    int k = 0;
                    for (int j = 0; j < titleStrings.length; j++) {
                        GameGlobals.resultLabels[k] = titleStrings[j];
                        k++;
                    }
                    for (int j = 0; j < scoreStrings.length; j++) {
                        GameGlobals.resultLabels[k] = scoreStrings[j];
                        k++;
                    }
                    leaderboard.setContent(GameGlobals.resultLabels, GameGlobals.winTitle, GameGlobals.nextTitle, false, rank);
                } else {
                    msg = GameGlobals.defeatTexts[0];
                    titleStrings[0] = (new StringBuilder(String.valueOf(msg))).append(" ").append(GameGlobals.rankNames[rank]).toString();
                    for (int j = 1; j < GameGlobals.defeatTexts.length; j++) {
                        titleStrings[j] = GameGlobals.defeatTexts[j];
                    }
                    int k = 0;
                    for (int j = 0; j < titleStrings.length; j++) {
                        GameGlobals.resultLabels[k] = titleStrings[j];
                        k++;
                    }
                    for (int j = 0; j < scoreStrings.length; j++) {
                        GameGlobals.resultLabels[k] = scoreStrings[j];
                        k++;
                    }
                    leaderboard.setContent(GameGlobals.resultLabels, GameGlobals.defeatTitle, GameGlobals.nextTitle, false, rank);
                }
            }
            leaderboard.drawMenu(canvas);
            // The win or loss sound plays once, because timerActive is cleared on the first pass;
            // once the expiry time passes, the timer is started again.
            if (GameGlobals.timerPending && Estado.soundEnabled) {
                if (GameGlobals.workerThread == null) {
                    Estado.soundEnabled = false;
                    GameGlobals.timerPending = false;
                } else if (GameGlobals.timerActive) {
                    GameGlobals.timerActive = false;
                    if (complete) {
                        GameGlobals.workerThread.playSound(30);
                    } else {
                        GameGlobals.workerThread.playSound(31);
                    }
                } else if (GameGlobals.expiryTime < System.currentTimeMillis()) {
                    GameGlobals.startExpiryTimer();
                }
            }
        } else if (GameGlobals.state == 7) {
            // Training pages are chosen by trainingStep. -4 and -3 switch to the overview and map
            // views, -2 returns to the field, and -1..4 show the round texts. menuItems is rebuilt
            // only after being set to null.
            i = GameGlobals.trainingStep;
            OptionDialog leaderboard = GameGlobals.getHelpMenu();
            if (menuItems == null) {
                switch (i) {
                case -4:
                    menuItems = GameGlobals.trainingDialog4;
                    leaderboard.setContent(menuItems, GameGlobals.trainingTitle4, GameGlobals.pressScreenLabel);
                    // These three values are the same ones that cycleSpriteSlot sets for the
                    // overview; -3 uses the map view's values and -2 the field view's.
                    GameGlobals.spriteSlot = 0;
                    xLocked = true;
                    yLocked = false;
                    break;

                case -3:
                    menuItems = GameGlobals.trainingDialog3;
                    leaderboard.setContent(menuItems, GameGlobals.trainingTitle3, GameGlobals.pressScreenLabel);
                    GameGlobals.spriteSlot = 1;
                    xLocked = true;
                    yLocked = false;
                    break;

                case -2:
                    menuItems = GameGlobals.trainingDialog2;
                    leaderboard.setContent(menuItems, GameGlobals.trainingTitle2, GameGlobals.pressScreenLabel);
                    GameGlobals.spriteSlot = -1;
                    xLocked = false;
                    yLocked = true;
                    break;

                case -1:
                    menuItems = GameGlobals.trainingDialog1;
                    leaderboard.setContent(menuItems, GameGlobals.trainingTitle1, GameGlobals.pressScreenLabel);
                    break;

                case 0:
                    menuItems = GameGlobals.trainingDialog0;
                    leaderboard.setContent(menuItems, GameGlobals.trainingTitle0, GameGlobals.pressScreenLabel);
                    break;

                case 1:
                    menuItems = GameGlobals.trainingDialog11;
                    leaderboard.setContent(menuItems, GameGlobals.trainingTitle11, GameGlobals.pressScreenLabel);
                    break;

                case 2:
                    menuItems = GameGlobals.trainingDialog22;
                    leaderboard.setContent(menuItems, GameGlobals.trainingTitle22, GameGlobals.pressScreenLabel);
                    break;

                case 3:
                    menuItems = GameGlobals.trainingDialog33;
                    leaderboard.setContent(menuItems, GameGlobals.trainingTitle33, GameGlobals.pressScreenLabel);
                    break;

                case 4:
                    menuItems = GameGlobals.trainingDialog44;
                    leaderboard.setContent(menuItems, GameGlobals.trainingTitle44, GameGlobals.pressScreenLabel);
                    break;

                default:
                    break;
                }
            }
            // The dialog is drawn every frame in state 7, even when trainingStep matches no case
            // and menuItems stays null.
            leaderboard.drawMenu(canvas);
        }
    }

    /**
     * Key-style events are read only while the thread state is 4 and queueLock is held; data codes
     * 23 and 54 both step the view like the zoom icon does.
     */
    @Override
    protected final void handleTapEvent(TouchEvent event) {
        synchronized (queueLock) {
            if (state == 4) {
                switch (event.data) {
                default:
                    break;

                case 23:
                case 54:
                    cycleSpriteSlot();
                    break;
                }
            }
        }
    }

    /**
     * Steps through the views -1 to 0 to 1 and back to -1. The zoomed slots set xLocked true and
     * yLocked false; going back to -1 sets yLocked, which draw clears on its next frame.
     */
    private void cycleSpriteSlot() {
        switch (GameGlobals.spriteSlot) {
        case -1:
            GameGlobals.spriteSlot = 0;
            xLocked = true;
            yLocked = false;
            if (caption.charAt(5) != hint.charAt(8) && GameGlobals.cashTotal >= 0) {
                GameGlobals.cashTotal -= GameGlobals.levelIndex * 974;
            }
            break;

        case 0:
            GameGlobals.spriteSlot = 1;
            xLocked = true;
            yLocked = false;
            break;

        default:
            GameGlobals.spriteSlot = -1;
            xLocked = false;
            yLocked = true;
            break;
        }
    }

    /**
     * Touch handler run under queueLock, and only while the thread state is 4 and yLocked is
     * clear. The action codes used are 3 for touch-down, 4 for move and 5 for release; each one
     * only sets fields for update and draw to read.
     */
    @Override
    protected final void handleDragEvent(TouchEvent event) {
        synchronized (queueLock) {
            if (state == 4 && !yLocked) {
                int cx = event.x;
                int cy = event.y;
                switch (event.action) {
                default:
                    break;

                case 5:
                    // On a training page, any release counts as a tap for update to turn the page.
                    if (GameGlobals.state == 7) {
                        dragging = true;
                        break;
                    }
                    dragging = false;
                    int xX = marginX - cx;
                    int yY = marginY - cy;
                    activeIndex = cx;
                    pendingIndex = cy;
                    // A plain tap is a release with no scroll and no placement, less than 10 px
                    // from the last anchor. It hits the fast, play/pause and zoom icons first,
                    // then a zoomed view, which jumps there, and otherwise the map.
                    if (!dirty && !placingMode) {
                        if (Math.abs(xX) >= 10 || Math.abs(yY) >= 10)
                            break;
                        if (GameGlobals.state == 5 || GameGlobals.state == 4 || GameGlobals.state == 10) {
                            if (fastButtonRect.contains(cx, cy)) {
                                toggleRequested = true;
                                break;
                            }
                            if (playPauseButtonRect.contains(cx, cy)) {
                                pauseRequested = true;
                                break;
                            }
                            if (GameGlobals.spriteSlot <= 0 && zoomButtonRect.contains(cx, cy)) {
                                cycleSpriteSlot();
                                break;
                            }
                            // In a zoomed view the tap jumps the field view to that point: the
                            // coordinate is moved into the panel's space, scaled by the zoom
                            // factor and centred. With slot 1, cx 300, a layout left of 100, a
                            // zoom factor of 4 and halfWidth 400, x = 200 * 4 - 400 = 400.
                            if (xLocked) {
                                if (GameGlobals.spriteSlot == 1) {
                                    cx -= ScreenLayout.left;
                                } else {
                                    cy += GameGlobals.primaryRect.top;
                                    cx -= primaryRect.left;
                                }
                                scrollTo((int) (cx * GameGlobals.zoomScale[GameGlobals.spriteSlot]) - halfWidth,
                                    (int) (cy * GameGlobals.zoomScale[GameGlobals.spriteSlot]) - halfHeight);
                                GameGlobals.spriteSlot = -1;
                                yLocked = true;
                                enabled = true;
                            } else {
                                screenToMap(cx, cy);
                                dragging = true;
                            }
                        } else if (xLocked) {
                            GameGlobals.spriteSlot = -1;
                            yLocked = true;
                            enabled = true;
                        } else {
                            screenToMap(cx, cy);
                            dragging = true;
                        }
                        break;
                    }
                    // A release after a scroll or a placement drag asks update to commit any
                    // placement, and clears the scroll deltas.
                    dirty = false;
                    placeRequested = true;
                    dragX = 0;
                    dragY = 0;
                    break;

                case 3:
                    // Touch-down clears both touched flags and then hit-tests the horizontal row,
                    // then the vertical row (state 4 only). Either row is tested only outside the
                    // zoomed views and only in states 4 and 5.
                    verticalTouched = false;
                    horizontalTouched = false;
                    if (!xLocked && (GameGlobals.state == 5 || GameGlobals.state == 4)) {
                        horizontalTouched = false;
                        if (horizontalButtons.containsPoint(cx, cy)) {
                            horizontalButtonIndex = horizontalButtons.buttonAt(cx, cy);
                            if (horizontalButtonIndex >= 0) {
                                if (horizontalButtons.isEnabled(horizontalButtonIndex)) {
                                    vibrator.vibrate(1L);
                                    horizontalCursor.setFrame(horizontalButtonIndex);
                                    horizontalCursor.setPosition(cx, cy);
                                    mainCursor.setFrame(1);
                                    mainCursor.setPosition(cx, cy);
                                } else {
                                    horizontalButtonIndex = -1;
                                }
                                horizontalTouched = true;
                            }
                        }
                        if (!horizontalTouched)
                            if (GameGlobals.state == 4) {
                                verticalTouched = false;
                                if (verticalButtons.containsPoint(cx, cy)) {
                                    verticalButtonIndex = verticalButtons.buttonAt(cx, cy);
                                    if (verticalButtonIndex >= 0) {
                                        if (verticalButtons.isEnabled(verticalButtonIndex)) {
                                            vibrator.vibrate(1L);
                                            verticalCursor.setFrame(verticalButtonIndex);
                                            verticalCursor.setPosition(cx, cy);
                                            mainCursor.setFrame(1);
                                            mainCursor.setPosition(cx, cy);
                                        } else {
                                            verticalButtonIndex = -1;
                                        }
                                        verticalTouched = true;
                                    }
                                }
                            } else {
                                verticalTouched = false;
                            }
                    }
                    // The down position becomes the anchor that the later move and release events
                    // measure their distance from.
                    activeIndex = cx;
                    marginX = cx;
                    pendingIndex = cy;
                    marginY = cy;
                    break;

                case 4:
                    // Moves count only in the field view and the overview, and only beyond 10 px.
                    // From a touched button they start placing mode; otherwise they scroll, scaled
                    // by the zoom factor in the overview, so a 15 px move at factor 2 scrolls 30
                    // px.
                    if (GameGlobals.spriteSlot <= 0) {
                        activeIndex = cx;
                        pendingIndex = cy;
                        xX = marginX - cx;
                        yY = marginY - cy;
                        if (Math.abs(xX) > 10 || Math.abs(yY) > 10) {
                            if (horizontalTouched) {
                                if (horizontalButtonIndex >= 0) {
                                    placingMode = true;
                                    placeRequested = false;
                                }
                            } else if (verticalTouched) {
                                if (verticalButtonIndex >= 0) {
                                    placingMode = true;
                                    placeRequested = false;
                                }
                            } else {
                                dirty = true;
                                if (GameGlobals.spriteSlot == 0) {
                                    xX = (int) (xX * GameGlobals.zoomScale[GameGlobals.spriteSlot]);
                                    yY = (int) (yY * GameGlobals.zoomScale[GameGlobals.spriteSlot]);
                                }
                            }
                            dragX += xX;
                            dragY += yY;
                            // The anchor follows the finger, so each move adds only the distance
                            // since the last counted move.
                            marginX = cx;
                            marginY = cy;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Converts a map pixel position to screen coordinates: on a centred axis the viewport origin
     * is added, and otherwise the scroll offset is subtracted; with bitmapRect.left 320, x 352
     * gives screenX 32.
     */
    private void setCameraOffset(int x, int y) {
        if (xCentered) {
            screenX = viewport.left + x;
        } else {
            screenX = x - bitmapRect.left;
        }

        if (yCentered) {
            screenY = viewport.top + y;
        } else {
            screenY = y - bitmapRect.top;
        }
    }

    /**
     * Loads path i from the map and, when there is one, builds its fill path at the size of tile
     * type 1 and its stroke path at 32 px cells; a null path leaves both arrays unchanged and is
     * returned as is.
     */
    private ArrayList loadRailWays(int i) {
        ArrayList al = mapGen.getCamino(i);
        if (al != null) {
            fillPaths[i] = buildPath(al, tileWidths[1], tileHeights[1]);
            strokePaths[i] = buildPath(al, 32.0F, 32.0F);
        }
        return al;
    }

    /**
     * Reports the java.lang.Thread state of this thread for RenderControl.
     */
    @Override
    public final State getThreadState() {
        return getState();
    }
}
