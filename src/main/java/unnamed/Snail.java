/*
 * A walker that acts only on every third call: it faces by direction, fires a Spit ahead when the
 * player is on the open run in front and its cooldown has run out, and moves only on part of its
 * column cycle.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class Snail  extends MovingActor
{
	private int spitCooldown;
	private int frameCounter;

	public Snail(WitchGridScreen world) {
		super(world, ImageCache.loadTileGrid("/img/sprite-watermill-snail.png", 26, 18, true));
	
		spitCooldown = 0;
		frameCounter = 0;
		
		setOffset(8,10);
		
		speed = 1;
		chained = true;
		
	}
	
	public final void randomizeDirection()
	{
		// At a dead end with the way back open it reverses; otherwise it uses the base random
		// choice.
		if ( !canGoStraight() &&  canReverse() ) 
		{
			reverse();
			return;
		}
		
		super.randomizeDirection();
	}
	
	public final void moveSteps(int steps) {
		
		frameCounter++;
		
		// Calls 1 and 2 return at once and call 3 acts, so the 30-count spit cooldown spans 90
		// calls.
		if ( frameCounter % 3 != 0 ) return;
		
		switch ( direction ) 
		{
			case 1: setRow(0); break; // up
			case 2: setRow(1); break; // right
			case 4: setRow(2); break; // down
			case 8: setRow(3); break; // left
		}
				
		if ( detectPlayerAhead() && spitCooldown <= 0 )
		{
			Spit spit = new Spit( this.world, this.getX(), this.getY(), direction );
			
			this.world.addSprite( spit );
			
			spitCooldown = 30;			
		} 
		
		if (spitCooldown > 0) spitCooldown--;
		
		setColumn( getColumn()+1 );

		// only move on part of the animation cycle
		if ( (getColumn() % 6) <= 3) 
		{
			// Column values 0–3 modulo 6 only re-apply the position and run the target check; only
			// 4 and 5 move.
			super.moveSteps( 0 );
			
			return;
		}
					
		super.moveSteps( steps );
				
		
	}
	
}
