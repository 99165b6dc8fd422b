/*
 * Falling barrel hazard that starts at the given x with y fixed at 33. Each update it moves down 2
 * pixels while cycling seven columns. It becomes smoke and is marked dirty when it reaches y 270
 * or touches the player, and touching the player also sets the world's movement lock.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class BossBarrel extends MovingActor {

  private int timer = 0;

  public BossBarrel(WitchGridScreen world, int x, int y) {
    super(world, ImageCache.loadTileGrid("/img/sprite-boss-barrel-v2.png", 24, 17, true));
    setOffset(12, 8);

    setPosition(x, 33);
    speed = 1;
    seeking = true;
    burstsOnClear = true;
  }

  public final void randomizeDirection() {
  }
  
  public final void advance() {
    super.advance();
  }
  
  public final void update() {

    setColumn(timer % 7);

    // barrels only move down...
    int y = getY() + 2;
    setPosition(getX(), y);
    
    if (y >= 270) {
      Smoke smoke = new Smoke(this.world, getX(), getY(), 0);
      world.addSprite(smoke);
      markDirty();
    }


    if (world.player.getBounds().intersects(this.getBounds())) {
      Smoke smoke = new Smoke(this.world, getX(), getY(), 0);
      world.addSprite(smoke);
      markDirty();

      world.movementLocked = true;

    } else {

      // The timer only advances while the barrel is clear of the player, so the animation freezes
      // on contact.
      timer++;
    }
  }
  
  
  public final DirtyRect getBounds() {
    
    int x = getX() - getOffsetX() + 4;
    int y = getY() - getOffsetY();
    
    // The hit box is 16 by 12, starting 4 pixels right of the sprite's drawn left edge.
    return new DirtyRect(x, y, 16, 12);
  }
}
