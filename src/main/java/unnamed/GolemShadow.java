/*
 * An invisible, motionless companion actor: speed is 0, and moveSteps and randomizeDirection do
 * nothing, so it moves only when setPosition is called on it from outside.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class GolemShadow extends MovingActor
{

	public GolemShadow(WitchGridScreen world) { 
		super(world, ImageCache.loadTileGrid("/img/sprite-stone-golem-shadow.png", 17, 8, true));
		
		setOffset(3,-1);
						
		speed = 0;
		
		seeking = false;
		burstsOnClear = false;
		
		setVisible(false);
		
	}
	
	public final void randomizeDirection()
	{
		// do nothing
	}
	
	public final void moveSteps( int n ) 
	{
		// nothing to do
	}
	
	public final void onAdvance()
	{
		
	}

	
}
