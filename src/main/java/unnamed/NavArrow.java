package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Overlay arrow indicating the player's available movement directions.
 */
public final class NavArrow extends MovingActor {
	/** Animation frame index for the selector sparkle. */
	private int frame = 0;
	
	/** Creates a navigation arrow anchored to the supplied direction. */
	public NavArrow(WitchGridScreen screen, int direction) {
		super(screen, ImageCache.loadTileGrid(
                "/img/sprite-navigation-ani-v2.png", 10, 10, false));
		this.setOffset(5, 5);
		// A high depth keeps the arrows above the other sprites shown here.
		this.setDepth(10000);
		this.seeking = false;
		this.burstsOnClear = false;
		this.intangible = true;
		// Direction values are bit flags 1 up, 2 right, 4 down and 8 left; any other value keeps
		// the default row.
		switch (direction) {
			case 8: // left
				this.setRow(3);
				break;
			case 2: // right
				this.setRow(1);
				break;
			case 1: // up
				this.setRow(0);
				break;
			case 4: // down
				this.setRow(2);
				break;
		}
	}
	
	/** Navigation arrows do not pick their own direction. */
	@Override
	public final void randomizeDirection() {}
	
	/** Arrow position is controlled externally; movement is ignored. */
	@Override
	public final void moveSteps(int steps) {}
	
	/** Arrows are purely decorative, collision queries are skipped. */
	@Override
	protected final boolean isTargetAhead() {
		return false;
	}
	
	/** Frame update suppressed so HUD positions stay static. */
	@Override
	public final void update() {}
	
	/** Not used by navigation arrows. */
	@Override
	public final void advance() {}
	
	/** Updates the rendered frame based on the local timer. */
	@Override
	public final void onAdvance() {
		// Shifting by 2 holds each frame for four calls, e.g. frame 4 to 7 gives column 1, and
		// modulo cycles three columns.
		this.setColumn((frame++ >> 2) % 3);
	}
	
}
