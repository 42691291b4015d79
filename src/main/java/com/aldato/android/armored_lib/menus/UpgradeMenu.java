/*
 * Shows a vertical stack of up to four slots with the sell and upgrade choices of an ObjetoCoste,
 * joined by a line to a point the caller gives. The constructor scales the sizes and lays four
 * rects out from the origin; setPosition moves them and creates the text anchor points that draw
 * needs, because optionPoints starts out empty. open maps the cost object's non-null texts onto
 * slots and marks which ones the given money can afford, and draw and optionAt both read that
 * slot-to-text mapping. Slot 0 always shows text 0 on the disabled tile with normal text.
 */
package com.aldato.android.armored_lib.menus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.Punto;
import com.aldato.android.armored_lib.recursos.TileAssets;
import com.aldato.android.armored_lib.sprites.ObjetoCoste;

public final class UpgradeMenu implements GameTables {

    private int optionBaseWidth = 150;
    private int optionGap = 6;
    private int optionHeight = 60;
    private int textOffsetY = 36;
    public int optionWidth;
    public int totalHeight;
    private Rect[] optionRects;
    private Punto[] optionPoints;
    private byte[] optionIndices;
    private boolean[] optionEnabled;
    private int optionCount;
    private Bitmap enabledBitmap;
    private Bitmap disabledBitmap;
    private Rect sourceRect;
    private Paint borderPaint;
    private Paint textPaint;
    private Paint disabledTextPaint;

    public UpgradeMenu() {
        if (GameGlobals.largeScreen) {
            textOffsetY = (int) (textOffsetY * GameGlobals.densityScale);
            optionHeight = (int) (optionHeight * GameGlobals.densityScale);
            optionBaseWidth = (int) (optionBaseWidth * GameGlobals.densityScale);
            optionGap = (int) (optionGap * GameGlobals.densityScale);
        }
        this.enabledBitmap = TileAssets.overlayTiles[17];
        this.disabledBitmap = TileAssets.overlayTiles[18];
        // RECUERDA QUE EL ROJECTO COGE TODA LA TABLA.
        int sourceWidth = 146;
        int sourceHeight = 56;
        if (GameGlobals.largeScreen) {
            sourceWidth = (int) (sourceWidth * GameGlobals.densityScale + 0.5f); // + 0.5 para forzar el
            // redondeo
            sourceHeight = (int) (sourceHeight * GameGlobals.densityScale + 0.5f);
        }
        this.sourceRect = new Rect(0, 0, sourceWidth, sourceHeight);
        layoutOptions();
        // All slots share one size, so the stack's height is four heights plus three gaps: 4 × 60
        // + 3 × 6 = 258 when not scaled.
        this.optionWidth = this.optionRects[0].width();
        this.totalHeight = this.optionRects[3].bottom - this.optionRects[0].top;
        this.optionPoints = new Punto[4];
        this.optionIndices = new byte[4];
        this.optionEnabled = new boolean[4];
        this.optionCount = 0;
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setARGB(255, 237, 252, 66);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(3.0F);
        int textSize = 12;
        if (GameGlobals.largeScreen) {
            // Truncating multiply, as in MenuButton: a scale of 1.33 gives 15, not 16.
            textSize *= GameGlobals.densityScale;
        }
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setARGB(255, 9, 44, 131);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setTextSize(textSize);
        this.disabledTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.disabledTextPaint.setColor(Color.RED);
        this.disabledTextPaint.setTextAlign(Paint.Align.CENTER);
        this.disabledTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.disabledTextPaint.setTextSize(textSize);
    }

    private void layoutOptions() {
        this.optionRects = new Rect[4];
        int topEdge = 0;
        for (byte index = 0; index < 4; index++) {
            // Each slot starts at x 0 and the next one begins optionGap below the previous bottom;
            // setPosition moves them later.
            this.optionRects[index] = new Rect(0, topEdge, 0 + optionBaseWidth, topEdge + optionHeight);
            topEdge = this.optionRects[index].bottom + optionGap;
        }
    }

    public final void draw(Canvas canvas, ObjetoCoste coste, int startX, int startY) {
        // Draws a connector from the caller's point to the top-left corner of the first slot.
        canvas.drawLine(startX, startY, this.optionRects[0].left, this.optionRects[0].top, this.borderPaint);
        String[] texts = coste.mTextoSell_Upgrade;
        // Slot 0 always draws texts[0] on the disabled bitmap, whatever optionIndices[0] holds.
        canvas.drawBitmap(this.disabledBitmap, this.sourceRect, this.optionRects[0], null);
        canvas.drawText(texts[0], this.optionPoints[0].mX, this.optionPoints[0].mY, this.textPaint);
        for (byte index = 1; index < this.optionCount; index++) {
            // Later slots go through optionIndices to reach the right text, because null texts
            // were skipped when the slots were filled.
            byte optionIndex = this.optionIndices[index];
            canvas.drawBitmap(this.enabledBitmap, this.sourceRect, this.optionRects[index], null);
            if (this.optionEnabled[index])
                canvas.drawText(texts[optionIndex], this.optionPoints[index].mX, this.optionPoints[index].mY, this.textPaint);
            else
                canvas.drawText(texts[optionIndex], this.optionPoints[index].mX, this.optionPoints[index].mY, this.disabledTextPaint);
        }
    }

    public final void open(ObjetoCoste coste, int money) {
        String[] texts = coste.mTextoSell_Upgrade;
        int textLength = texts.length;
        byte optionCounter = 0;
        for (byte textIndex = 0; textIndex < textLength; textIndex++) {
            // Resets the slot before testing the text, so a null text leaves the slot cleared and
            // ready for the next non-null one.
            this.optionIndices[optionCounter] = -1;
            this.optionEnabled[optionCounter] = false;
            if (texts[textIndex] != null) {
                this.optionIndices[optionCounter] = textIndex;
                // Index 0 is always enabled. For example, texts {A, null, B, C}, costs 50 for B
                // and 200 for C, and money 100 give slots 0→0 on, 1→2 on, 2→3 off, and an
                // optionCount of 3.
                if (textIndex <= 0 || coste.mCostesSell_Upgrade[textIndex] <= money) {
                    this.optionEnabled[optionCounter] = true;
                }
                optionCounter++;
            }
        }
        this.optionCount = optionCounter;
    }

    /**
     * Returns the text index of the slot under the touch. It returns -1 when no slot is hit or
     * when the hit slot is not affordable; the break stops at the first slot that contains the
     * point.
     */
    public final byte optionAt(int x, int y) {
        byte optionResult = -1;
        for (byte optionIndex = 0; optionIndex < this.optionCount; optionIndex++) {
            if (this.optionRects[optionIndex].contains(x, y)) {
                if (this.optionEnabled[optionIndex]) {
                    optionResult = this.optionIndices[optionIndex];
                }
                break;
            }
        }
        return optionResult;
    }

    public final void setPosition(int x, int y) {
        int rectCount = this.optionRects.length;
        // Restacks all four rects from x, y while keeping each size and gap, whatever optionCount
        // is.
        this.optionRects[0].offsetTo(x, y);
        for (byte index = 1; index < rectCount; index++) {
            int topEdge = this.optionRects[index - 1].bottom + optionGap;
            this.optionRects[index].offsetTo(x, topEdge);
        }
        int pointCount = this.optionRects.length;
        // Text anchors sit at the horizontal centre and textOffsetY below each slot's top: at x
        // 100 and y 40, unscaled, they are (175, 76) and (175, 142).
        int centerX = this.optionRects[0].left + optionBaseWidth / 2;
        for (short pointIndex = 0; pointIndex < pointCount; pointIndex++) {
            int centerY = this.optionRects[pointIndex].top + textOffsetY;
            this.optionPoints[pointIndex] = new Punto(centerX, centerY);
        }
    }
}
