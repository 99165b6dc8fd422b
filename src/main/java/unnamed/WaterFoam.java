package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Looping water foam animation.
 */
public final class WaterFoam extends MovingActor {
	/** Current frame index for the foam animation. */
	private int frame = 0;
	/** Number of frames that comprise the animation. */
	private int frameCount = 4;
	/** Internal update counter used to stretch animation timing. */
	private int tick = 0;
	
	/** Creates the foam sprite aligned to the requested position. */
	public WaterFoam(WitchGridScreen screen, int x, int y) {
		super(screen, ImageCache.loadTileGrid(
                "/img/sprite-adv-waterfoam.png", 18, 7, true));
		this.setOffset(11, 11);
		this.setPosition(x, y);
		// A negative depth puts the foam below sprites with higher depth.
		this.setDepth(-100);
		this.seeking = false;
		this.burstsOnClear = false;
		this.intangible = true;
	}
	
	/** Not used - foam never picks a new direction. */
	@Override
	public final void randomizeDirection() {}
	
	/** Advances the animation every fourth tick. */
	@Override
	public final void update() {
		// The low two bits are zero every fourth tick, so the frame changes at a quarter of the
		// update rate.
		if ((tick & 0x03) == 0) {
			frame++;
			// The modulo wraps over the four frames, so the frame counter may keep growing.
			this.setColumn(frame % frameCount);
		}
		tick++;
	}
}
