package com.aldato.android.armored_lib.menus;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;

/**
 * Base for screen menus: holds the buttons and their count and maps touches to button indices.
 * Loops index with a byte, so mNumBotones must stay at or below 127.
 */
public abstract class BaseMenu implements GameTables {

	protected MenuButton[] mBotones;
	protected int mNumBotones;
	protected int mPantallaAncho,mPantallaAlto;
	protected int mPosicion_Left;
	protected int mPosicion_Top;
	public int mHeight;
	public int mWidth;

	public static final byte BT_NINGUNO = -1;
	protected Rect mBackOrigen = new Rect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);

	protected static final int SEPARACION = 5;

	// / <summary>
	// / Establece la posición y tamaño del menú cuando cambia la resolución de pantalla
	// / </summary>
	// / <param name="aLeft">límite izquierdo de la zona de dibujado del menú</param>
	// / <param name="aTop">límite superior de la zona de dibujado del menú</param>
	// / <param name="w">ancho del menú</param>
	// / <param name="h">alto del menú</param>
	public void posicionLeftTop(int aLeft, int aTop, int w, int h) {
		byte lBt;

		mPosicion_Left = aLeft;
		mPosicion_Top = aTop;
		mPantallaAncho = w;
		mPantallaAlto = h;
		mBackOrigen = new Rect(0, 0, mPantallaAncho, mPantallaAlto);

		int lTopIni = aTop;

		// Every button is stacked using the first button's height, so mBotones needs at least one
		// entry. With height 40 the tops go aTop, aTop+45, aTop+90.
		int altoBoton = mBotones[0].mHeightDestino;

		// calcula las zonas de impacto a partir de las tablas de botones
		for (lBt = 0; lBt < mNumBotones; lBt++) {

			// actualiza las dimensiones y posición del botón
			mBotones[lBt].setPosicion(mPosicion_Left, lTopIni);

			// salta al siguiente botón
			lTopIni += (altoBoton + SEPARACION);
		}
	}

	public void draw(Canvas aCanvas) {
		// borra la zona que va a ser ocupada por el menú
		int lError = 0;
		try {
			if (GameGlobals.hiResEnabled) {
				if (GameGlobals.bgBitmapX1 != null) {
					// lError records the last step reached, so the report shows which draw failed:
					// 1 or 2 for the background, 3 for the buttons.
					lError = 1;
					aCanvas.drawBitmap(GameGlobals.bgBitmapX1, mBackOrigen, mBackOrigen, null);
				}
			} else if (GameGlobals.bgBitmapX2 != null) {
				lError = 2;
				aCanvas.drawBitmap(GameGlobals.bgBitmapX2, mBackOrigen, mBackOrigen, null);
			}
			lError = 3;
			for (byte lBt = 0; lBt < mNumBotones; lBt++) {
				mBotones[lBt].draw(aCanvas);
			}
		} catch (Exception lEx) {
			// The exception is logged, not rethrown, so a failing frame can leave the canvas
			// partly drawn.
			com.tools.logging.ErrorLog.log("PantallaUI.draw", "Error = " + Integer.toString(lError) + ((mBackOrigen == null) ? " mBack == null " : " mBack != null ")
					+ ((GameGlobals.bgBitmapX1 == null) ? " mterreno == null " : " mterreno != null ")
					+ ((GameGlobals.bgBitmapX2 == null) ? " mterrenox2 == null " : " mterrenox2 != null ") + " Ex = " + lEx.toString(), getClass().getName());

		}
	}

	public byte procesaToque(int aTouchExacX, int aTouchExacY) {
		// Touches are ignored unless the array length matches mNumBotones.
		if ((mBotones != null) && (mBotones.length == mNumBotones)) {
			for (byte lBt = 0; lBt < mNumBotones; lBt++) {
				// The first button containing the point decides. If it is disabled the result is
				// BT_NINGUNO, even when a later overlapping button is enabled.
				if (mBotones[lBt].contains(aTouchExacX, aTouchExacY)) {
					if(mBotones[lBt].mEnabled)
						return lBt;
					else
						return BaseMenu.BT_NINGUNO;
				}
			}
		}
		return BaseMenu.BT_NINGUNO;
	}

	// / <summary>
	// / Modifica la propiedad Enabled de todos los botones para que los botones
	// no respondan a los comandos de toque
	// / </summary>
	public void deshabilitaTodo() {
		byte lBt;

		for (lBt = 0; lBt < mNumBotones; lBt++) {
			mBotones[lBt].mEnabled = false;
		}
	}

	// / <summary>
	// / Modifica la propiedad Enabled de todos los botones para que los botones
	// reaccionen al toque
	// / </summary>
	public void habilitaTodo() {
		byte lBt;

		for (lBt = 0; lBt < mNumBotones; lBt++) {
			mBotones[lBt].mEnabled = true;
		}
	}

	// / <summary>
	// / Hace que el botón puede recibir toques
	// / </summary>
	public void habilita(byte nBoton) {
		// nBoton must be a valid index into mBotones.
		mBotones[nBoton].mEnabled = true;
	}

	// / <summary>
	// / Hace que el botón deja de recibir toques
	// / </summary>
	public void deshabilita(byte nBoton) {
		mBotones[nBoton].mEnabled = false;
	}

}
