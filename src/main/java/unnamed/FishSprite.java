package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Fishing cat: harmless life that strolls along the ground and sits down to fish at every stop.
 */
public final class FishSprite extends Wanderer {
  private int tick = 0;
  /**
   * Each of four columns is held for four ticks, a 16 tick cycle.
   */
  private int[] frameOrder = { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3 };

  public FishSprite(WitchGridScreen world, int x, int y) {
    super(world, ImageCache.loadTileGrid("/img/envlife-fishingcat.png", 12, 12, true), x, y);
    setOffset(6, 6);
  }

  protected final void onArrive() {
    // Fishes for 100 to 199 ticks.
    setPause(random.nextInt(100) + 100);
  }

  protected final double pickSpeed() {
    return 0.5;
  }

  public final void onAdvance() {
    // Column 0 while walking; the fishing frames run only while it sits.
    if (this.pause > 0) {
      // tick advances only while fishing, so each new stop resumes the cycle where the last one
      // left off.
      setColumn(frameOrder[tick % frameOrder.length]);
      tick++;
    } else {
      setColumn(0);
    }
  }
}
