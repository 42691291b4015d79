/*
 * Builds the start menu as a column of single-line MenuButtons, one per entry in
 * GameGlobals.startMenuLabels, and sizes the menu from the first button plus SEPARACION gaps.
 * updateButtons first re-enables everything and then leaves button 1 enabled only if some scenario
 * index is frozen in gameState. draw paints the base menu and, when koreanLocale is set, an extra
 * corner icon whose bitmap and rect are prepared once in the constructor.
 */
package com.aldato.android.armored_lib.menus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.GameTables;
import com.aldato.android.armored_lib.recursos.TileAssets;

public final class MainMenu extends BaseMenu implements GameTables {

    private Bitmap iconBitmap;
    private Rect iconRect;
    private String[] labels = GameGlobals.startMenuLabels; // Opciones

    public MainMenu() {
        this.mNumBotones = this.labels.length;
        this.mBotones = new MenuButton[this.mNumBotones];
        for (byte buttonIndex = 0; buttonIndex < this.mNumBotones; buttonIndex++) {
            String[] label = new String[] {this.labels[buttonIndex]};
            this.mBotones[buttonIndex] = new MenuButton(label);
        }
        // Every button has the same default size, so button 0 stands for all of them; an empty
        // label array would fail here.
        this.mWidth = this.mBotones[0].mWidthDestino;
        // Gives n button heights plus n-1 gaps, since the last button has no gap below it: three
        // 60-high buttons give 180 plus two SEPARACION gaps.
        this.mHeight = (this.mBotones[0].mHeightDestino + SEPARACION) * this.mNumBotones - SEPARACION;
        if (GameGlobals.koreanLocale) {
            this.iconBitmap = TileAssets.tiles[33];
            this.iconRect = new Rect(0, 0, this.iconBitmap.getWidth(), this.iconBitmap.getHeight());
            // Places the icon 5 px in from the right edge and 5 px down from the top of the
            // screen.
            this.iconRect.offset(GameGlobals.screenWidth - this.iconRect.width() - 5, 5);
        }
    }

    public final void updateButtons() { // ACTUALIZA ocultos, etc...
        habilitaTodo();
        GameGlobals.achievements.getTotalMoney();
        // Button 1 starts disabled and is switched back on only if the scan below finds a frozen
        // scenario; this needs at least two labels.
        this.mBotones[1].mEnabled = false;  // NO HAY CAMPANYE (HASTA SABER LOS UNITS)
        // Scans from the last scenario down to 0 and stops at the first frozen one; with
        // scenarioCount 0 the loop never runs and button 1 stays disabled.
        for (byte unitIndex = (byte) (GameGlobals.scenarioCount - 1); unitIndex >= 0; unitIndex--) {
            if (GameGlobals.gameState.isFrozen(unitIndex)) {
                this.mBotones[1].mEnabled = true;    // SI HAY CAMPANYE && UNIT
                break;
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        // iconBitmap and iconRect exist only if koreanLocale was true when the constructor ran, so
        // the flag must not turn on later.
        if (GameGlobals.koreanLocale)
            canvas.drawBitmap(this.iconBitmap, null, this.iconRect, null);
    }

}
