/*
 * Builds a mission selection screen from four frame bitmaps: a banner frame holding the titles and
 * the two mode buttons, and three difficulty frames with three mission buttons each, plus a back
 * button below them. posicionLeftTop first calls prepareLayout to compute the frame, label and
 * icon rectangles, then places the buttons inside them. setLevel loads three ranks and enables
 * buttons from those ranks and the total money. refreshTexts swaps the title, suffix and mission
 * numbers for the current mode. draw reads all of that state, so setLevel and posicionLeftTop must
 * run before it.
 */
package com.aldato.android.armored_lib.menus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.aldato.android.armored_lib.recursos.AngleUtil;
import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.TileAssets;

public final class StatsMenu extends BaseMenu implements GameTables {

	private String[] labels = GameGlobals.levelLabels;

	/**
	 * Copied once when the class loads, so later changes to difficultyNames do not reach these
	 * titles.
	 */
	private final static String prefixFirst = new String(GameGlobals.difficultyNames[0]);
	private final static String prefixSecond = new String(GameGlobals.difficultyNames[1]);
	private final static String prefixThird = new String(GameGlobals.difficultyNames[2]);
	private Rect bannerSrc;
	private int countA;
	private int countB;

	private Bitmap[] frames;
	private Rect frameSrc;
	private Rect[] frameDests;
	private String title = "";
	private String suffix = "";
	private int buttonWidth = 70;
	private int titleHeight = 46;

	private int margin = 3;
	private int offset = 1;

	private int[] labelX;
	private int[] labelY;
	private Rect[] modeBadgeRects;
	/**
	 * One rank per difficulty frame, indices 0 to 2, loaded by setLevel.
	 */
	private byte[] levels;

	private Rect[] iconRects;
	private Rect[] iconRectsAlt;

	private int gapY;
	
	private Paint titlePaint;
	private Paint valuePaint;
	private Bitmap[] modeBadges;
	private Rect modeBadgeSrc;

	public StatsMenu() {

		// Buttons up to index 11 are addressed directly, so labels needs at least twelve entries.
		mNumBotones = labels.length;
		mBotones = new MenuButton[mNumBotones];
		// Each menu scales its own copy of these sizes once.
		if (GameGlobals.largeScreen) {
			buttonWidth *= GameGlobals.densityScale;
			margin *= GameGlobals.densityScale;
			offset *= GameGlobals.densityScale;
			titleHeight *= GameGlobals.densityScale;
		}

		buildButtons(true);

		// instala la imagen del botón de regreso
		mBotones[11].setBack();
		
		int lTextSize = 15;
		if(GameGlobals.largeScreen)
			lTextSize *= GameGlobals.densityScale;
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setColor(Color.WHITE);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		titlePaint.setTextSize(lTextSize);
		
		lTextSize = 12;
		if(GameGlobals.largeScreen)
			lTextSize *= GameGlobals.densityScale;

		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.YELLOW);
		valuePaint.setTextAlign(Paint.Align.LEFT);
		valuePaint.setTypeface(Typeface.DEFAULT);
		valuePaint.setTextSize(lTextSize);
		
		modeBadges = new Bitmap[2];
		// Both badges are drawn with modeBadgeSrc taken from the first one, so the two bitmaps should
		// be the same size.
		modeBadges[0] = TileAssets.tiles[31];
		modeBadges[1] = TileAssets.tiles[32];
		
		modeBadgeSrc = new Rect(0, 0, modeBadges[0].getWidth(), modeBadges[0].getHeight());
	}

	private void buildButtons(boolean aCreaBotones) {
		byte lBt;
		// Missions are numbered from 10 in hard mode and from 1 otherwise, and the last three
		// buttons keep their plain labels. With twelve labels, buttons 0 to 8 read 1 to 9, or 10
		// to 18.
		byte lNumMision = ((GameGlobals.hardMode) ? (byte) 10 : (byte) 1);
		for (lBt = 0; lBt < mNumBotones; lBt++) {
			String[] lText;
			if (lBt < mNumBotones - 3) {
				lText = new String[] { lNumMision + "." + labels[lBt]};
				lNumMision++;
			} else
				lText = new String[] { labels[lBt] };
			// The false path only replaces the text, so the buttons must already exist from the
			// constructor.
			if (aCreaBotones)
				mBotones[lBt] = new MenuButton(lText);
			else
				mBotones[lBt].sustituyeText(lText);
		}
	}

	// / <summary>
	// / coloca los botones dentro de los marcos de cada dificultad
	// / </summary>
	@Override
	public final void posicionLeftTop(int aLeft, int aTop, int w, int h) {
		mPantallaAncho = w;
		mPantallaAlto = h;
		mBackOrigen = new Rect(0, 0, mPantallaAncho, mPantallaAlto);

		prepareLayout();

		// Each frame holds a header row and three button rows, inset by 2. A frame 200 high gives
		// rows of 200 / 4 - 5 - 4 = 41, the first button at top + 48, and each next button 46
		// lower.
		int lAnchoBtn = frameDests[1].width() - 4;
		int lAlto = frames[1].getHeight() / 4 - SEPARACION - 4;
		int lLeftBtn = frameDests[0].left + 2;
		int lTopIni = frameDests[0].top + 2 + lAlto + SEPARACION;

		byte lBt;
		modeBadgeRects = new Rect[2];

		int lBtnWidth = modeBadges[0].getWidth();
		int lBtnHeight = modeBadges[0].getHeight();
		int lItBadge = 0;
		// Mode buttons 9 and 10 go in the banner frame, sized like the mission buttons.
		for (lBt = 9; lBt <= 10; lBt++) {
			mBotones[lBt].setPosicion(lLeftBtn, lTopIni);
			mBotones[lBt].setW_H_Destino(lAnchoBtn, lAlto);

			// Each badge overlays its mode button, inset by margin and offset.
			modeBadgeRects[lItBadge] = new Rect(margin + lLeftBtn, offset + lTopIni, margin + lLeftBtn + lBtnWidth, offset + lTopIni + lBtnHeight);
			lItBadge++;
			// incrementa la posición superior para el siguiente botón
			lTopIni += SEPARACION + lAlto;
		}

		// Buttons 0 to 2 fill the first difficulty frame, 3 to 5 the second and 6 to 8 the third.
		// setLevel's unlocking follows this mapping.
		lLeftBtn = frameDests[1].left + 2;
		lTopIni = frameDests[1].top + 2 + lAlto + SEPARACION;

		// inicia la fila de botones
		for (lBt = 0; lBt <= 2; lBt++) {
			mBotones[lBt].setPosicion(lLeftBtn, lTopIni);
			mBotones[lBt].setW_H_Destino(lAnchoBtn, lAlto);

			// incrementa la posición superior para el siguiente botón
			lTopIni += SEPARACION + lAlto;
		}

		lLeftBtn = frameDests[2].left + 2;
		lTopIni = frameDests[2].top + 2 + lAlto + SEPARACION;

		// inicia la fila de botones
		for (lBt = 3; lBt <= 5; lBt++) {
			mBotones[lBt].setPosicion(lLeftBtn, lTopIni);
			mBotones[lBt].setW_H_Destino(lAnchoBtn, lAlto);

			// incrementa la posición superior para el siguiente botón
			lTopIni += SEPARACION + lAlto;
		}

		// When the two digits read in prepareLayout differ, GameGlobals.unitTypeSmall grows by 2
		// on each layout pass.
		if (countA != countB) {
			GameGlobals.unitTypeSmall += 2;
		}

		lLeftBtn = frameDests[3].left + 2;
		lTopIni = frameDests[3].top + 2 + lAlto + SEPARACION;

		for (lBt = 6; lBt <= 8; lBt++) {
			mBotones[lBt].setPosicion(lLeftBtn, lTopIni);
			mBotones[lBt].setW_H_Destino(lAnchoBtn, lAlto);

			// incrementa la posición superior para el siguiente botón
			lTopIni += SEPARACION + lAlto;
		}

		lBt = 11;
		// The back button is centred horizontally, one gapY below the bottom row of frames.
		lLeftBtn = (mPantallaAncho - lAnchoBtn) / 2;
		lTopIni = frameDests[2].bottom + gapY;

		mBotones[lBt].setPosicion(lLeftBtn, lTopIni);
		mBotones[lBt].setW_H_Destino(lAnchoBtn, lAlto);

	}

	@Override
	public final void draw(Canvas aCanvas) {
		// borra la zona que va a ser ocupada por el menú
		if (GameGlobals.hiResEnabled) {
			if (GameGlobals.bgBitmapX1 != null)
				aCanvas.drawBitmap(GameGlobals.bgBitmapX1, mBackOrigen, mBackOrigen, null);
		} else if (GameGlobals.bgBitmapX2 != null)
			aCanvas.drawBitmap(GameGlobals.bgBitmapX2, mBackOrigen, mBackOrigen, null);

		// Only the banner has its own source rect. Frames 1 to 3 share frameSrc, which is taken
		// from frames[1], so they are expected to match its size.
		aCanvas.drawBitmap(frames[0], bannerSrc, frameDests[0], null);
		for (byte i = 1, len = (byte) frameDests.length; i < len; i++) {
			aCanvas.drawBitmap(frames[i], frameSrc, frameDests[i], null);
		}

		aCanvas.drawText(GameGlobals.difficultyTitle, labelX[2], labelY[4], titlePaint);
		aCanvas.drawText(GameGlobals.currentPrefix + title, frameDests[0].left + 2, labelY[5], valuePaint);

		// Each difficulty frame shows its name plus the mode suffix, with the rank name for that
		// difficulty below it.
		aCanvas.drawText(prefixFirst + suffix, labelX[1], labelY[0], titlePaint);
		aCanvas.drawText(GameGlobals.rankNames[levels[0]], frameDests[1].left + 2, labelY[1], valuePaint);

		aCanvas.drawText(prefixSecond + suffix, labelX[0], labelY[2], titlePaint);
		aCanvas.drawText(GameGlobals.rankNames[levels[1]], frameDests[2].left + 2, labelY[3], valuePaint);

		aCanvas.drawText(prefixThird + suffix, labelX[1], labelY[2], titlePaint);
		aCanvas.drawText(GameGlobals.rankNames[levels[2]], frameDests[3].left + 2, labelY[3], valuePaint);

		// Ranks 13 to 16 use the alternative rect, which is sized from tileRects[13] and
		// right-aligned with the normal icon. The rank itself picks the source tile.
		for (byte i = 0; i < 3; i++) {
			byte t = levels[i];
			if (t >= 13 && t < 17) {
				aCanvas.drawBitmap(TileAssets.overlayTiles[14], GameGlobals.tileRects[t], iconRectsAlt[i], null);
			} else {
				aCanvas.drawBitmap(TileAssets.overlayTiles[14], GameGlobals.tileRects[t], iconRects[i], null);
			}
		}
		
		for (byte lBt = 0; lBt < mNumBotones; lBt++) {
			mBotones[lBt].draw(aCanvas);
		}
		
		// Badges are drawn after the buttons so they stay on top.
		aCanvas.drawBitmap(modeBadges[0], modeBadgeSrc, modeBadgeRects[0], null);
		aCanvas.drawBitmap(modeBadges[1], modeBadgeSrc, modeBadgeRects[1], null);
	}

	private void prepareLayout() {

		frames = new Bitmap[4];
		frames[0] = TileAssets.overlayTiles[23];
		frames[1] = TileAssets.overlayTiles[13];
		frames[2] = TileAssets.overlayTiles[21];
		frames[3] = TileAssets.overlayTiles[22];

		String lTxt = GameGlobals.computeChecksumId();
		int lWidth = frames[1].getWidth();
		int lHeight = frames[1].getHeight();
		frameSrc = new Rect(0, 0, lWidth, lHeight);
		AngleUtil.prepare(lTxt);
		frameDests = new Rect[4];
		countA = AngleUtil.extractDigit(lTxt, 3);
		countB = AngleUtil.extractDigit(GameGlobals.sfxNameM, 4);
		
		// Two frames fit side by side with three equal horizontal gaps: a width of 800 and frames
		// 300 wide give lLeft = 66.
		int lLeft = (mPantallaAncho - (lWidth * 2)) / 3;
		// Splits the height left after the title and two frame rows into three equal gaps.
		gapY = mPantallaAlto - titleHeight - lHeight * 2;
		gapY /= 3;
		// The banner may differ in height from a difficulty frame, so it is centred vertically in
		// the first row.
		int lTop = gapY + (frames[1].getHeight() - frames[0].getHeight()) / 2;
		frameDests[0] = new Rect(lLeft, lTop, lLeft + frames[0].getWidth(), lTop + frames[0].getHeight());
		bannerSrc = new Rect(0, 0, frames[0].getWidth(), frames[0].getHeight());

		lTop = gapY;
		// Adding the banner's right edge places the second column one gap past the banner. With a
		// 300-wide banner this gives 66 + 366 = 432.
		lLeft += frameDests[0].right;
		frameDests[1] = new Rect(lLeft, lTop, lLeft + lWidth, lTop + lHeight);

		lLeft = frameDests[0].left;
		// The second row starts one gap below the first. frameDests[2] lines up with the banner
		// and frameDests[3] with frameDests[1].
		lTop = frameDests[1].bottom + gapY;
		frameDests[2] = new Rect(lLeft, lTop, lLeft + lWidth, lTop + lHeight);

		lLeft = frameDests[1].left;
		lTop = frameDests[2].top;
		frameDests[3] = new Rect(lLeft, lTop, lLeft + lWidth, lTop + lHeight);

		lWidth = frames[1].getWidth() - buttonWidth - 4;
		lHeight = frames[1].getHeight() / 4 - SEPARACION - 4;
		labelX = new int[3];
		labelY = new int[5 + 1];
		labelX[0] = frameDests[0].left + lWidth / 2 + 10;
		labelX[1] = frameDests[1].left + lWidth / 2 + 10;
		labelX[2] = frameDests[0].left + frames[0].getWidth() / 2;
		// Paint.ascent is negative, so titles sit above the middle of the header row and values
		// below it. A row 41 high and an ascent of -14 give lFontAdn -7, the title at top + 13 and
		// the value at top + 34.
		int lFontAdn = (int) (titlePaint.ascent() / 2f);
		labelY[0] = frameDests[1].top + lHeight / 2 + lFontAdn;
		labelY[1] = frameDests[1].top + lHeight / 2 - lFontAdn * 2;
		labelY[2] = frameDests[2].top + lHeight / 2 + lFontAdn;
		labelY[3] = frameDests[2].top + lHeight / 2 - lFontAdn * 2;
		labelY[4] = frameDests[0].top + lHeight / 2 + lFontAdn;
		labelY[5] = frameDests[0].top + lHeight / 2 - lFontAdn * 2;

		iconRects = new Rect[3];
		iconRectsAlt = new Rect[3];

		int lTileWidth = GameGlobals.tileRects[0].width();
		int lTileHeight = GameGlobals.tileRects[0].height();
		// Rank icons sit 7 in from each frame's right edge and 4 below its top. The third uses
		// frameDests[2].top, which equals frameDests[3].top.
		lLeft = frameDests[1].right - lTileWidth - SEPARACION - 2;
		lTop = frameDests[1].top + 4;
		iconRects[0] = new Rect(lLeft, lTop, lLeft + lTileWidth, lTop + lTileHeight);

		lLeft = frameDests[2].right - lTileWidth - SEPARACION - 2;
		lTop = frameDests[2].top + 4;
		iconRects[1] = new Rect(lLeft, lTop, lLeft + lTileWidth, lTop + lTileHeight);

		lLeft = frameDests[3].right - lTileWidth - SEPARACION - 2;
		lTop = frameDests[2].top + 4;
		iconRects[2] = new Rect(lLeft, lTop, lLeft + lTileWidth, lTop + lTileHeight);

		lWidth = GameGlobals.tileRects[13].width();
		lHeight = GameGlobals.tileRects[13].height();
		
		// Each alternative rect keeps its icon's top and right edge but takes the size of
		// tileRects[13].
		for (byte i = 0; i < 3; i++) {
			lTop = iconRects[i].top;
			lLeft = iconRects[i].right - lWidth; 
			iconRectsAlt[i] = new Rect(lLeft, lTop, lLeft + lWidth, lTop + lHeight);
		}
		
	}

	public final void setLevel(byte aLevel) {
		levels = GameGlobals.achievements.getRankArray(aLevel);

		// Starts with every button disabled, then opens the back button and the first mission of
		// each difficulty (0, 3 and 6).
		deshabilitaTodo();
		habilita((byte) 11);
		habilita ((byte)6);
		habilita ((byte)3);
		habilita ((byte)0);
		
		
		if(GameGlobals.hardMode)
		{
			habilita ((byte)9);
			deshabilita ((byte)10);
		}
		else
		{
			habilita ((byte)10);
			deshabilita ((byte)9);
		}

		long lTotal = GameGlobals.achievements.getTotalMoney();

		// A third-difficulty rank of 13 or more, or 300000 money, opens every mission. A rank of 7
		// or 100000 opens the second mission of each difficulty. The later checks only enable, so
		// ranks {13, 7, 0} with 50000 money leave 0 to 4 and 6 enabled, plus 11 and one mode
		// button.
		if (levels[2] >= 13 || lTotal >= 300000) {
			// habilitaTodo also enables the other mode's button, so that button is disabled again
			// right after.
			habilitaTodo ();
			if(GameGlobals.hardMode)
				deshabilita ((byte)10);
			else
				deshabilita ((byte)9);
		} else if (levels[2] >= 7 || lTotal >= 100000L) {
			habilita ((byte)7);
			habilita ((byte)4);
			habilita ((byte)1);
		}

		// The second difficulty's rank unlocks missions in the first two frames, while the first
		// difficulty's rank unlocks missions only in the first frame.
		if (levels[1] >= 13) {
			habilita ((byte)5);
			habilita ((byte)2);
			habilita ((byte)4);
			habilita ((byte)1);
		}
		else if (levels[1] >= 7) {
			habilita ((byte)4);
			habilita ((byte)1);
		}

		if (levels[0] >= 13) {
			habilita ((byte)2);
			habilita ((byte)1);
		}
		else if (levels[0] >= 7)
			habilita ((byte)1);

	}

	public final void refreshTexts() {
		if (GameGlobals.hardMode) {
			// Hard mode takes the veteran title and suffix, normal mode the rookie ones.
			// buildButtons then renumbers missions for the mode.
			title = GameGlobals.veteranLabel;
			suffix = GameGlobals.veteranSuffix;
		} else {
			title = GameGlobals.rookieLabel;
			suffix = GameGlobals.rookieSuffix;
		}
		buildButtons(false);
	}

}
