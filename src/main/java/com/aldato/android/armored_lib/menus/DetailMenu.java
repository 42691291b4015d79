/*
 * Shows a yes/no confirmation for a chosen difficulty and role. configure writes a two-line
 * message into the shared help panel, then lays the two buttons out below it. draw paints the
 * background, that panel and both buttons, so configure must run before the first draw.
 */
package com.aldato.android.armored_lib.menus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;

public final class DetailMenu extends BaseMenu implements GameTables {

	private String[] labels = GameGlobals.yesNoLabels;

	private byte row;
	private byte column;
	private OptionDialog panel;
	private String[] mensajes;
	private Paint paint;

	public DetailMenu() {

		mNumBotones = labels.length;
		mBotones = new MenuButton[mNumBotones];

		for (byte lBt = 0; lBt < mNumBotones; lBt++) {
			String[] lText = { labels[lBt] };
			mBotones[lBt] = new MenuButton(lText);
		}
		mWidth = mBotones[0].mWidthDestino;
		// Height of the buttons stacked vertically: two buttons 40 high give (40 + 5) * 2 - 5 =
		// 85.
		mHeight = (mBotones[0].mHeightDestino + SEPARACION) * mNumBotones - SEPARACION;

		paint = GameGlobals.getSubtitlePaint(); 
	}

	public final void configure(byte nivel, byte role, int screenWidth, int screenHeight) {

		// row and column index difficultyNames and roleNames, so they must lie within those
		// arrays.
		row = nivel;
		column = role;
		mensajes = new String[2];
		String l1 = GameGlobals.difficultyNames[row];
		String l2 = GameGlobals.roleNames[column];
		mensajes[0] = GameGlobals.confirmLines[0];
		mensajes[1] = l1 + " " + GameGlobals.confirmLines[1] + " " + l2 + " " + GameGlobals.confirmSuffix;
		panel = GameGlobals.getHelpMenu();
		panel.setContent(mensajes, GameGlobals.confirmTitle, "");
		// Runs after the panel is set, so that the buttons are placed under panel.bottom.
		posicionLeftTop(0, 0, screenWidth, screenHeight);
	}

	@Override
	public final void draw(Canvas aCanvas) {
		// borra la zona que va a ser ocupada por el menú
		if (GameGlobals.hiResEnabled) {
			if (GameGlobals.bgBitmapX1 != null)
				aCanvas.drawBitmap(GameGlobals.bgBitmapX1, mBackOrigen, mBackOrigen, null);
		} else if (GameGlobals.bgBitmapX2 != null)
			aCanvas.drawBitmap(GameGlobals.bgBitmapX2, mBackOrigen, mBackOrigen, null);

		panel.drawMenu(aCanvas);
		
		mBotones[0].draw(aCanvas);
		mBotones[1].draw(aCanvas);
	}

	@Override
	public final void habilitaTodo() {
		super.habilitaTodo();

		// After the buttons are enabled, the access check is skipped only when skipBonus and
		// bonusActive are both true and frameCount is zero or less.
		if (!GameGlobals.skipBonus)
			GameGlobals.licenseChecker.checkAccess(GameGlobals.soundListener);
		else if (!GameGlobals.bonusActive)
			GameGlobals.licenseChecker.checkAccess(GameGlobals.soundListener);
		else if (GameGlobals.frameCount > 0)
			GameGlobals.licenseChecker.checkAccess(GameGlobals.soundListener);
	}

	// / <summary>
	// / Establece la posición y tamaño del menú cuando cambia la resolución de pantalla
	// / </summary>
	// / <param name="aLeft">límite izquierdo de la zona de dibujado del menú</param>
	// / <param name="aTop">límite superior de la zona de dibujado del menú</param>
	// / <param name="w">ancho del menú</param>
	// / <param name="h">alto del menú</param>
	@Override
	public final void posicionLeftTop(int aLeft, int aTop, int w, int h) {
		mPantallaAncho = w;
		mPantallaAlto = h;

		mBackOrigen = new Rect(0, 0, mPantallaAncho, mPantallaAlto);

		// aLeft and aTop are ignored. Each 80-wide button, scaled on large screens, is centred in
		// one half of the screen: width 480 gives mw 240, left (240 - 80) / 2 = 80, and the second
		// button at 240 + 80 = 320.
		int ww = 80;
		int sep = SEPARACION;
		if(GameGlobals.largeScreen){
			ww *= GameGlobals.densityScale;
			sep *= GameGlobals.densityScale;
		}
		
		int mw = mPantallaAncho / 2;

		mBotones[0].setWidth(ww);
		mPosicion_Left = (mw - ww) / 2;

		// Until configure sets a panel, the buttons sit at mid-height.
		if(panel != null)
			mPosicion_Top = panel.bottom + 2*sep;
		else
			mPosicion_Top = mPantallaAlto / 2;

		mBotones[0].setPosicion(mPosicion_Left, mPosicion_Top);

		mBotones[1].setWidth(ww);
		mBotones[1].setPosicion(mw + mPosicion_Left, mPosicion_Top);
	}

}
