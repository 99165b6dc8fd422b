/*
 * Eye enemy that stacks with others of its kind and plays an eight-column cycle, three ticks per
 * column. Seeing the player on any side leaves its direction unchanged. Otherwise it reverses when
 * blocked ahead and able to turn back, or takes the inherited choice.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class WatchEye extends MovingActor {

  public WatchEye(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/spriteboard-eye.png", 21, 27, true));
    setOffset(6, 16); 
    stacksWithSame = true;
  }

  public final void randomizeDirection() {
    // KEEPS ITS DIRECTION WHILE THE PLAYER IS IN VIEW; OTHERWISE
    // REVERSES WHEN BLOCKED OR PICKS A NEW DIRECTION.
    //
    if (detectPlayerAhead()) {

    } else if (detectPlayerCounterClockwise()) {

    } else if (detectPlayerClockwise()) {

    } else if (detectPlayerReverse()) {

    } else if (!canGoStraight() && canReverse()) {
      reverse();
    } else {
      super.randomizeDirection();
    }
  }
  

  private int tick = 0;
  private int[] frameOrder = new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7 };

  public final void onAdvance() {
    // tick rises before indexing, so the first advance shows index 1 (column 0) and column 1 first
    // appears on the third advance.
    tick++;
    setColumn(frameOrder[tick % frameOrder.length]);
  }
}
