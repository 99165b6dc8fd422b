/*
 * A projectile fired from a point in a fixed direction that stays hidden until its first update.
 * Each later update probes the cell at its leading edge, and on tile kind 1 it lowers that cell's
 * code by 32, runs fillArea and marks itself dirty if fillArea returns true. Its age rises every
 * 10 updates, and at 5 it is marked dirty.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class Spit extends MovingActor 
{
	private int age;
	private int maxAge;
	private int tick;

	public Spit(WitchGridScreen world, int x, int y, int dir) {
		super( world, ImageCache.loadTileGrid("/img/sprite-watermill-snailspit.png", 12, 12, true) );
		

		
		switch( dir ) 
		{
			case 1: setOffset(1, 6); // up
				break;			
			
			case 2: setOffset(6, 6); // right
				 break;
			
			case 4: setOffset(1,6); // down
				break;
			
			case 8: setOffset(6,6); // left
				break;
		}
		
		direction = dir;
		
		age = 0;
		maxAge = 5;
		tick = 0;
		
		setPosition(x, y);
				
		speed = 1;
		
		setDepth( -100 );
		
		seeking = false;
		burstsOnClear = true;
		intangible =  true;
		
		setVisible(false);
	
	}
	
	public final void randomizeDirection()
	{
		// keeps going straight; ends where it cannot
		if ( !canGoStraight() ) {
			
			markDirty();
			
			return;
		}
		
	}
	
	public final void update() 
	{
		int x = getX();
		int y = getY();
		
		
		switch ( this.direction ) {
		case 1: setRow(0); break; // up
		// Right and down probe the far edge of the image, and up and left the position itself, so
		// the probe point leads.
		case 2: x += getWidth(); setRow(1); break; // right
		case 4: setRow(2); y += getHeight(); break; // down
		case 8: setRow(3); break; // left
		}


		int col = x / this.tileW;
		int row = y / this.tileH;
		
		// The first update runs while still hidden, so the starting cell is never changed.
		if ( isVisible() && world.getTileKind( col, row )  == 1) { 
			
			int cell = world.getCell(0, col, row);
			cell = cell - 32;
			
			world.setCell(0, col, row, (short) cell);
			
			if ( world.fillArea( col, row ) )
			{
				markDirty();
			}
						
		}
								
		// Tick 0 sets column 1 and tick 10 column 2; at tick 40 age reaches maxAge and it is
		// marked dirty.
		if ( tick % 10 == 0)
		{			
			age++;
			
			if ( age >= maxAge ) {
				
				markDirty(); 
			}					
			else setColumn(age);
			
		}
		
		
		tick++;
		
		super.update();
		
		setVisible(true);
		
		
	}	
}
