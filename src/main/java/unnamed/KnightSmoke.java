/*
 * Short-lived intangible smoke puff. On every second update it advances one column and rises one
 * pixel, and it marks itself dirty after six such steps.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class KnightSmoke extends MovingActor {

  private int age = 0;
  private int lifetime = 6;
  private int tick = 0;

  public KnightSmoke(WitchGridScreen world, int x, int y) {
    super(world, ImageCache.loadTileGrid("/img/sprite-knightsmoke.png", 12, 7, true));
    setOffset(6, 3);
    setPosition(x, y);
    setDepth(500);
    seeking = false;
    burstsOnClear = false;
    intangible = true;
  }

  public final void randomizeDirection() {
  }
  
  public final void update() {

    // UPDATE EVERY OTHER FRAME TO SLOW IT DOWN A BIT
    //
    if ((tick & 1) == 0) {
      age++;
      if (age >= lifetime) {
        markDirty();
      } else {
        setColumn(age);
      }

      setPosition(getX(), getY() - 1);

    }
    tick++;
  }

}
