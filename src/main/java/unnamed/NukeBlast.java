/*
 * Intangible blast animation that advances one column on every second update, showing columns 1 to
 * 12. It marks itself dirty on the thirteenth step and has an empty direction choice.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class NukeBlast extends MovingActor {

  private int age = 0;
  private int lifetime = 13;

  private int tick = 0;

  public NukeBlast(WitchGridScreen world, int x, int y) {
    super(world, ImageCache.loadTileGrid("/img/sprite-nuke.png", 10, 10, true));
    setOffset(1, 1);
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
      // Because age counts from 1, the last column shown is 12, reached on update 23.
      if (age >= lifetime) {
        markDirty();
      } else {
        setColumn(age);
      }
    }
    tick++;
  }

}
