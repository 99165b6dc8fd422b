/*
 * Player actor that owns four NavArrow overlays, which it adds to the screen at construction and
 * places around its draw bounds on each setPosition. setDirection lets a stopped player start only
 * through an open exit, and lets a moving one only reverse. update always calls moveSteps(2), and
 * randomizeDirection clears the heading. onAdvance picks the sprite row from the heading and the
 * actual movement, then steps the walk cycle.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Player character together with its navigation arrows.
 */
public class Player extends MovingActor {
        /**
         * Position seen at the previous onAdvance; its difference from the current position is the
         * movement delta that picks the sprite row.
         */
        private int prevX = 0;
        private int prevY = 0;
	/**
	 * Counts consecutive onAdvance calls in which the position changed; a still call resets it to
	 * 0, which shows walk column 0.
	 */
	private int idleTicks = 0;
	private NavArrow upSprite;
	private NavArrow rightSprite;
	private NavArrow downSprite;
	private NavArrow leftSprite;
        /** Last actionable direction faced by the player. */
        public int lastDirection = 0;
        /**
         * Each walk column is held for three counted calls, e.g. idleTicks 7 gives column 2, and
         * 12 wraps back to column 0.
         */
        private int[] walkFrames = new int[] {
                0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3
        };

	public Player(WitchGridScreen screen) {
		super(screen, ImageCache.loadTileGrid(
                        "/img/sprite-player-v4.png", 25, 27, true));
		this.upSprite = new NavArrow(screen, 1);
		this.rightSprite = new NavArrow(screen, 2);
		this.downSprite = new NavArrow(screen, 4);
		this.leftSprite = new NavArrow(screen, 8);
		screen.addSprite(this.upSprite);
		screen.addSprite(this.rightSprite);
		screen.addSprite(this.downSprite);
		screen.addSprite(this.leftSprite);
                this.setOffset(10, 19);
                this.pushesOthers = true;
		this.seeking = false;
		this.burstsOnClear = false;
		this.yields = false;
	}

	@Override
        public final void markDirty() {
                super.markDirty();
		this.upSprite.markDirty();
		this.downSprite.markDirty();
		this.rightSprite.markDirty();
		this.leftSprite.markDirty();
        }
        
        /** Keeps HUD arrows in sync with the underlying sprite changes. */
        public final void updateSprites() {
		this.upSprite.markDirty();
		this.downSprite.markDirty();
		this.leftSprite.markDirty();
		this.rightSprite.markDirty();
        }
        
        /**
         * Repositions the player and places the navigation arrows around
         * its drawn bounds.
         */
	@Override
        public final void setPosition(int x, int y) {
                super.setPosition(x, y);
		// upSprite is null until the constructor has created the arrows, so an earlier call only
		// moves the player; the up arrow's dirty flag alone gates all four.
		if (this.upSprite != null && !this.upSprite.isDirty()) {
        		DirtyRect drawBounds = this.getDrawBounds();
        		this.upSprite.setPosition(
        			drawBounds.getLeft() + drawBounds.getWidth() /2 + 3,
        			drawBounds.getTop()
        		);
        		this.rightSprite.setPosition(
        			drawBounds.getRight() + 3,
        			drawBounds.getTop() + drawBounds.getHeight() /2
        		);
        		// The down arrow reuses the up arrow's x and the left arrow the right arrow's y,
        		// so up and right must be placed first.
        		this.downSprite.setPosition(
        			this.upSprite.getX(),
        			drawBounds.getBottom()
        		);
        		this.leftSprite.setPosition(
        			drawBounds.getLeft() + 3,
        			this.rightSprite.getY()
        		);
		
        		// Update the visibility of the arrows
        		if (this.world.arrowControls && !this.world.onMap) {
        			this.upSprite.setVisible(this.tileInfo.up);
        			this.rightSprite.setVisible(this.tileInfo.right);
        			this.downSprite.setVisible(this.tileInfo.down);
        			this.leftSprite.setVisible(this.tileInfo.left);
        		} else {
        			this.upSprite.setVisible(false);
        			this.rightSprite.setVisible(false);
        			this.downSprite.setVisible(false);
        			this.leftSprite.setVisible(false);
        		}
		}
        }

        /**
         * Sets the supplied direction as the players current direction.
         * Typically the direction is only changed when there is a passage to
         * the next tile, however the user may reverse direction while moving.
         */
	@Override
        public final void setDirection(int direction) {
		// Standing still, any direction whose bit is in the tile mask is accepted, e.g. mask 10
		// (right and left) accepts 8 but not 1; while moving, only the opposite direction is
		// accepted, again only if the mask allows it.
		if (this.direction == 0) {
			if ((this.tileInfo.mask & direction) == direction) {
				this.direction = direction;
			}
		} else if ((this.direction == 8 && direction == 2) ||
					(this.direction == 2 && direction == 8) ||
					(this.direction == 4 && direction == 1) ||
					(this.direction == 1 && direction == 4)
					) {
			if ((this.tileInfo.mask & direction) == direction) {
				this.direction = direction;
			}
		}
        }
        
	@Override
        public final void update() {
		moveSteps(2);
        }

        /**
         * Clears the heading to 0, so the next setDirection takes the standing-still branch;
         * lastDirection keeps the latest non-zero heading.
         */
        public final void randomizeDirection() {
                if (this.direction != 0) {
                        this.lastDirection = this.direction;
                }
                this.direction = 0;
        }
        
        public final void onAdvance() {
                final int dx = this.getX() - this.prevX;
                final int dy = this.getY() - this.prevY;
                this.prevX = this.getX();
                this.prevY = this.getY();
                int rowIndex = -1;
                switch (this.direction) {
                        case 1: // up
                                rowIndex = 0;
                                break;
                        case 2: // right
                                rowIndex = 1;
                                break;
                        case 4: // down
                                rowIndex = 2;
                                break;
                        case 8: // left
                                rowIndex = 3;
                                break;
                }
                // The heading sets the row first, then any actual movement overrides it, vertical
                // before horizontal, e.g. dx 2 and dy -2 give row 0.
                if (rowIndex != -1) {
                        this.setRow(rowIndex);
                }
                if (dy < 0) {
                        this.setRow(0);
                } else if (dy > 0) {
                        this.setRow(2);
                } else if (dx > 0) {
                        this.setRow(1);
                } else if (dx < 0) {
                        this.setRow(3);
                }
                if (dx == 0 && dy == 0) {
			this.idleTicks = 0;
                } else {
			this.idleTicks++;
                }
                this.setColumn(this.walkFrames[this.idleTicks % this.walkFrames.length]);
        }
}
