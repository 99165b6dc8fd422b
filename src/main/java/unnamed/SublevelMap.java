package unnamed;

import app.graphics.ImageCache;
import app.graphics.Sprite;
import game.LevelData;
import game.WitchGridScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stage selector of a level with several stages, drawn as a row of slots under its marker on the
 * world map: "return to map", then one slot per stage.
 */
public final class SublevelMap extends Sprite {
  private WitchGridScreen world;
  private Image[][] tiles;

  /**
   * The level whose stages are shown; null while the selector is closed.
   */
  public LevelData level = null;

  /**
   * The selected stage; -1 is "return to map".
   */
  public int selectedIndex = -1;

  public SublevelMap(WitchGridScreen world) {
    // One strip across the whole map, two pixels more than a slot for the selection frame.
    super(0, 0, world.getRows() * world.getTileWidth(), world.getTileHeight() + 4);
    this.world = world;
    tiles = ImageCache.loadTileGrid("/img/sublevel-tileboard-v4.png", 10, 10, false);
    setDepth(30000);
  }

  /**
   * Called every frame while the witch stands on the marker, so the same level again keeps the
   * selection. A new level starts on the furthest stage reached.
   */
  public final void setLevel(LevelData level) {
    if (level != null && level != this.level) {
      // The index is clamped to the last stage: with 3 stages and highestStage 3, stage 2 is
      // selected.
      selectedIndex = Math.min(level.highestStage, level.names.length - 1);
      // The strip sits one tile row below the marker's row, 1 pixel down.
      setPosition(0, (level.cols + 1) * world.getTileHeight() + 1);
    }
    this.level = level;
  }

  public final boolean isActive() {
    return level != null;
  }

  public final void draw(Graphics g, int tx, int ty) {
    if (level == null) {
      return;
    }

    // The slot size comes from the tile image, which loads as a 10x10 grid.
    int size = tiles[0][0].getWidth();
    // The 4-pixel gap leaves room for the 2-pixel selection frame on each side.
    int step = size + 4;
    int count = level.names.length + 1;
    // Centred under the marker.
    int x = tx + level.rows * world.getTileWidth() + world.getTileWidth() / 2 - (count * step - 4) / 2;
    int y = ty + getY() + 2;

    for (int i = 0; i < count; i++) {
      // Slot 0 is "return to map", so stage -1 lines up with selectedIndex -1.
      int stage = i - 1;
      if (stage < 0) {
        g.drawImage(tiles[0][0], x, y, 0);
      } else if (stage <= level.highestStage) {
        g.drawImage(tiles[0][1], x, y, 0);
      } else {
        // A stage not reached yet is an empty slot.
        g.setColor(0x808080);
        g.drawRect(x, y, size - 1, size - 1);
      }

      if (stage == selectedIndex) {
        g.setColor(0xFFFFFF);
        // The frame starts 2 pixels outside the slot, and size + 3 makes it span size + 4 pixels.
        g.drawRect(x - 2, y - 2, size + 3, size + 3);
      }
      x += step;
    }
  }
}
