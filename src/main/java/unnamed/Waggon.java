/*
 * A walker at 3 pixels per update that turns back from or stops at other Waggons it overlaps. When
 * choosing a direction it looks for the player straight ahead, then counter-clockwise, turning
 * that way if it finds one, and otherwise uses the parent's choice.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class Waggon extends WallFollower
{

	private int lastX;
	private int lastY;
	
	private int tick;
	
	/**
	 * 24 entries, three per column: 0 for six updates, then 1, 2, 3, 3, 2, 1, swinging back and
	 * forth.
	 */
	private int[] frameCycle = { 0,0,0, 0,0,0, 1,1,1, 2,2,2, 3,3,3, 3,3,3, 2,2,2, 1,1,1 };

	public Waggon( WitchGridScreen world) { 

		super(world, ImageCache.loadTileGrid("/img/sprite-mine-waggon.png", 19, 18, true));
	
		setOffset(5,8);
		
		lastX = lastY = 0;
		tick = 0;
			
		speed = 3;
		stacksWithSame = true;
		
	}
	
	public final void moveSteps( int steps ) 
	{
		super.moveSteps(steps);
	}
	
	public final void randomizeDirection()
	{
		// A find straight ahead keeps the heading; the counter-clockwise check turns toward the
		// player.
		if ( detectPlayerAhead() ) return;
		if ( detectPlayerCounterClockwise() ) return;
		
		super.randomizeDirection();
	}
	
	public final void onAdvance()
	{
		lastX = getX();
		lastY = getY();
		
		switch ( this.direction ) {
		case 1: setRow(0); break; // up
		case 2: setRow(1); break; // right
		case 4: setRow(2); break; // down
		case 8: setRow(3); break; // left
		}
						
		tick++;
		
		int column = frameCycle[ tick % frameCycle.length ];		
		
		setColumn( column );
		
	}
	
}
