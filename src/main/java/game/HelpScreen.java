/*
 * Draws a seven-page how-to-play guide on top of the page-flipping screen. The base class handles
 * the UP and DOWN flips, the border and the arrows, and calls drawPage here for each visible page.
 * Four help images are loaded once in the constructor and placed beside text whose per-line widths
 * are narrowed to leave room for them.
 */
package game;

import app.graphics.GameCanvas;
import app.graphics.ImageCache;
import app.graphics.BitmapFont;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends PageTurnScreen {
    private Image image1;
    private Image image2;
    private Image image3;
    private Image image4;
    
    public HelpScreen(GameCanvas canvas) {
        // Seven pages, numbered 0 to 6 in drawPage, starting at page 0; the assignment below
        // repeats what the base constructor already set.
        super(canvas, 7, 0);
        currentPage = 0;
        
        image1 = ImageCache.loadImage("/img/howtoplay-01.png", false);
        image2 = ImageCache.loadImage("/img/howtoplay-02.png", false);
        image3 = ImageCache.loadImage("/img/howtoplay-03.png", false);
        image4 = ImageCache.loadImage("/img/howtoplay-04.png", false);
    }
    
    protected final void drawPage(Graphics g, int page, int y) {
        final BitmapFont f = getDefaultFont();
        
        g.setColor(0xeecc88);
        g.fillRect(20, y, 200, 320);
        // The page counter and the exit hint sit near the bottom of the 320-pixel page, at offsets
        // 266 and 276 from its top, so they move with the page during a flip.
        f.drawCenteredText(g, "" + (page + 1) + "/" + pageCount, 0, y + 320 - 54, 240);
        f.drawCenteredText(g, "Press LEFT or FIRE to exit", 0, y + 320 - 44, 240);        
        
        // Draw text
        y += 33;
  
        if (page == 0) {
            f.drawText(g, "STORY", 30, y, 180);
            f.drawParagraph(g, "Lil' Witch woke up and sensed something was wrong. The forest - her home – was dying and awful creatures were spotted. Lil' Witch consulted the spirits and their answer was terrifying. A creature named Lord Stone had entered her world with a destructive plan and had brought an army of weird minions. Armed with magic dust Lil' Witch starts her quest to send Lord Stone back to the hole he came from and make her dying world flourish with life again.", 30, y + f.baseline + 5, new int[] {180});
        }
        else if (page == 1) {
            // Text width left beside an image: images are right-aligned to x 210, and text starts
            // at x 30 with a full width of 180, so a 60-pixel-wide image leaves 120.
            final int w1 = 180 - image1.getWidth();
            final int w2 = 180 - image2.getWidth();
            
            f.drawText(g, "HOW TO PLAY", 30, y, 180);
            
            y += f.baseline + 5;
            
            int o = 3;
            
            // Image heights are tied to text rows through fontSize, so changing the font moves the
            // images relative to the paragraph.
            g.drawImage(image1, 210 - image1.getWidth(), y + f.fontSize * o + 5, 0);
            g.drawImage(image2, 210 - image2.getWidth(), y + f.fontSize * 12, 0);
            
            // Each array entry is the wrap width for one text line, in order. Lines at indexes 3
            // to 6 are narrowed for the first image and 11 to 14 for the second, so reworded text
            // must still put the image rows where the narrow lines are.
            f.drawParagraph(g, "The game is really simple to understand. Each level consists of different sized and shaped grids. Let Lil' Witch move along the roads to fill them with magic dust. Once an area is enclosed with dust it will be filled with flowers. To complete a level, all areas of the grid must be filled with flowers.", 30, y, new int[] {180, 180, 180, w1, w1, w1, w1, 180, 180, 180, 180, w2, w2, w2, w2, 180});            
        }                
        else if (page == 2) {
            f.drawParagraph(g, "This sounds easy enough, but on each level Lord Stone’s minions will try to stop you. Avoid them or you will have to play the level all over again. These creatures behave differently and you must learn how they act to stay alive.  Each time you encounter a new creature, your Bestiary will be updated and you can read about the new creature. The bestiary is reached from the menu and can be visited at any time.", 30, y, new int[] {180});
        }
        else if (page == 3) {
            final int w1 = 180 - image3.getWidth();
                        
            f.drawText(g, "ADVENTURE MODE", 30, y, 180);
            
            y += f.baseline + 5;
            // Placed one text row below the heading, alongside the narrowed lines at indexes 1 to
            // 6 of the paragraph.
            g.drawImage(image3, 210 - image3.getWidth(), y + f.fontSize + 2, 0);
            
            f.drawParagraph(g, "To play a level, simply step on one of the yellow dots. When a level is completed, new roads will appear. In case you find a level too difficult, there are almost always other paths to choose from. If you wish to play a completed level, you can step on it and press [Fire] to re-play it.", 30, y, new int[] {180, w1, w1, w1, w1, w1, w1, 180});
        }
        else if (page == 4) {
            final int w1 = 180 - image4.getWidth();
            
            g.drawImage(image4, 210 - image4.getWidth(), y + f.fontSize * 11, 0);
            // Lines at indexes 10 to 16 are narrowed beside this image, which is drawn eleven rows
            // down.
            f.drawParagraph(g, "Occasionally after completing a level, a new one will start automatically since some levels in castles and dungeons contains more than one grid. If only some of them are completed a level selector will appear next time you step on the dot. Move Lil' Witch to one of the dots of the level selector and press [Fire] or choose the back symbol to return to the map.", 30, y, new int[] {180, 180, 180, 180, 180, 180, 180, 180, 180, 180, w1, w1, w1, w1, w1, w1, w1, 180});
        } 
        else if (page == 5) {
            f.drawText(g, "TIME TRIAL MODE", 30, y, 180);
            f.drawParagraph(g, "Each time you complete a level in Adventure Mode, it will be unlocked in the Time Trial Mode menu. From this menu you can choose to re-play it and try to beat the  record time. The Time Trial Mode menu will also help you keep track on how many more levels are left in the game. It is also possible that hidden bonus levels will appear here if you fullfill the achievements to unlock them.", 30, y + f.baseline + 5, new int[] {180});
        } 
        else if (page == 6) {
            f.drawText(g, "FINAL NOTES", 30, y, 180);
            f.drawWrapped(g, "Witchgrid is not an action game; you will not succeed in your quest by running aimlessly as you will have to carefully observe your foes and plan your moves to stay ahead - or clear - of them, sometimes well in advance. \n \n \nENJOY THE GAME!", 30, y + f.baseline + 5, new int[] {180});
        } 
    }
    
    /**
     * Exits on LEFT as well as FIRE, but only while in state 2.
     */
    public final void onKeyReleased(int key) {
        int k;
        
        // k keeps the mapped key so it is mapped only once for both comparisons; this replaces the
        // base behaviour, which fades out on FIRE in any state.
        if ((k = canvas.mapKey(key)) == Canvas.LEFT || k == Canvas.FIRE) {
            if (state == 2) {
                fadeOut();
            }
        }
    }
}
