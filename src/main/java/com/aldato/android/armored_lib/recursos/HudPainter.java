/*
 * Static helpers that draw the battle HUD onto a Canvas the caller supplies, using paints taken
 * from GameGlobals and values read from GameGlobals at call time. They keep no state apart from
 * the two caption strings, so callers can call them in any order within a frame.
 */
package com.aldato.android.armored_lib.recursos;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Battle HUD: the rank badge, the next-mission hint with its countdown, and the status board
 * with lives, cash and mission number.
 */
public final class HudPainter implements GameTables {
	/** Caption of the mission number on the status board. */
	public static String labelText = "Mission";
	/** Shown while the countdown to the next mission runs. */
	public static String hintText = "Next Mission";

	/** Nothing on the HUD is timed from the start of the frame clock, so the time is not kept. */
	public static void setStartTime(long time) {
	}

	/** Rank badge from the badge sheet, drawn into rect. */
	public static void drawBadge(Canvas canvas, Rect rect, byte rank) {
		// The rank byte is passed straight through as the index of the tile to draw.
		AngleUtil.drawTileIcon(canvas, rect, rank);
	}

	/** The hint and the seconds left, centred on x near the top of view. */
	public static void drawHint(Canvas canvas, Rect view, int x) {
		Paint paint = GameGlobals.getHudPaint20();
		// The text baseline is two text heights below the top of view; with a 20 px paint it lands
		// 40 px down.
		int y = view.top + 2 * (int) paint.getTextSize();
		// The caption is followed by GameGlobals.unitKind, read fresh on every call.
		canvas.drawText(hintText + " " + GameGlobals.unitKind, x, y, paint);
	}

	/**
	 * The lives icon from src into board with the lives left on it, then cash and the mission
	 * number below the board, all centred on x.
	 */
	public static void drawStatus(Canvas canvas, int x, int y, Rect board, Rect src) {
		Paint paint = GameGlobals.getHudPaint10();
		int line = (int) paint.getTextSize() + 2;
		canvas.drawBitmap(TileAssets.tiles[22], src, board, null);
		// hudTimer is drawn at the given x, y, which need not lie inside board.
		canvas.drawText(String.valueOf(GameGlobals.hudTimer), x, y, paint);
		canvas.drawText("$ " + GameGlobals.cashTotal, x, board.bottom + line, paint);
		canvas.drawText(labelText + " " + GameGlobals.levelIndex, x, board.bottom + 2 * line, paint);
	}
}
