/*
 * Shadow sprite placed at the given y with x always 0, with seeking and bursting turned off and an
 * empty direction choice.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class SkullShadow extends MovingActor {


  public SkullShadow(WitchGridScreen world, int x, int y) {
    super(world, ImageCache.loadTileGrid("/img/sprite-skullshadow.png", 30, 8, true));
    setOffset(10, -1);
    setPosition(0, y);
    seeking = false;
    burstsOnClear = false; 
  }

  public final void randomizeDirection() {
  }

  

}
