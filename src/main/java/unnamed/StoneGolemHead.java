/*
 * Stationary head hazard. moveSteps ignores the step count and only sets the world's movement lock
 * while the target is ahead, so it never moves itself. Its direction choice reverses when blocked
 * ahead, otherwise it takes the inherited choice.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class StoneGolemHead extends MovingActor {

  public StoneGolemHead(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/sprite-stone-golem-head-v5.png", 12, 11, true));
    setOffset(6, 5);
    speed = 0;
    seeking = false;
    burstsOnClear = true;
    solid = false;
  }

  public final void randomizeDirection() {
    if (!canGoStraight() && canReverse()) {
      reverse();
    } else {
      super.randomizeDirection();
    }
  }

  public final void moveSteps(int steps) {

    // NEVER MOVES; ONLY LOCKS MOVEMENT WHEN THE TARGET IS AHEAD
    //
    if (isTargetAhead()) {
      world.movementLocked = true;
    }

  }

  public final void onAdvance() {
  }





}
