/*
 * Decorative falling petal drawn from a sheet of 37-pixel tiles. The constructor picks a random
 * start column above the top edge, one of four petals, and a speed of 1 to 3. Each layout it drops
 * by its speed and sways sideways on a sine wave, then marks itself dirty once it passes the
 * bottom.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.graphics.ImageCache;
import app.graphics.Sprite;
import game.WitchGridScreen;

public final class FlowerPetal extends Sprite {

  private WitchGridScreen game = null;
  private Image[][] frames;

  private int frameIndex = 0; 

  private int speed = 1;
  private int baseX = 0;

  private static final Random RANDOM = new Random();
  public FlowerPetal(WitchGridScreen game) {
    // x ranges from -18 to width-19, so a petal can start half off the left edge; a y of -37 keeps
    // it fully above the screen.
    super( RANDOM.nextInt(game.getBufferWidth()) - 18, -37, 37, 37);
    this.game = game;
    baseX = getX();

    frames = ImageCache.loadTileGrid("/img/flowers-small-end.png",  37, 37, true);
    
    // PICK RANDOM PETAL
    //
    frameIndex = RANDOM.nextInt(4);
    
    // PICK RANDOM SPEED FROM 1 TO 3
    //
    speed = RANDOM.nextInt(3) + 1;
    
    // SETUP THE INITIAL PHASE OFFSET
    //
    phase = RANDOM.nextDouble() * Math.PI;
    setDepth(20000);
  }

  public final void draw(Graphics g, int xOffset, int yOffset) {
     int x = xOffset + getX();
     int y = yOffset + getY();

     g.drawImage(frames[0][frameIndex], x, y, 0);
  }


  private double phase = 0;

  public final void onLayout() {

    int interval = game.getBufferHeight() - getY();

    // The sway shrinks as the petal falls: with a buffer 320 high and y at 70, the interval of 250
    // gives an amplitude of 50 pixels.
    double stepX = Math.sin(phase) * (interval / 5.0);
    int targetX = baseX + (int) stepX;

    phase += 0.05;

    setPosition(targetX,  getY() + speed);

    if (getY() >= game.getBufferHeight()) {
      markDirty();
    }
  }
}
