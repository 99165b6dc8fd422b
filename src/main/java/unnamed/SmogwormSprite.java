package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * One body segment of a smog worm. It never walks by itself: the head places it every step.
 * While seeking, touching the player catches her.
 */
public final class SmogwormSprite extends MovingActor {

  /**
   * Animation phase; the head staggers it along the body.
   */
  int tick = 0;
  /**
   * Each of the four frames is held for three ticks, so one animation cycle takes 12 updates.
   */
  private int[] frameOrder = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };

  public SmogwormSprite(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/sprite-cave-smogworm-body.png", 14, 14, true));
    setOffset(2, 7);
    speed = 0;
  }

  public final void randomizeDirection() {
    // Placed by the head.
  }

  public final void update() {
    // A segment only locks movement while seeking, so one placed on her while not seeking does
    // nothing.
    if (seeking && world.player.getBounds().intersects(getBounds())) {
      world.movementLocked = true;
    }

    tick++;
    setColumn(frameOrder[tick % frameOrder.length]);
  }
}
