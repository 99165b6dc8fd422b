/*
 * Base for framed screens: paint, which subclasses cannot override, draws a border of 20x30 tiles
 * over x 0..239 and y 0..319, fills the interior, adds seeded decorations along its side edges,
 * then calls the subclass's drawContent and finally lays shadow images over the interior's top and
 * bottom edges. The constructor loads the font and the images this drawing shares.
 */
package game;

import app.graphics.BitmapFont;
import app.graphics.GameCanvas;
import app.graphics.ImageCache;
import app.graphics.Screen;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class GameScreen extends Screen {
  BitmapFont font;

  /**
   * Tile indices into tileImage; index n is the 20x30 region starting at x n*20.
   */
  private int[] topTiles = { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };
  private int[] bottomTiles = { 9, 10, 11, 10, 12, 14, 10, 12, 13, 11, 10, 15 };
  private int[] leftTiles = { 3, 4, 3, 4, 3, 4, 3, 4, 3 };
  private int[] rightTiles = { 5, 6, 5, 6, 5, 6, 5, 6, 5 };
  private Image tileImage;
  private Image shadowTop;
  private Image shadowBottom;
  private Image spriteImage;

  public GameScreen(GameCanvas owner) {
    super(owner);

    font = new BitmapFont("pd", 12);
    tileImage = ImageCache.loadImage("/img/ba/bkgr-tiles-v2.png", false);
    spriteImage = ImageCache.loadImage("/img/ba/sprite-perg-jag-v1.png", false);
    shadowTop = ImageCache.loadImage("/img/ba/sprite-perg-shadow-top-v1.png", false);
    shadowBottom = ImageCache.loadImage("/img/ba/sprite-perg-shadow-bot-v1.png", false);
  }

  /**
   * Draws screen-specific contents on top of the background.
   */
  public abstract void drawContent(Graphics g);

  public void onKeyReleased(int keyCode) {
  }

  public final void paint(Graphics g) {
    // Background
    for (int y = 0; y < leftTiles.length; y += 1) {
      // Left tiles go at x 0 and right tiles at x 220, stacked from y 30 so they start just under
      // the top row.
      g.drawRegion(
          tileImage,
          leftTiles[y] * 20,
          0,
          20,
          30,
          Sprite.TRANS_NONE,
          0,
          (y + 1) * 30,
          0);

      g.drawRegion(
          tileImage,
          rightTiles[y] * 20,
          0,
          20,
          30,
          Sprite.TRANS_NONE,
          220,
          (y + 1) * 30,
          0);
    }

    // Top and bottom tiles step 20 px right, so 12 cover x 0..239; the bottom row sits at y 290.
    for (int x = 0; x < topTiles.length; x += 1) {
      g.drawRegion(
          tileImage,
          topTiles[x] * 20,
          0,
          20,
          30,
          Sprite.TRANS_NONE,
          x * 20,
          0,
          0);

      g.drawRegion(
          tileImage,
          bottomTiles[x] * 20,
          0,
          20,
          30,
          Sprite.TRANS_NONE,
          x * 20,
          290,
          0);
    }

    g.setColor(0xEECC88);
    g.fillRect(20, 30, 200, 260);

    // Background decos
    Random r = new Random(0);
    // Seed 0 gives the same sequence on every paint, so decorations keep their places between
    // frames; adding or reordering random calls moves them.
    for (int x = 0; x < 2; x += 1) {
      for (int y = 0; y <= 250; y += 10) {
        if (r.nextDouble() <= 0.30) {
          // Column 0 takes source x 0 and draws at x 20, column 1 takes source x 10 and draws at x
          // 210; jy picks one of three 8 px source rows.
          int jy = r.nextInt(3);
          int jx = x * 10;
          int ty = 0;
          if (x == 1)
            ty = 190;
          if (spriteImage != null) {
            g.drawRegion(
                spriteImage,
                jx,
                jy << 3,
                10,
                8,
                Sprite.TRANS_NONE,
                ty + 20,
                y + 30,
                0);
          }
        }
      }
    }

    drawContent(g);

    // Drawn after drawContent so they overlay it; the bottom shadow is raised by its own height so
    // it ends at y 290.
    g.drawImage(shadowTop, 20, 30, 0);
    g.drawImage(shadowBottom, 20, 290 - shadowBottom.getHeight(), 0);
  }
}
