/*
 * Draws a two-page credits screen. Each page gets the background fill, a page counter and the exit
 * hint near its bottom, then the wrapped credit text for that page. Releasing LEFT or FIRE fades
 * out while state is 2.
 */
package game;

import app.graphics.BitmapFont;
import app.graphics.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CreditsScreen extends PageTurnScreen {

    public CreditsScreen(GameCanvas canvas) {
        super(canvas, 2, 0);
        // There is no intro page, so display starts at page 0.
        currentPage = 0;
    }

    protected final void drawPage(Graphics gfx, int pageIndex, int yOffset) {

        BitmapFont font = getDefaultFont();
        gfx.setColor(0xEECC88);

        gfx.fillRect(20, yOffset, 200, 320);

        // Draw indicators
        font.drawCenteredText(gfx, "" + (pageIndex + 1) + "/" + pageCount, 0, yOffset + 320 - 54, 240);

        // Draw indicators
        font.drawCenteredText(gfx, "Press LEFT or FIRE to exit", 0, yOffset + 320 - 44, 240);

        // The shift comes after the indicators, so they stay at the page bottom while the text
        // starts 33 pixels below the top.
        yOffset += 33;

        // Any page index other than 0 or 1 gets only the background and the indicators.
        if (pageIndex == 0) {
            font.drawWrapped(gfx, "WITCHGRID (DEMO) \nVersion 1.0 \n \n" + "Copyright (C)2009 \nExample Studio Co. \n" + "All rights reserved \n \n" + "Please visit us at \n \n" + "www.studio.example \n \n" + "for instructions on how to obtain the full version of the game", 30, yOffset, new int[]{180});
        } else if (pageIndex == 1) {
            font.drawWrapped(gfx, " \n PROGRAMMING \nAlex Morgan \n \n" + "GRAPHICS & DESIGN \n" + "Sam Taylor \n \n" + "MUSIC \n" + "Chris Jordan \n \n" + " \n" + "SPECIAL THANKS TO \n" + "Jamie Lee \n" + "Robin Gray \n" + "Casey Brooks \n" + "Drew Parker", 30, yOffset, new int[]{180});
        }
    }

    public final void onKeyReleased(int key) {
        int k = this.canvas.mapKey(key);
        if ((k == Canvas.LEFT) || (k == Canvas.FIRE)) {
            if (this.state == 2) {
                fadeOut();
            }
        }
    }
}
