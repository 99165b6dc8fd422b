/*
 * Plays a 16-column death animation over the player, holding each column for three onAdvance
 * calls; it hides the player at column 5 and marks itself dirty once the columns run out.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public class PlayerDeath extends MovingActor {
	private int elapsed = 0;
	
	public PlayerDeath(WitchGridScreen screen) {
		super(screen, ImageCache.loadTileGrid(
                "/img/sprite-player-death.png", 40, 40, true));
		final MovingActor player = screen.player;
		final int px = player.getX() - player.getOffsetX();
		final int py = player.getY() - player.getOffsetY();
		final int pw = player.getWidth();
		final int ph = player.getHeight();
		this.setOffset(0, 0);
		this.setDepth(2000);
		// Centres the 40 by 40 frame on the player's drawn area, shifted 4 pixels right and down.
		this.setPosition(px + (pw /2 - 20 + 4), py + (ph /2 - 20 + 4));
		this.seeking = false;
		this.burstsOnClear = false;
		this.intangible = true;
	}
	
	public final void randomizeDirection() {}
	
	public final void onAdvance() {
		final int frame = elapsed / 3;
		if (frame >= 16) {
			this.markDirty();
		} else {
			// Hide the player sprite part way through the animation
			if (frame == 5) {
				this.world.player.setVisible(false);
			}
			this.setColumn(frame);
		}
		elapsed++;
	}
}
