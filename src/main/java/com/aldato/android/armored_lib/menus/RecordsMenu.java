/*
 * Builds the service-records screen from GameGlobals.recordMenuLabels: a header with the total
 * money and a hint, three BotonCarrera buttons for careers 0 to 2, and a back button.
 * refreshLabels must run whenever achievements change. It rewrites the money line and each
 * career's rank text and rank, then gives buttons 0 to 3 a common size through reflejaHard.
 * posicionLeftTop stacks the career buttons in the middle of the screen, then puts the header
 * above them and back below.
 */
package com.aldato.android.armored_lib.menus;

import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;

import java.text.DecimalFormat;

/**
 * Records menu: a header button 0 with total money, career buttons 1 to 3 showing ranks, and back
 * button 4. labels must have exactly five entries.
 */
public final class RecordsMenu extends BaseMenu implements GameTables {
	
	private String[] labels = GameGlobals.recordMenuLabels;

	public RecordsMenu() {

		mNumBotones = labels.length;
		mBotones = new MenuButton[mNumBotones];
		
		// recuerda al jugador las instrucciones del menú
		byte lBt = 0;
		// The header has three lines, and line index 1, the blank, is the one refreshLabels
		// replaces with the money text.
		String[] lText = { labels[lBt], " ", GameGlobals.detailsHint};
		mBotones[lBt] = new MenuButton(lText);
		
		// crea los botones de las carreras
		byte lCar = 0;
		for (lBt = 1; lBt < 4; lBt++) {
			// The blank second line is where refreshLabels writes the career's rank name.
			lText = new String[]{labels[lBt], " " };
			// Career buttons get career indices 0 to 2, one behind their button index.
			mBotones[lBt] = new BotonCarrera(lText, lCar);
			lCar++;
		}

		// crea el botón de regreso
		lText = new String[]{labels[lBt] };
		mBotones[lBt] = new MenuButton(lText);
		// instala la imagen del botón de regreso
		mBotones[lBt].setBack();
	}

	public final void refreshLabels() {
		byte lBt;

		// Uses locale grouping, so 1234567 prints as "1,234,567" in English locales.
		String lMoneyText = new DecimalFormat().format(GameGlobals.achievements.getTotalMoney());
		
		// instala los textos de los botones
		lBt = 0;
		
		mBotones[lBt].setTextLinea (GameGlobals.moneyEarnedLabel + " " + lMoneyText + " " + GameGlobals.millionsLabel, (byte)1) ;

		for (lBt = 1; lBt < 4; lBt++) {
			// The rank of career lBt-1 indexes rankNames, so getMaxRank must return a valid index into
			// it.
			byte lRango = GameGlobals.achievements.getMaxRank ((byte)(lBt-1));
			// Rank 3 shows "Sergeant". The same byte is then handed to the button so it can draw
			// that rank.
			mBotones[lBt].setTextLinea(GameGlobals.rankNames[lRango], (byte)1);
			((BotonCarrera) mBotones[lBt]).setRango (lRango);
		}
		reflectButtons();
	}

	// / <summary>
	// / replica las dimensiones máximas para todos los botones
	// / </summary>
	private void reflectButtons() {
		byte lBt;
		// The back button, 4, is left out.
		for (lBt = 0; lBt < 4; lBt++) {
			mBotones[lBt].reflejaHard();
		}
	}

	// / <summary>
	// / coloca los botones centrados en la pantalla
	// / </summary>
	@Override
	public final void posicionLeftTop(int aLeft, int aTop, int w, int h) {
		mPantallaAncho = w;
		mPantallaAlto = h;
		mBackOrigen = new Rect(0, 0, mPantallaAncho, mPantallaAlto);

		int lSeparacion = SEPARACION;
		// Each career button is one tile plus two gaps plus one medal tall. Its width fits six medals
		// with 5 px gaps plus 20: medal width 30 gives 35*6+20 = 230.
		int lAlto = GameGlobals.tileRects[0].height() + 2 * SEPARACION +  GameGlobals.medalRects[0].height();
		// With the 27-pixel medals cut by loadMedalRects, this gives (27+5)*6 = 192 and a width of
		// 212.
		int lAnchoContenido = (GameGlobals.medalRects[0].width() + 5) * 6;
		int lAncho = lAnchoContenido + 20;
		if(GameGlobals.largeScreen){
			// The compound assignments truncate to int, so 212 at a scale of 1.5 becomes 318.
			lAncho *= GameGlobals.densityScale;
			lAlto *= GameGlobals.densityScale;
			lSeparacion *= GameGlobals.densityScale;
		}
		
		// On a screen narrower than the buttons they take the full width, and lAnchoCentrado
		// becomes 0.
		if (lAncho > mPantallaAncho)
			lAncho = mPantallaAncho;

		int lAnchoCentrado = (mPantallaAncho - lAncho) / 2;
		// If SEPARACION were 5 on a 480x320 screen with lAncho 212 and lAlto 82, the left edge
		// would be (480-212)/2 = 134 and the top would be (320-(246+10))/2 = 32.
		int lAltoCentrado = (mPantallaAlto - ((lAlto * 3) + (lSeparacion * 2))) / 2;
		int lTopIni = lAltoCentrado;

		byte lBt;
		// Each button starts lAlto plus two gaps below the previous one, so with lAlto 82 and gap
		// 5 the tops are 32, 124 and 216, and lTopIni ends at 308 for the back button.
		for (lBt = 1; lBt < 4; lBt++) {
			mBotones[lBt].setPosicion(lAnchoCentrado, lTopIni);
			mBotones[lBt].setW_H_Destino(lAncho, lAlto);

			// incrementa la posición superior para el siguiente botón
			lTopIni += lSeparacion * 2 + lAlto;
		}

		// The header sits one button height plus a gap above button 1, so it is placed after the
		// loop.
		int lTopCabecera = mBotones[1].mTop - lAlto - lSeparacion;
		mBotones[0].setPosicion(lAnchoCentrado, lTopCabecera);
		mBotones[0].setW_H_Destino(lAncho, lAlto);
		
		// The back button keeps its own width, is centred horizontally and goes where the loop
		// stopped.
		int lLeftBack = (mPantallaAncho - mBotones[4].mWidthDestino) / 2;

		mBotones[4].setPosicion(lLeftBack, lTopIni);
	}

}
