package com.aldato.android.armoreddefense.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.aldato.android.armored_lib.convoy.ConvoyConf;
import com.aldato.android.armored_lib.convoy.MisionConvoyesConf;
import com.aldato.android.armored_lib.gestion.Escenario;
import com.aldato.android.armored_lib.recursos.Punto;
import com.aldato.android.armored_lib.terreno.Celda;
import com.aldato.android.armored_lib.terreno.TerrenoMapGen;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The data resources (written by tools/GameDataWriter) load into the game's classes and fit what
 * the battle reads: maps and backgrounds of every listed terrain, scenarios of every career and
 * level, the training scenario and the training presets, and the tags of the sounds.
 */
public class GameDataTest {

	private static final File RES = new File("src/main/res");

	private static Object load(String rawName) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(RES, "raw/" + rawName)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	private static ArrayList<TerrenoMapGen> maps() throws Exception {
		ArrayList<TerrenoMapGen> maps = new ArrayList<TerrenoMapGen>();
		BufferedReader list = new BufferedReader(new FileReader(new File(RES, "raw/terrenos_lst")));
		String line;
		for (byte id = 0; (line = list.readLine()) != null && line.length() > 0; id++) {
			String[] campos = line.split(";");
			assertEquals(id, Byte.parseByte(campos[0]));
			TerrenoMapGen map = (TerrenoMapGen) load(campos[1] + "_map");
			BufferedImage bg = ImageIO.read(new File(RES, "drawable/" + campos[1] + "_bg.png"));
			assertEquals(map.mNumColumnas * 32, bg.getWidth());
			assertEquals(map.mNumFilas * 32, bg.getHeight());
			assertTrue(new File(RES, "drawable/zoom_x2_" + campos[1] + "_bg.png").exists());
			assertTrue(new File(RES, "drawable/zoom_x4_" + campos[1] + "_bg.png").exists());
			maps.add(map);
		}
		list.close();
		assertEquals(3, maps.size());
		return maps;
	}

	@Test
	public void pathsRunOnRoadsToAGoalOnTheTopRow() throws Exception {
		for (TerrenoMapGen map : maps()) {
			for (int x = 0; x < map.mNumColumnas; x++)
				for (int y = 0; y < map.mNumFilas; y++)
					assertNotNull(map.getCelda(x, y).mColisiones);
			assertNotNull(map.getCamino(0));
			for (ArrayList camino : map.mCamino) {
				for (Object o : camino) {
					Celda c = map.getCelda(((Punto) o).mX, ((Punto) o).mY);
					assertNotNull(c);
					assertFalse(c.mEs_Obstaculo);
				}
				Punto meta = (Punto) camino.get(camino.size() - 1);
				assertEquals(0, meta.mY);
				assertTrue(map.getCelda(meta.mX, meta.mY).mEs_Meta);
			}
		}
	}

	private static void assertPlayable(Escenario e, int missions, ArrayList<TerrenoMapGen> maps) {
		assertTrue(e.mAL_MisionesConvoy.size() >= missions);
		for (Object o : e.mAL_MisionesConvoy) {
			MisionConvoyesConf mision = (MisionConvoyesConf) o;
			assertTrue(mision.getConvoyCount() > 0);
			mision.countVehiclesByType();	// throws on a vehicle kind outside 0..5
			for (int i = 0; i < mision.getConvoyCount(); i++) {
				ConvoyConf cc = mision.getConvoyConf(i);
				assertTrue(cc.mNumVehiculos >= 1);
				assertTrue(cc.mGadgetSelect.length >= 5);
				for (TerrenoMapGen map : maps)
					assertNotNull(map.getCamino(cc.mCamino));
			}
		}
	}

	@Test
	public void everyCareerAndLevelHasAScenarioPlayableOnEveryMap() throws Exception {
		ArrayList<TerrenoMapGen> maps = maps();
		for (int carrera = 0; carrera < 3; carrera++)
			for (int nivel = 0; nivel < 3; nivel++)
				assertPlayable((Escenario) load("scn_" + carrera + "_" + nivel), 1, maps);
	}

	/** The training presets (MainLoopThread.prepare) on map 0: towers on obstacles, a mine on the road, a rail over it. */
	@Test
	public void trainingFitsMapZeroAndItsPresets() throws Exception {
		ArrayList<TerrenoMapGen> maps = maps();
		TerrenoMapGen map = maps.get(0);
		ArrayList<TerrenoMapGen> only0 = new ArrayList<TerrenoMapGen>();
		only0.add(map);
		assertPlayable((Escenario) load("training_0_scn"), 5, only0);
		int[][] towers = {{6, 52}, {8, 51}, {10, 50}, {2, 47}, {4, 47}, {6, 47}, {14, 47}, {12, 47}, {10, 47}};
		for (int[] t : towers)
			for (int d = 0; d < 4; d++)
				assertTrue(map.getCelda(t[0] + d % 2, t[1] + d / 2).mEs_Obstaculo);
		for (int d = 0; d < 4; d++)
			assertTrue(map.getCelda(5 + d % 2, 56 + d / 2).isPassable());
		// the preset rail through (10, 40) needs an open gap there between obstacles two cells high
		assertFalse(map.getCelda(10, 40).mEs_Obstaculo);
		assertTrue(map.getCelda(7, 40).mEs_Obstaculo && map.getCelda(7, 41).mEs_Obstaculo);
		assertTrue(map.getCelda(11, 40).mEs_Obstaculo && map.getCelda(11, 41).mEs_Obstaculo);
	}

	/** Loader step 0 parses the tag of s_tanque_1 as a long; every sound carries its 10-digit tag before the last byte. */
	@Test
	public void everySoundEndsInItsTenDigitTag() throws Exception {
		File[] sounds = new File(RES, "raw").listFiles((dir, name) -> name.startsWith("s_"));
		assertEquals(12, sounds.length);
		for (File f : sounds) {
			byte[] b = Files.readAllBytes(f.toPath());
			Long.parseLong(new String(b, b.length - 11, 10, "US-ASCII"));
		}
	}
}
