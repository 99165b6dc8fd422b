/*
 * Shows an intangible shadow sprite from a 22 by 12 tile grid at zero offset; its direction choice
 * and advance are empty, so it never moves itself.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Static shadow sprite for a boss hole.
 */
public final class BossHoleShadow extends MovingActor {
	public BossHoleShadow(WitchGridScreen screen) {
		super(screen, ImageCache.loadTileGrid(
                "/img/sprite-boss-holeshadow.png", 22, 12, false));
		this.setOffset(0, 0);
		this.seeking = false;
		this.burstsOnClear = false;
		this.intangible = true;
	}
	
	@Override
	public final void randomizeDirection() {}
	
	@Override
	public final void advance() {}
}
