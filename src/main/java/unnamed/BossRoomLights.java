/*
 * Intangible light overlay for the boss room that neither seeks nor bursts; direction choice and
 * advance are both left empty.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class BossRoomLights extends MovingActor {

  public BossRoomLights(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/bossroom-lights.png", 12, 9, true));
    setOffset(6, 4);
    seeking = false;
    burstsOnClear = false;
    intangible = true;
  }
  
  public final void randomizeDirection() {
  }
  
  public final void advance() {
  }
}
