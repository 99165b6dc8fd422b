/*
 * Wall-following spider that appears with a puff of smoke and a given starting direction. Each
 * update, unless it is bursting, it sets the sheet row from the direction, steps a six-column
 * cycle, and scans the world's sprites whose drawn bounds overlap a region one pixel inside its
 * own tile. Any other FireSpider found there makes both spiders burst. Direction changes are
 * skipped while the player is detected on any side, and reaching the goal also bursts it.
 */
package unnamed;

import app.graphics.ImageCache;
import app.graphics.Sprite;
import game.WitchGridScreen;

public class FireSpider extends WallFollower {

  private int lastX = 0;
  private int lastY = 0;
  private int tick = 0;
  private int startDir = 0;
  

  private int[] frameOrder = new int[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };
  
  public FireSpider(WitchGridScreen world, int direct, int x, int y) {
    super(world, ImageCache.loadTileGrid("/img/sprite-tomb-firespider.png", 23, 19, true));
    setOffset(7, 5);
    startDir = direct;
    direction = startDir;
    setPosition(x,  y);
    Smoke smoke = new Smoke(world, x,  y);
    world.addSprite(smoke);
    
  }
  
  public final void moveSteps(int steps) {
    super.moveSteps(steps);
  }
  
  public final void randomizeDirection() {

    // Returning early keeps the current heading while the player is seen.
    if ((detectPlayerAhead()) || (detectPlayerCounterClockwise()) || (detectPlayerClockwise()) || (detectPlayerReverse())) {
      return;
    }
    
    super.randomizeDirection();
  }
  
  public final void update() {
    
    
    if (!bursting) {
      
      
      lastX = getX();
      lastY = getY();
      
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
  
      
      // rotation offset
      //
      tick++;
      // Each column is held for two ticks: tick 5 gives index 5, which is column 2.
      int frameNum = frameOrder[tick % frameOrder.length];
      setColumn(frameNum);
      
      // check nearby tiles for collision
      // 
      int x = getX();
      int y =  getY();
  
      // check for overlap
      Sprite[] sprites = world.getSprites();
      Sprite[] s = new Sprite[ sprites.length];
      int count = 0;
      // Shrinking the region by a pixel on each side keeps sprites that only touch edges from
      // counting as overlaps.
      DirtyRect region = new DirtyRect(x + 1, y + 1, tileW  - 2, tileH - 2);
  
      for (int i = 0; i < sprites.length; i++) {
        Sprite sprite = sprites[i];
        if (!region.intersects(sprite.getDrawBounds())) {
          continue;
        }
        s[count++] = sprite;
      }
      // The matches are copied into an array sized exactly to the count.
      Sprite[] candidates = new Sprite[count];
      for (int i = 0; i < count; i++) {
        candidates[i] = s[i];
      }
      
      int i = 0;
      for (; i < candidates.length; i++) {
        Sprite spriteN = candidates[i];
        if (spriteN == this) continue;
        
        // This compares the exact runtime class, so a subclass would not match. The Class object
        // is looked up once and then cached in the static field.
        if (spriteN.getClass() == (myClass == null ? (myClass = classForName("unnamed.FireSpider")) : myClass)) {
          
          // trigger bursts...
          
          burst();
          ((FireSpider)spriteN).burst();
        }
      }
    }
    
    super.update();
    
  }
  private static Class myClass;
  protected final void onGoalReached() {
    super.onGoalReached();
    burst();
  }

  private static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Rethrows the checked lookup failure as an error, so it surfaces as unchecked.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
