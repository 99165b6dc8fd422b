/*
 * Scrolling message box, 180x80 and centered on the buffer. Each draw paints a black panel framed
 * by 10 px tiles, clips to the inner area, draws the wrapped message and two decoration images at
 * positions tied to scrollY, then moves the text up one pixel. The scroll holds once at a fixed
 * spot and starts over from the bottom.
 */
package unnamed;

import app.graphics.BitmapFont;
import app.graphics.ImageCache;
import app.graphics.Sprite;
import game.WitchGridScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A congratulatory popup, displayed when the player completes
 * all demo levels.
 */
public final class CongratsPopup extends Sprite {
  private WitchGridScreen owner;
  private String message = "CONGRATULATIONS \n " +
      "\n " +
      "\nYou have successfully completed all levels in the demo " +
      "\n " +
      "\nIf you like the game, please be sure to get the full version which " +
      "contains over 100 levels and many more enemies " +
      "\n " +
      "\n " +
      "\n " +
      "\nPlease visit us at " +
      "\n " +
      "\nwww.gamestudio.example " +
      "\n " +
      "\nPress [FIRE] to continue " +
      "\n " +
      "\n";

  private int scrollY = 0;
  private Image[][] tiles;
  private Image menuMid;
  private int pauseTimer = 0;

  public CongratsPopup(WitchGridScreen owner) {
    super(owner.getBufferWidth() / 2 - 90, owner.getBufferHeight() / 2 - 40, 180, 80);
    tiles = ImageCache.loadTileGrid("/img/sublevel-tileboard-v4.png", 10, 10, false);
    menuMid = ImageCache.loadImage("/img/menu-mid-v5.png", false);
    this.owner = owner;
    // Starting at the box height puts the text just below the visible area, so it scrolls in from
    // the bottom.
    scrollY = getHeight();
    setDepth(50000);
  }

  public final void draw(Graphics g, int tx, int ty) {
    int left = tx + getX();
    int top = ty + getY();
    int width = this.getWidth();
    int height = this.getHeight();

    g.setColor(0x000000);
    g.fillRect(left + 2, top + 2, width - 4, height - 4);

    int pieceSize = 10;
    int numWide = getWidth() / pieceSize;
    int numHigh = getHeight() / pieceSize;
    int x, y;

    // With 10 px pieces the box is 18 tiles wide and 8 high; the top and bottom rows include the
    // corners, so the side loop covers only rows 1 to 6.
    for (int xi = 0; xi < numWide; xi++) {
      x = xi * pieceSize + left;
      y = top;
      if (xi == 0) {
        g.drawImage(tiles[1][0], x, y, 0);
        y += getHeight() - pieceSize;
        g.drawImage(tiles[1][6], x, y, 0);
      } else if (xi == numWide - 1) {
        g.drawImage(tiles[1][2], x, y, 0);
        y += getHeight() - pieceSize;
        g.drawImage(tiles[1][4], x, y, 0);
      } else {
        g.drawImage(tiles[1][1], x, y, 0);
        y += getHeight() - pieceSize;
        g.drawImage(tiles[1][5], x, y, 0);
      }
    }

    for (int yi = 1; yi < numHigh - 1; yi++) {
      y = yi * pieceSize + top;
      x = left;
      g.drawImage(tiles[1][7], x, y, 0);
      x = left + getWidth() - pieceSize;
      g.drawImage(tiles[1][3], x, y, 0);
    }

    BitmapFont tp = owner.getTextPainter();

    int oldClipX = g.getClipX();
    int oldClipY = g.getClipY();
    int oldClipWidth = g.getClipWidth();
    int oldClipHeight = g.getClipHeight();
    g.translate(left, top);
    // In the translated space this leaves a 5 px margin at the top and sides and 7 px at the
    // bottom, a 170x68 text area.
    g.clipRect(5, 5, width - 10, height - 12);

    int[] extents = { width - 10 };
    int bottom = tp.drawWrapped(g, message, 5, scrollY, extents);

    int ym = scrollY + tp.baseline + 5;
    if (ym > -menuMid.getHeight() && ym < height) {
      g.drawImage(menuMid, width / 2 - +menuMid.getWidth() / 2, ym, 0);
    }

    ym = scrollY + tp.baseline * 12 + 5;
    if (ym > -menuMid.getHeight() && ym < height) {
      g.drawImage(menuMid, width / 2 - +menuMid.getWidth() / 2, ym, 0);
    }

    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);

    // At this scrollY the text holds for 201 draws: the first sets pauseTimer to 200, the next 200
    // count it down, and the last also scrolls on. With a baseline of 12, for example, the hold is
    // at -163.
    if (scrollY == -tp.baseline * 13 - 5 - 2) {
      if (pauseTimer == 0) {
        pauseTimer = 200;
      } else {
        pauseTimer -= 1;
        if (pauseTimer == 0)
          scrollY -= 1;
      }
    } else {
      scrollY -= 1;
    }
    // Once the value drawWrapped returned is negative, scrollY goes back to the box height and the
    // text scrolls in again.
    if (bottom < 0) {
      scrollY = getHeight();
    }
  }
}
