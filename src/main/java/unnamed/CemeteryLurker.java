package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Lurker enemy for the cemetery that stays put until it spots the player.
 */
public final class CemeteryLurker extends MovingActor {
	/** Target facing row of the sprite animation. */
	private int facing = 0;
	/** Target animation column: 5 while idle, 0 while chasing. */
	private int targetColumn = 0;
	/** Global tick counter controlling animation timing. */
	private int tick = 0;

	/** Configures the sprite and default speed. */
	public CemeteryLurker(WitchGridScreen screen) {
		super(screen, ImageCache.loadTileGrid(
                "/img/sprite-cemetary-lurker-v2.png", 23, 13, true));
		// Offset the drawn image so the sprite lines up with the movement grid
		this.setOffset(6, 1);
		this.speed = 0;
	}
	
	/**
	 * Reverses only when the way ahead is blocked and reversing is possible,
	 * otherwise defers to the base behaviour.
	 */
	@Override
	public final void randomizeDirection() {
		if (!this.canGoStraight() && this.canReverse()) {
			this.reverse();
		} else {
			super.randomizeDirection();
		}
	}
	
	/** Idles in place until the player is spotted ahead or behind. */
	@Override
	public final void moveSteps(int steps) {
		final int x = this.getX();
		final int y = this.getY();
		// Only re-evaluates at exact tile-grid positions, so a chase never stops between tiles.
		if (x % this.tileW == 0 && y % this.tileH == 0) {
			// Spotting the player resets the target animation column to 0 and sets speed 2 for the
			// step taken below.
			if (this.detectPlayerAhead() || this.detectPlayerReverse()) {
				this.targetColumn = 0;
				this.speed = 2;
				// This moves once with the caller's steps and again below with speed, so a chasing
				// lurker moves twice per call.
				super.moveSteps(steps);
			} else {
				// Idle target column is 5; onAdvance moves the column towards it one frame at a
				// time.
				this.targetColumn = 5;
				this.speed = 0;
			}
		}
		// With speed 0 this call leaves the lurker in place.
		super.moveSteps(this.speed);
	}
	
	/** Turns the sprite row and column gradually towards their targets. */
	@Override
	public final void onAdvance() {
		switch (this.direction) {
			case 1: // up
				this.facing = 0;
				break;
			case 4: // down
				this.facing = 2;
				break;
			case 8: // left
				this.facing = 3;
				break;
			case 2: // right
				this.facing = 1;
				break;
		}
                
		tick++;
		final int row = this.getRow();
		// Gradually adjust row towards the facing direction
		int rowAdjust = Math.min(Math.max(facing - row, -1), 1);
		if (rowAdjust != 0) {
			// Only even ticks apply the step, halving the turn rate.
			if ((tick & 0x01) == 0) {
				this.setRow(Math.abs(row + rowAdjust));
			}
		}
		// Gradually adjust column towards the target column
		if ((tick & 0x01) == 0) {
			final int col = this.getColumn();
			// Step of at most one column towards targetColumn, e.g. column 0 to target 5 takes five
			// even ticks.
			int colAdjust = this.targetColumn - col;
			if (colAdjust < -1) {
				colAdjust = -1;
			}
			if (colAdjust > 1) {
				colAdjust = 1;
			}
			this.setColumn(col + colAdjust);
		}
	}
}
