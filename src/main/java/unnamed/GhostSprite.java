package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Patrols the paths looking only straight ahead; when it sees the player it comes at her fast.
 */
public final class GhostSprite extends MovingActor {

  /**
   * Each of four columns is held for three ticks.
   */
  private int[] frameOrder = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
  private int tick = 0;

  public GhostSprite(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/sprite-ghost.png", 21, 27, true));
    setOffset(6, 16);
    speed = 1;
  }

  public final void randomizeDirection() {
    // NOTHING AT ITS SIDES OR BEHIND IT COUNTS: ONLY WHAT IS
    // STRAIGHT AHEAD MAKES IT SPEED UP.
    //
    if (detectPlayerAhead()) {
      // update calls moveSteps(speed), so this is three one pixel steps per update instead of one.
      speed = 3;
    } else {
      speed = 1;

      // In a dead end it turns back at once rather than choosing at random.
      if (!canGoStraight() && canReverse()) {
        reverse();
      } else {
        super.randomizeDirection();
      }
    }
  }

  public final void onAdvance() {
    switch (direction) {
      case 1:
        setRow(0);
        break;

      case 2:
        setRow(1);
        break;

      case 4:
        setRow(2);
        break;

      case 8:
        setRow(3);
        break;
    }

    tick++;
    setColumn(frameOrder[tick % frameOrder.length]);
  }
}
