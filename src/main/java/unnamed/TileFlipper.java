package unnamed;

import javax.microedition.lcdui.Graphics;

import app.graphics.Sprite;
import game.WitchGridScreen;

/**
 * Steps one map cell through tiles 24 to 28 in its group, then marks itself dirty.
 */
public class TileFlipper extends Sprite {

  private int age = 0;
  private WitchGridScreen game;

  public TileFlipper(WitchGridScreen game, int col, int row, int width, int height, int ageOffset) {
    super(col * width, row * height, width, height);
    this.game = game;
    // A negative ageOffset delays the start; an offset of -3 skips the first three draws.
    this.age = ageOffset;
  }

  public final void draw(Graphics g, int xOffset, int yOffset) {

    final int layer = 0;
    int x = this.getX();
    int y = this.getY();

    age++;
    if (age < 0) {
      return;
    }

    short tile = game.getCellAt(layer, x, y);

    // The low five bits hold the tile kind (0 to 31) and the rest of the value holds the
    // group.
    int kind = (tile & 0x1f);
    int group = tile / 32;

    // STEP THE TILE THROUGH ITS FIVE FRAMES, THEN STOP
    //
    int runningOffset = -1;
    // Only groups 4, 7, 10 and so on count; any other cell starts at frame 0.
    if (group >= 3) {
      if (group % 3 == 1) {
        if (kind >= 24 && kind <= 28) {
          runningOffset = (kind - 24);
        }
      }
    }

    runningOffset++;
    // After frame 28 the value becomes 5 here and the flipper stops without writing.
    if (runningOffset > 4) {
      markDirty();
    } else if (runningOffset < 0) {
      markDirty();
    } else {
      game.setCellAt(layer, x, y, (short) ((group << 5) + runningOffset + 24));
    }
  }
}
