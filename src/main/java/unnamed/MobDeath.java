/*
 * Delayed death effect. It stays hidden for the given number of updates, then shows itself and
 * advances one column on every second update, marking itself dirty when the count reaches nine.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public class MobDeath extends MovingActor {

  private int frame = 0;
  private int frameCount = 9;
  private int delay = 0;
  private int tick = 0;

  public MobDeath(WitchGridScreen world, int x, int y, int delay) {
    super(world, ImageCache.loadTileGrid("/img/sprite-mob-death.png", 20, 20, true));
    setOffset(6, 6);
    setPosition(x, y);
    setDepth(500);
    seeking = false;
    burstsOnClear = false;
    intangible = true;
    this.delay = delay;
    setVisible(false);

    // pick a frame randomly from the first four
    setColumn(random.nextInt(4));
  }
  
  public final void randomizeDirection() {
  }
  
  public final void update() {

    // A delay of zero or less shows the effect on the first update.
    if (delay  > 0) {
      setVisible(false);
      delay--;
      return;
    } else {
      setVisible(true);      
    }
    
    // update every other frame to slow it down a bit
    //
    if ((tick & 1) == 0) {
      // frame starts at 0 whatever random column was picked, so the first step always moves to
      // column 1 and columns 1 to 8 follow.
      frame++;
      if (frame >= frameCount) {
        markDirty();
      } else {
        setColumn(frame);
      }
    }
    tick++;
  }
}
