package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Stops and fires while the player is straight ahead, and wanders back and forth otherwise.
 */
public final class TombDeath extends MovingActor {

  private int shotTimer = 0;

  private int[] frameOrder = { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1 };
  private int targetColumn = 0;
  private int tick = 0;
  private int facingIndex = 0;

  public TombDeath(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/sprite-tomb-death-v2.png", 30, 30, true));
    setOffset(10, 22);

    speed = 1;
  }

  public final void randomizeDirection() {
    // PICKS A DIRECTION WHEN IT HAS NONE AND REVERSES WHEN BLOCKED.
    if (direction == 0) {
      super.randomizeDirection();
    }
    // Checked even after a new direction is picked, so a blocked pick is turned around in the same
    // call.
    if (!canGoStraight()) {
      reverse();
    }
  }

  public final void moveSteps(int steps) {
    if (detectPlayerAhead()) {
      // TURN TOWARD THE SHOOTING FRAME AND STOP MOVING
      targetColumn = 4;
      // Zeroing steps before super.moveSteps keeps it in place while shooting.
      steps = 0;

      // ONLY FIRE WHILE SHOWING THE SHOOTING FRAME
      if (getColumn() == 4) {

        // FIRE SHOTS ON 1/4 OF FRAMES
        //
        DirtyRect rect = getDrawBounds();
        // shotTimer counts only ticks spent on the shooting column, so one shot leaves on ticks 0,
        // 4, 8 and so on of that run.
        if ((shotTimer & 0x3) == 0) {
          // ADJUST THE FIRING LOCATION FOR EACH FACING DIRECTION
          //
          int x = rect.getX();
          int y = rect.getY();

          // Offsets are relative to the draw bounds corner; a direction outside 1, 2, 4 and 8
          // fires from the corner itself.
          switch (direction) {
            case 1:
              x += getWidth() / 2;
              y -= 4;
              break;

            case 2:
              x += getWidth() - 4;
              y += 8;
              break;

            case 4:
              x += 3;
              y+=6;
              break;

            case 8:
              x-=4;
              y+=8;
              break;
          }

          DeathShot shot = new DeathShot(world, x, y, 
              0);
          world.addSprite(shot);
        }
        shotTimer++;
      }
    } else {
      // -1 hands the column back to the walking cycle in onAdvance.
      targetColumn = -1;
    }
    super.moveSteps(steps);
  }

  public final void onAdvance() {

    switch (direction) {
      case 1:
        facingIndex = 0;
        break;
      case 2:
        facingIndex = 1;
        break;

      case 4:
        facingIndex = 2;
        break;

      case 8:
        facingIndex = 3;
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
      int dir = facingIndex - row;
      if (dir < -1) dir = -1;
      if (dir > 1) dir = 1;
      // The row moves at most one step every second tick, so turning from row 0 to row 3 takes six
      // ticks.
      if (dir != 0 && (tick & 1) == 0) {
        setRow(Math.abs(row + dir));
      }
    }

    // UPDATE THE CURRENT FRAME TO SYNC WITH DIRECTION IT'S FACING
    // or to fade to a shooting frame
    //
    if (targetColumn != -1) {
      // Moves the column one step every fourth tick, so going from column 0 to 4 takes sixteen
      // ticks.
      if ((tick & 0x3) == 0) {
        int col = getColumn();
        int dc = targetColumn - col;
        if (dc < -1) dc = -1;
        if (dc > 1) dc = 1;
        setColumn(col + dc);
      }
    } else {
      setColumn(frameOrder[tick % frameOrder.length]);
    }
  }

}
