package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Flying enemy used in the graveyard that follows the walls of the maze.
 */
public final class CemeteryBird extends WallFollower {
        /** Last recorded X coordinate. */
        private int lastX = 0;
        /** Last recorded Y coordinate. */
        private int lastY = 0;
        /** Global tick counter driving animation. */
        private int tick = 0;
        /** Sequence of frame indices for the flapping animation. */
        private int[] flapFrames = new int[] {
                0, 0, 0, 1, 1, 1, 2, 2, 2, 2,
                2, 2, 3, 3, 3, 4, 4, 4, 5, 5,
                5, 6, 6, 6, 6, 6, 6, 7, 7, 7
        };
        
        /** Creates a new cemetery bird. */
        public CemeteryBird(WitchGridScreen world) {
		super(world, ImageCache.loadTileGrid(
                        "/img/sprite-cemetary-bird-v3.png", 35, 29, true));
		this.setOffset(13, 15);
                this.setDepth(1000);
        }
        
        /** Speeds up when the player is spotted, otherwise follows the wall. */
        @Override
        public final void randomizeDirection() {
                // Any sighting of the player ahead or to either side raises the speed to 3 and
                // keeps the current heading.
                if (this.detectPlayerAhead()) {
			this.speed = 3;
		} else if (this.detectPlayerCounterClockwise()) {
			this.speed = 3;
		} else if (detectPlayerClockwise()) {
			this.speed = 3;
		} else {
			// Without a sighting the bird moves at speed 2 and follows the wall.
			this.speed = 2;
			super.randomizeDirection();
		}
        }
        
        /** Advances the flapping animation while recording position history. */
	@Override
        public final void onAdvance() {
                this.lastX = this.getX();
                this.lastY = this.getY();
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
                this.tick++;
                // The table's 30 entries give uneven frame durations, so frames 2 and 6 are held
                // longer.
                this.setColumn(this.flapFrames[this.tick % this.flapFrames.length]);
        }
}
