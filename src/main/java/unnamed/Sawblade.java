package unnamed;

import java.util.Stack;

import app.graphics.ImageCache;
import game.Pair;
import game.WitchGridScreen;

/**
 * Blade that follows a stack of grid cells at speed 2 and stops when the stack is used up.
 */
public class Sawblade extends MovingActor {

  private int frameIndex = 0;

  boolean chasing = false;
  private Stack path = null;
  private Pair target = null;

  public Sawblade(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/sprite-woodcut-saw.png", 20, 21, true));
    setOffset(6, 12);
    speed = 0;
    stacksWithSame = false;
    solid = false;
  }
  
  public final void setPath(Stack path) {

    // Only the first path is kept; later paths are ignored while one is held, and an empty stack
    // throws on the pop.
    if (this.path == null) {
      this.path = path;
      this.target = (Pair) this.path.pop();
    }
  }
  
  public final void update() {

    // WHEN AT WHOLE GRID INTERVAL, TAKE THE NEXT PATH STEP AS A TARGET
    // FOR THE BLADE TO MOVE TOWARDS.
    int x = getX();
    int y = getY();
    // New targets are read only on whole cells, so the blade always finishes a cell before it
    // turns.
    if (x % tileW == 0 && y % tileH == 0 && target != null) {

      int tx = x / tileW;
      int ty = y / tileH;

      int dx = target.first - tx;
      int dy = target.second - ty;


      // IF WE REACHED THE PREVIOUS TARGET THEN GET A DIFFERENT ONE
      if (dx == 0 && dy == 0) {

        // At the end of the path it clears everything and stops; a later setPath can start a new
        // one.
        if (path != null && path.size() > 0) {
          target = (Pair) path.pop();
        } else {
          target = null;
          path = null;
          chasing = false;
        }
      }

      // IF WE HAVE A TARGET, THEN COMPUTE MOVEMENT ONE WAY OR ANOTHER
      //
      if (target != null) {
        dx = target.first - tx;
        dy = target.second - ty;

        speed = 2;
        // Horizontal distance is closed first; movement is along one axis at a time.
        if (dx < 0) {
          direction = 8;
        } else if (dx > 0) {
          direction = 2;
        } else if (dy > 0) {
          direction = 4;
        } else if (dy < 0) {
          direction = 1;
        }
      } else {
        speed = 0;
      }
    }

    // Locks movement on touch only while seeking is set.
    if (seeking && world.player.getBounds().intersects(this.getBounds())) {
      world.movementLocked = true;
    }
    

    super.update();
  }
  
  
  
  private int[] frameOrder = { 0, 1, 2, 3, 3, 2, 1, 0 };

  private int dir = 0;

  private int tick = 0;

  public final void onAdvance() {

    switch (direction) {
      case 1:
        dir = 0;
        break;
      case 2:
        dir = 1;
        break;

      case 4:
        dir = 2;
        break;

      case 8:
        dir = 3;
        break;
    }

    // ONLY UPDATE THE TIMEING EVERY SECOND FRAME OF ANIM TO SLOW IT
    // DOWN A BIT.
    // 
    tick++;

    // MAINTAIN ROTATION AND INTERPOLATE BETWEEN POSITIONS
    //
    {
      int row = getRow();
      int turn = dir - row;
      if (turn < -1) turn = -1;
      if (turn > 1) turn = 1;
      if (turn != 0 && (tick & 1) == 0) {
        setRow(Math.abs(row + turn));
      }
    }

    // DRAW THE CURRENT FRAME OF THE SPIN CYCLE (SLOW IT DOWN TO 1/2 SPEED)
    //
      if (tick % 2 == 0) {
        // Unlike Zombie, the spin goes on even when speed is 0.
        int nextFrameIndex = frameOrder[frameIndex % frameOrder.length];
        frameIndex++;
        setColumn(nextFrameIndex);
      }
  }
  
}
