/*
 * Short-lived effect that steps its frame every 16 updates and calls markDirty after the last one.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Cemetery leftover that steps through a few frames and is then removed.
 */
public final class CemeteryLeftover extends MovingActor {
  private int frame = 0;
  private int maxFrames = 5;
  private int tick = 0;

  public CemeteryLeftover(WitchGridScreen world, int x, int y) {
    super(world, ImageCache.loadTileGrid("/img/sprite-cemetary-leftover-v2.png", 15, 9, true));
    this.setOffset(3, 0);
    this.setPosition(x, y);
    this.setDepth(-100);
  }

  public final void randomizeDirection() {
    // Stays still.
  }

  public final void update() {
    // The first update already shows column 1; columns 1 to 4 each last 16 updates, and markDirty
    // comes on update 65.
    if ((tick & 15) == 0) {
      frame += 1;
      if (frame >= maxFrames) {
        markDirty();
      } else {
        setColumn(frame);
      }
    }
    tick += 1;
  }
}
