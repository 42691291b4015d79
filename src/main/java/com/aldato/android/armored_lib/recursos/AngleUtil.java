/*
 * Static helpers that the rest of the game calls without instances. Turning code gets a compass
 * heading from angleTo and passes it to rotateTowards. setupTorre and buildRoutes take their
 * sheets from TileAssets.tiles, cut frames with tira and read their stats from the GameTables
 * arrays. The save helpers work together: resolveSaveName picks which of <base>1 and <base>2 to
 * read or overwrite, read and write do the Java serialization and report failure as null or true,
 * and loadObject falls back to the other copy. getMainMenu in GameGlobals fills the static labels
 * from the sound tags.
 */
package com.aldato.android.armored_lib.recursos;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;

import com.aldato.android.armored_lib.convoy.ConvoyConf;
import com.aldato.android.armored_lib.sprites.Sprite;
import com.aldato.android.armored_lib.sprites.Torre;
import com.aldato.android.armored_lib.sprites.Vehiculo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Static helpers of the game: compass angles and turning, sprite sheets and their frames, tower
 * and vehicle set-up, saves and raw resources, and the digit reader of the integrity checks.
 *
 * Angles are compass degrees 0..359: 0 up (-y), 90 right (+x), clockwise.
 * Sheets are one row of frames with a 1-pixel border and a 2-pixel gutter (x = 1, 67, 133... for
 * 64-pixel frames): towers and the diana 64x64, vehicles sized by type (framesVehiculo; 0-3
 * running, 4 stealth, 5 focus), missiles 32x32 (0 flight, 1-5 explosion), tracers 16x16 (0 flight,
 * 1-3 impact).
 */
public final class AngleUtil implements GameTables {

	/** Text of the mission reward, kept across a save and restore. */
	public static String missionReward;
	/** Set when the build checksum does not match; the button rows then disable their buttons. */
	public static boolean buttonsLocked;
	/** Tags read from the tails of the raw sounds. */
	public static String titleLabel, subtitleLabel, hintLabel, footerLabel;

	/** Reload time of each tower type in ms: missile, anti-tank, laser, mines. */
	private static final long[] tiemposRecarga = {1400L, 1300L, 1200L, 1000L};
	/** Sheet of each vehicle type in TileAssets.tiles, as ConvoyMap.buildConvoys picks them. */
	private static final int[] hojasVehiculo = {20, 19, 15, 7, 1, 21};
	/** Frame width and height on each vehicle sheet, by type (as the detail icons cut them). */
	private static final int[][] framesVehiculo = {{30, 35}, {30, 46}, {40, 62}, {40, 62}, {38, 65}, {49, 78}};
	/**
	 * These are the four running frames in order. Frame 4 is kept apart and set as the stealth
	 * frame.
	 */
	private static final short[] animacionVehiculo = {0, 1, 2, 3};

	/**
	 * This is only read through readPublicKey, which hands it out as a char array.
	 */
	private static final String clavePublica =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuKCXY5/HX7lLVr3PS6ZBoEzorgXosRoFQA/dxyJnmn+sQBDh"
			+ "VGad5xyn2j/w+73MJ7oa3VK8n5x27DPKd1/Lz1oMlBLKn2+S2QAil9fgxKAtofJwGZY+6Js/Lm6dJIHv5rBRCc2ZBkF4"
			+ "wLMDCyt0Tn4gRsRXr1MyHltqo1Gp6+9T/LtPyYndynqRMDMu2+mm1cdhMwrylMjfa3BTzi1lW4NF7h4pSgtuXRRy/qYT"
			+ "Nx8VyuWIf1+UnK9R9aHrYf1tUhgTiGUO8yTuDwCpAi4M5aoRXDyFK8+NzPRkHuIiEckiIwFZYN7RlGPh2Z4l0k3HzDd8"
			+ "6ATdSvLMLWAzda7lfQIDAQAB";

	private AngleUtil() {}

	// --------------------------------------
	// ANGULOS
	// --------------------------------------
	/** Heading of the vector (dx, dy), rounded to whole degrees. (0, 0) gives 0. */
	public static int angleTo(int dx, int dy) {
		// atan2 gets (dx, -dy) so that up comes out as 0 and +x as 90. For example (1, 0) gives
		// 90, (0, 1) gives 180 and (-1, 0) gives -90, which the next line turns into 270.
		int a = (int) Math.round(Math.toDegrees(Math.atan2(dx, -dy)));
		if (a < 0) a += 360;
		return a;
	}

	/** Heading from (x1, y1) to (x2, y2). */
	public static int angleTo(int x1, int y1, int x2, int y2) {
		return angleTo(x2 - x1, y2 - y1);
	}

	/** True when the two vectors make less than 90 degrees. */
	public static boolean sameDirection(int x1, int y1, int x2, int y2) {
		// This is the dot product, so perpendicular vectors, or a zero vector on either side, give
		// false.
		return x1 * x2 + y1 * y2 > 0;
	}

	/**
	 * Turns the sprite from current towards target along the shorter side, at most step degrees,
	 * and lands exactly on target once it is within step. speed has no effect on the turn.
	 */
	public static void rotateTowards(Sprite s, int current, int target, int step, float speed) {
		// The double modulo maps any difference into 0..359, negative ones too. For example,
		// current 350 and target 10 give ((-340 % 360) + 360) % 360 = 20, which is a right turn of
		// 20.
		int diff = ((target - current) % 360 + 360) % 360;
		if (diff == 0) return;
		// A difference of exactly 180 is taken as a right turn.
		if (diff <= 180) {
			if (diff <= step) s.setHeading(target);
			else s.turnRight(step);
		} else {
			// 360 - diff is the distance when turning left. For example, current 10 and target 350
			// give diff 340, which is a left turn of 20.
			if (360 - diff <= step) s.setHeading(target);
			else s.turnLeft(step);
		}
	}

	// --------------------------------------
	// CAMINOS
	// --------------------------------------
	/** The list of Punto as an array in the same order; null gives null. */
	public static Punto[] toPuntos(ArrayList pts) {
		if (pts == null) return null;
		// The typed array makes toArray throw ArrayStoreException if any element is not a Punto.
		return (Punto[]) pts.toArray(new Punto[pts.size()]);
	}

	// --------------------------------------
	// FRAMES
	// --------------------------------------
	private static Rect[] tira(int n, int ancho, int alto) {
		Rect[] rects = new Rect[n];
		// Frames start one pixel in and step by the width plus 2, so 16-pixel frames sit at x = 1,
		// 19, 37 and 55.
		int left = 1;
		for (int i = 0; i < n; i++) {
			rects[i] = new Rect(left, 1, left + ancho, 1 + alto);
			left += ancho + 2;
		}
		return rects;
	}

	/** n frames of a tower sheet. */
	public static Rect[] frameRects(int n) {
		return tira(n, 64, 64);
	}

	/** 18 frames: 0 resting, 1-7 flight, 8 impact, 9-17 explosion. */
	public static Rect[] getDianaRects() {
		return tira(18, 64, 64);
	}

	public static Rect[] missileRects() {
		return tira(6, 32, 32);
	}

	public static Rect[] tracerRects() {
		return tira(4, 16, 16);
	}

	// --------------------------------------
	// TORRES
	// --------------------------------------
	/**
	 * Configures a tower for its own mTipo: level 0 and costs, sheet and frames, range, blind
	 * radius and reload time, power for the pool's increment; it is left hidden, in state 1 (reset
	 * by setState), so a tower taken from the pool looks for targets as soon as it is placed.
	 */
	public static void setupTorre(Torre t, short numCol, short numFil, byte incFuerza) {
		byte tipo = t.mTipo;
		t.setType(tipo);
		Bitmap hoja;
		int n;
		long[] tiempos;
		// Any type above 2 gets the mine sheet. The reload, range and power tables are indexed by
		// tipo directly, so tipo must be 0 to 3.
		switch (tipo) {
		case 0:
			hoja = TileAssets.tiles[5]; n = 27; tiempos = missileFrameTimes;
			break;
		case 1:
			hoja = TileAssets.tiles[8]; n = 15; tiempos = antiTankFrameTimes;
			break;
		case 2:
			hoja = TileAssets.tiles[16]; n = 9; tiempos = laserFrameTimes;
			break;
		default:
			hoja = TileAssets.tiles[18]; n = 15; tiempos = mineFrameTimes;
			break;
		}
		t.setState(hoja, n, frameRects(n), tiempos, 0, 0, false, 0, 0);
		// Its whole 2x2-cell frame, the box that placement on a rail tests against
		t.mColisionRectSize = 64;
		t.updateColisionRect();
		t.setStats(towerRanges[tipo], blindRanges[tipo], tiemposRecarga[tipo], numCol, numFil);
		// Mines take their power from damageFactors at the tower's level, and the other types take
		// it from towerPowers by type.
		t.setFuerza(tipo == 3 ? powerForTorre(t, incFuerza) : powerForType(tipo, incFuerza));
	}

	/** A reused tower is set up again, so its upgrades are undone and the increment re-applied. */
	public static void resetTorre(Torre t, short numCol, short numFil, byte incFuerza) {
		setupTorre(t, numCol, numFil, incFuerza);
	}

	/** Power of a missile, anti-tank or laser tower with the increment in percent. */
	public static float powerForType(byte tipo, byte inc) {
		// inc is divided as a float, so a base of 50 with inc 20 gives 50 * 1.2 = 60, and a
		// negative inc lowers the power.
		return towerPowers[tipo] * (1f + (inc / 100f));
	}

	/** Power of a mine at its level with the increment in percent. */
	public static float powerForTorre(Torre t, byte inc) {
		return damageFactors[t.mLevel] * (1f + (inc / 100f));
	}

	// --------------------------------------
	// VEHICULOS
	// --------------------------------------
	private static long[] tiemposVehiculo() {
		// The six frames of a vehicle each show for 100 ms, and a new array is made for every
		// call.
		long[] tiempos = new long[6];
		for (int i = 0; i < tiempos.length; i++) tiempos[i] = 100L;
		return tiempos;
	}

	/**
	 * Configures every vehicle of a convoy for the type conf.mTipoV: strength grows with the
	 * armour clicks, top speed per type, the convoy's gadgets. Returns the build time, 0.
	 */
	private static int buildRoutes(ArrayList vehiculos, ConvoyConf conf, Bitmap hoja) {
		final byte tipo = conf.mTipoV;
		// Frame sizes come from the type's row in framesVehiculo, so type 0 gives 30x35 frames at
		// x = 1, 33, 65 and so on.
		Rect[] rects = tira(6, framesVehiculo[tipo][0], framesVehiculo[tipo][1]);
		long[] tiempos = tiemposVehiculo();
		for (int i = 0, n = vehiculos.size(); i < n; i++) {
			Vehiculo v = (Vehiculo) vehiculos.get(i);
			v.setState(hoja, 6, rects, tiempos, 0, 0, false, 0, 0);
			// Strength is linear in the armour clicks. A table value of 2 with 3 clicks gives
			// 2*10*3 = 60, and zero clicks give 0.
			v.setFuerza(powerValues[tipo] * 10f * conf.mClicksBlindaje);
			v.setType(conf.mCosteUnitario, tipo, conf.mClicksBlindaje);
			// The second speed is the type's top speed and the first is one seventh of it.
			v.configureSpeeds(topSpeeds[tipo] / 7f, topSpeeds[tipo]);
			v.setGadgets(conf.mGadgetSelect);
			v.setAnimation(animacionVehiculo, animacionVehiculo.length);
			v.setStealthFrame((short) 4);
			v.updateColisionRect();
		}
		return 0;
	}

	/**
	 * All five builders go through buildRoutes, so vehicle types differ only through the tables
	 * indexed by conf.mTipoV and the sheet passed in.
	 */
	public static int buildBomberRoutes(ArrayList vehiculos, ConvoyConf conf, int masLento, Bitmap hoja) {
		return buildRoutes(vehiculos, conf, hoja);
	}

	public static int buildTruckRoutes(ArrayList vehiculos, ConvoyConf conf, int masLento, Bitmap hoja) {
		return buildRoutes(vehiculos, conf, hoja);
	}

	public static int buildLightVehicleRoutes(ArrayList vehiculos, ConvoyConf conf, int masLento, Bitmap hoja) {
		return buildRoutes(vehiculos, conf, hoja);
	}

	public static int buildTankRoutes(ArrayList vehiculos, ConvoyConf conf, int masLento, Bitmap hoja) {
		return buildRoutes(vehiculos, conf, hoja);
	}

	public static int buildVikingRoutes(ArrayList vehiculos, ConvoyConf conf, int masLento, Bitmap hoja) {
		return buildRoutes(vehiculos, conf, hoja);
	}

	/** Gives a restored vehicle back its transient sheet, frames and stealth frame. */
	public static void restoreVehicle(Vehiculo v) {
		// The sheet is looked up through hojasVehiculo, and the frames and timings use the same
		// tables as buildRoutes, so a restored vehicle is drawn like a freshly built one.
		v.init(TileAssets.tiles[hojasVehiculo[v.mTipo]], 6, tira(6, framesVehiculo[v.mTipo][0], framesVehiculo[v.mTipo][1]), tiemposVehiculo());
		v.setStealthFrame((short) 4);
	}

	// --------------------------------------
	// BITMAPS E ICONOS
	// --------------------------------------
	/**
	 * Decodes a drawable; exactPixels keeps the resource's own pixel size (no density scaling).
	 * Id 0 or a failed decode give null.
	 */
	public static Bitmap loadBitmap(Resources res, int resId, boolean exactPixels) {
		if (resId == 0) return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// With inScaled false a 480-pixel drawable stays 480 pixels on every screen density.
		opts.inScaled = !exactPixels;
		try {
			return BitmapLoader.decodeResource(res, resId, opts);
		} catch (Throwable e) {
			return null;
		}
	}

	public static void drawTileIcon(Canvas c, Rect dst, byte idx) {
		c.drawBitmap(GameGlobals.tileSheet, GameGlobals.tileRects[idx], dst, null);
	}

	public static void drawMedalIcon(Canvas c, Rect dst, byte idx) {
		c.drawBitmap(GameGlobals.medalSheet, GameGlobals.medalRects[idx], dst, null);
	}

	/** Draws the career's medals won, one slot each, left to right across the strip. */
	public static void drawMedallas(Canvas c, Rect strip, byte carrera) {
		boolean[] medallas = GameGlobals.achievements.getCarreraMedalsOf(carrera);
		// The strip is split into equal slots. A 212-pixel strip with seven flags gives slots of
		// 30, so medal i starts at left + 30*i and is drawn at its own source size. medalRects
		// must have at least as many entries as there are flags.
		int hueco = strip.width() / medallas.length;
		Rect dst = new Rect();
		for (int i = 0; i < medallas.length; i++) {
			if (medallas[i]) {
				Rect src = GameGlobals.medalRects[i];
				int left = strip.left + i * hueco;
				dst.set(left, strip.top, left + src.width(), strip.top + src.height());
				c.drawBitmap(GameGlobals.medalSheet, src, dst, null);
			}
		}
	}

	// --------------------------------------
	// SALVADOS: <base>1 y <base>2 alternan
	// --------------------------------------
	/**
	 * Bare name of one copy of base in dir. Reading: the newest existing copy (base1 when none).
	 * Writing: the copy that is not the newest, so the last good save survives a failed write.
	 */
	public static String resolveSaveName(File dir, String base, boolean forReading) {
		File f1 = new File(dir, base + "1");
		File f2 = new File(dir, base + "2");
		// base2 is taken as newest only when it exists and either base1 is missing or base2 is
		// strictly newer, so equal times favour base1.
		boolean nueva2 = f2.exists() && (!f1.exists() || f2.lastModified() > f1.lastModified());
		if (forReading) return base + (nueva2 ? "2" : "1");
		// Neither copy existing gives base1. When only base1 exists, nueva2 is false and the write
		// goes to base2, and after that the writes alternate.
		if (!f1.exists()) return base + "1";
		return base + (nueva2 ? "1" : "2");
	}

	private static File sdDir() {
		return new File(Environment.getExternalStorageDirectory(), GameGlobals.baseSaveFileName);
	}

	/** The newest readable copy of base in the app's files; a copy that fails is deleted. */
	public static Object loadObject(Context c, String base) {
		String name = resolveSaveName(c.getFilesDir(), base, true);
		Object o = readObject(c, name);
		if (o == null) {
			// The copy that failed is deleted so that resolveSaveName does not pick it again. The
			// other copy is then tried, and if it also fails the result is null.
			c.deleteFile(name);
			String otro = name.equals(base + "1") ? base + "2" : base + "1";
			o = readObject(c, otro);
		}
		return o;
	}

	private static Object read(java.io.InputStream in) {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(in);
			return ois.readObject();
		} catch (Throwable e) {
			return null;
		} finally {
			try {
				// Closing the ObjectInputStream also closes the stream under it. If its
				// constructor failed, the raw stream is closed directly.
				if (ois != null) ois.close(); else if (in != null) in.close();
			} catch (Throwable e) { /* ignore */ }
		}
	}

	public static Object readObject(Context c, String name) {
		try {
			return read(c.openFileInput(name));
		} catch (Throwable e) {
			return null;
		}
	}

	public static Object readSdObject(String name) {
		try {
			return read(new FileInputStream(new File(sdDir(), name)));
		} catch (Throwable e) {
			return null;
		}
	}

	private static boolean write(java.io.OutputStream out, Object o) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(o);
			oos.close();
			// The result is inverted: false means success and true means failure, the same as
			// saveToInternal and saveToSd.
			return false;
		} catch (Throwable e) {
			// The target may be left partly written. Reading that copy then gives null, and the
			// readers fall back to the other copy.
			try { out.close(); } catch (Throwable e2) { /* ignore */ }
			return true;
		}
	}

	/** Writes o to the app's files; true on failure. */
	public static boolean saveToInternal(Context c, Object o, String name) {
		try {
			return write(c.openFileOutput(name, Context.MODE_PRIVATE), o);
		} catch (Throwable e) {
			return true;
		}
	}

	/**
	 * Writes o to the game's folder on the SD card; true on failure. With no object it only
	 * tells whether that folder can be written.
	 */
	public static boolean saveToSd(Object o, String name) {
		try {
			// Any storage state other than mounted for reading and writing counts as a failure.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return true;
			File dir = sdDir();
			if (!dir.isDirectory() && !dir.mkdirs()) return true;
			// With no object, the folder has just been found or created, so only its write
			// permission is left to report.
			if (o == null) return !dir.canWrite();
			return write(new FileOutputStream(new File(dir, name)), o);
		} catch (Throwable e) {
			return true;
		}
	}

	/** Deletes the copy wherever it is, in the app's files or on the SD card. */
	public static void deleteSave(String name) {
		GameGlobals.appContext.deleteFile(name);
		try {
			// File.delete returns false for a missing file, so a name that exists in only one of
			// the two places is passed over without an error.
			new File(sdDir(), name).delete();
		} catch (Throwable e) { /* ignore */ }
	}

	// --------------------------------------
	// RECURSOS
	// --------------------------------------
	/** A Java-serialized raw resource by name; null when missing or unreadable. */
	public static Object loadResourceObject(Resources res, String name) {
		try {
			// getIdentifier returns 0 for an unknown name, openRawResource then throws, and the
			// catch turns that into null.
			int id = res.getIdentifier(name, "raw", GameGlobals.packageName);
			return read(res.openRawResource(id));
		} catch (Throwable e) {
			return null;
		}
	}

	/** Raw resource of the scenario of a career and level, e.g. scn_0_2. */
	public static String scenarioName(byte carrera, byte nivel) {
		return "scn_" + carrera + "_" + nivel;
	}

	// --------------------------------------
	// DIGITOS
	// --------------------------------------
	/** Decimal digit at position i of s. */
	public static int extractDigit(String s, int i) {
		// getNumericValue gives -1 for a character that is not a digit, and charAt throws when i
		// is out of range.
		return Character.getNumericValue(s.charAt(i));
	}

	public static void prepare(String s) {
	}

	/** Base64 X.509 RSA public key for the licence check. */
	public static char[] readPublicKey() {
		// Every call returns a new array.
		return clavePublica.toCharArray();
	}
}
