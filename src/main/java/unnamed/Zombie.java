package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Waits still and steps toward the player one pixel a tick once seen in any direction.
 */
public final class Zombie extends MovingActor {

  public Zombie(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/sprite-cemetary-zombie.png", 18, 23, true));
    setOffset(6, 16);
    speed = 0;
  }

  public final void moveSteps(int steps) {
    
    // ONLY DECIDE WHETHER TO MOVE WHEN ALIGNED TO A WHOLE GRID CELL
    //
    int x = getX();
    int y = getY();
    
    // Speed changes only on whole cells, so a zombie never stops between two cells.
    if (x % tileW == 0 && y % tileH == 0) {
      if (detectPlayerAhead() || detectPlayerReverse() || detectPlayerCounterClockwise() || detectPlayerClockwise()) {
        speed = 1;
      } else {
        speed = 0;
      }
          
    } 
    // The steps argument is ignored; only the speed set here counts.
    super.moveSteps(speed);
  }

  private int frameIndex = 0;
  private int stepTimer = 0;

  private int[] frameOrder = { 0, 1, 2, 3, 4, 5, 6, 7 };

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
      // Turns one row every second tick, so a turn from row 0 to row 3 takes six ticks.
      if (turn != 0 && (tick & 1) == 0) {
        setRow(Math.abs(row + turn));
      }
    }

    // DRAW THE CURRENT FRAME OF THE WALKING CYCLE (SLOW IT DOWN TO 1/2 SPEED)
    //
    if (speed > 0) {
      // The walk frame moves every second tick, so the eight frame loop takes 16 ticks.
      if (tick % 2 == 0) {
        int nextFrameIndex = frameOrder[frameIndex % frameOrder.length];
        frameIndex++;
        setColumn(nextFrameIndex);
      }

      // GENERATE THE LEFTOVERS THAT COME OFF OF ZOMBIES
      //
      stepTimer++;
      // Leaves a leftover sprite every 16 ticks of walking; stopped zombies leave none.
      if ((stepTimer & 0xf) == 0) {
        CemeteryLeftover leftover = new CemeteryLeftover(world, getX(), getY());
        world.addSprite(leftover);
      }
    }
  }
}
