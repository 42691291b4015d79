/*
 * Draws a dialog made of a stretched overlay tile, centred horizontally, holding a title message,
 * the non-null option lines and a red italic OK label, one under another at lineSpacing steps.
 * Each setContent overload stores the strings and recomputes the bounds through computeBounds; the
 * icon overload also places a medal or tile icon at the top-right and pushes the text down by the
 * icon's height. The spacing fields are static, so every instance shares them, and the constructor
 * scales them by densityScale on large screens.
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

public final class OptionDialog implements GameTables {

    private static byte extraSpacing = 15;
    private static byte lineSpacing = 20;
    private static byte padding = 10;
    private static byte rightMargin = 8;
    private static byte textSize = 12;
    private static byte topOffset = 16;
    public int bottom;
    private String[] options;
    private String message;
    private String okLabel;
    private boolean hasIcon;
    private int topMargin;
    private int left;
    private int top;
    private int textX;
    private boolean smallIcon;
    private byte iconType;
    private Rect iconRect;
    private Bitmap background;
    private int backgroundWidth;
    private int backgroundHeight;
    private Rect backgroundRect;
    private Rect menuRect;
    private Paint textPaint;
    private Paint okPaint;
    private Paint titlePaint;

    public OptionDialog() {
        topMargin = 30;
        hasIcon = false;
        this.background = TileAssets.overlayTiles[17];
        this.backgroundWidth = this.background.getWidth();
        this.backgroundHeight = this.background.getHeight();
        if (GameGlobals.largeScreen) {
            padding = (byte) (padding * GameGlobals.densityScale);
            topMargin = (int) (topMargin * GameGlobals.densityScale);
            lineSpacing = (byte) (lineSpacing * GameGlobals.densityScale);
            textSize = (byte) (textSize * GameGlobals.densityScale);
            extraSpacing = (byte) (extraSpacing * GameGlobals.densityScale);
            rightMargin = (byte) (rightMargin * GameGlobals.densityScale);
            topOffset = (byte) (topOffset * GameGlobals.densityScale);
        }
        this.backgroundRect = new Rect(0, 0, this.backgroundWidth, this.backgroundHeight);
        // A local copy of the static textSize after scaling; both paints are sized from it.
        byte textSize = OptionDialog.textSize;
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setARGB(255, 9, 44, 131);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setTextSize(textSize);
        this.titlePaint = GameGlobals.getTitlePaint();
        this.okPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.okPaint.setColor(Color.RED);
        this.okPaint.setTextAlign(Paint.Align.CENTER);
        // The OK label is also one unit smaller than the option text.
        this.okPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        this.okPaint.setTextSize(textSize - 1);
        // Sets placeholder content so menuRect and the text fields exist before the first
        // drawMenu.
        setContent(new String[] {"Vacio"}, "NADA", "OK");
    }

    public final void setContent(String[] options, String message, String okLabel) {
        this.options = options;
        this.message = message;
        this.okLabel = okLabel;
        hasIcon = false;
        // Resets the margin an earlier icon dialog may have enlarged, so plain dialogs always
        // start 30 units below the top.
        this.topMargin = 30;
        if (GameGlobals.largeScreen)
            this.topMargin = (int) (this.topMargin * GameGlobals.densityScale);
        this.menuRect = computeBounds();
    }

    public final void setContent(String[] options, String message, String okLabel, boolean smallIcon, byte iconType) {
        this.options = options;
        this.message = message;
        this.okLabel = okLabel;
        this.hasIcon = true;
        this.smallIcon = smallIcon;
        this.iconType = iconType;
        // The bounds are computed with the topMargin left by the previous setContent, before the
        // margin is reset to 15 plus the icon height below.
        this.menuRect = computeBounds();
        int iconHeight, iconWidth;
        if (this.smallIcon) {
            iconHeight = GameGlobals.medalRects[0].height();
            iconWidth = GameGlobals.medalRects[0].width();
        } else {
            iconHeight = GameGlobals.tileRects[0].height();
            iconWidth = GameGlobals.tileRects[0].width();
        }
        this.topMargin = 15;
        if (GameGlobals.largeScreen) {
            this.topMargin = (int) (this.topMargin * GameGlobals.densityScale);
            iconHeight = (int) (iconHeight * GameGlobals.densityScale);
            iconWidth = (int) (iconWidth * GameGlobals.densityScale);
        }
        // Text starts below the icon: with a 32-high icon and no scaling, topMargin becomes 47.
        this.topMargin += iconHeight;
        // The icon sits rightMargin in from the dialog's right edge and topOffset below its top.
        int iconLeft = this.menuRect.right - iconWidth - rightMargin;
        int iconTop = this.menuRect.top + topOffset;
        this.iconRect = new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
    }

    private Rect computeBounds() {
        int optionCount = this.options.length;
        // Leaves room for the margin, four spare lines and one line per option: margin 30, spacing
        // 20 and three options give 30 + 80 + 60 = 170. The dialog is then raised to at least the
        // background height, and the screen limit is applied last, so it wins.
        int height = this.topMargin + lineSpacing * 4 + lineSpacing * optionCount;
        if (height < this.backgroundHeight) height = this.backgroundHeight;
        if (height > GameGlobals.screenHeight - this.topMargin) height = GameGlobals.screenHeight - this.topMargin;
        int index = 0;
        int maxChars = 0;
        // Picks the option with the most characters and skips nulls; on a tie the first one is
        // kept, and index stays 0 if none is longer than zero.
        for (byte i = 0; i < optionCount; i++) {
            if (this.options[i] != null && this.options[i].length() > maxChars) {
                maxChars = this.options[i].length();
                index = i;
            }
        }
        Rect textBounds = new Rect();
        this.textPaint.getTextBounds(this.options[index], 0, this.options[index].length(), textBounds);
        // Uses the measured pixel width of that option plus four paddings, for example 120 + 40 =
        // 160, kept between the background width and the screen width.
        int width = textBounds.width() + padding * 4;
        if (width < this.backgroundWidth) width = this.backgroundWidth;
        if (width > GameGlobals.screenWidth) width = GameGlobals.screenWidth;
        // Centres the dialog horizontally; its top is twice topMargin, so a larger margin also
        // moves the whole dialog down.
        this.left = (GameGlobals.screenWidth - width) / 2;
        this.top = this.topMargin * 2;
        this.bottom = this.top + height;
        this.message.length();
        int centerX = this.left + (width / 2);
        // Every paint here is centre-aligned, so one x at the dialog's middle serves the option
        // and OK lines.
        this.textX = centerX;
        return new Rect(this.left, this.top, this.left + width, this.bottom);
    }

    public final void drawMenu(Canvas canvas) {
        canvas.drawBitmap(this.background, this.backgroundRect, this.menuRect, null);
        int optionCount = this.options.length;
        // The first baseline is one line below the margin; each non-null option then moves down
        // one lineSpacing, null entries leave no gap, and OK comes one line after the last option.
        int y = this.menuRect.top + this.topMargin + lineSpacing;
        canvas.drawText(this.message, this.textX, y, this.titlePaint);
        if (this.hasIcon) {
            if (this.smallIcon)
                AngleUtil.drawMedalIcon(canvas, this.iconRect, this.iconType);
            else
                AngleUtil.drawTileIcon(canvas, this.iconRect, this.iconType);
        }
        for (byte i = 0; i < optionCount; i++) {
            if (this.options[i] != null) {
                y += lineSpacing;
                canvas.drawText(this.options[i], this.textX, y, this.textPaint);
            }
        }
        y += lineSpacing;
        canvas.drawText(this.okLabel, this.textX, y, this.okPaint);
    }
}
