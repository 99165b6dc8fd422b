package unnamed;

import javax.microedition.lcdui.Image;

import game.WitchGridScreen;

/**
 * Generic wandering NPC used in small environments where fauna simply
 * shuttle between random destinations.
 */
public abstract class Wanderer extends MovingActor {
        /** Starting X coordinate for the current run. */
        private int originX = 0;
        /** Starting Y coordinate for the current run. */
        private int originY = 0;
        /** Destination X coordinate. */
        private int targetX = 0;
        /** Destination Y coordinate. */
        private int targetY = 0;
        /** Number of steps for the current journey. */
        private int totalSteps = 100;
        /** Progress through the current journey. */
        private int stepIndex = 100;
        /** Time spent paused between hops. */
        protected int pause = 0;
        
        public Wanderer(WitchGridScreen screen, Image[][] images, int x, int y) {
                super(screen, images);
                this.world = screen;
                this.tileW = this.world.getTileWidth();
                this.tileH = this.world.getTileHeight();
                // exits in all four directions
                this.tileInfo.mask = 15;
                this.direction = 1;
                this.seeking = false;
                this.burstsOnClear = false;
                this.intangible = true;
                this.setPosition(x, y);
                this.speed = 0;
                this.pickTarget();
        }

	@Override
        public final void update() {
                if (this.pause > 0) {
                        this.pause--;
                        super.update();
                        return;
                } else if (this.stepIndex >= this.totalSteps) {
                        this.pickTarget();
                } else {
                        this.stepIndex++;
                        // Linear interpolation between origin and target, e.g. origin 0, target
                        // 100, step 25 of 100 gives 25.
                        final int x = (this.targetX - this.originX) * this.stepIndex / this.totalSteps + this.originX;
                        final int y = (this.targetY - this.originY) * this.stepIndex   / this.totalSteps + this.originY;
                        final int tileX = x / this.tileW;
                        final int tileY = y / this.tileH;
                        final int tile = this.world.getTileKind(tileX, tileY);
                        // Where the tile kind is -1, a cell on any layer above 0 ends the journey.
                        if (tile == -1) {
                                for (int layer = 1 ; layer < this.world.getLayers(); layer++) {
                                        final short back = this.world.getCell(layer, tileX, tileY);
                                        if (back != -1) {
					this.stepIndex = this.totalSteps;
					this.onArrive();
					break;
				}
			}
			if (this.stepIndex != this.totalSteps) {
				boolean onGround = false;
				final short backTile = this.world.getCell(0, tileX, tileY);
				final int kind = backTile & 0x001F;
				final int group = backTile / 32;
				final int groupType = group % 3;
				// Keeps moving only on base cells with group at least 3, group modulo 3 equal to 0
				// and kind 0 to 3; anything else ends the journey.
				if (group >= 3 && groupType == 0 && kind <= 3) {
					onGround = true;
				}
				if (onGround) {
					this.setPosition(x, y);
				} else {
					this.stepIndex = this.totalSteps;
					this.onArrive();
				}
			}
                } else {
			// Any other tile kind ends the journey without moving.
			this.stepIndex = this.totalSteps;
                }
	}
	super.update();
}
        
        
        /** Callback executed when a journey completes. */
        protected abstract void onArrive();
        
        /** Supplies a random speed for the interpolation. */
        protected abstract double pickSpeed();
        
        /** Wanderers animate continuously, so frame scheduling is ignored. */
	@Override
	public final void advance() {}
	
        /** Rests the wanderer temporarily at the current location. */
        public final void setPause(int p) {
                this.pause = p;
        }
        
        /** Chooses a new random destination and resets travel metrics. */
        private void pickTarget() {
                // Width comes from getRows and height from getCols, as written.
                final int maxDx = this.world.getRows() * this.tileW;
                final int maxDy = this.world.getCols() * this.tileH;
                // These two draws advance the random sequence; their results are discarded.
                random.nextInt(maxDx);
                random.nextInt(maxDy);
                this.originX = this.getX();
                this.originY = this.getY();
                // The offset is drawn from minus half to plus half of the area size, then clamped
                // to 0 through the size.
                this.targetX = this.originX + random.nextInt(maxDx) - maxDx / 2;
                this.targetY = this.originY + random.nextInt(maxDy) - maxDy / 2;
                if (this.targetX < 0) {
                        this.targetX = 0;
                }
                if (this.targetY < 0) {
                        this.targetY = 0; 
                }
                if (this.targetX > maxDx) {
                        this.targetX = maxDx;
                }
                if (this.targetY > maxDy) {
                        this.targetY = maxDy;
                }
                final int dx = this.targetX - this.originX;
                final int dy = this.targetY - this.originY;
                // Step count is distance divided by speed, e.g. a 30-pixel trip at speed 1.5 takes
                // 20 steps; a zero count ends the trip on the next update.
                this.totalSteps = (int) (Math.sqrt(dx * dx + dy * dy) / this.pickSpeed());
                this.stepIndex = 0;
                // Facing follows the dominant axis; ties, including no movement, face up or down.
                if (Math.abs(dx) > Math.abs(dy)) {
                        if (dx < 0) {
                                this.direction = 8; // left
                        } else {
                                this.direction = 2; // right
                        }
                } else {
                        if (dy < 0) {
                                this.direction = 1; // up
                        } else {
                                this.direction = 4; // down
                        }
                }
        }
}
