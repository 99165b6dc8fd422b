package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Wanders, then chases the player's last seen cell, and waits 120 ticks after reaching it.
 */
public final class TombFly extends WallFollower {

  private int timer = 0;

  private int wanderSpeed = 1;
  private int chaseSpeed = 3;

  private int[] frameOrder = { 0, 0, 1, 2, 2, 1 };
  private int[] chaseFrames = new int[] { 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 4, 4, 4, 4 };


  private int targetX = 0;
  private int targetY = 0;

  // COOLDOWN ON HOW LONG THEY GET STUCK, DEAD IN TRACKS
  //
  private int cooldown = 0;
  private int tick = 0;
  private int dir = -1;

  public TombFly(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/sprite-tomb-fly.png", 24, 24, true));
    setOffset(9, 6);
    setDepth(900);

    // Speed 1 while wandering, 3 while chasing and 0 while waiting.
    speed = wanderSpeed;
    solid = false;
  }

  public final void update() {

    if (cooldown > 0) {
      cooldown--;

      // Clearing the target to cell (0,0) is how this class says no target, so a player really
      // standing in cell 0,0 is never chased.
      if (cooldown == 0) {
        targetX = 0;
        targetY = 0;
        speed = wanderSpeed;
      }
    }

    // Seeing the player straight ahead cancels any wait and starts a new chase at once.
    if (detectPlayerAhead()) {
      targetX = world.player.getX() / tileW;
      targetY = world.player.getY() / tileH;
      cooldown = 0;
    }

    if (cooldown > 0) {
      speed = 0;
    } else if (targetX == 0 && targetY == 0) {
      speed = wanderSpeed;
    } else {
      speed = chaseSpeed;
    }

    super.update();
  }


  public final void randomizeDirection() {
    // TOMB FLY PRETTY MUCH WANDERS AROUND ENDLESSLY BUT WILL SWARM THE
    // PLAYER WHEN THEY GET CLOSE.
    //
    int x = getX() / tileW;
    int y = getY() / tileH;
    // Reaching the target cell starts the 120 tick wait; the cooldown test keeps a finished wait
    // from starting another.
    if (x == targetX && y == targetY && cooldown == 0) {

      cooldown = 120;
      speed = 0;

      super.randomizeDirection();
      return;
    }

    if ((detectPlayerAhead()) || (detectPlayerCounterClockwise()) || (detectPlayerClockwise()) || (detectPlayerReverse())) {

      targetX = (world.player.getX() / tileW);
      targetY = (world.player.getY() / tileH);

    } else {

      // With a target set, this returns without changing direction, so the fly keeps its heading
      // toward it.
      if (targetX != 0 || targetY != 0) {
        // STILL HEADING FOR THE LAST KNOWN TARGET: KEEP THE CURRENT DIRECTION
      } else {
        super.randomizeDirection();
      }
      return;
    }
  }

  public final void onAdvance() {

    if (cooldown > 0) {
      // WHEN STOPPED, ROTATE AT RANDOM EVERY 16 TICKS
      // TO GIVE THE EFFECT OF LOOKING AT PLAYER
      //
      if ((cooldown & 0xf) == 0) {
        dir = random.nextInt(4);
      }
    } else {
      // FACE THE DIRECTION OF TRAVEL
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
    }

    timer++;


    if (cooldown > 0) {
      setColumn(chaseFrames[timer % chaseFrames.length]);
    } else {
      setColumn(frameOrder[timer % frameOrder.length]);
    }

    if (cooldown > 0) {
      // TURN GRADUALLY TOWARD THE CHOSEN DIRECTION
      // 
      int row = getRow();
      int turn = dir - row;
      if (turn < -1) turn = -1;
      if (turn > 1) turn = 1;
      // While waiting the row turns one step every fourth tick; otherwise it snaps to the travel
      // direction.
      if (turn != 0 && (tick & 0x3) == 0) {
        setRow(Math.abs(row + turn));
      }
    } else {
      setRow(dir);
    }
    tick++;

  }

}
