/*
 * Process-wide static state of the game, reached from every other class without instances:
 * settings, texts, cached paints and sprites, menus, object pools, the loaded scenario and
 * terrain, and the save and sound threads. Most getters build their object on first use and then
 * return the same one, so values they read at that moment, such as largeScreen, densityScale and
 * hardMode, stay fixed. Start-up needs an order: initObjects, then loadState, then the terrain
 * loaders before any pool getter, and loadBarBitmaps then loadFlagRects before anything that
 * computes the checksum. saveGameState writes the state and the current achievement set and asks
 * the save thread to save.
 */
package com.aldato.android.armored_lib.recursos;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.aldato.android.armored_lib.convoy.MisionConvoyesConf;
import com.aldato.android.armored_lib.gestion.Escenario;
import com.aldato.android.armored_lib.gestion.Estado;
import com.aldato.android.armored_lib.gestion.EstadoCongelado;
import com.aldato.android.armored_lib.gestion.Logros;
import com.aldato.android.armored_lib.menus.DetailMenu;
import com.aldato.android.armored_lib.menus.MainMenu;
import com.aldato.android.armored_lib.menus.OptionDialog;
import com.aldato.android.armored_lib.menus.PantallaDetalles;
import com.aldato.android.armored_lib.menus.RecordsMenu;
import com.aldato.android.armored_lib.menus.MissionMenu;
import com.aldato.android.armored_lib.menus.StatsMenu;
import com.aldato.android.armored_lib.menus.UpgradeMenu;
import com.aldato.android.armored_lib.pool.PoolMisiles;
import com.aldato.android.armored_lib.pool.PoolRailways;
import com.aldato.android.armored_lib.pool.PoolTorres;
import com.aldato.android.armored_lib.pool.PoolTrazadoras;
import com.aldato.android.armored_lib.pool.PoolVehiculos;
import com.aldato.android.armored_lib.sprites.Diana;
import com.aldato.android.armored_lib.sprites.FilaBotonesHorizontal;
import com.aldato.android.armored_lib.sprites.FilaBotonesVertical;
import com.aldato.android.armored_lib.sprites.Sprite;
import com.aldato.android.armored_lib.sprites.WayPointSprite;
import com.aldato.android.armored_lib.terreno.RailWayTorresMap;
import com.aldato.android.armored_lib.terreno.SpriteSize;
import com.aldato.android.armored_lib.terreno.TerrenoMapGen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class GameGlobals implements GameTables
{
	public static boolean newGame;
	public static int screenWidth;
	public static int screenHeight;
	public static Rect hudLabelRect;
	/**
	 * The checksum string that startNewMission and resetToDefaults take from computeChecksumId.
	 */
	public static String missionChecksum;
	public static Rect sessionRect;
	public static Rect panelRectB;
	public static boolean missionActive;
	public static boolean missionFailed;
	public static boolean largeScreen;
	public static boolean showFpsOverlay;
	public static float densityScale;
	public static int levelIndex;
	public static int slotIndex;
	public static byte unitKind;
	public static boolean ratingsReady;
	public static boolean ratingsRejected;
	public static boolean pendingSave;
	/**
	 * The wall-clock time in ms at which the timer started by startExpiryTimer runs out, and 0
	 * while it is stopped.
	 */
	public static long expiryTime;
	public static String[] opcionesCarrera_ko;
	public static String[] opcionesDificultad;
	public static String[] opcionesRestablecerHard;
	public static String[] opcionesRestablecerNormal;
	public static String[] scoreLabels;
	public static String menuTitleA;
	public static String menuTitleB;
	public static String menuTitleC;
	public static String menuTitleD;
	public static String menuTitleE;
	public static String menuTitleF;
	public static String menuTitleG;
	public static String menuTitleH;
	public static String menuTitleI;
	public static String menuTitleJ;
	public static String menuTitleK;
	public static String menuTitleL;
	public static String menuTitleM;
	public static String menuTitleN;
	public static String menuTitleO;
	public static String menuTitleP;
	public static String menuTitleQ;
	public static String menuTitleR;
	public static String[] buttonLabels;
	public static String[] soundLabels;
	public static String[] unitLabels;
	public static String[] optionLabels;
	public static String sceneTitle;
	public static String mapTitle;
	public static String[] opcionesCarrera;
	public static String[] opcionesCarreraLow;
	public static String[] opcionesCarreraMedium;
	public static String[] opcionesCarrera_cn;
	public static boolean timerActive;
	public static String[] sizeLabels;
	public static String[] railLabels;
	public static String[] tileLabels;
	public static String[] cityLabels;
	public static String[] turretLabels;
	public static String trainingLevel;
	public static String unavailableMessage;
	public static String difficultyTitle;
	public static String gameOverTitle;
	public static String profileName;
	public static String buildInfo;
	public static String sfxNameA;
	public static String[] highScoreLabels;
	public static String sfxNameB;
	public static String sfxNameC;
	public static String sfxNameD;
	public static String sfxNameE;
	public static String[] rankStrings;
	public static String statusText;
	public static long startTime;
	public static boolean timerPending;
	/**
	 * The entry for classes.dex in the app's own archive, set by loadFlagRects. Its CRC is what
	 * computeChecksumId formats.
	 */
	public static ZipEntry classesEntry;
	public static String sfxNameM;
	public static boolean skipBonus;
	public static String sfxNameO;
	/**
	 * Filled by loadSound with one tag per sound index. loadSound does not create this array, so
	 * it must already be allocated with room for every index used.
	 */
	public static String[] sfx_name;
	/**
	 * Taken from computeChecksumId in loadMedalRects, like tileChecksum in loadTileRects.
	 */
	public static String carChecksum;
	/**
	 * The folder name used for saves on external storage, set in initObjects.
	 */
	public static String baseSaveFileName;
	public static boolean flagD;
	/**
	 * One of the two achievement sets that loadState loads or creates, next to hardAchievements.
	 * achievements points at one of them according to hardMode.
	 */
	private static Logros normalAchievements;
	private static int counterA;
	private static int counterB;
	private static int counterC;
	private static int counterD;
	private static int counterE;
	private static int counterF;
	private static long timeA;
	private static long timeB;
	private static long timeC;
	private static long timeD;
	private static long timeE;
	public static boolean flagE;
	/**
	 * Opened by loadBarBitmaps from apkPath and read by loadFlagRects to find classesEntry.
	 */
	private static ZipFile apkZip;
	/**
	 * The tag copied from sfx_name[10] by getMainMenu. saveGameState compares one of its digits
	 * with tileChecksum.
	 */
	private static String storedKey;
	/**
	 * The save slot of each scenario, 1 or 2, created on first use from scenarioCount.
	 */
	private static byte[] slotStates;
	private static Logros hardAchievements;
	/**
	 * Opened in initObjects. setHardMode writes to it, so it has to be open before the first
	 * setHardMode call.
	 */
	private static SharedPreferences prefs;
	/**
	 * Set by applyDifficulty to 170 in hard mode and 300 otherwise. startNewMission copies it into
	 * cashTotal.
	 */
	private static int startingEnemyBudget;
	public static int iconIndex;
	public static long lastTick;
	public static long elapsedMs;
	public static boolean flagM;
	public static boolean bonusActive;
	public static int frameCount;
	public static boolean sDeployEnabled = true;
	public static boolean toggled;
	public static long timeF;
	public static long timeG;
	public static long timeH;
	public static String cityId = "Armored Defense";
	public static String armKey;
	public static long expectedCrc;
	public static long currentTimeMs;
	public static String[] resultLabels;
	public static int trainingStep;
	/**
	 * countdownTick sets this to 10 when the HUD timer runs out.
	 */
	public static short state;
	public static boolean flag;
	public static long timeAccum;
	public static int spriteSlot;
	public static Rect scoreRect;
	public static Rect primaryRect;
	public static boolean endingShown;
	public static boolean uiReady;
	public static int missionCount;
	public static int budget;
	public static String tileChecksum;
	public static int cashTotal;
	public static Rect panelRect = new Rect(0, 0, 210, 333);
	public static int[] statBuffer = new int[4];
	public static boolean launchRectShown = true;
	public static Rect iconRect = new Rect(0, 0, 21, 34);
	/**
	 * Built together with licenseChecker the first time getLicenseMenu runs, and null until then.
	 */
	public static LicenseCheckerCallback soundListener = null;
	public static LicenseChecker licenseChecker = null;
	// Obfuscator salt (placeholder values)
	private static final byte[] licenseSalt = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static int speedStep = 0;
	public static Boolean pauseOnStart = false;
	public static boolean trainingMode = false;
	public static boolean paused = true;
	public static boolean inMenu = false;
	public static byte sizeFactor = 2;
	/**
	 * sizeFactor is 2, so both zoom arrays have two entries.
	 */
	public static float[] zoomScale = new float[2];
	public static float[] zoomScaleInverse = new float[sizeFactor];
	public static Random random = new Random();
	private static Bitmap.Config configArgb = Bitmap.Config.ARGB_8888;
	private static Bitmap.Config configRgb565 = Bitmap.Config.RGB_565;
	public static String rewardLabel = "Reward: $ ";
	public static String confirmLabel = "Are you sure?";
	public static String veteranLabel = "Veteran";
	public static String rookieSuffix = "-Roo.";
	public static String rookieLabel = "Rookie";
	public static String veteranSuffix = "-Vet.";
	public static String currentPrefix = "Currently ";
	public static String setDifficultyLabel = "Set Difficulty";
	public static String detailsHint = "(press the buttons for more details)";
	public static String moneyEarnedLabel = "Money Earned:";
	public static String vehiclesDestroyedLabel = "Vehicles Destroyed";
	public static String[] rankMedals = {"Purple Heart", "Bronze Star Medal", "Soldier's Medal", "Silver Star",
		"Distinguished Service Cross", "Medal of Honor"};
	/**
	 * Eighteen ranks. RecordsMenu indexes this array with getMaxRank, so ranks must run from 0 to
	 * 17.
	 */
	public static String[] rankNames = {"Private", "Private First Class", "Corporal", "Sergeant", "Sergeant First Class",
		"First Sergeant", "Sergeant Major", "Second Lieutenant", "First Lieutenant", "Captain", "Major",
		"Lieutenant Colonel", "Colonel", "Brigadier General", "Major General", "Lieutenant General", "General",
		"General of the Army"};
	public static String[] levelNames = {"Soldier Level", "Officier Level", "General Level"};
	public static String[] difficultyNames = {"Volunteer", "Regular", "Elite"};
	public static String[] roleNames = {"Soldier", "Officier", "General"};
	/**
	 * Five entries in the order RecordsMenu needs: header, three careers, back.
	 */
	public static String[] recordMenuLabels = {"Service Records", "Volunteer", "Regular", "Elite", "BACK"};
	public static String[] yesNoLabels = {"YES", "NO"};
	public static String[] backLabel = {"BACK"};
	/**
	 * Four entries with back last, as MissionMenu indexes them.
	 */
	public static String[] missionLabels = {"Green Heights", "Colossus Way", "Defend Washington!", "BACK"};
	public static String[] startMenuLabels = {"New Game", "Resume Saved Game", "Training Camp", "Service Record"};
	/**
	 * rookieLabel and veteranLabel are read when the class is initialized, so later changes to
	 * those fields do not reach this array.
	 */
	public static String[] levelLabels = {"Soldier Level", "Officer Level", "General Level", "Soldier Level", "Officer Level",
		"General Level", "Soldier Level", "Officer Level", "General Level",
		rookieLabel, veteranLabel, "BACK"};
	public static String rangeLabel = "Range 2 ($";
	public static String firepowerLabel3 = "Firepower 3 ($";
	public static String firepowerLabel2 = "Firepower 2 ($";
	public static String sellLabel = "Sell ($";
	public static String millionSuffix = "M)";
	public static String millionsLabel;
	public static String confirmTitle;
	public static String confirmSuffix;
	public static String[] confirmLines;
	public static String[] messageOptions;
	public static String winTitle;
	public static String defeatTitle;
	public static String nextTitle;
	public static String[] victoryTexts;
	public static String[] defeatTexts;
	public static String[] winLiteLabels;
	public static String[] topScoreTexts;
	public static String[] secondCareerTexts;
	public static String[] careerUnlockedTexts;
	public static String[] careerLockedTexts;
	public static String pressScreenLabel;
	public static String trainingTitle0;
	public static String trainingTitle1;
	public static String trainingTitle2;
	public static String trainingTitle3;
	public static String trainingTitle4;
	public static String trainingTitle11;
	public static String trainingTitle22;
	public static String trainingTitle33;
	public static String trainingTitle44;
	public static String[] trainingDialog0;
	public static String[] trainingDialog1;
	public static String[] trainingDialog2;
	public static String[] trainingDialog3;
	public static String[] trainingDialog4;
	public static String[] trainingDialog11;
	public static String[] trainingDialog22;
	public static String[] trainingDialog33;
	public static String[] trainingDialog44;
	public static String fireTimeLabel;
	public static String noBlindLabel;
	public static String blindLabel;
	public static String rangeText;
	public static String promotionTitle;
	public static String promotionMedalTitle;
	public static String promotionMedalLabel;
	public static String extraAirTitle;
	public static String promotionAtLabel;
	public static String promotionLaserLabel;
	public static String promotionMinesLabel;
	public static String[] promotionToLabels;
	public static String medal0Label;
	public static String medal1Label;
	public static String medal3Label;
	public static String medal4Label;
	public static String[] awardedMedalLabels;
	public static byte unitTypeSmall = 1;
	/**
	 * Sizes slotStates, so the scenario indexes passed to toggleFlag and restoreSlotFromSave must
	 * be 0 to 2.
	 */
	public static byte scenarioCount = 3;
	/**
	 * These sizes start from a cell of 10 and are recomputed by applyDifficulty.
	 */
	private static int cellSize = 10;
	public static short sizeSmall = (short)(int)(0.5 * cellSize);
	public static short sizeXL = (short)(cellSize * 6);
	public static short sizeMedium = (short)(int)(1.6 * cellSize);
	public static short sizeLarge = (short)(int)(2.8F * cellSize);
	public static short sizeMediumLarge = (short)(int)(2.2F * cellSize);
	/**
	 * The order is large, medium-large, medium, XL, small. applyDifficulty rewrites the entries in
	 * place, so anyone holding this array sees the new sizes.
	 */
	public static int[] unitSizes = {sizeLarge, sizeMediumLarge, sizeMedium, sizeXL, sizeSmall};
	/**
	 * Null until loadTerrainList runs. MissionMenu.updateEnabledFromMaps reads it, so the list
	 * must be loaded before that call.
	 */
	public static TerrainList terrainList = null;
	private static String bgKey = "";
	public static Bitmap bgBitmap = null;
	public static Bitmap bgBitmapX2 = null;
	public static Bitmap bgBitmapX1 = null;
	/**
	 * Null until loadTileRects runs. RecordsMenu layout and AngleUtil.drawTileIcon index it.
	 */
	public static Rect[] tileRects = null;
	public static Bitmap tileSheet = null;
	public static Rect zoomIconRect = null;
	public static Rect iconSourceRect = null;
	public static Bitmap zoomIcon = null;
	public static Bitmap fastIcon = null;
	public static Bitmap pauseIcon = null;
	public static Bitmap playIcon = null;
	public static Rect barRect = null;
	public static Rect[] barRects = null;
	public static Bitmap barSheet = null;
	private static Paint basePaint = new Paint();
	private static Paint paintF = null;
	private static Paint paintG = null;
	private static Paint paintH = null;
	private static Paint paintI = null;
	private static Paint paintJ = null;
	private static Paint paintK = null;
	private static Paint paintL = null;
	private static Paint paintM = null;
	private static Paint titlePaint = null;
	private static Paint subtitlePaint = null;
	private static Paint leftTextPaint = null;
	private static Paint alertPaint = null;
	private static Paint careerPaint = null;
	/**
	 * Counts down in countdownTick. startNewMission and resetToDefaults put it back to 30.
	 */
	public static short hudTimer = 30;
	private static Sprite fourFrameSprite = null;
	private static UpgradeMenu hudMenu = null;
	private static WayPointSprite[] wayPointSprites = null;
	private static Sprite sixFrameSprite = null;
	public static Diana dianaSprite = null;
	private static Sprite twoFrameSprite = null;
	private static Paint[] barPaints = null;
	private static Paint strokePaint = null;
	public static Bitmap medalSheet = null;
	/**
	 * Null until loadMedalRects runs. RecordsMenu.posicionLeftTop and AngleUtil.drawMedallas read
	 * it.
	 */
	public static Rect[] medalRects = null;
	public static Bitmap[] careerBadges = null;
	public static Rect careerBadgeRect = null;
	public static Bitmap[] modeBadges = null;
	public static Rect modeBadgeRect = null;
	public static Bitmap flagSheet = null;
	public static Rect[] flagRects = null;
	public static long[] flagDurations = null;
	public static Estado gameState = null;
	/**
	 * Points at hardAchievements or normalAchievements as chosen by applyDifficulty, and is null
	 * until loadState has loaded both.
	 */
	public static Logros achievements = null;
	/**
	 * Started by saveGameState on the first save and cleared by stopSaveThread.
	 */
	private static SaveThread saveThread = null;
	public static EstadoCongelado frozenState = null;
	public static Escenario scenario = null;
	/**
	 * The resource name of the scenario now held in scenario. loadScenario reloads only when the
	 * name differs.
	 */
	private static String scenarioKey = null;
	public static Escenario trainingScenario = null;
	public static TerrenoMapGen mapGen = null;
	private static String terrainMapKey = null;
	/**
	 * Set by loadTerrainBitmaps. Every pool getter reads its size, so it must be non-null before
	 * any pool is requested.
	 */
	public static SpriteSize terrainMap = null;
	private static String terrainKey = null;
	public static Context appContext = null;
	private static String androidId = null;
	/**
	 * Drawn from SecureRandom once per initObjects and passed to the licence callback, policy and
	 * checker.
	 */
	private static int randomSeed = 0;
	public static String packageName = "";
	private static String prefsName = "";
	/**
	 * Mirrors the dificulty_hard preference. Change it only through setHardMode, which also
	 * rebinds achievements and recomputes the sizes.
	 */
	public static boolean hardMode = false;
	private static String difficultyName = "";
	private static boolean chineseFlag = false;
	public static boolean koreanLocale = false;
	private static boolean decoderSupported = false;
	public static boolean hiResEnabled = false;
	private static String deviceModel = "";
	/**
	 * Compared case-insensitively with Build.MODEL in initObjects, where a match sets
	 * emulatorDevice.
	 */
	private static String targetModel = "GT-I9000";
	public static boolean emulatorDevice = false;
	private static boolean lowEndDevice = false;
	private static boolean oldSdk = false;
	private static MainMenu mainMenu = null;
	private static PantallaDetalles panelContainer = null;
	private static DetailMenu overlayContainer = null;
	private static RecordsMenu recordsMenu = null;
	private static MissionMenu missionMenu = null;
	private static StatsMenu statsMenu = null;
	public static OptionDialog helpMenu = null;
	private static FilaBotonesHorizontal buttonRow2 = null;
	public static FilaBotonesHorizontal buttonRow3 = null;
	/**
	 * This is 3 once the row is built, so getHorizontalButtons3 rebuilds only while buttonRow3 is
	 * null.
	 */
	private static int buttonRowType3 = 0;
	public static FilaBotonesHorizontal buttonRow4 = null;
	private static int buttonRowType4 = 0;
	public static FilaBotonesVertical verticalButtons = null;
	private static int verticalButtonsType = 0;
	private static Paint greenPaint = null;
	private static Paint greenThinPaint = null;
	private static Paint yellowPaint = null;
	private static Paint yellowThinPaint = null;
	private static Paint redPaint = null;
	private static Paint redThinPaint = null;
	private static Paint redLinePaint = null;
	private static Paint lightWidePaint = null;
	private static Paint accentPaint = null;
	private static Paint lightMediumPaint = null;
	private static Paint lightThinPaint = null;
	public static RailWayTorresMap railWayTorres = null;
	public static PoolRailways poolRailways = null;
	private static PoolVehiculos poolVehiculos = null;
	public static PoolTorres poolTorres1 = null;
	public static PoolTorres poolTorres2 = null;
	public static PoolTorres poolTorres0 = null;
	public static PoolTorres poolTorres3 = null;
	public static PoolMisiles poolMisiles = null;
	public static PoolTrazadoras poolTrazadores = null;
	public static Paint hudPaint = null;
	private static Paint smallHudPaint = null;
	public static SoundThread workerThread = null;
	/**
	 * The installed archive's path from ApplicationInfo.sourceDir. If the package lookup fails it
	 * keeps its initial value, and loadBarBitmaps cannot open the archive.
	 */
	private static String apkPath = "";
	/**
	 * The name of the copy loadFrozenState read, and null when neither copy could be read.
	 * restoreSlotFromSave takes the slot from its last digit.
	 */
	private static String savedFilePath = null;
	private Bitmap[] tileBitmaps = new Bitmap[17];

	/**
	 * The expiry time is ten seconds after the call.
	 */
	public static void startExpiryTimer() {
		timerActive = true;
		expiryTime = System.currentTimeMillis() + 10000L;
		timerPending = true;
	}

	/**
	 * Clears all three timer fields set by startExpiryTimer, so no expiry from an earlier mission
	 * carries over.
	 */
	public static void stopExpiryTimer() {
		timerActive = false;
		expiryTime = 0L;
		timerPending = false;
	}

	public static void resetCounters() {
		counterA = counterB = counterC = counterD =
		counterE = counterF = 0;
		timeA = timeB = timeC = timeD = timeE = 0L;
	}

	/**
	 * The size is fixed at first use: 15 px, scaled by densityScale on large screens, so a scale
	 * of 1.5 gives 22. Later changes to largeScreen or densityScale have no effect.
	 */
	public static Paint getTitlePaint() {
		if (titlePaint == null) {
			// The int cast truncates, so a scale of 1.33 gives 19.95 and then 19.
			int titleSize = largeScreen ? (int)(15F * densityScale) : 15;
			titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			titlePaint.setARGB(255, 9, 44, 131);
			titlePaint.setTextAlign(Paint.Align.CENTER);
			titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
			titlePaint.setTextSize(titleSize);
		}
		return titlePaint;
	}

	/**
	 * Same settings as the title paint but a separate instance, so changing one does not affect
	 * the other.
	 */
	public static Paint getSubtitlePaint() {
		if (subtitlePaint == null) {
			int titleSize = largeScreen ? (int)(15F * densityScale) : 15;
			subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			subtitlePaint.setARGB(255, 9, 44, 131);
			subtitlePaint.setTextAlign(Paint.Align.CENTER);
			subtitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
			subtitlePaint.setTextSize(titleSize);
		}
		return subtitlePaint;
	}

	/**
	 * Like the title paint but left-aligned, so the x given to drawText is the start of the text,
	 * not its middle.
	 */
	public static Paint getLeftTextPaint() {
		if (leftTextPaint == null) {
			int textSize = largeScreen ? (int)(15F * densityScale) : 15;
			leftTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			leftTextPaint.setARGB(255, 9, 44, 131);
			leftTextPaint.setTextAlign(Paint.Align.LEFT);
			leftTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			leftTextPaint.setTextSize(textSize);
		}
		return leftTextPaint;
	}

	/**
	 * Red and italic, with the same size rule as the title paint.
	 */
	public static Paint getAlertPaint() {
		if (alertPaint == null) {
			int textSize = largeScreen ? (int)(15F * densityScale) : 15;
			alertPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			alertPaint.setColor(Color.RED);
			alertPaint.setTextAlign(Paint.Align.CENTER);
			alertPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
			alertPaint.setTextSize(textSize);
		}
		return alertPaint;
	}

	public static Paint getCareerPaint() {
		if (careerPaint == null) {
			// 40 pixels, or 40 * densityScale truncated on large screens, which is 60 at a scale
			// of 1.5.
			int textSize = 40;
			if (largeScreen) {
				textSize = (int)(40F * densityScale);
			}
			// The first time this paint is created, the current career value goes up by 3 unless
			// skipBonus is set. achievements must be non-null at that point.
			if (!skipBonus) {
				achievements.mCurrentCarrera += 3;
			}
			careerPaint = new Paint();
			careerPaint.setARGB(255, 255, 5, 30);
			careerPaint.setTextAlign(Paint.Align.LEFT);
			careerPaint.setTextSize(textSize);
		}
		return careerPaint;
	}

	/**
	 * Each tick takes one from the timer and records a lost life. At zero or below it moves to
	 * state 10, starts the ten-second expiry and saves. Further calls keep lowering the timer and
	 * repeat these end steps.
	 */
	public static void countdownTick() {
		// Starting from 30, the thirtieth call reaches 0 and takes the end branch.
		hudTimer = (short)(hudTimer - 1);
		achievements.marcarPerdidaVida();
		if (hudTimer <= 0) {
			GameGlobals.state = 10;
			resultLabels = null;
			startExpiryTimer();
			// saveGameState does nothing in training mode, so there a countdown that runs out only
			// changes the state and the timer.
			saveGameState();
		}
	}

	/**
	 * This needs scenario to be loaded. Air supports are 1 in hard mode and 5 otherwise. Vehicle
	 * counts are summed over all convoy missions for six types, so countVehiclesByType must return
	 * at least six entries. levelIndex is one more than the saved mission index.
	 */
	public static void startNewMission() {
		missionActive = false;
		missionFailed = false;
		// Stopping the timer first clears any expiry started when the previous mission ended.
		stopExpiryTimer();
		paused = true;
		if (hardMode) {
			achievements.setApoyosAereos((byte)1);
		} else {
			achievements.setApoyosAereos((byte)5);
		}
		pendingSave = true;
		hudTimer = 30;
		gameState.clearMisionCounter();
		// Missions start with the difficulty's budget, 170 in hard mode and 300 otherwise.
		cashTotal = startingEnemyBudget;
		missionChecksum = computeChecksumId();
		levelIndex = gameState.getMision() + 1;
		Escenario scn = scenario;
		// A new array is made each time, so the previous mission's counts are dropped.
		scn.mContador_VehiculosTipo = new short[6];
		for (byte i = 0; i < 6; i = (byte)(i + 1)) {
			scn.mContador_VehiculosTipo[i] = 0;
		}
		int numMisiones = scn.mAL_MisionesConvoy.size();
		// Two convoy missions with 3 and 2 vehicles of type 0 give a count of 5 for that type. The
		// short cast wraps past 32767.
		for (byte j = 0; j < numMisiones; j = (byte)(j + 1)) {
			MisionConvoyesConf mision = (MisionConvoyesConf)scn.mAL_MisionesConvoy.get(j);
			short[] tipos = mision.countVehiclesByType();
			for (byte t = 0; t < 6; t = (byte)(t + 1)) {
				scn.mContador_VehiculosTipo[t] = (short)(scn.mContador_VehiculosTipo[t] + tipos[t]);
			}
		}
	}

	/**
	 * Unlike startNewMission, this sets fixed values (budget 10, cash 8500, trainingStep -4,
	 * levelIndex -3) and leaves the expiry timer, the air supports and the scenario counts as they
	 * are.
	 */
	public static void resetToDefaults() {
		missionActive = false;
		missionFailed = false;
		budget = 10;
		pendingSave = true;
		hudTimer = 30;
		missionChecksum = computeChecksumId();
		trainingStep = -4;
		levelIndex = -3;
		cashTotal = 8500;
	}

	/**
	 * The frames are 63x63 with a stride of 66, at x = 1, 67, 133 and 199. All delays are zero.
	 */
	public static Sprite getFourFrameSprite() {
		// Built on the first call and shared, so every caller gets the same Sprite, with the same
		// position and current frame.
		if (fourFrameSprite == null) {
			Bitmap bmp = TileAssets.overlayTiles[7];
			long[] delays = new long[4];
			for (short i = 0; i < delays.length; i = (short)(i + 1)) {
				delays[i] = 0L;
			}
			Rect[] frameRects = new Rect[4];
			int left = 1; int right = 64;
			for (short j = 0; j < 4; j = (short)(j + 1)) {
				frameRects[j] = new Rect(left, 1, right, 64);
				left += 66; right += 66;
			}
			fourFrameSprite = new Sprite();
			fourFrameSprite.setState(bmp, 4, frameRects, delays, 0, 0, false, 0, 0);
		}
		return fourFrameSprite;
	}

	public static UpgradeMenu getHudMenu() {
		if (hudMenu == null) {
			hudMenu = new UpgradeMenu();
		}
		return hudMenu;
	}

	/**
	 * Same layout as the four-frame sprite, with six frames from overlay tile 9 at x = 1, 67 and
	 * so on up to 331.
	 */
	public static Sprite getSixFrameSprite() {
		if (sixFrameSprite == null) {
			Bitmap bmp = TileAssets.overlayTiles[9];
			long[] delays = new long[6];
			for (short i = 0; i < delays.length; i = (short)(i + 1)) {
				delays[i] = 0L;
			}
			Rect[] frameRects = new Rect[6];
			int left = 1; int right = 64;
			for (short j = 0; j < 6; j = (short)(j + 1)) {
				frameRects[j] = new Rect(left, 1, right, 64);
				left += 66; right += 66;
			}
			sixFrameSprite = new Sprite();
			sixFrameSprite.setState(bmp, 6, frameRects, delays, 0, 0, false, 0, 0);
		}
		return sixFrameSprite;
	}

	/**
	 * There are eighteen frames. The first is held for 5000 ms, the second for 150 ms and the rest
	 * for 100 ms each.
	 */
	public static Diana getDiana() {
		if (dianaSprite == null) {
			Bitmap bmp = TileAssets.tiles[0];
			long[] delays = new long[18];
			for (byte i = 0; i < delays.length; i = (byte)(i + 1)) {
				delays[i] = 100L;
			}
			delays[0] = 5000L;
			delays[1] = 150L;
			// The frames are the shared AngleUtil layout: 64x64 at a stride of 66.
			Rect[] frameRects = AngleUtil.getDianaRects();
			dianaSprite = new Diana();
			dianaSprite.setState(bmp, 18, frameRects, delays, 0, 0, false, 0, 0);
		}
		return dianaSprite;
	}

	/**
	 * Unlike the other sprites, its frames have no border and touch each other: x 0 to 64 and 64
	 * to 128.
	 */
	public static Sprite getTwoFrameSprite() {
		if (twoFrameSprite == null) {
			Bitmap bmp = TileAssets.overlayTiles[8];
			long[] delays = new long[2];
			for (short i = 0; i < delays.length; i = (short)(i + 1)) {
				delays[i] = 0L;
			}
			Rect[] frameRects = new Rect[2];
			frameRects[0] = new Rect(0, 0, 64, 64);
			frameRects[1] = new Rect(64, 0, 128, 64);
			twoFrameSprite = new Sprite();
			twoFrameSprite.setState(bmp, 2, frameRects, delays, 0, 0, false, 0, 0);
		}
		return twoFrameSprite;
	}

	public static Paint getStrokePaint() {
		if (strokePaint == null) {
			strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setARGB(255, 237, 252, 66);
			// STROKE style outlines shapes without filling them.
			strokePaint.setStyle(Paint.Style.STROKE);
		}
		return strokePaint;
	}

	/**
	 * Each call replaces the list with a fresh one.
	 */
	public static void loadTerrainList()
	{
		terrainList = new TerrainList("terrenos_lst");
	}

	/**
	 * The result is cached by "<terrain>_bg". The three zoom levels come from
	 * drawable/<terrain>_bg, zoom_x2_<terrain>_bg and zoom_x4_<terrain>_bg. The old bitmaps are
	 * dropped and gc is requested before decoding, to free memory. If any of the three is missing,
	 * the key is cleared so the next call tries again, but the old bitmaps are already gone by
	 * then.
	 */
	public static boolean loadBackgroundBitmaps()
	{
		boolean result = false;
		String suffix = gameState.getNombreTerreno() + "_bg";
		Resources res = appContext.getResources();
		if (suffix.equals(bgKey)) {
			result = true;
		} else {
			bgBitmapX1 = null;
			bgBitmapX2 = null;
			bgBitmap = null;
			System.gc();
			int nameId = res.getIdentifier(new StringBuilder().append("drawable/").append(suffix).toString(), "drawable", packageName);
			// Only the base level keeps its exact pixels. The two zoom levels are decoded with
			// density scaling.
			bgBitmapX1 = AngleUtil.loadBitmap(res, nameId, true);
			String suffix2X = "zoom_x2_" + suffix;
			nameId = res.getIdentifier(new StringBuilder().append("drawable/").append(suffix2X).toString(), "drawable", packageName);
			bgBitmapX2 = AngleUtil.loadBitmap(res, nameId, false);
			String suffix4X = "zoom_x4_" + suffix;
			nameId = res.getIdentifier(new StringBuilder().append("drawable/").append(suffix4X).toString(), "drawable", packageName);
			bgBitmap = AngleUtil.loadBitmap(res, nameId, false);
			if ((bgBitmapX1 != null) && (bgBitmapX2 != null) && (bgBitmap != null)) {
				bgKey = new String(suffix);
				result = true;
			} else {
				bgKey = null;
				result = false;
			}
		}
		return result;
	}

	/**
	 * Row one holds indices 0 to 6 as 36x36 cells at x = 1, 39, 77 and so on, a stride of 38. Row
	 * two holds 7 to 12 at y = 39. Row three holds 13 to 16 as 80x19 cells at y = 77, x = 1, 83,
	 * 165 and 247. Index 17 is a 36x36 cell after them at x = 329.
	 */
	public static void loadTileRects()
	{
		byte index;
		if (tileRects == null) {
			tileSheet = TileAssets.overlayTiles[14];
			int rectW = 36;
			int rectH = 36;
			tileRects = new Rect[18];
			int xOffset = 1;
			index = 0;
			while (index <= 6) {
				tileRects[index] = new Rect(xOffset, 1, xOffset + rectW, 1 + rectH);
				xOffset += rectW + 1 + 1;
				index = (byte)(index + 1);
			}
			xOffset = 1;
			index = 7;
			while (index <= 12) {
				tileRects[index] = new Rect(xOffset, 1 + (rectH + 2), xOffset + rectW, 1 + (rectH + 2) + rectH);
				xOffset += (rectW + 2);
				index = (byte)(index + 1);
			}
			// saveGameState compares the digit at index 4 of this checksum with storedKey.
			tileChecksum = computeChecksumId();
			xOffset = 1;
			rectW = 80;
			rectH = 19;
			index = 13;
			while (index < 17) {
				tileRects[index] = new Rect(xOffset, 77, xOffset + rectW, 77 + rectH);
				xOffset += (rectW + 2);
				index = (byte)(index + 1);
			}
			// Placed by hand one cell past the last bar: 247 + 80 + 2 = 329.
			tileRects[17] = new Rect(329, 77, 365, 113);
		}
	}

	public static void loadIconBitmaps()
	{
		// The check is on playIcon only, so all four icons and both rects are set together. The
		// play icon's size also serves for pause and fast.
		if (playIcon == null) {
			playIcon = TileAssets.tiles[23];
			pauseIcon = TileAssets.tiles[24];
			fastIcon = TileAssets.tiles[25];
			zoomIcon = TileAssets.tiles[26];
			iconSourceRect = new Rect(0, 0, playIcon.getWidth(), playIcon.getHeight());
			zoomIconRect = new Rect(0, 0, zoomIcon.getWidth(), zoomIcon.getHeight());
		}
	}

	/**
	 * There are four 40x62 frames with a stride of 42, plus a 52x61 frame at (1, 65). barRect
	 * takes that last frame's width and a height of 77.
	 */
	public static void loadBarBitmaps()
	{
		if (barSheet == null) {
			barSheet = TileAssets.tiles[13];
			barRects = new Rect[5];
			try {
				// The archive stays open for loadFlagRects. On an IOException apkZip keeps its
				// previous value.
				apkZip = new ZipFile(apkPath);
			} catch (IOException e) { /* ignore */ }
			int left = 1; int right = 41;
			for (short i = 0; i < 4; i = (short)(i + 1)) {
				barRects[i] = new Rect(left, 1, right, 63);
				left += 42;
				right += 42;
			}
			barRects[4] = new Rect(1, 65, 53, 126);
			barRect = new Rect(0, 0, barRects[4].width(), 77);
		}
	}

	/**
	 * There are seven 27x36 frames with a stride of 29, at x = 1, 30, 59 and so on.
	 */
	public static void loadMedalRects()
	{
		if (medalRects == null) {
			medalSheet = TileAssets.overlayTiles[15];
			medalRects = new Rect[7];
			carChecksum = computeChecksumId();
			int left = 1; int right = 28;
			int index = 0;
			while (index <= 6) {
				// right is recomputed from left, so every frame is 27 wide: 1 to 28, 30 to 57, up
				// to 175 to 202.
				medalRects[index] = new Rect(left, 1, right, 37);
				left += 29;
				right = left + 27;
				index = (byte)(index + 1);
			}
		}
	}

	public static void loadCareerBadges()
	{
		// One rect sized from badge 0 serves all three badges, so they are drawn at that size.
		if (careerBadgeRect == null) {
			careerBadges = new Bitmap[3];
			careerBadges[0] = TileAssets.tiles[28];
			careerBadges[1] = TileAssets.tiles[29];
			careerBadges[2] = TileAssets.tiles[30];
			careerBadgeRect = new Rect(0, 0, careerBadges[0].getWidth(), careerBadges[0].getHeight());
		}
	}

	public static void loadModeBadges()
	{
		// As with the career badges, one rect taken from the first badge sizes both mode badges.
		if (modeBadgeRect == null) {
			modeBadges = new Bitmap[2];
			modeBadges[0] = TileAssets.tiles[31];
			modeBadges[1] = TileAssets.tiles[32];
			modeBadgeRect = new Rect(0, 0, modeBadges[0].getWidth(), modeBadges[0].getHeight());
		}
	}

	/**
	 * There are ten 40x62 frames with a stride of 42. Each shows for 100 ms except the last, which
	 * is held for 100000 ms.
	 */
	public static void loadFlagRects()
	{
		if (flagSheet == null) {
			flagSheet = TileAssets.tiles[14];
			byte count = 10;
			flagRects = new Rect[count];
			flagDurations = new long[count];
			int left = 1; int right = 41;
			int top = 1; int bottom = 63;
			for (short i = 0; i < count; i = (short)(i + 1)) {
				flagRects[i] = new Rect(left, top, right, bottom);
				left += 42; right += 42;
				flagDurations[i] = 100L;
			}
			// classesEntry is read from the archive that loadBarBitmaps opens, so loadBarBitmaps
			// must run before this method. computeChecksumId dereferences classesEntry, so every
			// caller of it (loadTileRects, loadMedalRects, startNewMission, resetToDefaults) must
			// run after this.
			classesEntry = apkZip.getEntry("classes.dex");
			flagDurations[9] = 100000L;
		}
	}

	/**
	 * Each object is only loaded from storage while gameState is still null. Any that is missing
	 * is created and saved straight away. If game_state is missing, both achievement sets are
	 * replaced with new ones even if they were loaded. applyDifficulty must run before restaurar
	 * so that achievements points at a loaded set.
	 */
	public static boolean loadState() {
		if (gameState == null) {
			gameState = (Estado) AngleUtil.loadObject(appContext, "game_state");
			hardAchievements = (Logros) AngleUtil.loadObject(appContext, "logros_hard");
			if (hardAchievements == null) {
				hardAchievements = new Logros();
				hardAchievements.guardar(true);
			}
			normalAchievements = (Logros) AngleUtil.loadObject(appContext, "logros_normal");
			if (normalAchievements == null) {
				normalAchievements = new Logros();
				normalAchievements.guardar(false);
			}
		}
		if (gameState == null) {
			gameState = new Estado();
			gameState.save();
			hardAchievements = new Logros();
			hardAchievements.guardar(true);
			normalAchievements = new Logros();
			normalAchievements.guardar(false);
		}
		if (normalAchievements == null) {
			normalAchievements = new Logros();
			normalAchievements.guardar(false);
		}
		if (hardAchievements == null) {
			hardAchievements = new Logros();
			hardAchievements.guardar(true);
		}
		boolean loaded;
		if (gameState != null) {
			applyDifficulty();
			gameState.restaurar();
			loaded = true;
		} else {
			loaded = false;
		}
		return loaded;
	}

	// CRC of classes.dex as a ten-digit string, left-padded with zeros
	public static String computeChecksumId() {
		// With two possible leading zeros in mind, a CRC of 987654321 has nine digits and becomes
		// "0987654321".
		String crc = Long.toString(classesEntry.getCrc());
		// CRC-32 values have at most ten decimal digits, so 12345 becomes "0000012345" and
		// 4294967295 is kept as is. ZipEntry.getCrc returns -1 when the CRC is unknown, and that
		// pads to "00000000-1".
		if (crc.length() < 10) {
			int missing = 10 - crc.length();
			char[] zeros = new char[missing];
			for (byte i = 0; i < missing; i = (byte)(i + 1)) {
				zeros[i] = '0';
			}
			return new StringBuilder(String.valueOf(new String(zeros))).append(crc).toString();
		}
		if (crc.length() > 10) {
			crc = crc.substring(crc.length() - 10);
		}
		return crc;
	}

	// Renames the old achievements file to the hard-mode name and removes stale copies
	private static boolean migrateOldLogros() {
		File filesDir = appContext.getFilesDir();
		File[] files = filesDir.listFiles();
		if (files != null) {
			// The copy resolveSaveName picks for reading is the one renamed to logros_hard1. With
			// no logros file it names logros1, which then matches nothing, and the result stays
			// false.
			String current = AngleUtil.resolveSaveName(filesDir, "logros", true);
			boolean migrated = false;
			for (byte i = 0; i < files.length; i = (byte)(i + 1)) {
				if (files[i].isFile()) {
					String name = files[i].getName();
					if (!name.equals(current) && !name.equals(current)) {
						// Any other copy named logros1 or logros2 is deleted, so only the renamed
						// one remains.
						if (name.equals("logros1") || name.equals("logros2")) {
							try {
								files[i].delete();
							} catch (Throwable e) { /* ignore */ }
						}
					} else {
						try {
							String target = appContext.getFilesDir() + File.separator + "logros_hard1";
							File file = new File(target);
							migrated = files[i].renameTo(file) ? true : true;
						} catch (Throwable e) {
							Log.e("copiarLogrosAntiguos", "Error renombrado el Logros antiguo, Ex: " + e.toString());
						}
					}
				}
			}
			// True once a file with that name was found, so an old achievements file makes hard
			// mode the default in initObjects.
			return migrated;
		}
		return false;
	}

	/**
	 * Each call starts a new thread and replaces the reference, so call it only while saveThread
	 * is null, as saveGameState does.
	 */
	public static void startSaveThread() {
		saveThread = new SaveThread();
		saveThread.start();
	}

	/**
	 * This blocks until the thread has ended and keeps retrying join after an interrupt.
	 */
	public static void stopSaveThread() {
		if (saveThread != null) {
			if (saveThread.isAlive()) {
				boolean retry = true;
				saveThread.requestStop();
				while (retry) {
					try {
						saveThread.join();
						retry = false;
					} catch (InterruptedException e) { /* ignore */ }
				}
			}
			// The reference is cleared after the join, so the next save starts a new thread.
			saveThread = null;
		}
	}

	/**
	 * Nothing is saved in training mode. The save thread is started lazily on the first save. The
	 * state and achievements are then written on the calling thread as well.
	 */
	public static void saveGameState() {
		if (!trainingMode) {
			if (frozenState == null) {
				// A frozen state is created on the first save if none was restored.
				frozenState = new EstadoCongelado();
			}
			if (saveThread == null) {
				startSaveThread();
			}
			if (saveThread != null) {
				// Flags the state when the key read from the sound data does not match the build checksum
				if (AngleUtil.extractDigit(storedKey, 5) != AngleUtil.extractDigit(tileChecksum, 4)) {
					gameState.setBloqueo((byte)4);
				}
				saveThread.requestSave();
				gameState.save();
				achievements.guardar(hardMode);
			}
		}
	}

	/**
	 * Removes both alternating copies of a base name, from the app files and from the SD card,
	 * through AngleUtil.deleteSave.
	 */
	public static void deleteSaveFiles(String baseName) {
		AngleUtil.deleteSave(new StringBuilder(String.valueOf(baseName)).append("1").toString());
		AngleUtil.deleteSave(new StringBuilder(String.valueOf(baseName)).append("2").toString());
	}

	public static void loadFrozenState() {
		// A terrain's frozen save is named <terrain>_svd followed by 1 or 2.
		String baseName = new StringBuilder(String.valueOf(gameState.getNombreTerreno())).append("_svd").toString();
		String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		String saveDir = new StringBuilder(String.valueOf(sdRoot)).append(File.separator).append(baseSaveFileName).toString();
		// The newest copy is looked for where the saves go, on the SD card or in the app files.
		String fileName = AngleUtil.resolveSaveName(gameState.mSalvar_en_SD ? new File(saveDir) : appContext.getFilesDir(), baseName, true);
		// resetPools reads terrainMap, so loadTerrainBitmaps must have run first.
		resetPools();
		if (gameState.mSalvar_en_SD) {
			frozenState = (EstadoCongelado) AngleUtil.readSdObject(fileName);
		} else {
			frozenState = (EstadoCongelado) AngleUtil.readObject(appContext, fileName);
		}
		// Cleared first so that a failed read leaves no stale name for restoreSlotFromSave.
		savedFilePath = null;
		if (frozenState != null) {
			savedFilePath = fileName;
		} else {
			AngleUtil.deleteSave(fileName);
			String firstName = new StringBuilder(String.valueOf(baseName)).append("1").toString();
			String otherName = new StringBuilder(String.valueOf(baseName)).append("2").toString();
			// If the resolved name is <base>1 the fallback is <base>2, and otherwise the fallback
			// is <base>1. A file that cannot be read is deleted before the other one is tried.
			if (!fileName.equals(firstName)) {
				otherName = firstName;
			}
			if (gameState.mSalvar_en_SD) {
				frozenState = (EstadoCongelado) AngleUtil.readSdObject(otherName);
			} else {
				frozenState = (EstadoCongelado) AngleUtil.readObject(appContext, otherName);
			}
			if (frozenState != null) {
				savedFilePath = otherName;
			} else {
				AngleUtil.deleteSave(otherName);
			}
		}
		// The copy read is put back into the game, and the next save goes to the other copy.
		if (frozenState != null) {
			frozenState.restoreState();
		}
		// This also runs when nothing was read. With savedFilePath null the slot is left as it
		// was.
		restoreSlotFromSave(gameState.getEscenarioId());
	}

	/**
	 * The getters create any missing pool before the reset. Every one of them reads terrainMap, so
	 * it must be non-null here.
	 */
	public static void resetPools() {
		RailWayTorresMap map = getRailWayTorresMap();
		PoolMisiles misiles = getMissilePool();
		PoolTrazadoras trazadoras = getTracerPool();
		PoolTorres torres1 = getPoolTorres((byte)1);
		PoolTorres torres0 = getPoolTorres((byte)0);
		PoolTorres torres2 = getPoolTorres((byte)2);
		PoolTorres torres3 = getPoolTorres((byte)3);
		misiles.resetPool();
		trazadoras.reset();
		torres2.refresh();
		torres3.refresh();
		torres1.refresh();
		torres0.refresh();
		map.resetMap();
		map.removeFieldRails();
	}

	public static void loadScenario() {
		// The name comes from the saved career and level, so career 1, level 0 gives scn_1_0.
		String name = AngleUtil.scenarioName(gameState.getCarrera(), gameState.mCurrentNivel);
		// A failed load leaves scenario null and scenarioKey unchanged, so the next call with the
		// same name tries again.
		if ((scenarioKey == null || !scenarioKey.equals(name))
				&& (scenario = (Escenario) AngleUtil.loadResourceObject(appContext.getResources(), name)) != null) {
			scenarioKey = name;
		}
	}

	public static Escenario getTrainingScenario() {
		if (trainingScenario == null) {
			// Loaded once. A failed load leaves it null, so the next call tries again.
			trainingScenario = (Escenario) AngleUtil.loadResourceObject(appContext.getResources(), "training_0_scn");
		}
		return trainingScenario;
	}

	public static void loadTerrainMap() {
		String name = new StringBuilder(String.valueOf(gameState.getNombreTerreno())).append("_map").toString();
		Resources res = appContext.getResources();
		// On failure the key is cleared, so the next call reloads.
		if (!name.equals(terrainMapKey)) {
			mapGen = (TerrenoMapGen) AngleUtil.loadResourceObject(res, name);
			if (mapGen != null) {
				// initRandom runs only when a map is newly loaded, not when the cached map is
				// reused.
				mapGen.initRandom();
				terrainMapKey = new String(name);
			} else {
				terrainMapKey = null;
			}
		}
	}

	/**
	 * The bitmaps are taken from loadBackgroundBitmaps, so that must run first. The result is
	 * cached by terrain name.
	 */
	public static void loadTerrainBitmaps() {
		String name = gameState.getNombreTerreno();
		if (!name.equals(terrainKey)) {
			// A new SpriteSize is made for each new terrain name. The rail map getter compares
			// sizes and rebuilds, while the other pools keep the size they were created with.
			terrainMap = new SpriteSize();
			terrainMap.setBitmaps(bgBitmapX1, bgBitmapX2, bgBitmap);
			if (terrainMap != null) {
				terrainKey = new String(name);
			}
		}
	}

	/**
	 * largeScreen must be set before this call, because hiResEnabled depends on it. hiResEnabled
	 * and emulatorDevice are only ever set to true here and are never cleared.
	 */
	public static void initObjects(Context ctx) {
		// Build.VERSION.SDK is the API level as a string, and a level below 4 sets oldSdk.
		if (Integer.parseInt(Build.VERSION.SDK) < 4) {
			oldSdk = true;
		}
		appContext = ctx;
		trainingMode = false;
		// Later combined with packageName to key the licence cipher in getLicenseMenu.
		androidId = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
		packageName = appContext.getPackageName();
		PackageManager pm = appContext.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			apkPath = appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException ex) {
			// ignore
		}
		randomSeed = new SecureRandom().nextInt();
		baseSaveFileName = "armored_defense";
		prefsName = "prefs";
		// The preferences must be open before setHardMode, which writes to them.
		prefs = ctx.getSharedPreferences(prefsName, 0);
		// migrateOldLogros is only called while the preference is absent. Its result becomes the
		// default for hard mode. setHardMode then writes the key, so the migration runs at most
		// once while the preferences are kept.
		boolean defaultHard = !prefs.contains("dificulty_hard") && migrateOldLogros();
		hardMode = prefs.getBoolean("dificulty_hard", defaultHard);
		setHardMode(hardMode);
		// Only the country code is checked. Each flag is cleared when it does not match, so a
		// locale change is picked up on the next call.
		String country = Locale.getDefault().getCountry();
		if (country.equals(Locale.CHINA.getCountry()))
			chineseFlag = true;
		else {
			chineseFlag = false;
		}
		if (country.equals(Locale.KOREA.getCountry()))
			koreanLocale = true;
		else {
			koreanLocale = false;
		}
		decoderSupported = BitmapLoader.decoder.isSupported(ctx.getResources());
		if ((largeScreen) && (decoderSupported))
			hiResEnabled = true;
		deviceModel = Build.MODEL;
		if (deviceModel.equalsIgnoreCase(targetModel))
			emulatorDevice = true;
	}

	/**
	 * commit writes the flag synchronously, before the difficulty values are applied.
	 */
	public static void setHardMode(boolean isHard) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("dificulty_hard", isHard);
		editor.commit();
		hardMode = isHard;
		applyDifficulty();
	}

	/**
	 * This rebinds achievements to the hard or normal set. Until loadState has loaded those sets,
	 * achievements is null, and that is the case for the setHardMode call in initObjects.
	 */
	private static void applyDifficulty()
	{
		if (hardMode) {
			cellSize = 10;
			difficultyName = veteranLabel;
			// achievements follows the mode, so saves made after a mode switch write the other
			// set.
			achievements = hardAchievements;
			startingEnemyBudget = 170;
		} else {
			cellSize = 8;
			difficultyName = rookieLabel;
			achievements = normalAchievements;
			startingEnemyBudget = 300;
		}
		// With hard mode (cell 10) the sizes are small 5, XL 60, medium 16, large 28 and
		// medium-large 22. With normal mode (cell 8) they are 4, 48, 12, 22 and 17. The int casts
		// truncate, so 1.6 * 8 = 12.8 gives 12.
		sizeSmall = (short)(int)(0.5 * cellSize);
		sizeXL = (short)(cellSize * 6);
		sizeMedium = (short)(int)(1.6 * cellSize);
		sizeLarge = (short)(int)(2.8F * cellSize);
		sizeMediumLarge = (short)(int)(2.2F * cellSize);
		unitSizes[0] = sizeLarge;
		unitSizes[1] = sizeMediumLarge;
		unitSizes[2] = sizeMedium;
		unitSizes[3] = sizeXL;
		unitSizes[4] = sizeSmall;
	}

	public static MainMenu getMainMenu(int width, int height) {
		int menuW = 0; int menuH = 0;
		if (mainMenu == null) {
			mainMenu = new MainMenu();
			menuW = mainMenu.mWidth;
			menuH = mainMenu.mHeight;
			// The menu is centred only when it is created, so a 480x320 screen with a 300x200 menu
			// places it at (90, 60). Sizes passed in later calls are ignored.
			int x = (width - menuW) / 2;
			int y = (height - menuH) / 2;
			mainMenu.posicionLeftTop(x, y, width, height);
		}
		AngleUtil.titleLabel = sfx_name[6];
		sfxNameO = sfx_name[5];
		AngleUtil.subtitleLabel = sfx_name[11];
		sfxNameM = sfx_name[7];
		// These fields are copied from sfx_name on every call, not only when the menu is first
		// built. loadSound must already have filled indices 2, 3, 5, 6, 7, 10 and 11.
		storedKey = sfx_name[10];
		AngleUtil.hintLabel = sfx_name[2];
		AngleUtil.footerLabel = sfx_name[3];
		return mainMenu;
	}

	public static PantallaDetalles getDetailsScreen(int width, int height) {
		if (panelContainer == null) {
			panelContainer = new PantallaDetalles();
			panelContainer.posicionLeftTop(0, 0, width, height);
		}
		return panelContainer;
	}

	public static DetailMenu getPanelMenu()
	{
		if (overlayContainer == null) {
			overlayContainer = new DetailMenu();
			overlayContainer.posicionLeftTop(0, 0, screenWidth, screenHeight);
		}
		return overlayContainer;
	}

	/**
	 * As with the main menu, the size is used only at creation. RecordsMenu.posicionLeftTop
	 * ignores the x and y it gets and places its own buttons.
	 */
	public static RecordsMenu getRecordsMenu(int width, int height) {
		int menuW = 0; int menuH = 0;
		if (recordsMenu == null) {
			recordsMenu = new RecordsMenu();
			menuW = recordsMenu.mWidth;
			menuH = recordsMenu.mHeight;
			int x = (width - menuW) / 2;
			int y = (height - menuH) / 2;
			recordsMenu.posicionLeftTop(x, y, width, height);
		}
		return recordsMenu;
	}

	/**
	 * Returns the mission menu and, on the first call, also builds the licence checker, with the
	 * same randomSeed given to the callback, the policy and the checker.
	 */
	public static MissionMenu getLicenseMenu(int width, int height) {
		int menuW = 0; int menuH = 0;
		if (missionMenu == null) {
			missionMenu = new MissionMenu();
			menuW = missionMenu.mWidth;
			menuH = missionMenu.mHeight;
			int x = (width - menuW) / 2;
			int y = (height - menuH) / 2;
			missionMenu.posicionLeftTop(x, y, width, height);
		}
		// The checker is built only once. It uses packageName, androidId and randomSeed from
		// initObjects, so initObjects must run first.
		if (licenseChecker == null) {
			soundListener = new LicenseCallback(randomSeed);
			// The cipher key is derived from licenseSalt, packageName and androidId, so stored
			// licence values decode only on this device for this package.
			DeviceObfuscator obfuscator = new DeviceObfuscator(licenseSalt, packageName, androidId);
			LicensePolicy policy = new LicensePolicy(appContext, obfuscator, randomSeed);
			licenseChecker = new LicenseChecker(appContext, policy, new String(AngleUtil.readPublicKey()), randomSeed);
		}
		return missionMenu;
	}

	/**
	 * Placed at the origin with the full screen size, unlike the centred menus.
	 */
	public static StatsMenu getStatsMenu(int width, int height) {
		if (statsMenu == null) {
			statsMenu = new StatsMenu();
			statsMenu.posicionLeftTop(0, 0, width, height);
		}
		return statsMenu;
	}

	public static OptionDialog getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new OptionDialog();
		}
		return helpMenu;
	}

	/**
	 * The type field never changes after the first build. The sheet chosen for hardMode and
	 * largeScreen is therefore fixed at that point and is not rebuilt when either changes.
	 */
	public static FilaBotonesHorizontal getHorizontalButtons3() {
		if ((buttonRow3 == null) || (buttonRowType3 != 3)) {
			buttonRowType3 = 3;
			buttonRow3 = new FilaBotonesHorizontal();
			buildHorizontalRow(buttonRow3, 3);
		}
		return buttonRow3;
	}

	/**
	 * The row width is count buttons plus the gaps between them. On a small screen with 3 buttons
	 * that is (47 + 7) * 3 - 7 = 155, with limits 0, 47, 54, 101, 108 and 155. rects[0] is the
	 * whole row and rects[1] is one button frame just below it on the sheet.
	 */
	private static void buildHorizontalRow(FilaBotonesHorizontal row, int count) {
		Rect[] rects = new Rect[2];
		long[] delays = new long[2];
		int buttonW;
		int buttonH;
		int spacing;
		int rowH;
		Bitmap bmp;
		if (largeScreen) {
			bmp = hardMode ? TileAssets.overlayTiles[25] : TileAssets.overlayTiles[27];
			buttonW = 61;
			buttonH = 52;
			spacing = 18;
			rowH = 82;
		} else {
			bmp = hardMode ? TileAssets.overlayTiles[5] : TileAssets.overlayTiles[19];
			buttonW = 47;
			buttonH = 41;
			spacing = 7;
			rowH = 64;
		}
		// On a large screen with four buttons this is (61+18)*4-18 = 298.
		int rowW = (buttonW + spacing) * count - spacing;
		row.setDimensiones(count, rowW, rowH, buttonW);
		rects[0] = new Rect(0, 0, rowW, rowH);
		delays[0] = 0L;
		rects[1] = new Rect(0, rowH, buttonW, buttonH + rowH);
		delays[1] = 0L;
		// Start and end x of each button
		short[] limits = new short[count * 2];
		limits[0] = 0;
		limits[1] = (short)buttonW;
		// k stops at the last start index. Each start is the previous end plus spacing, and each
		// end is that start plus buttonW.
		for (int k = 2; k < limits.length - 1; k += 2) {
			limits[k] = (short)(limits[k - 1] + spacing);
			limits[k + 1] = (short)(limits[k] + buttonW);
		}
		row.setButtonCoordinates(limits);
		row.setState(bmp, 2, rects, delays, 0, 0, true, 0, 0);
		row.inicializar();
	}

	public static FilaBotonesHorizontal getHorizontalButtons4() {
		if ((buttonRow4 == null) || (buttonRowType4 != 4)) {
			buttonRowType4 = 4;
			buttonRow4 = new FilaBotonesHorizontal();
			buildHorizontalRow(buttonRow4, 4);
		}
		return buttonRow4;
	}

	public static FilaBotonesVertical getVerticalButtons() {
		if ((verticalButtons == null) || (verticalButtonsType != 3)) {
			verticalButtonsType = 3;
			verticalButtons = new FilaBotonesVertical();
			Rect[] rects = new Rect[2];
			long[] delays = new long[2];
			int buttonW;
			int frameTop;
			int buttonH;
			int spacing;
			Bitmap bmp;
			if (largeScreen) {
				bmp = hardMode ? TileAssets.overlayTiles[26] : TileAssets.overlayTiles[28];
				buttonW = 61;
				frameTop = 306;
				buttonH = 82;
				spacing = 18;
			} else {
				bmp = hardMode ? TileAssets.overlayTiles[6] : TileAssets.overlayTiles[20];
				buttonH = 64;
				frameTop = 193;
				buttonW = 47;
				spacing = 0;
			}
			// On a small screen there is no gap: the height is 192 and the limits are 0, 64, 64,
			// 128, 128 and 192. On a large screen it is (82 + 18) * 3 - 18 = 282, with limits 0,
			// 82, 100, 182, 200 and 282.
			int columnH = (buttonH + spacing) * 3 - spacing;
			verticalButtons.setDimensiones(columnH, buttonW);
			rects[0] = new Rect(0, 0, buttonW, columnH);
			delays[0] = 0L;
			// The pressed-button frame is read from a fixed y on the sheet: 193 on small screens
			// and 306 on large ones.
			rects[1] = new Rect(0, frameTop, buttonW, frameTop + buttonH);
			delays[1] = 0L;
			// Start and end y of each button
			short[] limits = new short[6];
			limits[0] = 0;
			limits[1] = (short)buttonH;
			for (int k = 2; k < limits.length - 1; k += 2) {
				limits[k] = (short)(limits[k - 1] + spacing);
				limits[k + 1] = (short)(limits[k] + buttonH);
			}
			verticalButtons.setSplitCoordinatesY(limits);
			verticalButtons.setState(bmp, 2, rects, delays, 0, 0, true, 0, 0);
			verticalButtons.inicializar();
		}
		return verticalButtons;
	}

	/**
	 * initRangePaints builds all six range paints at once, and this getter returns the thin green
	 * one.
	 */
	public static Paint getGreenPaint() {
		if (greenThinPaint == null) {
			initRangePaints();
		}
		return greenThinPaint;
	}

	public static Paint getOrangePaint() {
		if (yellowThinPaint == null) {
			initRangePaints();
		}
		return yellowThinPaint;
	}

	public static Paint getRedPaint() {
		if (redThinPaint == null) {
			initRangePaints();
		}
		return redThinPaint;
	}

	/**
	 * Each colour gets a thick and a thin paint: green and yellow at 4 and 2 pixels, red at 5 and
	 * 3. The getters return the thin ones.
	 */
	private static void initRangePaints() {
		greenPaint = new Paint();
		greenPaint.setAntiAlias(true);
		greenPaint.setARGB(255, 117, 235, 1);
		greenPaint.setStrokeWidth(4.0F);
		greenPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		greenThinPaint = new Paint();
		greenThinPaint.setAntiAlias(true);
		greenThinPaint.setARGB(255, 117, 235, 1);
		greenThinPaint.setStrokeWidth(2.0F);
		greenThinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		yellowPaint = new Paint();
		yellowPaint.setAntiAlias(true);
		yellowPaint.setARGB(255, 251, 199, 73);
		yellowPaint.setStrokeWidth(4.0F);
		yellowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		yellowThinPaint = new Paint();
		yellowThinPaint.setAntiAlias(true);
		yellowThinPaint.setARGB(255, 251, 199, 73);
		yellowThinPaint.setStrokeWidth(2.0F);
		yellowThinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		redPaint = new Paint();
		redPaint.setAntiAlias(true);
		redPaint.setARGB(255, 255, 7, 19);
		redPaint.setStrokeWidth(5.0F);
		redPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		redThinPaint = new Paint();
		redThinPaint.setAntiAlias(true);
		redThinPaint.setARGB(255, 255, 7, 19);
		redThinPaint.setStrokeWidth(3.0F);
		redThinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public static Paint getRedLinePaint() {
		if (redLinePaint == null) {
			initLinePaints();
		}
		return redLinePaint;
	}

	public static Paint getLightThinPaint() {
		if (lightThinPaint == null) {
			initLinePaints();
		}
		return lightThinPaint;
	}

	public static Paint getLightMediumPaint() {
		if (lightMediumPaint == null) {
			initLinePaints();
		}
		return lightMediumPaint;
	}

	public static Paint getLightWidePaint() {
		if (lightWidePaint == null) {
			initLinePaints();
		}
		return lightWidePaint;
	}

	public static Paint getAccentPaint() {
		if (accentPaint == null) {
			initLinePaints();
		}
		return accentPaint;
	}

	/**
	 * All five line paints are built together, so the null check in any one getter covers the
	 * rest.
	 */
	private static void initLinePaints() {
		redLinePaint = new Paint();
		redLinePaint.setAntiAlias(true);
		redLinePaint.setARGB(255, 255, 17, 45);
		redLinePaint.setStrokeWidth(4.0F);
		redLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		lightWidePaint = new Paint();
		lightWidePaint.setAntiAlias(true);
		// Colour -658741 is 0xFFF5F2CB as ARGB.
		lightWidePaint.setColor(-658741);
		lightWidePaint.setStrokeWidth(3.0F);
		lightWidePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		lightMediumPaint = new Paint();
		lightMediumPaint.setAntiAlias(true);
		lightMediumPaint.setColor(-658741);
		lightMediumPaint.setStrokeWidth(2.0F);
		lightMediumPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		lightThinPaint = new Paint();
		lightThinPaint.setAntiAlias(true);
		lightThinPaint.setColor(-658741);
		lightThinPaint.setStrokeWidth(1.0F);
		lightThinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		accentPaint = new Paint();
		accentPaint.setAntiAlias(true);
		// Colour -1624023 is 0xFFE73829 as ARGB.
		accentPaint.setColor(-1624023);
		accentPaint.setStrokeWidth(2.0F);
		accentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public static RailWayTorresMap getRailWayTorresMap() {
		// The grid uses 32-pixel cells. A 1024x768 map gives 32 columns by 24 rows. A change in
		// size replaces the whole map and drops its contents.
		short cols = (short)(terrainMap.getWidth() / 32);
		short rows = (short)(terrainMap.getHeight() / 32);
		// Rebuilt only when the grid size changes. A terrain of the same size keeps the old map,
		// which resetPools then clears.
		if (railWayTorres == null || railWayTorres.mNumFilas != rows || railWayTorres.mNumColumnas != cols) {
			railWayTorres = null;
			railWayTorres = new RailWayTorresMap(cols, rows);
		}
		return railWayTorres;
	}

	public static PoolRailways getRailPool() {
		if (poolRailways == null) {
			poolRailways = new PoolRailways();
		}
		return poolRailways;
	}

	public static PoolVehiculos getVehiclePool() {
		if (poolVehiculos == null) {
			poolVehiculos = new PoolVehiculos();
		}
		return poolVehiculos;
	}

	/**
	 * Tower pools are sized from the map the first time each type is requested and are reused
	 * after that. Types other than 0 to 3 return null.
	 */
	public static PoolTorres getPoolTorres(byte type) {
		short cols = (short)(terrainMap.getWidth() / 32);
		short rows = (short)(terrainMap.getHeight() / 32);
		PoolTorres pool;
		switch (type) {
			case 0:
				if (poolTorres0 == null) {
					poolTorres0 = new PoolTorres((byte)0, cols, rows);
				}
				pool = poolTorres0;
				break;
			case 1:
				if (poolTorres1 == null) {
					poolTorres1 = new PoolTorres((byte)1, cols, rows);
				}
				pool = poolTorres1;
				break;
			case 2:
				if (poolTorres2 == null) {
					poolTorres2 = new PoolTorres((byte)2, cols, rows);
				}
				pool = poolTorres2;
				break;
			case 3:
				if (poolTorres3 == null) {
					poolTorres3 = new PoolTorres((byte)3, cols, rows);
				}
				pool = poolTorres3;
				break;
			default:
				pool = null;
				break;
		}
		return pool;
	}

	/**
	 * Sized in pixels rather than 32-pixel cells, and only when it is created.
	 */
	public static PoolMisiles getMissilePool() {
		if (poolMisiles == null) {
			int width = terrainMap.getWidth();
			int height = terrainMap.getHeight();
			poolMisiles = new PoolMisiles(width, height);
		}
		return poolMisiles;
	}

	public static PoolTrazadoras getTracerPool() {
		if (poolTrazadores == null) {
			int width = terrainMap.getWidth();
			int height = terrainMap.getHeight();
			poolTrazadores = new PoolTrazadoras(width, height);
		}
		return poolTrazadores;
	}

	/**
	 * Creates every pool that is missing without resetting any. Like the getters, it needs
	 * terrainMap. The rail pool is not part of it.
	 */
	public static void prepareAllPools() {
		getRailWayTorresMap();
		getMissilePool();
		getTracerPool();
		getPoolTorres((byte)1);
		getPoolTorres((byte)0);
		getPoolTorres((byte)2);
		getPoolTorres((byte)3);
		getVehiclePool();
	}

	/**
	 * 20 pixels, scaled by densityScale and truncated on large screens. The size is fixed at the
	 * first call.
	 */
	public static Paint getHudPaint20() {
		if (hudPaint == null) {
			int textSize = largeScreen ? (int)(20.0F * densityScale) : 20;
			hudPaint = new Paint();
			hudPaint.setARGB(255, 255, 255, 255);
			hudPaint.setTextAlign(Paint.Align.CENTER);
			hudPaint.setTextSize(textSize);
		}
		return hudPaint;
	}

	public static Paint getHudPaint10() {
		if (smallHudPaint == null) {
			int textSize = largeScreen ? (int)(10.0F * densityScale) : 10;
			smallHudPaint = new Paint();
			smallHudPaint.setARGB(255, 255, 255, 255);
			smallHudPaint.setTextAlign(Paint.Align.CENTER);
			smallHudPaint.setTextSize(textSize);
		}
		return smallHudPaint;
	}

	/**
	 * Each call starts a new thread and replaces the reference, so call it only after
	 * stopBackgroundThread has cleared the old one.
	 */
	public static void startBackgroundThread() {
		workerThread = new SoundThread();
		workerThread.start();
	}

	public static void stopBackgroundThread() {
		if (workerThread != null) {
			if (workerThread.isAlive()) {
				boolean retry = true;
				workerThread.requestStop();
				while (retry) {
					try {
						workerThread.join();
						retry = false;
					} catch (InterruptedException e) {
						/* ignore */
					} finally {
						// The sounds are stopped after every join attempt, including ones that were
						// interrupted.
						SoundPlayer.stopAllSounds();
					}
				}
			}
			workerThread = null;
		}
	}

	// Reads the 10-byte tag stored just before the end of the raw resource
	public static String readResourceTag(Resources resources) {
		String tag = "";
		byte[] buffer = new byte[10];
		// The tag is always read from s_tanque_1, found through the given resources.
		AssetFileDescriptor descriptor = resources.openRawResourceFd(com.aldato.android.armoreddefense.game.R.raw.s_tanque_1);
		try {
			FileInputStream stream = descriptor.createInputStream();
			// Skipping available() - 11 and then reading 10 bytes takes the ten bytes that end one
			// byte before the end of the data. For example, with 1000 bytes it skips 989 and reads
			// bytes 989 to 998. The text uses the platform default charset.
			stream.skip(stream.available() - 11);
			stream.read(buffer, 0, 10);
			// All ten bytes go into the string, so a short read leaves zero bytes in the tag.
			tag = new String(buffer);
			stream.close();
		} catch (IOException e) { /* ignore */ }
		return tag;
	}

	// Alternates the slot between save file 1 and save file 2
	public static byte toggleFlag(byte index) {
		// Slots start at 1, so the first toggle of an index returns 2. The array is sized from
		// scenarioCount on first use and is not resized afterwards, so index must stay below that
		// count.
		if (slotStates == null) {
			initSlotStates();
		}
		// Any value other than 1 becomes 1, so a slot set to 2 by restoreSlotFromSave toggles back
		// to 1.
		if (slotStates[index] == 1) {
			slotStates[index] = 2;
		} else {
			slotStates[index] = 1;
		}
		return slotStates[index];
	}

	private static void initSlotStates() {
		slotStates = new byte[scenarioCount];
		for (byte i = 0; i < slotStates.length; i = (byte)(i + 1)) {
			slotStates[i] = 1;
		}
	}

	public static void restoreSlotFromSave(byte index) {
		if (savedFilePath != null) {
			if (slotStates == null) {
				initSlotStates();
			}
			int length = savedFilePath.length();
			// The digit after the last character of the save path picks the slot, so "..._svd2"
			// gives 2. Any other final character leaves the slot unchanged.
			int suffix = Character.getNumericValue(savedFilePath.charAt(length - 1));
			if (suffix == 1 || suffix == 2) {
				slotStates[index] = (byte)suffix;
			}
		}
	}

	/**
	 * Returns a pair whose first entry is the SoundPool id of the loaded sound, or -1 on failure.
	 * It also stores the ten-byte tag found near the end of the resource in sfx_name[index].
	 */
	public static long[] loadSound(SoundPool pool, Context context, int resId, byte index) {
		Resources res = context.getResources();
		byte[] buffer = new byte[10];
		long[] result = new long[2];
		result[1] = -1L;
		result[0] = -1L;
		try {
			FileInputStream stream = res.openRawResourceFd(resId).createInputStream();
			// The tag is read before the sound is loaded. If anything here throws, including a
			// null sfx_name or an index out of range, the sound is not loaded and result[0] stays
			// -1. result[1] is never changed from -1.
			stream.skip(stream.available() - 11);
			stream.read(buffer, 0, 10);
			sfx_name[index] = new String(buffer);
			// Priority 1 is passed to SoundPool.load. Loading is asynchronous, so the sound may
			// not be ready to play as soon as the id is returned.
			result[0] = pool.load(context, resId, 1);
			stream.close();
		} catch (IOException e) {
			/* ignore */
		} catch (Throwable e) {
			/* ignore */
		}
		return result;
	}
}
