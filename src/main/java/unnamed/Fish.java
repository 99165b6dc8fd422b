package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Fish that wanders randomly through water tiles.
 */
public final class Fish extends Wanderer {
        /** Animation tick counter. */
        private int frame = 0;
        /** Sequence of frames used by the swimming animation. */
        private int[] swimFrames = new int[] {2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4};
        
        /** Creates a fish that wanders randomly within a pond. */
        public Fish(WitchGridScreen screen, int x, int y) {
                super(screen, ImageCache.loadTileGrid(
                        "/img/envlife-fish2.png", 7, 7, true), x, y);
                this.setOffset(3, 3);
        }

                /** No special behaviour on reaching a destination. */
        protected final void onArrive() {}
        
        /** Generates a random swim speed for the interpolation. */
        protected final double pickSpeed() {
                // Speed is uniform in the range 0.8 to 1.2 pixels per step.
                return random.nextDouble() * 0.4 + 0.8;
        }

        /**
         * The row follows the heading that pickTarget chose from the dominant axis.
         */
        public final void onAdvance() {
                switch (this.direction) {
                        case 1: // up
                                this.setRow(0);
                                break;
                        case 4: // down
                                this.setRow(2);
                                break;
                        case 8: // left
                                this.setRow(3);
                                break;
                        case 2: // right
                                this.setRow(1);
                                break;
                }
                // Columns 2 to 4 each last four calls; the modulo keeps the index inside the
                // 12-entry table.
                final int offset = this.frame % this.swimFrames.length;
                this.setColumn(this.swimFrames[offset]);
                this.frame++;
        }
}
