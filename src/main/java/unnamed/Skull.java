/*
 * Plays a scripted appearance driven by phase. In phase 0, x slides from 0 to originX while y
 * stays at -16; phase 1 waits 21 updates; phase 2 drops y to originY; phase 3 seeks for 101
 * updates and breaks the origin tile once; phase 4 moves back up; phase 5 marks the skull and its
 * shadow dirty on each update. The shadow follows x only.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

public final class Skull extends MovingActor 
{
	private int originX;
	private int originY;
	private double descent = 0.0;
	private double descentStep = 0.0;
	private double ascent = 0.0;
	private double ascentStep = 0.0;
	private SkullShadow shadow;
	
	private int phase = 0; 
	private int phaseTimer = 0;
	private int frame = 0;
	private boolean tileBroken = false;
	   
	private int[] riseFrames = 
	{ 
			0,0,0,    1,1,1,    2,2,2,    3,3,3
	};
	private int[] spawnFrames = { 4,4, 4, 4, 4, 4, 4,4,   5,5, 5, 5,5, 5, 5,5,  6,6,6, 6, 6,6, 6,6,   7,7,7,7, 7,7, 7,7,  8,8,8, 8, 8, 8, 8, 8, 9,9,9,9, 9,9,9,9  };
    private int[] sinkFrames =
    { 
    		  10,10,10,    11,11,11,    12,12,12,    13,13,13 
    };
	
	public final void randomizeDirection ()
	{
		
	}
	
	public final void onAdvance ()
	{
		
	}
	
	public Skull( WitchGridScreen world, int wx, int wy)
	{
		super( world , ImageCache.loadTileGrid("/img/sprite-skull-v1.png", 20, 33, true) );
		
		setOffset(5,28);
		
		originX = wx;
		originY = wy;		
		
		setDepth(1000);

		// The steps are 5/wy and 5/wx, so with wy = 100 the drop takes about 20 updates; a zero
		// coordinate gives an infinite step, which ends that phase on its first update.
		double numberRows = wy/5d;
		
		descentStep = 1.0 / numberRows;
		
		numberRows = wx/5d;
		
		ascentStep = 1.0 / numberRows;
		
		
		setPosition(0, wy); 
		
		shadow = new SkullShadow( world, 0, wy );
		
		shadow.setDepth(999);

		world.addSprite(shadow);
		
		setVisible(false);
		
		seeking = false;
		burstsOnClear = true;
		
	}
	
				
	public final void update()
	{
		int[] aniWrap = spawnFrames;  
	
		switch (phase)
		{
			
			case 0 : 
				
				ascent += ascentStep;
				
				aniWrap = spawnFrames;

				if (ascent > 1.0)
				{
					ascent = 1.0;
					phase++;
					phaseTimer = 20;
					frame = 0;
					
				}
				
				
				// Progress is scaled to the list length; at 1.0 the index equals the length, and
				// the modulo below wraps it to the first entry.
				frame = (int) ( ascent * aniWrap.length );
				
				break;				
				
			// Turns seeking on, then counts down as phase 1 does.
			case 3 : seeking = true;
			
				// falls through to the waiting phase
				
			case 1: frame++;
			
				if (phaseTimer > 0) phaseTimer--;
				else
				{
					frame = 0;
					phase++;
				}
				
				break;				
			
				
			case 2: aniWrap = riseFrames; descent += descentStep;
			
				if (descent > 1.0)
				{
					descent = 1.0;
					phase++;
					phaseTimer = 100;
					frame = 0;
					
				}

				frame = (int) ( descent * aniWrap.length );

				break;
			
			case 4 : seeking = false; aniWrap = sinkFrames; descent -= descentStep;
				
				if (descent < 0.0)
				{
					setVisible(false);
					shadow.setVisible(false);
					
					phase++;
				}
				
				
				frame = (int)( (1.0-descent) * aniWrap.length );
				
				break;

			case 5: markDirty(); shadow.markDirty();
				break;
			
		}
		
		// The origin cell's code is lowered by 32 and fillArea runs, only for tile kind 1, and
		// tileBroken keeps this to once.
		if (phase == 3)
		{
			if (!this.tileBroken)
			{
				int col = originX / this.tileW;
				int row = originY / this.tileH;
				
				
				if (world.getTileKind(col, row) == 1) {
					
					int cell = world.getCell(0, col, row);
					cell = cell - 32;
					
					world.setCell(0, col, row, (short)cell);
					
					world.fillArea(col, row);

				}
				
				this.tileBroken = true;
			}
		}
		
		// y uses sin(π/2 + a) = cos a, so y = originY − cos(π/2·descent)·(originY + 16): −16 at
		// descent 0 and originY at 1.
		int x = (int) ( Math.sin( (Math.PI/2f) * ascent  ) * originX );
		int y = originY - (int) ( Math.sin( (Math.PI/2f) + (Math.PI/2f) * descent  ) * originY ) 
										- (int) ( 16f * Math.cos( (Math.PI/2f) * descent  ) );
		
		shadow.setPosition(x, shadow.getY());

		// descent 0.5 gives column 2, and descent 1.0 gives 5, capped to 4.
		int shadowColumn = (int)(descent * 5d);

		if (shadowColumn > 4) shadowColumn = 4;
		
		shadow.setColumn(shadowColumn);
		
		setPosition(x, y); 
		
		setColumn( aniWrap[ frame % aniWrap.length  ] );
				
		super.update();
		
		setVisible(true);
		
		// manage lock
		
		if (seeking)
		{
			// While seeking, any overlap with the player sets movementLocked directly, without
			// onGoalReached.
			if ( world.player.getBounds().intersects( this.getBounds() ) )
			{
				world.movementLocked = true;
			}	
		}
		
	}
		
}
