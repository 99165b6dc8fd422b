package unnamed;

import java.util.Stack;

import app.graphics.ImageCache;
import app.graphics.Sprite;
import game.WitchGridScreen;

/**
 * Eyepipe: sits still and sees the player anywhere in its row or column, whatever the paths. On
 * sighting her it sends the closest saw that is not chasing yet along the paths to her cell.
 */
public final class ToadSprite extends MovingActor {

  private boolean spotted = false;
  private int[] frameOrder = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 2, 1, 0 };
  private int tick = 0;

  public ToadSprite(WitchGridScreen world, int x, int y) {
    super(world, ImageCache.loadTileGrid("/img/sprite-woodcut-eyepipe.png", 20, 20, true));
    setOffset(5, 10);
    setPosition(x, y);
    speed = 0;
    seeking = false;
    solid = false;
    intangible = true;
  }

  public final void randomizeDirection() {
    // Never moves.
  }

  public final void update() {
    // The player's pixel position is turned into a tile, and this is compared with the eyepipe's
    // own tile.
    int col = world.player.getX() / tileW;
    int row = world.player.getY() / tileH;

    // Sight ignores the paths: any tile in the same row or column counts.
    boolean inLine = col == getX() / tileW || row == getY() / tileH;

    // ONE ORDER PER SIGHTING; LOSING SIGHT OF HER ALLOWS THE NEXT.
    //
    if (inLine && !spotted) {
      // commandSaw returns false when no idle saw can reach her, so the next frame still in line
      // tries again.
      spotted = commandSaw(col, row);
    } else if (!inLine) {
      spotted = false;
    }

    tick++;
    setColumn(frameOrder[tick % frameOrder.length]);

    super.update();
  }

  /**
   * The closest idle saw is the one with the shortest way to the target cell.
   */
  private boolean commandSaw(int col, int row) {
    Sawblade best = null;
    Stack bestPath = null;

    Sprite[] sprites = world.getSprites();
    for (int i = 0; i < sprites.length; i++) {
      if (!(sprites[i] instanceof Sawblade)) continue;

      Sawblade saw = (Sawblade) sprites[i];
      if (saw.chasing) continue;

      Stack path = saw.findPath(col, row);
      // An empty path or no path means the saw cannot reach her cell, so it is skipped.
      if (path == null || path.isEmpty()) continue;

      // Strict < keeps the earliest saw in sprite order when two paths are equally short.
      if (bestPath == null || path.size() < bestPath.size()) {
        best = saw;
        bestPath = path;
      }
    }

    if (best == null) return false;

    best.setPath(bestPath);
    // A chasing saw is skipped by later sightings until something clears the flag.
    best.chasing = true;
    return true;
  }
}
