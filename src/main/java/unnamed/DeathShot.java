/*
 * Projectile that moves along a straight blend from its start point to the center of the player's
 * draw bounds over 20 updates, recomputing that center each update so it follows the player; on
 * arrival it calls markDirty and sets world.movementLocked.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * A projectile that homes in on the player.
 */
public final class DeathShot extends MovingActor {
  private int startX;
  private int startY;
  private int age = 0;
  private int lifeTime = 20;
  private int spin = 0;

  /**
   * Create a new projectile starting at the given position.
   */
  public DeathShot(WitchGridScreen world, int x, int y, int direction) {
    super(world, ImageCache.loadTileGrid("/img/sprite-tomb-death-shot-v2.png", 13, 13, true));
    this.setOffset(1, 1);
    this.setPosition(x, y);
    this.setDepth(500);
    startX = x;
    startY = y;
    this.spin = 0;
  }

  public final void randomizeDirection() {
    // DeathShot cannot be turned
  }

  public final void update() {
    DirtyRect rect = world.player.getDrawBounds();
    int cx = rect.getX() + rect.getWidth() / 2,
        cy = rect.getY() + rect.getHeight() / 2;
    int spinFrame = (age << 2) / lifeTime + spin;
    // Integer interpolation: starting at x 0 with the player centered at 100, age 10 gives x 50
    // and age 20 lands exactly on 100.
    int px = (cx - startX) * age / lifeTime + startX;
    int py = (cy - startY) * age / lifeTime + startY;
    setPosition(px, py);
    setColumn(spinFrame & 3);

    if (age >= lifeTime) {
      markDirty();
      world.movementLocked = true;
    }

    age += 1;
  }
}
