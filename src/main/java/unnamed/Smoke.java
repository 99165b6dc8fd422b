/*
 * Intangible smoke puff that update animates one column every second call, marking itself dirty
 * after the sixth column.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Smoke puff animation.
 */
public final class Smoke extends MovingActor {
	private int frame = 0;
	private int frameCount = 7;
	private int delay = 0;
	private int tickCounter = 0;
	
	public Smoke(WitchGridScreen screen, int x, int y, int delay) {
		super(screen, ImageCache.loadTileGrid("/img/sprite-smoke.png", 30, 30, true));
		this.setOffset(11, 11);
		this.setPosition(x, y);
		this.setDepth(500);
		this.seeking = false;
		this.burstsOnClear = false;
		this.intangible = true;
		this.delay = 0;
		// Starts hidden; with delay at 0 the first update makes it visible.
		this.setVisible(false);
	}
	
	public Smoke(WitchGridScreen screen, int x, int y) {
		super(screen, ImageCache.loadTileGrid("/img/sprite-smoke.png", 30, 30, true));
		this.setOffset(11, 11);
		this.setPosition(x, y);
		this.setDepth(500);
		this.seeking = false;
		this.burstsOnClear = false;
		this.intangible = true;
	}
	
	@Override
	public final void randomizeDirection() {}
	
	@Override
	public final void update() {
		if (delay > 0) {
			setVisible(false);
			delay--;
			return;
		} else {
			setVisible(true);
		}
		// The first call already moves frame to 1, so columns 1 to 6 each show for two calls and
		// frame 7 marks the puff dirty.
		if ((tickCounter & 0x01) == 0) {
			frame++;
			if (frame >= frameCount) {
				this.markDirty();
			} else {
				setColumn(frame);
			}
		}
		tickCounter++;
	}
}
