/*
 * Wasp enemy whose speed depends on whether it sees the player. Spotting the player on any side
 * sets speed 3 and keeps the heading. Otherwise it moves at speed 1 and reverses when blocked
 * ahead. Each advance takes row 1 for directions 1 and 2, row 0 for 4 and 8, and plays a
 * sixteen-step wing cycle.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class HiveWasp extends MovingActor {

  public HiveWasp(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/sprite-hive-wasp-v2.png", 38, 36, true));
    setOffset(14, 28);

    speed = 1;
  }

  public final void randomizeDirection() {
    // SPEEDS UP AND KEEPS ITS COURSE WHILE THE PLAYER IS IN SIGHT,
    // OTHERWISE WANDERS AT NORMAL SPEED.
    //
    if ((detectPlayerAhead()) || (detectPlayerReverse()) || (detectPlayerCounterClockwise()) || (detectPlayerClockwise())) {
      speed = 3;
    } else {
      speed = 1;

      if (!canGoStraight() && canReverse()) {
        reverse();
      } else {
        super.randomizeDirection();
      }
    }
  }

  /**
   * Each column is held for two ticks, rising from 0 to 3 and back.
   */
  private int[] frameOrder = { 0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0 };
  private int frameTick = 0;  

  public final void onAdvance() {
    switch (direction) {
      case 1:
      case 2:
        setRow(1);
        break;

      case 4:
      case 8:
        setRow(0);
        break;
    }

    setColumn(frameOrder[frameTick % frameOrder.length]);

    frameTick++;
  }

}
