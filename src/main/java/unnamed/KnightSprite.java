package unnamed;

import java.util.Stack;

import app.graphics.ImageCache;
import game.Pair;
import game.WitchGridScreen;

/**
 * Knight watch: hangs around its post leaving smoke behind it. It sees the player in any of the
 * four directions whatever the paths, and from then on keeps following her.
 */
public final class KnightSprite extends MovingActor {

  private int homeX = -1;
  private int homeY = -1;
  private boolean following = false;
  private int smokeTimer = 0;
  private int tick = 0;
  private int[] frameOrder = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };

  public KnightSprite(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/sprite-knight.png", 22, 28, true));
    setOffset(6, 18);
    speed = 1;
  }

  public final void randomizeDirection() {
    // Cell column and row of the knight's position.
    int x = getX() / tileW;
    int y = getY() / tileH;

    // The post is the first cell it stands on.
    if (homeX < 0) {
      homeX = x;
      homeY = y;
    }

    int col = world.player.getX() / tileW;
    int row = world.player.getY() / tileH;

    // Same column or row is enough, even through walls. following is only ever set true here, so
    // once it starts the chase it never goes back to its post.
    if (col == x || row == y) {
      following = true;
    }

    if (following) {
      // If no path is found, the direction is left as it was.
      headFor(col, row);
    } else if (Math.abs(x - homeX) + Math.abs(y - homeY) > 2) {
      // STRAYED TOO FAR: GO BACK TOWARDS THE POST.
      headFor(homeX, homeY);
    } else if (!canGoStraight() && canReverse()) {
      reverse();
    } else {
      super.randomizeDirection();
    }
  }

  /**
   * Takes the first step of the shortest way along the paths.
   */
  private void headFor(int col, int row) {
    Stack path = findPath(col, row);
    if (path == null || path.isEmpty()) return;

    // The top of the stack is the neighbouring cell the path enters first.
    Pair step = (Pair) path.peek();
    int dx = step.first - getX() / tileW;
    int dy = step.second - getY() / tileH;

    if (dx > 0) direction = 2;
    else if (dx < 0) direction = 8;
    else if (dy > 0) direction = 4;
    else direction = 1;
  }

  public final void update() {
    // A PUFF FROM THE OIL ENGINE EVERY 24 TICKS.
    //
    smokeTimer++;
    // The timer counts every update, whether or not the knight moved.
    if (smokeTimer >= 24) {
      smokeTimer = 0;
      // Placed 5 pixels right of and 10 pixels above the knight's position.
      world.addSprite(new KnightSmoke(world, getX() + 5, getY() - 10));
    }

    super.update();
  }

  public final void onAdvance() {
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

    tick++;
    setColumn(frameOrder[tick % frameOrder.length]);
  }
}
