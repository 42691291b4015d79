/*
 * Moves a sprite along a path of pixel waypoints with gradual acceleration, keeps a square
 * collision rectangle centred in the sprite in step with each position change, and tests that
 * rectangle against blocked neighbour tiles of a 32-pixel grid. Callers set a path with setPath or
 * setPixelPath and place the sprite with initPosition. Each frame they call followPath to choose
 * mAnguloDestino, accelerate or slowDown to adjust mSpeed, and move(angle, tick, vel) to turn that
 * into whole-pixel steps. Both collision rects are transient, so saveRects must run before
 * serialization and init rebuilds them afterwards. speedStep is static and shared by every
 * instance.
 */
package com.aldato.android.armored_lib.sprites;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.Punto;
import com.aldato.android.armored_lib.terreno.Celda;
import com.aldato.android.armored_lib.terreno.TerrenoMapGen;

//* UNIDAD MOVIL */
public abstract class SpriteMovil extends Sprite {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Plain int copies of the two transient collision rects, filled by saveRects so they survive
	 * serialization and read back by init.
	 */
	private int mCurrentRectColision_Old_l, mCurrentRectColision_Old_t,mCurrentRectColision_Old_r,mCurrentRectColision_Old_b;
	private int mCurrentRectColision_l, mCurrentRectColision_t,mCurrentRectColision_r,mCurrentRectColision_b;
	
	// Rango de la colision con otros objetos Bounding Box !
	public int mColisionRectSize;
	/**
	 * Offsets that centre the collision square inside the sprite, computed by updateColisionRect;
	 * every reposition adds them to the new top-left.
	 */
	protected int mColisionRectOffset_X,mColisionRectOffset_Y;
	protected transient Rect colisionRect; 
	/**
	 * Copied from colisionRect in move(int,int) before each step, so restorePosition can undo only
	 * the latest step.
	 */
	private transient Rect colisionRectOld; // Rectangulo de colision anterior al ultimo movimiento.
	
	// Objetivo del path, array de puntos. Pixeles a recorrer
	protected short[][] mCamino_Pixels;
	/**
	 * Index into mCamino_Pixels of the waypoint being steered to; followPath keeps it inside the
	 * array and stops it at the last entry.
	 */
	public int mCamino_IndicePuntoDestino;
	protected int mCamino_IndicePuntoDestino_old;
	// Flag de fin de camino
	protected boolean mCamino_Final;
	// Flag cuando se llega al punto destino (punto de ruta) Realiza esto 
	// una sola vez, evita quedar-se quieta en puntos muy proximos
	protected boolean mCamino_PuestoHeading;
	
	// Angulo destino
	protected int mAnguloDestino;
	protected int mAnguloDestino_old;
	
	// Velocidad, incrementos de velocidad, etc...
	public float mSpeed, mSpeedMax = 0.07f;
	/**
	 * Set by configureSpeeds to two steps above mSpeedMax, e.g. 0.07 + 2 * 0.01 = 0.09.
	 */
	private float mSpeedMaxUser;
	private float mSpeedInicial;
	protected int mVelocidad_giro = 5;
	protected int mVelocidad_giroZoom = 5;
	/**
	 * Three speed steps, recomputed by configureSpeeds whenever the step changes.
	 */
	protected float mVelocidad_de_Frenada = speedStep * 3.0f;
	// En caso de circular en marcha atras ( por ejemplo cuando esta por encima del
	// punto destino, estas variables ayudaran a calcular hasta que velocidad maxima y
	// minima puede circular.
	protected float mVelocidad_Max_Negativa = -mSpeedMax / 2.0f;
	private float mVelocidad_Min_Negativa;
	/**
	 * Static, so configureSpeeds on any instance changes the acceleration step of all of them, and
	 * each constructor sets it back to 0.01.
	 */
	private static float speedStep = 0.01f;
	
	// Atributos gameplay
	public short mModo_Update;
	protected boolean mColisionTerreno;
	protected boolean mEnMeta;
	public boolean mStealth_ON;
	private boolean mRetroceder;
	private int mRetroDestinoX, mRetroDestinoY;
	private boolean mRalentizado;
	/**
	 * Tic units accumulated by accelerate while slowed; slowDown restarts it at 0 and the slowdown
	 * ends once it reaches 3000.
	 */
	private int mRalentizadoTimer;
	private int mBackGroundBounds_W;
	private int mBackGroundBounds_H;
	/**
	 * Largest top-left coordinate that keeps the sprite inside the background, set by
	 * setBackgroundBounds.
	 */
	protected int mLimitePos_X;
	protected int mLimitePos_Y;
	/**
	 * Fractional pixels carried between calls of move(angle, tick, vel), so slow speeds still add
	 * up to whole-pixel steps.
	 */
	protected float mResto_X;
	protected float mResto_Y;
 
	public final void setSpeed(float speed) {
		this.mSpeed = speed;
	}
	
	public final void setFullSpeed() {
		mSpeed = mSpeedMax;
	}
	
	public final Rect getColisionRect() {
		return colisionRect;
	}
	
	/**
	 * Default step 0.01 and maximum 0.07; the collision rects start empty until updateColisionRect
	 * sizes them.
	 */
	public SpriteMovil() {
		configureSpeeds(0.01f, 0.07f);
		colisionRect = new Rect();
		colisionRectOld = new Rect();
	}

	// --------------------------------------
	// Serialize / deserialize contract ...
	// --------------------------------------
	public void saveRects() {
		// Call before serializing: the rects are transient, so their edges are copied into plain
		// ints that init reads back.
		super.saveRects();
		mCurrentRectColision_l = colisionRect.left;
		mCurrentRectColision_t = colisionRect.top;
		mCurrentRectColision_r = colisionRect.right;
		mCurrentRectColision_b = colisionRect.bottom;
		mCurrentRectColision_Old_l = colisionRectOld.left;
		mCurrentRectColision_Old_t = colisionRectOld.top;
		mCurrentRectColision_Old_r = colisionRectOld.right;
		mCurrentRectColision_Old_b = colisionRectOld.bottom;
	}
	
	public void init(Bitmap bitmap, int numFrames, Rect[] rects, long[] timers) {
		super.init(bitmap, numFrames, rects, timers);
		// After deserialization the transient rects must be rebuilt from the ints saved by
		// saveRects.
		colisionRect = new Rect(mCurrentRectColision_l, mCurrentRectColision_t,
				mCurrentRectColision_r,mCurrentRectColision_b);
		colisionRectOld = new Rect(mCurrentRectColision_Old_l, mCurrentRectColision_Old_t,
				mCurrentRectColision_Old_r,mCurrentRectColision_Old_b);
	}
	
	public void setState(Bitmap bitmap, int numFramesperDir, Rect[] spritesRect, long[] frameTimer, 
			int currentFrame, int heading, boolean isVisible, int xPosition, int yPosition) {
		super.setState(bitmap, numFramesperDir, spritesRect, frameTimer, currentFrame, heading, 
				isVisible, xPosition, yPosition);
		// Runs after the base state is set, so the sprite starts at rest with its collision size
		// back at 26.
		reset();
	}
	
	public void reset() {
		// Back to rest: the next accelerate jumps straight to one step, and any slowdown or
		// fractional carry is cleared.
		mSpeedInicial = speedStep;
		mSpeed = 0.0f;
		mRetroceder = false;
		mResto_X = 0;
		mResto_Y = 0;
		mModo_Update = 0;
		mColisionRectSize = 26;
		mRalentizado = false;
		applyScale();
	}
	
	/** Mover los rectangulos almacenados a su nueva posicion **/
	public void move(int x, int y) {
		super.move(x, y);
		// The rect is saved before it is offset so restorePosition can undo exactly this step; the
		// new offset is taken from positionRect as it stands after super.move.
		colisionRectOld.set(colisionRect);
		colisionRect.offsetTo(positionRect.left + mColisionRectOffset_X, positionRect.top + mColisionRectOffset_Y);
	}
	
	protected final void restorePosition() {
		super.restorePosition();
		colisionRect.set(colisionRectOld);
	}
	
	public final void updateColisionRect() {
		// Centres the square in the sprite, e.g. width 40 and size 26 give offset 7; a sprite
		// smaller than the square gets offset 0, so the square overhangs to the right or bottom.
		if((mWidth - mColisionRectSize) < 0) mColisionRectOffset_X = 0;
		else mColisionRectOffset_X	= (mWidth - mColisionRectSize)/2;
		if((mHeight - mColisionRectSize) < 0) mColisionRectOffset_Y = 0;
		else mColisionRectOffset_Y	= (mHeight - mColisionRectSize)/2;
		// Rebuilt from mPosition_Left and mPosition_Top rather than offset, so a changed
		// mColisionRectSize takes effect here.
		colisionRect.set(mPosition_Left	+ 
				mColisionRectOffset_X, mPosition_Top + mColisionRectOffset_Y, 
				(mPosition_Left + mColisionRectOffset_X + mColisionRectSize), 
				(mPosition_Top + mColisionRectOffset_Y + mColisionRectSize));
	}
	
	public void placeAtCell(int x, int y) {
		// Cells are 32 pixels, so cell (3,2) puts the top-left at (96,64).
		setLeftTop(x * 32, y * 32);
	}
	
	// ---------------------------------------------------------------------
	//  Posicionar un Sprite 
	// ---------------------------------------------------------------------
	/**
	 * Positions the sprite so that it's upper left corner is at the given x, y
	 * @param x
	 * @param y
	 */
	public final void setLeftTop(int x, int y) {
		super.setLeftTop(x, y);
 		// Keeps the collision square at the same offset from the new top-left.
 		colisionRect.offsetTo(mColisionRectOffset_X + x, mColisionRectOffset_Y + y);
 	}
	 
	/**
	 * Move the upper left corner to "x + sprite.width / 2" and "y + sprite.height / 2 "
	 * @param x
	 * @param y
	 */
	public final void setPosition(int x, int y) {
		super.setPosition(x, y);
		// Follows positionRect after the base class repositions, with the same offsets as move.
		colisionRect.offsetTo(positionRect.left + mColisionRectOffset_X, positionRect.top + mColisionRectOffset_Y);
	}		

	/** Guarda las dimensiones del fondo y calcula las posiciones
	 * limite del Sprite segun su lado mayor.
	 * 
	 * @param width
	 * @param height
	 */
	public final void setBackgroundBounds(int width, int height) {
		mBackGroundBounds_W = width;
		mBackGroundBounds_H = height;
		int anchoObj;
		// The larger side limits both axes, e.g. a 640x480 background and a 40x32 sprite give
		// limits 600 and 440.
		if(mWidth > mHeight) anchoObj = mWidth;
		else anchoObj = mHeight;
		mLimitePos_X = mBackGroundBounds_W - anchoObj;
		mLimitePos_Y = mBackGroundBounds_H - anchoObj;
	}

	public final void configureSpeeds(float speedInicial, float speedmax) {
		// Changes the shared static step, then derives the rest from it: with (0.01, 0.07) braking
		// is 0.03 and reverse speed lies between -0.035 and -0.01.
		speedStep = speedInicial;
		mSpeedInicial = speedStep;
		mVelocidad_de_Frenada = speedStep * 3.0f;
		mSpeedMax = speedmax;
		mSpeedMaxUser = speedmax + speedStep * 2;
		mVelocidad_Max_Negativa = -mSpeedMax / 2.0f;
		mVelocidad_Min_Negativa = -speedStep;
	}
	
	// ---------------------------------------------------------------------
	//  Acelerar un Sprite 
	// ---------------------------------------------------------------------
	/**
	 * Speedup the Sprite
	 * @param tic
	 */
 	protected final void accelerate(long tic) {
 		// From rest or from reverse, speed jumps to the initial step instead of adding to a
 		// negative value.
 		if(mSpeed <= 0) mSpeed = mSpeedInicial;
 		else {
 			// While slowed, speed is held: no step is added until 3000 tic units have passed since
 			// slowDown, and the call that ends the slowdown still adds nothing.
 			if(mRalentizado) {
 				// salir de este estado al cabo del tiempo
 				if((mRalentizadoTimer += tic) >= 3000) mRalentizado = false;
 				return;
 			}
 			// With step 0.01 and max 0.07, seven calls from rest reach full speed; after that
 			// speed stays clamped.
 			mSpeed += speedStep;
 			if(mSpeed > mSpeedMax) mSpeed = mSpeedMax;
 		}
 	}
	       
	// ---------------------------------------------------------------------
	//  Desacelerar un Sprite
	// ---------------------------------------------------------------------
	public final void slowDown(float velocidadReducir) {
		// The floor of 0.01 keeps the sprite moving forward, and restarting the timer lets each
		// hit extend the slowdown.
		mSpeed -= velocidadReducir;
		if(mSpeed < 0.01f) mSpeed = 0.01f;
		mRalentizado = true;
		mRalentizadoTimer = 0;
	}
	
	/**
	 * A stopped sprite never collides. Reverse tests the side behind the heading, and forward
	 * tests the side ahead plus at most one diagonal. Tiles are 32 pixels, and mColisiones is
	 * indexed 0 north, 1 east, 2 south, 3 west, as the branch labels show.
	 */
	public final boolean collidesWithTerrain(Celda mapTile, int tilePosX, int tilePosY)
 	 {
 		if(mSpeed == 0) return false;

 		else if(mSpeed < 0) // circulando en marcha atrás
 		{

 			Rect objRect = colisionRect;
 			Rect tileRect = new Rect();

 			// norte ?
 			if(movesDown() && mapTile.mColisiones[0])
 			{
 				// Reversing while heading down means travelling up, so the north flag and the tile
 				// above are tested.
 				tilePosY--;
 				tileRect.set(tilePosX * 32, 
 						tilePosY * 32, 
 						(tilePosX * 32) + 32,
 						(tilePosY * 32) + 32);
 					if(Rect.intersects(objRect, tileRect)) return true;
 				}

 			// Sur ?
 			if(movesUp() && mapTile.mColisiones[2])
 			{
 				// Heading up in reverse travels down, so the south tile is tested.
 				tilePosY++;
 				tileRect.set(tilePosX * 32, 
 						tilePosY * 32, 
 						(tilePosX * 32) + 32,
 						(tilePosY * 32) + 32);
 					if(Rect.intersects(objRect, tileRect)) return true;
 				}

 			// Este ?
 			if(movesLeft() && mapTile.mColisiones[1])
 					{
 				// Heading left in reverse travels right, so the east tile is tested.
 				tilePosX++;
 				tileRect.set(tilePosX * 32, 
 						(tilePosY) * 32, 
 						(tilePosX * 32) + 32,
 						((tilePosY) * 32) + 32);
 					if(Rect.intersects(objRect, tileRect)) return true;
 				}

 			// Oeste ?
 			if(movesRight() && mapTile.mColisiones[3])
 			{
 				tilePosX--;
 				tileRect.set(tilePosX * 32, 
 						(tilePosY) * 32, 
 						(tilePosX * 32) + 32,
 						((tilePosY) * 32) + 32);
 					if(Rect.intersects(objRect, tileRect)) return true;
 				}
 			} else { // Circulando adelante.      			hay obstaculo ?
 				Rect objRect = colisionRect;
 				Rect tileRect = new Rect();
 				// Casilla original, usada para las diagonales
 				int casillaX = tilePosX;
 				int casillaY = tilePosY;
 				boolean adelante = movesUp();
 				// norte ?
 				if(adelante && mapTile.mColisiones[0])
 				{
 					// In forward, each heading flag checks the tile on that side; a side that is
 					// blocked but not touched shifts the tile coordinate used by the later side
 					// checks.
 					tileRect.set(tilePosX * 32, 
 							(tilePosY - 1) * 32, 
 							(tilePosX * 32) + 32,
 							((tilePosY - 1) * 32) + 32);
 						if(Rect.intersects(objRect, tileRect)) return true;
 						else tilePosY--;
 					}

 					// sur ?
 					if(movesDown() && mapTile.mColisiones[2])
 					{
 						tileRect.set(tilePosX * 32, 
 								(tilePosY + 1) * 32, 
 								(tilePosX * 32) + 32,
 								((tilePosY + 1) * 32) + 32);
 							if(Rect.intersects(objRect, tileRect)) return true;
 							else tilePosY++;
 						}

 					// Este ?
 					if(movesRight() && mapTile.mColisiones[1])
 					{
 						tileRect.set((tilePosX + 1) * 32, 
 								tilePosY * 32, 
 								((tilePosX + 1) * 32) + 32,
 								((tilePosY) * 32) + 32);
 							if(Rect.intersects(objRect, tileRect)) return true;
 							else tilePosX++;
 						}

 					// Oeste ?
 					if(movesLeft() && mapTile.mColisiones[3])
 					{
 						tileRect.set((tilePosX - 1) * 32, 
 								(tilePosY) * 32, 
 								((tilePosX - 1) * 32) + 32,
 								((tilePosY) * 32) + 32);
 							if(Rect.intersects(objRect, tileRect)) return true;
 						}
 					
 					// Comprobar la casilla diagonal hacia la que se avanza.
 					boolean NW,NE, SE,SW;
 					// At most one diagonal is tested, chosen in the order NE, NW, SW, SE; a
 					// heading of exactly 0, 90, 180 or 270 sets none, e.g. 90 makes only
 					// movesRight true.
 					NW = adelante && movesLeft();
 					NE = adelante && movesRight();
 					SW = movesDown() && movesLeft();
 					SE = movesDown() && movesRight();
 					// Diagonal cells are read from the global map generator rather than from
 					// mapTile, and a null cell is treated as free.
 					TerrenoMapGen gen = GameGlobals.mapGen;
 					Celda neightBour = null;
 					
 					if(NE) {
 						// Desde aqui, hacia arriba y derecha.
 						// X+1, Y-1
 						neightBour = gen.getCelda(casillaX + 1, casillaY - 1);
 						// Only cells marked mEs_Obstaculo block; the tile rect is built in pixels
 						// from the original cell.
 						if(neightBour != null && neightBour.mEs_Obstaculo) {
 							int actualX = (casillaX + 1) * 32;
 							int actualY = (casillaY - 1) * 32;
 							tileRect.set(actualX, actualY, actualX + 32, actualY + 32);
 								if(Rect.intersects(objRect, tileRect)) return true;
 						}
 					} else if(NW) {
 						// Hacia arriba y izquierda.
 						// X-1, Y-1
 						neightBour = gen.getCelda(casillaX - 1, casillaY - 1);
 						if(neightBour != null && neightBour.mEs_Obstaculo) {
 							int actualX = (casillaX - 1) * 32;
 							int actualY = (casillaY - 1) * 32;
 							tileRect.set(actualX, actualY, actualX + 32, actualY + 32);
 								if(Rect.intersects(objRect, tileRect)) return true;
 						}
 					} else if(SW) {
 						// Abajo y izquierda.
 						// X-1, Y+1
 						neightBour = gen.getCelda(casillaX - 1, casillaY + 1);
 						if(neightBour != null && neightBour.mEs_Obstaculo) {
 							int actualX = (casillaX - 1) * 32;
 							int actualY = (casillaY + 1) * 32;
 							tileRect.set(actualX, actualY, actualX + 32, actualY + 32);
 								if(Rect.intersects(objRect, tileRect)) return true;
 						}
 					} else if(SE) {
 						// Abajo y derecha.
 						// X+1, Y+1
 						neightBour = gen.getCelda(casillaX + 1, casillaY + 1);
 						if(neightBour != null && neightBour.mEs_Obstaculo) {
 							int actualX = (casillaX + 1) * 32;
 							int actualY = (casillaY + 1) * 32;
 							tileRect.set(actualX, actualY, actualX + 32, actualY + 32);
 								if(Rect.intersects(objRect, tileRect)) return true;
 						}
 					} 
 				}

 				// No tested tile intersected the collision rect.
 				return false;
 	}
	
	
	// ---------------------------------------------------------------------
 	//  -- Mover ahora al Sprite --
 	// ---------------------------------------------------------------------
	public final void move(int angle, long tick, float vel) {
		
		// Converts heading and speed into a pixel step: 0 degrees is up (negative y) and 90 is
		// right. E.g. angle 90, tick 16 and vel 0.07 give vx 1.12, so each call moves one pixel
		// and carries 0.12; on the ninth call the carry passes 1 and that step is 2 pixels.
		if(vel != 0) {
			float angleInRadians = (float)(angle * Math.PI / 180);
	        float vx = (float)(Math.sin(angleInRadians) * tick * vel);
	        float vy = (float)(Math.cos(angleInRadians) * tick * -  vel);
	        int newX = (int)vx;
	        int newY = (int)vy;
	        // The truncated fraction is carried, and a whole pixel is released only once the carry
	        // goes beyond 1 in either direction, so the carry stays within -1..1.
	        mResto_X = vx - newX + mResto_X;
	        if(mResto_X > 0) {
	        	if(mResto_X > 1.0) {
	        		newX++;
	        		mResto_X = mResto_X - 1.0f;
	        	}
	        } else if(mResto_X < -1.0) {
	        	newX--;
	        	mResto_X = mResto_X + 1.0f;
	        }
	        mResto_Y = vy - newY + mResto_Y;
	        if(mResto_Y > 0) {
	        	if(mResto_Y > 1.0) {
	        		newY++;
	        		mResto_Y = mResto_Y - 1.0f;
	        	}
	        } else if(mResto_Y < -1.0) {
	        	newY--;
        		mResto_Y = mResto_Y + 1.0f;
	        }
	 		// Move is skipped when both steps round to zero, so colisionRectOld is not overwritten
	 		// by an empty step.
	 		if(newX != 0 || newY != 0) move(newX, newY); 
		}
	}
	    
    // ---------------------------------------------------------------------
 	//  Tests direccion
 	// ---------------------------------------------------------------------
 	private boolean movesUp() {
 		// Headings are degrees clockwise from up, as in move(angle, tick, vel); each test excludes
 		// its boundary angles, so 0 counts as up only and 90 as right only.
 		return mHeadingNow > 270 ? true : mHeadingNow < 90;
 	}
 	private boolean movesDown() {
 		return mHeadingNow > 90 ? mHeadingNow < 270 : false;
 	}
 	private boolean movesRight() {
 		return mHeadingNow > 0 ? mHeadingNow < 180 : false;
 	}
 	private boolean movesLeft() {
 		return mHeadingNow > 180 ? mHeadingNow < 360 : false;
 	}
	
	// ------------------------------------------------
 	//  ---------- set y get del path --------------
 	// ------------------------------------------------
	public final void setPath(Punto[] newPath) {
 		// Grid cells become pixel centres, e.g. cell (3,2) maps to (112,80); the values are cast
 		// to short, so the pixel coordinates must fit in a short.
 		short[][] pixelPath = new short[newPath.length][2];
 		
 		for(int i = 0, x = newPath.length; i < x; i++) {
 			pixelPath[i][0] =(short) ((newPath[i].mX * 32) + 16);
 			pixelPath[i][1] =(short) ((newPath[i].mY * 32) + 16);
 		}
 		
 		setPixelPath(pixelPath);
 		// Forces followPath to choose a fresh heading on its next call.
 		mCamino_PuestoHeading = false;
 	}
 	
 	/**
 	 * Restarts at the first waypoint; unlike setPath, it leaves mCamino_PuestoHeading as it is.
 	 */
 	public final void setPixelPath(short[][] path) {
		mCamino_Pixels = path;
 		mCamino_IndicePuntoDestino = 0; // start point
 		mCamino_Final = false;
 		mEnMeta = false;
 	}
 	
 	public final short[][] getPixelPath() {
 		return mCamino_Pixels;
 	}
	
 	/**
 	 * Needs a path set first; without one it only clears the end flags. The start is placed 15
 	 * pixels below the first waypoint, then the heading is aimed at the second waypoint from the
 	 * resulting position.
 	 */
 	public final void initPosition() {
 		mEnMeta = false;
 		mCamino_Final = false;
  		short[][] pixelPath = mCamino_Pixels;
 		if(pixelPath == null) return;
 		setPosition(pixelPath[0][0], pixelPath[0][1] + 16 - 1); // offset
        if(pixelPath.length > 1) {
        	int nextX = pixelPath[1][0];
        	int nextY = pixelPath[1][1];
        	int heading = AngleUtil.angleTo(nextX - mPosition_X, nextY - mPosition_Y);
     		setHeading(heading);
        }
 	}
 	
 	/**
 	 * Called once per frame to update mAnguloDestino; it never moves the sprite. The first call
 	 * after setPath picks the target, and later calls move through the waypoints as each comes
 	 * within 16 pixels. Requires a non-null path and a valid index.
 	 */
 	public final void followPath() {
 		
 		if(mCamino_Final) return;
 		
 		if(!mCamino_PuestoHeading) { // no se actualiza el destino hasta que llegue
 			
 			int pathX, pathY;
    		pathX = mCamino_Pixels[mCamino_IndicePuntoDestino][0]; 
			pathY = mCamino_Pixels[mCamino_IndicePuntoDestino][1]; 	
  			int siguienteIndice = mCamino_IndicePuntoDestino + 1;
    		int x1 = pathX - mPosition_X;
 			int y1 = pathY - mPosition_Y;
			boolean miraAlSiguiente = true;
			
    		if(siguienteIndice < mCamino_Pixels.length) {
    			int nextX = mCamino_Pixels[siguienteIndice][0]; 
				int nextY = mCamino_Pixels[siguienteIndice][1]; 
	 	        int x2= nextX - mPosition_X;
    	        int y2 = nextY - mPosition_Y;
    	        // When AngleUtil.sameDirection reports the next waypoint as off the current
    	        // direction, the current waypoint is skipped and steering goes straight to the
    	        // next.
    	        boolean mismoSentido = AngleUtil.sameDirection(x1, y1, x2, y2);
    	    	if(!mismoSentido) {
    	    		mCamino_IndicePuntoDestino = siguienteIndice;
    	    		mAnguloDestino = AngleUtil.angleTo(x2, y2);
    	    		miraAlSiguiente = false;
    	    	}
    		} else {
    			// At the last waypoint the sprite aims at it, or finishes at once if it is already
    			// within 16 pixels.
    			miraAlSiguiente = false;
    			// No estoy en meta
    			if(!isNear(pathX, pathY)) mAnguloDestino = AngleUtil.angleTo(x1, y1);
    			else mCamino_Final = true;
    		}
    		
    		if(miraAlSiguiente)	mAnguloDestino = AngleUtil.angleTo(x1, y1);

    		// From now on only the else branch runs, until setPath clears this flag.
    		mCamino_PuestoHeading = true;
 		} else { // se sigue mirando
 			// Si llegas a la meta paras.
 			int targetX = mCamino_Pixels[mCamino_IndicePuntoDestino][0];
 			int targetY = mCamino_Pixels[mCamino_IndicePuntoDestino][1];
 			if(isNear(targetX, targetY)) {
 				// Advances when within 16 pixels of the waypoint; past the end the index is put
 				// back to the last entry, so later array reads stay valid.
 				mCamino_IndicePuntoDestino ++;
 				if(mCamino_IndicePuntoDestino >= mCamino_Pixels.length) {
 					mCamino_Final = true;
 	 				mCamino_IndicePuntoDestino --;
 	 				return;
 				} else {
 					targetX = mCamino_Pixels[mCamino_IndicePuntoDestino][0];
 					targetY = mCamino_Pixels[mCamino_IndicePuntoDestino][1];
 				}
 			}
 			// Recomputed every frame from the current position, so drift away from the line is
 			// corrected.
 			mAnguloDestino = AngleUtil.angleTo(targetX - mPosition_X, targetY - mPosition_Y);
 		}
 	}
  	
 	/** Distancia al punto menor de 16 pixeles */
 	protected final boolean isNear(int targetX, int targetY) {
 		int deltaMaxX = Math.abs(targetX - mPosition_X);
 		int deltaMaxY = Math.abs(targetY - mPosition_Y);
 		// Euclidean distance truncated to int: offsets (10,12) give 15.6, truncated to 15, which
 		// counts as near; (12,11) give 16.28, truncated to 16, which does not.
 		int dis = (int)Math.sqrt(Math.pow(deltaMaxX, 2) + Math.pow(deltaMaxY, 2));
 		return dis < 16;
 	}
 
 	// --------------------------------------
 	// CONTRACTS
 	// --------------------------------------
 	public void release() {
 		// no implementado
 	}
	
}
