/*
 * A short-lived effect that never picks a new direction: each onAdvance shows column age / 3, so
 * columns 0 to 5 last three calls each, and at age 18 it marks itself dirty instead.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class Bling extends MovingActor
{
	private int age;		
	
	public Bling( WitchGridScreen world, int x, int y ) {
		
		super( world, ImageCache.loadTileGrid("/img/sprite-bling-I.png", 5, 5, true ));
		
		this.setPosition(x, y);
		
			setOffset(2,2);
			
			seeking = false;
			burstsOnClear = false;
			// Intangible, so the blocking checks in other actors' advance skip it.
			intangible = true;
			
	}
	
	public final void randomizeDirection()
	{
		// do nothing
	}
	
	public final void onAdvance()
	{
		// animate, then go away after the last frame
		
		int frame = this.age / 3;
		
		if (frame > 5) { 
			markDirty(); 
		}
		else setColumn(frame);
		
		this.age++;
		
	}
	
}
