/*
 * Tile-sized sprite that draws nothing itself and instead animates one cell of a layer by
 * rewriting it. On every fourth draw call it reads the cell. When the group (value divided by 32)
 * is at least 3 and a multiple of 3, it steps the low five bits through 20 to 22 or 23 to 25,
 * wrapping within each run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import app.graphics.Sprite;
import game.WitchGridScreen;

/** Cycles animation frames for tiles with animated decals. */
public final class TileAnimator extends Sprite {
        /** X grid coordinate of the animated tile. */
        private int tileX = 0;
        /** Y grid coordinate of the animated tile. */
        private int tileY = 0;
        /** Internal frame counter. */
        private int timer = 0;
        /** Layer index containing the animation. */
        private int layer = 0;
        /** Owning level screen. */
        private WitchGridScreen game;

        public TileAnimator(WitchGridScreen game, int x, int y, int layer) {
                super(   x * game.getTileWidth(),
                                y * game.getTileHeight(),
                                game.getTileWidth(),
                                game.getTileHeight());
                this.game = game;
                this.tileX = x;
                this.tileY = y;
                this.layer = layer;
        }

	public final void draw(Graphics g, int ox, int oy) {
                this.timer++;
                // timer is incremented first, so the first rewrite happens on the fourth call.
                if ((this.timer & 0x03) == 0) {
                        final short tile = this.game.getCell(this.layer, this.tileX, this.tileY);
                        int kind = tile & 0x001F;
                        final int group = tile / 32;
                        final int groupType = group % 3;
                        if (group >= 3 && groupType == 0) {
                                if (kind >= 20 && kind <= 22) {
                                        kind++;
                                        if (kind > 22) {
                                                kind = 20;
                                        }
                                } else if (kind >= 23 && kind <= 25) {
                                        kind++;
                                        if (kind > 25) {
                                                kind = 23;
                                        }
                                }
                                // Example: value 118 is group 3, kind 22, and is rewritten as 96 +
                                // 20 = 116; other kinds in a matching group are written back
                                // unchanged.
                                this.game.setCell(this.layer, this.tileX, this.tileY, (short) ((group << 5) + kind));
                        }
                }
        }
}
