/*
 * Drives a wandering bee sprite. On arrival it pauses for 10 to 19 ticks and it always moves at
 * speed 1. Each advance picks the sheet row from the direction of travel and steps the column
 * through a back-and-forth wing cycle.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class BeeSwarm extends Wanderer {

  public BeeSwarm(WitchGridScreen world, int x, int y) {
    super(world, ImageCache.loadTileGrid("/img/envlife-bee-v3.png", 6, 6, true), x, y);
    setOffset(3, 3);
  }

  protected final void onArrive() {
    setPause(random.nextInt(10) + 10);
  }

  private int ticks;
  /**
   * Each column shows for two ticks, giving 0-1-2-1-0 over twelve advances; ticks 13 gives index
   * 1, which is column 0.
   */
  private int[] frameOrder = new int[] { 0, 0, 1, 1, 2, 2, 2, 2, 1, 1, 0, 0 };

  protected final double pickSpeed() {
    return 1;
  }

  public final void onAdvance() {
    // Directions 1 and 4 use row 0 and directions 2 and 8 use row 1; any other value keeps the
    // current row.
    switch (direction) {
      case 1:
      case 4:
        setRow(0);
        break;

      case 2:
      case 8:
        setRow(1);
        break;
    }

    int ndx = ticks % frameOrder.length;
    setColumn(frameOrder[ndx]);
    ticks++;
  }





}
