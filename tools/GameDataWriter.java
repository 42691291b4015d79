/*
 * GameDataWriter: writes the game's data resources from the game's own model classes.
 *
 *   raw/terrenos_lst                    the map list, lines "id;name", an empty line ends it
 *   raw/<name>_map                      Java-serialized TerrenoMapGen of each map
 *   drawable/<name>_bg                  background, exactly columns*32 x rows*32 pixels
 *   drawable/zoom_x2_<name>_bg          the same at 16 px a cell
 *   drawable/zoom_x4_<name>_bg          the same at 8 px a cell
 *   raw/scn_<career>_<level>            Java-serialized Escenario, career 0..2, level 0..2
 *   raw/training_0_scn                  Java-serialized Escenario, the five training rounds
 *
 * The serialized form must match the app's classes, so this program is compiled together with
 * them (they need no Android). Run it from the repository root after a field of these classes
 * changes:
 *
 *   M=src/main/java/com/aldato/android/armored_lib
 *   javac -d /tmp/gdw tools/GameDataWriter.java $M/recursos/Punto.java $M/recursos/GameTables.java \
 *       $M/terreno/Celda.java $M/terreno/TerrenoMap.java $M/terreno/TerrenoMapGen.java \
 *       $M/terreno/WayPoint.java $M/gestion/Escenario.java $M/convoy/MisionConvoyesConf.java \
 *       $M/convoy/ConvoyConf.java
 *   java -Djava.awt.headless=true -cp /tmp/gdw GameDataWriter src/main/res
 *
 * The scenario names follow AngleUtil.scenarioName(career, level): "scn_<career>_<level>".
 */

import com.aldato.android.armored_lib.convoy.ConvoyConf;
import com.aldato.android.armored_lib.convoy.MisionConvoyesConf;
import com.aldato.android.armored_lib.gestion.Escenario;
import com.aldato.android.armored_lib.recursos.Punto;
import com.aldato.android.armored_lib.terreno.Celda;
import com.aldato.android.armored_lib.terreno.TerrenoMapGen;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * Builds each map in memory with buildMap and writes it as a serialized map plus backgrounds at
 * 32, 16 and 8 px a cell, then assembles the scenarios bottom-up through convoy, mision and
 * escenario; only the static tables are shared, and each run overwrites every file it names.
 */
public class GameDataWriter {

	/** Map names, by the ids 0..2 of the mission menu (Green Heights, Colossus Way, Defend Washington!). */
	static final String[] TERRENOS = {"green_heights", "colossus_way", "defend_washington"};

	/**
	 * Size of each map, columns x rows. The game's views take the map to be at least as wide as
	 * the screen: 30 columns are 960 px in the field view and 480 px in the overview (16 px a
	 * cell). Map 0 also holds the training presets (58 rows at least).
	 */
	static final int[][] TAMANOS = {{30, 60}, {30, 48}, {30, 64}};

	/**
	 * Paths of each map as corner points in cells; the road runs straight between corners. Each
	 * path starts at its spawn cell and ends on a goal cell of the top row.
	 * Map 0: the training presets sit beside path 0 (mine at 5,56 on the road; lasers at 6,52,
	 * 8,51 and 10,50; anti-tank towers at 2..7,47 and missiles at 10..15,47 on both sides of the
	 * road; the road covers column 10 on rows 40-41 between obstacles, for the preset rail).
	 */
	static final int[][][][] CAMINOS = {
		{
			{{5, 59}, {5, 54}, {4, 54}, {4, 49}, {8, 49}, {8, 44}, {9, 44}, {9, 36}, {8, 36}, {8, 0}},
			{{20, 59}, {20, 56}, {5, 56}, {5, 54}, {4, 54}, {4, 49}, {8, 49}, {8, 44}, {9, 44}, {9, 36}, {8, 36}, {8, 0}},
		},
		{
			{{6, 47}, {6, 20}, {15, 20}, {15, 0}},
			{{22, 47}, {22, 28}, {15, 28}, {15, 0}},
		},
		{
			{{16, 63}, {16, 40}, {7, 40}, {7, 16}, {16, 16}, {16, 0}},
			{{26, 63}, {26, 30}, {16, 30}, {16, 0}},
		},
	};

	/** Background colours: obstacle ground, road, goal, spawn. */
	static final Color[] PALETA = {new Color(46, 98, 46), new Color(176, 150, 102),
		new Color(230, 200, 40), new Color(200, 70, 60)};

	public static void main(String[] args) throws Exception {
		// With no argument the default path is resolved against the working directory.
		File res = new File(args.length > 0 ? args[0] : "src/main/res");
		File raw = new File(res, "raw");
		File drawable = new File(res, "drawable");
		// The results of mkdirs are not checked; a folder that cannot be made shows up as a
		// FileNotFoundException on the first write into it.
		raw.mkdirs();
		drawable.mkdirs();

		// The list is written as each map is built, so a line's id is the map's index into
		// TERRENOS, TAMANOS and CAMINOS, and the last two need an entry for every id in TERRENOS.
		Writer lista = new OutputStreamWriter(new FileOutputStream(new File(raw, "terrenos_lst")), "US-ASCII");
		for (int id = 0; id < TERRENOS.length; id++) {
			lista.write(id + ";" + TERRENOS[id] + "\n");
			TerrenoMapGen map = buildMap(TAMANOS[id][0], TAMANOS[id][1], CAMINOS[id]);
			writeObject(new File(raw, TERRENOS[id] + "_map"), map);
			writeBackground(new File(drawable, TERRENOS[id] + "_bg.png"), map, 32);
			writeBackground(new File(drawable, "zoom_x2_" + TERRENOS[id] + "_bg.png"), map, 16);
			writeBackground(new File(drawable, "zoom_x4_" + TERRENOS[id] + "_bg.png"), map, 8);
		}
		lista.write("\n");
		lista.close();

		for (byte carrera = 0; carrera < 3; carrera++) {
			for (byte nivel = 0; nivel < 3; nivel++) {
				String name = "scn_" + carrera + "_" + nivel;
				ArrayList misiones = new ArrayList();
				// One mission more per level; one convoy more per mission; the vehicle kinds
				// advance with career, level and mission; every map has paths 0 and 1.
				for (int m = 0; m < nivel + 2; m++) {
					ArrayList convoyes = new ArrayList();
					for (int k = 0; k <= m; k++) {
						// For career 2 and level 2 there are four missions; in the fourth (m=3),
						// the second convoy (k=1) is kind (4+2+3+1)%6 = 4, with 3+2+2 = 7 vehicles
						// on path 1.
						convoyes.add(convoy((byte) ((carrera * 2 + nivel + m + k) % 6),
							(short) (3 + carrera + nivel), (short) (k % 2)));
					}
					misiones.add(mision(convoyes));
				}
				writeObject(new File(raw, name), escenario(name, misiones));
			}
		}

		// Training: rounds 0..4, one mission each, on path 0 of map 0.
		ArrayList rondas = new ArrayList();
		// Each row lists the vehicle kinds of one round: kinds 0-2 come 3 to a convoy and kinds
		// 3-5 one each, so round 4 holds two single-vehicle convoys, of kinds 4 and 5.
		byte[][] tipos = {{0}, {1}, {2}, {3}, {4, 5}};
		for (int r = 0; r < tipos.length; r++) {
			ArrayList convoyes = new ArrayList();
			for (int k = 0; k < tipos[r].length; k++) {
				convoyes.add(convoy(tipos[r][k], (short) (tipos[r][k] < 3 ? 3 : 1), (short) 0));
			}
			rondas.add(mision(convoyes));
		}
		writeObject(new File(raw, "training_0_scn"), escenario("training_0_scn", rondas));
	}

	/** Every cell is an obstacle except the roads (each path point widened to a 2x2 block). */
	static TerrenoMapGen buildMap(int columnas, int filas, int[][][] esquinas) {
		TerrenoMapGen map = new TerrenoMapGen();
		map.mNumColumnas = (short) columnas;
		map.mNumFilas = (short) filas;
		map.mWP = new ArrayList();
		// Cells are indexed [column][row], with row 0 at the top, as the backgrounds draw it;
		// every cell starts as an obstacle, and its four wall flags are filled in at the end.
		map.mMapaCeldas = new Celda[columnas][filas];
		for (int x = 0; x < columnas; x++) {
			for (int y = 0; y < filas; y++) {
				Celda c = new Celda();
				c.mEs_Obstaculo = true;
				c.mColisiones = new boolean[4];
				map.mMapaCeldas[x][y] = c;
			}
		}
		// Path i is the number a ConvoyConf's mCamino names, so every convoy's path index must
		// stay below esquinas.length.
		map.mCamino = new ArrayList[esquinas.length];
		for (int i = 0; i < esquinas.length; i++) {
			ArrayList camino = new ArrayList();
			// Each segment adds its cells from its start corner up to, not including, the next
			// corner, so a corner shared by two segments is added once; e.g. (5,59) to (5,54)
			// steps dy = -1 and adds rows 59 down to 55. Consecutive corners must share a column
			// or a row: otherwise both steps are non-zero and the walk reaches the next corner
			// only if the two distances are equal.
			for (int e = 0; e + 1 < esquinas[i].length; e++) {
				int x = esquinas[i][e][0], y = esquinas[i][e][1];
				int dx = Integer.signum(esquinas[i][e + 1][0] - x), dy = Integer.signum(esquinas[i][e + 1][1] - y);
				for (; x != esquinas[i][e + 1][0] || y != esquinas[i][e + 1][1]; x += dx, y += dy)
					camino.add(new Punto(x, y));
			}
			// No segment adds the last corner, so it is appended here; a path of a single corner
			// yields just that cell.
			int[] ultimo = esquinas[i][esquinas[i].length - 1];
			camino.add(new Punto(ultimo[0], ultimo[1]));
			for (Object o : camino) {
				Punto p = (Punto) o;
				// Each path cell also opens the cells to its right and below it, giving a road two
				// cells wide, clipped at the right and bottom edges; e.g. the end point (8,0) of
				// map 0 opens (8,0), (9,0), (8,1) and (9,1).
				for (int x = p.mX; x <= p.mX + 1 && x < columnas; x++)
					for (int y = p.mY; y <= p.mY + 1 && y < filas; y++)
						map.mMapaCeldas[x][y].mEs_Obstaculo = false;
			}
			// Only the first path cell becomes the spawn, not the cells widened around it; for map
			// 0, path 0 that is (5,59) on the bottom row.
			Punto salida = (Punto) camino.get(0);
			map.mMapaCeldas[salida.mX][salida.mY].mEs_Salida = true;
			map.mCamino[i] = camino;
		}
		// This pass runs after every path is carved, so goals and walls reflect the roads of all
		// paths; with roads two cells wide, each goal is two cells, e.g. columns 8 and 9 of row 0
		// on map 0.
		for (int x = 0; x < columnas; x++) {
			// Goals: the road cells of the top row.
			if (!map.mMapaCeldas[x][0].mEs_Obstaculo) map.mMapaCeldas[x][0].mEs_Meta = true;
			for (int y = 0; y < filas; y++) {
				boolean[] muro = map.mMapaCeldas[x][y].mColisiones;
				// Wall flags are ordered up, right, down, left; a neighbour for which getCelda
				// gives null counts as open.
				muro[0] = esObstaculo(map, x, y - 1);
				muro[1] = esObstaculo(map, x + 1, y);
				muro[2] = esObstaculo(map, x, y + 1);
				muro[3] = esObstaculo(map, x - 1, y);
			}
		}
		return map;
	}

	static boolean esObstaculo(TerrenoMapGen map, int x, int y) {
		Celda c = map.getCelda(x, y);
		return c != null && c.mEs_Obstaculo;
	}

	static ConvoyConf convoy(byte tipo, short vehiculos, short camino) {
		ConvoyConf cc = new ConvoyConf();
		cc.mTipoV = tipo;
		cc.mNumVehiculos = vehiculos;
		cc.mCamino = camino;
		// mCosteUnitario is read as the new object holds it; mTipoV, assigned just above as a
		// plain field, plays no part in the cost.
		cc.mCosteConvoy = cc.mCosteUnitario * vehiculos;
		return cc;
	}

	static MisionConvoyesConf mision(ArrayList convoyes) throws Exception {
		MisionConvoyesConf mc = new MisionConvoyesConf();
		// The list is stored as given, not copied, and its size and summed convoy costs are taken
		// right after.
		setPrivate(mc, "mAL_C_Conf", convoyes);
		mc.mNumeroConvoys = convoyes.size();
		for (Object o : convoyes) {
			mc.mCosteActualMision += ((ConvoyConf) o).mCosteConvoy;
		}
		// The maximum is set to the summed cost, so each mission starts at its cost limit: e.g.
		// convoys costing 30 and 45 give 75 for both.
		mc.mCosteMaximoMision = mc.mCosteActualMision;
		return mc;
	}

	static Escenario escenario(String name, ArrayList misiones) throws Exception {
		Escenario e = new Escenario();
		e.mNombreFicheroEscenario = name;
		e.mAL_MisionesConvoy = misiones;
		setPrivate(e, "mNombre", name);
		setPrivate(e, "mAutor", "GameDataWriter");
		// Six counters, one per vehicle kind 0..5, the range the % 6 in main produces;
		// countVehiclesByType must return no more than six entries for the sum below to stay in
		// bounds.
		e.mContador_VehiculosTipo = new short[6];
		for (Object o : misiones) {
			short[] n = ((MisionConvoyesConf) o).countVehiclesByType();
			// Counts add up across missions: two missions with 3 vehicles of kind 0 each leave
			// entry 0 at 6.
			for (int t = 0; t < n.length; t++) e.mContador_VehiculosTipo[t] += n[t];
		}
		return e;
	}

	/**
	 * getDeclaredField finds only fields declared by the object's own class, so a renamed or
	 * inherited field stops the run with NoSuchFieldException instead of leaving a stale file.
	 */
	static void setPrivate(Object o, String field, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	static void writeObject(File f, Object o) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
		out.writeObject(o);
		out.close();
	}

	/** One flat colour per cell kind, in a 4-colour palette. */
	static void writeBackground(File f, TerrenoMapGen map, int celda) throws IOException {
		// The palette arrays take PALETA's colours in order, so pixel index i is PALETA[i], e.g.
		// index 0 is obstacle ground.
		byte[] r = new byte[PALETA.length], g = new byte[PALETA.length], b = new byte[PALETA.length];
		for (int i = 0; i < PALETA.length; i++) {
			r[i] = (byte) PALETA[i].getRed();
			g[i] = (byte) PALETA[i].getGreen();
			b[i] = (byte) PALETA[i].getBlue();
		}
		// TYPE_BYTE_BINARY with a 2-bit IndexColorModel packs four pixels into a byte and holds at
		// most four colours, so PALETA cannot grow past four entries here; a 30 x 60 map is 960 x
		// 1920 pixels at 32 px a cell and 240 x 480 at 8.
		BufferedImage img = new BufferedImage(map.mNumColumnas * celda, map.mNumFilas * celda,
			BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(2, PALETA.length, r, g, b));
		Graphics2D g2 = img.createGraphics();
		for (int x = 0; x < map.mNumColumnas; x++) {
			for (int y = 0; y < map.mNumFilas; y++) {
				Celda c = map.mMapaCeldas[x][y];
				// A cell's colour is picked in the order goal, spawn, obstacle, road, so a cell
				// that is both goal and road is drawn as goal.
				g2.setColor(PALETA[c.mEs_Meta ? 2 : c.mEs_Salida ? 3 : c.mEs_Obstaculo ? 0 : 1]);
				g2.fillRect(x * celda, y * celda, celda, celda);
			}
		}
		g2.dispose();
		ImageIO.write(img, "png", f);
	}
}
