/*
 * Wandering mouse whose sprite row follows its direction and whose walk cycle advances one step
 * per onAdvance.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Harmless wandering mouse creature.
 */
public final class MouseEnemy extends Wanderer {
  private int step;
  private int[] frameOrder = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };

  public MouseEnemy(WitchGridScreen world, int x, int y) {
    super(world, ImageCache.loadTileGrid("/img/envlife-mouse.png", 5, 5, true), x, y);
    this.setOffset(2, 2);
  }

  protected final void onArrive() {
    // Nothing special.
  }

  protected final double pickSpeed() {
    // Speeds fall in 0.5..1.5; one pick in ten also calls setPause(50).
    if (random.nextDouble() <= 0.1) {
      // Might take a break!
      setPause(50);
    }
    return 0.5 + random.nextDouble();
  }

  public final void onAdvance() {
    // Direction bits 1, 2, 4 and 8 map to rows 0 to 3; any other value keeps the current row.
    switch (direction) {
      case 1: {
        setRow(0);
        break;
      }
      case 2: {
        setRow(1);
        break;
      }
      case 4: {
        setRow(2);
        break;
      }
      case 8: {
        setRow(3);
        break;
      }
    }
    // Advance the frame unless paused while facing direction 2 or 8.
    if (this.pause <= 0 ||
        direction == 1 ||
        direction == 4) {
      // frameOrder holds each of four frames for three steps, so a full cycle is 12 steps.
      int rix = this.step % this.frameOrder.length;
      this.setColumn(frameOrder[rix]);
      step += 1;
    }
  }
}
