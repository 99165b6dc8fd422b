/*
 * Moves actors one pixel at a time along the open sides of layer-0 grid cells, with each cell
 * decoded into tileInfo; subclasses vary the walk by overriding randomizeDirection, moveSteps and
 * onGoalReached and by setting the behaviour flags. Control runs update → moveSteps(speed) →
 * advance for each pixel → setPosition, which refreshes tileInfo, closes the grid edges and, on
 * exact tile corners, calls randomizeDirection. After each step isTargetAhead checks for overlap
 * with world.player, and the first actor to hit it sets world.movementLocked and gets
 * onGoalReached. The Random, the cached Class objects and the world's sprite list are shared by
 * all instances.
 */
package unnamed;

import java.util.Random;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.graphics.AnimatedSprite;
import app.graphics.Sprite;
import game.CellState;
import game.Pair;
import game.WitchGridScreen;

/*
	Grid-walking actor: moves along the passable directions of the tile it stands on.

	Direction bits: 1 = up, 2 = right, 4 = down, 8 = left.
*/

public class MovingActor extends AnimatedSprite 
{
	/**
	 * Counts every MovingActor constructed, across all subclasses; it is static and never reset
	 * here.
	 */
	private static int createdCount;

	/**
	 * One generator shared by all actors, for burst jitter and delays and for random direction
	 * picks.
	 */
	static Random random = new Random();
	
	protected WitchGridScreen world;
	/**
	 * Tile size in pixels, copied from the world at construction; it turns positions into cells
	 * and sizes getBounds.
	 */
	int tileW, tileH;
	
	/**
	 * Decoded cell under the actor, reloaded on each setPosition with its outward edge bits
	 * cleared; every can/turn check and randomizeDirection reads it.
	 */
	public CellState tileInfo;
	
	/**
	 * Raw layer-0 code of the current cell, -1 until setPosition first runs with a world.
	 */
	private int tile;
	/**
	 * advance moves only for the single values 1, 2, 4 and 8; 0 or any other value leaves the
	 * position unchanged.
	 */
	public int direction;
	public int speed;
	public boolean seeking;
	public boolean burstsOnClear;
	/**
	 * Read in advance: stacksWithSame, pushesOthers and yields choose this actor's rules for
	 * others ahead, while chained, intangible and solid are read on the other actor.
	 */
	public boolean stacksWithSame, pushesOthers, yields, chained, intangible, solid ;
	/**
	 * Set by burst and never cleared here.
	 */
	public boolean bursting;

	private boolean idle;

	/**
	 * True until the first setPosition with a world, which turns the actor toward an open side.
	 */
	private boolean needsInit;

	public MovingActor(WitchGridScreen world, Image[][] grid)
	{
		super(grid);
		this.world = world;
		this.tileW = this.world.getTileWidth();
		this.tileH = this.world.getTileHeight();
		
		cooldown = 0;
		
		direction = 0;
		tile = -1;
		speed = 1;
		tileInfo = new CellState();
		seeking = true;
		burstsOnClear = true;
		stacksWithSame = false;
		pushesOthers = false;
		yields = false;
		chained = false;
		intangible = false;
		solid = true;
		bursting = false;
		idle = false;
		needsInit = true;
		
		createdCount++;			
	}
	
	/**
	 * Adds the y position to the base depth, so of two actors with equal base depth the one lower
	 * on screen has the larger value.
	 */
	public final int getDepth()
	{
		return depth+y;
	}
	
	/**
	 * Stops the actor and scatters MobDeath effects over its image in three waves, spaced 10, 15
	 * and then 20 pixels apart, each point jittered by -4..4. For a 30×30 image hw = hh = 20,
	 * giving 9, then 4, then 4 effects, 17 in all.
	 */
	public final void burst() 
	{
		// Guard so a second call spawns no second set of effects.
		if (bursting) return;
		
		speed = 0;
		
		bursting = true;
		seeking = false;
		
		
		int ox = getX() - getOffsetX();
		int oy = getY() - getOffsetY();
		
		// An image narrower or shorter than 10 pixels makes this negative, so no effects are
		// placed at all.
		int hw = getWidth() -10;
		int hh = getHeight() -10;
		
		markDirty(); 
		
		int step = 10;
		
		for (int i = 0; i < 3; i++) // 3 bursts
		{
			for (int ry = 0; ry <= hh; ry += step)
			for (int rx = 0; rx <= hw; rx += step)
			{
				int wx = rx + random.nextInt(9) - 4 + ox;
				int wy = ry + random.nextInt(9) - 4 + oy; 
				
				int delay = 0;
				
				// The first wave starts at once; wave i waits 10*i plus 0..9, so wave 2 waits 20
				// to 29.
				if (i > 0) delay = 10 * i + random.nextInt(10);
				
				MobDeath mk = new MobDeath( world, wx, wy, delay );					
				world.addSprite( mk );
			}
			
			step += 5;
		}
						
	}
	
	public final void draw(Graphics g, int x, int y)
	{
		super.draw(g,x,y);
	}
	
	/**
	 * Each can-check tests the current tile's side given by the matching bit helper; with
	 * direction 0 that bit is 0 and the check is false.
	 */
	public final boolean canTurnClockwise()
	{		
		return (tileInfo.mask & clockwiseBit()) != 0;
	}
	public final boolean canTurnCounterClockwise()
	{
		return (tileInfo.mask & counterClockwiseBit()) != 0;
	}

	public final boolean canReverse()
	{
		return (tileInfo.mask & reverseBit()) != 0;
	}
	
	public final boolean canGoStraight()
	{
		return (tileInfo.mask & direction) != 0;
	}
		
	/**
	 * Changes direction only if that side is open; with direction 0 the bit is 0, the test passes
	 * and direction stays 0.
	 */
	public final void turnClockwise()
	{
		int bit = clockwiseBit();
		
		if ((tileInfo.mask & bit) == bit) 
		{
			direction = bit;
		}
	}
	
	public final void turnCounterClockwise()
	{
		int bit = counterClockwiseBit();
		
		if ((tileInfo.mask & bit) == bit) 
		{
			direction = bit;
		}
	}

	public final void reverse()
	{
		int bit = reverseBit();
		
		if (((tileInfo.mask & bit) == bit))
		{
			direction = bit;
		}
	}

	/**
	 * Tests bits in the order up, right, down, left and maps the first one set; returns 0 when
	 * standing.
	 */
	public final int clockwiseBit()
	{
		if ((direction & 1) != 0) return 2; // up -> right
		if ((direction & 2) != 0) return 4; // right -> down
		if ((direction & 4) != 0) return 8; // down -> left
		if ((direction & 8) != 0) return 1; // left -> up
		
		return 0;
	}
	
	public final int counterClockwiseBit()
	{
		if ((direction & 1) != 0) return 8; // up -> left
		if ((direction & 2) != 0) return 1; // right -> up
		if ((direction & 4) != 0) return 2; // down -> right
		if ((direction & 8) != 0) return 4; // left -> down

		return 0;
	}
	
	private int reverseBit()
	{
		if ((direction & 1) != 0) return 4; // up -> down
		if ((direction & 2) != 0) return 8; // right -> left
		if ((direction & 4) != 0) return 1; // down -> up
		if ((direction & 8) != 0) return 2; // left -> right

		return 0;
	}
	
	

	/**
	 * Collects every other sprite whose position lies in a cell on the straight run of open cells
	 * leading from this actor's cell in direction bit. The walk advances while the cell it is in
	 * has that side open. The range begins at the first cell stepped into, so the actor's own cell
	 * is left out unless no step was taken, and it ends at the first cell closed that way.
	 * Example: at column 3 heading right, with columns 3–5 open to the right and 6 not, the range
	 * is columns 4 to 6 of the same row.
	 */
	private Sprite[] scanAhead(int bit) 
	{
		boolean start = true;		
		
		final int bx = world.getTileWidth(), by = world.getTileHeight();
		
		int sx1, sy1, sx2, sy2;
		
		sx1 = sx2 = (getX() / bx); // convert x to col
		sy1 = sy2 = (getY() / by); // convert y to row
				
		int col = sx1;
		int row = sy1;
		
		CellState cell;
				
		// walk along the open cells in the given direction
		for (boolean done = false; !done; )
		{
			int code = world.getCell(0, col, row);
			
			cell = new CellState();
			cell.setCode(code);
 
			if  (( cell.mask & bit) == bit)
			{
				switch(bit)
				{
					case 1: row--; break; // up
					case 4: row++; break; // down
					case 8: col--; break; // left
					case 2: col++; break; // right
				}
				 
				if (start)
				{
					sx2 = sx1 = col;
					sy2 = sy1 = row;
					start = false;
				}
									
			}
			else done = true;
		}

		// Orders the ends so that sx1 ≤ sx2 and sy1 ≤ sy2, whichever way the walk went.
		if ( col > sx1 )
		{
			sx2 = col;
		}
		else
		{
			sx2 = sx1;
			sx1 = col;
		}

		if ( row > sy1 )
		{
			sy2 = row;
		}
		else
		{
			sy2 = sy1;
			sy1 = row;
		}
				
		Sprite[] b = new Sprite[16];
		
		int p = 0;
		
		Sprite[] q = world.getSprites();
						
		for (int i = 0; i < q.length; i++)
		{
			Sprite s = q[i];
			if (s != this)
			{
				int cx = s.getX() / this.tileW;
				int cy = s.getY() / this.tileH;
									
				if ( (cx >= sx1 && cx <= sx2) && (cy >= sy1 && cy <= sy2) )
				{
					b[p++] = s;
					
					// Grows by 16 as soon as the array is full, so the next write always has room.
					if (p >= b.length)
					{
						Sprite[] g = new Sprite[b.length + 16]; // grow
						System.arraycopy(b,0,g,0,b.length);
						
						b = g;
					}
				}
			
			}
		}
						
		// Trims to the count found; the result is empty when nothing is in range.
		Sprite[] k = new Sprite[p];
		System.arraycopy(b,0,k,0,p);
		
		return k;
	}	
		
	public void setPosition(int x, int y)
	{
		super.setPosition(x,y);

		// world is still null while the superclass constructor runs, so any call made then skips
		// the grid work.
		if (world != null) {
		
			tile = world.getCellAt(0, x, y);
			
			if (needsInit) {
				
				// turn until the current direction is open, giving up after four turns
				
				int n = 0;
				
				// Capped at four counter-clockwise turns, because a cell with no open side, or a
				// direction of 0, never passes this test.
				while (!canGoStraight()) {
					
					turnCounterClockwise();
					
					tileInfo.setCode(tile);
										
					n++;
					if (n == 4) break;
				}
				
				needsInit = false;								
				
			}
			
			
			int col = x / this.tileW;
			int row = y / this.tileH;

			tileInfo.setCode(tile);

			// Edges close the outward bits so nothing walks off the grid. Right is compared with
			// getRows and bottom with getCols: the map's x and y extents.
			if (col <= 0) // left wall
			{
				tileInfo.left = false;
				tileInfo.mask &= ~8;
			}
			if (row <= 0) { // top
				
				tileInfo.up = false;
				tileInfo.mask &= ~1;
			}
			if (col >= world.getRows()-1) // right wall
			{
				tileInfo.right = false;
				tileInfo.mask &= ~2;
			}
			if (row >= world.getCols()-1) { // bottom
				tileInfo.down = false;
				tileInfo.mask &= ~4;
			}
							
			// randomizeDirection runs only when the position sits exactly on a tile corner; with
			// 16-pixel tiles, (32,48) triggers it and (33,48) does not.
			int px = x % tileW;
			int py = y % tileH;
						
			if (px == 0 && py == 0) {
				
				randomizeDirection();
			}				
			
		}		
	}
	
	/**
	 * Tries one pixel in the current direction and commits it through setPosition only if the cell
	 * at the new point is open to the front or to either side; otherwise the position stays. The
	 * interaction flags can end the step early with no move.
	 */
	public void advance() {
		
		int x = getX();
		int y = getY();
		
		// Bit for the opposite direction, used by stacksWithSame to back away.
		int revBit = 0;
		
		switch (direction) {
			case 8: revBit = 2; break; // reverse bit
			case 2: revBit = 8; break;
			case 1: revBit = 4; break;
			case 4: revBit = 1; break;
		}
		
		short codeHere = world.getCellAt(0, x, y);
		
		CellState tHere = new CellState();
		tHere.setCode(codeHere);

		// step one pixel; the next cell must be open towards the front or the sides
		
		int dirMask = 0;
		
		// Moving right, dirMask is 2+4+1 = 7, so a next cell whose mask is only 8 gives 8 & 7 = 0
		// and the step is blocked.
		switch (direction) {
			
			case 8: dirMask = 8 + 4 + 1; x--; break;
			case 2: dirMask = 2 + 4 + 1; x++; break;
			case 1: dirMask = 1 + 8 + 2; y--; break;
			case 4: dirMask = 4 + 8 + 2; y++; break;
		}		
				
		// The next cell is read 5 pixels right of and below the stepped point, not at the point
		// itself.
		short codeNext = world.getCellAt(0, x+5, y+5);
		
		CellState tNext = new CellState();
		tNext.setCode(codeNext);
		
		if (stacksWithSame || pushesOthers || yields )
		{
			
			// The actor's tile-sized bounds, shifted by the one-pixel step, used in every overlap
			// test below.
			DirtyRect bounds = getBounds();
			
			int dx = x - getX();
			int dy = y - getY();
			
			bounds.set( bounds.getX() + dx, bounds.getY() + dy, bounds.getWidth(), bounds.getHeight() );
			
			Sprite[] b = null;
					
			// Others are gathered only when the current cell is open straight ahead; otherwise b
			// is empty and the dirMask test alone decides.
			if (canGoStraight())
			{						
				int px = this.getX();	
				int py = this.getY();
				
				// Every direction looks at the next tile.
				if (this.direction == 2) px += this.tileW;
				else if (this.direction == 8) px -= (this.tileW);
				else if (this.direction == 1) py -= (this.tileH);
				else if (this.direction == 4) py += (this.tileH);
				
				// sprites touching the cell ahead
				
				DirtyRect area = new DirtyRect(px, py, this.tileW-1, this.tileH-1);
				
				// Every sprite whose draw bounds touch the tile-sized box one tile ahead, this
				// actor included if it does; the loop below skips it.
				Sprite[] all = world.getSprites();
				Sprite[] found = new Sprite[all.length];
				
				int n = 0;
				
				for (int i = 0; i < all.length; i++)
				{
					Sprite s = all[i];
					if (area.intersects(s.getDrawBounds())) found[n++] = s;
				}
				
				b = new Sprite[n];
				
				for (int i = 0; i < n; i++) b[i] = found[i];
			}
			else
			{
				b = new Sprite[0];
			}

						
			
			if (b.length > 0)
			{
				for (int i = 0; i < b.length; i++)
				{
					Sprite s = b[i];
					if (s != this)
					{
						// The class MovingActor is looked up once and cached; only instances of it
						// or subclasses take part.
						Class myCls = actorClass == null ? actorClass = loadClass("unnamed.MovingActor") : actorClass;
						
						if (!myCls.isAssignableFrom(s.getClass())  ) continue; 

						MovingActor aSprite = (MovingActor)s;
						
						if (aSprite.intangible) continue;
									
						DirtyRect bBounds = aSprite.getBounds();
						
						// For two overlapping actors of exactly the same class, this one turns
						// back if its cell is open behind it, and it skips this step either way.
						if (stacksWithSame)
						{
							if (s.getClass() == this.getClass() )
							{
								if (bounds.intersects(bBounds)  )
								{
									// backtrack
									if (( tHere.mask & revBit) != 0)
									{
										this.direction = revBit;
									}
									
									return;
								}
							}
						}
						
						if (pushesOthers)
						{
							// blocked by solid, moving, seeking sprites unless they come head-on
							
							if ( aSprite.solid && aSprite.direction != 0 )
							{ 
								if ( aSprite.seeking )
								{
									int thisDirection = direction;
									
									int subDirection = 0;
									
									if (thisDirection == 2 ) subDirection = 8;
									else if (thisDirection == 8) subDirection = 2;
									else if (thisDirection == 1 ) subDirection = 4;
									else if (thisDirection == 4) subDirection = 1;
																		
									if ( aSprite.direction != subDirection )
									if (bounds.intersects(bBounds)  )
									{
										
										// A chained sprite moving the same way is stepped forward
										// until it no longer overlaps, or until an advance leaves
										// it where it was.
										if ( aSprite.chained )
										{
											if (thisDirection == aSprite.direction  )
											{
												// push the chained sprite out of the way
												while ( bounds.intersects( bBounds  ) )
												{
													aSprite.advance();
													
													// Stops once an advance leaves the other actor where
													// it was, so a stuck actor cannot hold the loop;
													// either way this actor returns without moving.
													if (aSprite.getX() == bBounds.getX() && aSprite.getY() == bBounds.getY()) break;
													bBounds = aSprite.getBounds();
												}
											}
										}
										
										return;												
									}
								}
							}				
						}
						
						if (yields)
						{
							if ( this.direction == aSprite.direction )
							if (s.getClass() == this.getClass() )
							{
								if (bounds.intersects(bBounds)  )
								{
									// hold the one behind back so they queue up
									
									if ( aSprite.cooldown >= this.cooldown  )
										aSprite.cooldown = this.cooldown + 10;
								}
							}
							
							// While this actor's cooldown is above 0, the first tangible actor
							// reaching here costs it the pixel and lowers the cooldown by one.
							if (this.cooldown > 0) { this.cooldown--; return; }
						}
						
					}
				}				
			}								
				
		}
				
		if ( ( tNext.mask & dirMask ) != 0) 
		{
			setPosition( x, y );			
		}
	}
		
	/**
	 * Tile-sized at the current position, whatever the image size.
	 */
	public DirtyRect getBounds() {
		
		int x = getX();
		int y = getY();
		
		
		return new DirtyRect(x, y, tileW-1, this.tileH - 1);
	}

	
	/**
	 * True only when seeking, when the bounds overlap, and when the player is level with or ahead
	 * along direction. Moving left with the player at x 40 and this actor at 44, 40 ≤ 44 and the
	 * overlap returns true; direction 0 gives false.
	 */
	protected boolean isTargetAhead()
	{
		if (seeking)
		{
			DirtyRect targetBounds = world.player.getBounds();
			
			DirtyRect bBounds = this.getBounds();
						
			if (direction == 8)
			{		
				if (targetBounds.getX() <= bBounds.getX() )
				{
					return targetBounds.intersects(bBounds);
				}
				
			}
			else if (direction == 2)
			{
				if (targetBounds.getX() >= bBounds.getX() )
				{
					return targetBounds.intersects(bBounds);
				}				
			}
			else if (direction == 4)
			{
				if (targetBounds.getY() >= bBounds.getY() )
				{
					return targetBounds.intersects(bBounds);
				}
			}
			else if (direction == 1)
			{
				if (targetBounds.getY() <= bBounds.getY() )
				{
					return targetBounds.intersects(bBounds);
				}
			}
			
		}
		
		return false;
	}
	
	
	/**
	 * Moves pixel by pixel and stops at the first step that finds the player; only an actor that
	 * finds movementLocked clear sets it and gets onGoalReached, while later ones just stop.
	 */
	public void moveSteps(int steps)
	{
		if ( steps > 0 )
		{
			for (int i = 0; i < steps; i++) {
				
				advance();
				
				if ( isTargetAhead() )
				{
					if (!world.movementLocked)
					{
						world.movementLocked = true;
						this.onGoalReached();	
					}
					
					return;
				}
			}
		}
		else
		{
			// no step: re-apply the current position
			
			int x = getX();
			int y = getY();
								
			// Re-applying the same point refreshes tileInfo and may pick a new direction on a tile
			// corner.
			setPosition( x, y ); 
			
			if ( isTargetAhead() )
			{
				if (!world.movementLocked)
				{
					world.movementLocked = true;
					this.onGoalReached();	
				}
				
				return;
			}
			
		}
	}
	
	/**
	 * Hook called once, when this actor is the one to set movementLocked; empty here.
	 */
	protected void onGoalReached() 
	{
		
	}
	
	/**
	 * Takes the direction as it is; Player allows only the open sides.
	 */
	public void setDirection(int direction)
	{
		this.direction = direction;
	}
	
	/**
	 * Direction 0 means standing still.
	 */
	public final boolean isMoving()
	{
		return direction != 0;
	}
	
	/**
	 * Finds the shortest way along the open sides of the path cells from this actor's cell to the
	 * given cell. Returns the cells after this one in a Stack, first step on top (empty when
	 * already there), or null when no way leads there.
	 */
	protected final Stack findPath(int col, int row)
	{
		// Rows serve as the x extent and cols as the y extent, as in setPosition's edge test.
		int w = world.getRows();
		int h = world.getCols();
		
		// Cells are numbered x * h + y; from[] holds the cell each one was reached from.
		int[] from = new int[w * h];
		for (int i = 0; i < from.length; i++) from[i] = -1;
		
		int[] queue = new int[w * h];
		int head = 0, tail = 0;
		
		// With h = 10, column 2 row 3 is numbered 2*10+3 = 23, and c / h and c % h give 2 and 3
		// back.
		int start = (getX() / tileW) * h + getY() / tileH;
		int goal = col * h + row;
		
		if (goal < 0 || goal >= from.length) return null;
		
		from[start] = start;
		queue[tail++] = start;
		
		// Breadth-first, so the walk stops the first time goal gets an entry in from, and the path
		// has the fewest steps.
		while (head < tail && from[goal] == -1)
		{
			int c = queue[head++];
			int cx = c / h;
			int cy = c % h;
			
			CellState cs = new CellState();
			cs.setCode(world.getCell(0, cx, cy));
			
			// A step needs only the current cell's side to be open; the neighbour's facing side is
			// not checked, and steps off the grid are dropped.
			for (int bit = 1; bit <= 8; bit <<= 1)
			{
				if ((cs.mask & bit) == 0) continue;
				
				int nx = cx + (bit == 2 ? 1 : bit == 8 ? -1 : 0);
				int ny = cy + (bit == 4 ? 1 : bit == 1 ? -1 : 0);
				
				if (nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
				
				int n = nx * h + ny;
				if (from[n] == -1)
				{
					from[n] = c;
					queue[tail++] = n;
				}
			}
		}
		
		if (from[goal] == -1) return null;
		
		Stack path = new Stack();
		// Walking back from goal to start pushes the first step last, leaving it on top; when
		// start equals goal the stack is empty.
		for (int c = goal; c != start; c = from[c])
		{
			path.push(new Pair(c / h, c % h));
		}
		return path;
	}
	
	public void update() {
		
		moveSteps(speed);
		
	}

	/**
	 * True when an instance of exactly Player is on the open run straight ahead; false at once if
	 * the way ahead is closed.
	 */
	protected final boolean detectPlayerAhead() {
		
		if (!canGoStraight()) return false;
		
		Sprite[] ds = scanAhead( direction );
		
		if (ds.length > 0)
		{
			for (int i = 0; i < ds.length; i++) {
				
				// Compares the exact class Player, so subclasses of it do not count.
				if (ds[i].getClass() == (playerClass == null ? playerClass = loadClass("unnamed.Player") : playerClass) )
				{
					return true;
				}	
			}
		}

		return false;
	}
	
	/**
	 * As detectPlayerAhead but on the counter-clockwise side, and turns that way when the player
	 * is found.
	 */
	protected final boolean detectPlayerCounterClockwise()
	{
		if (!canTurnCounterClockwise()) return false;
		
		Sprite[] ds = scanAhead ( counterClockwiseBit() );
		
		if (ds.length > 0)
		{
			for (int i = 0; i < ds.length; i++) {
				
				if (ds[i].getClass() == (playerClass == null ? playerClass = loadClass("unnamed.Player") : playerClass) )
				{
					turnCounterClockwise();
					
					return true;
				}	
			}
		}

		return false;
		
		
	}
	
	
	/**
	 * Clockwise counterpart, turning clockwise on a find.
	 */
	protected final boolean detectPlayerClockwise()
	{
		if (!canTurnClockwise()) return false;
		
		Sprite[] ds = scanAhead ( clockwiseBit() );
		
		if (ds.length > 0)
		{
			for (int i = 0; i < ds.length; i++) {
				
				if (ds[i].getClass() == (playerClass == null ? playerClass = loadClass("unnamed.Player") : playerClass) )
				{
					turnClockwise();
					
					return true;
				}	
			}
		}

		return false;
	}
	
	/**
	 * Checks behind and reverses on a find.
	 */
	protected final boolean detectPlayerReverse()
	{
		if (!canReverse()) return false;
		
		Sprite[] ds = scanAhead ( reverseBit() );
		
		if (ds.length > 0)
		{
			for (int i = 0; i < ds.length; i++) {
				
				if (ds[i].getClass() ==  (playerClass == null ? playerClass = loadClass("unnamed.Player") : playerClass) )
				{
					reverse();
					
					return true;
				}	
			}
		}

		return false;
		
	}
	
	/**
	 * Used only by the yields rule in advance.
	 */
	private int cooldown;
	
	/**
	 * Keeps the heading whenever its side is open, and picks at random among the open sides only
	 * when the front is blocked, dropping the way back if a side is open. Heading up in a cell
	 * open right, down and left (mask 14), 4 is removed and the pick is between 2 and 8; in a cell
	 * open only down, the actor reverses. With direction 0 any open side may be picked; with none
	 * open the direction stays.
	 */
	public void randomizeDirection() {
				
		int mask = tileInfo.mask;
		
		switch (direction)
		{
			case 1: if (tileInfo.up) mask = 1; break;
			case 2: if (tileInfo.right) mask = 2; break;
			case 4: if (tileInfo.down) mask = 4; break;
			case 8: if (tileInfo.left) mask = 8; break;
		}
		
		switch (direction)
		{
			case 1: if (tileInfo.right | tileInfo.left ) mask &= ~4; break;
			case 2: if (tileInfo.up | tileInfo.down ) mask &= ~8; break;
			case 4: if (tileInfo.right | tileInfo.left ) mask &= ~1; break;
			case 8: if (tileInfo.up | tileInfo.down ) mask &= ~2; break;

		}
		
		final int[] dirs = new int[4];
		
		int p = 0;
		
						
		if ((mask & 1 ) == 1 )
		{			
			// p is 0 here, so this fills dirs[0] just as the dirs[p++] form below would.
			p++; dirs[0] = 1;
		}
		
		if ((mask & 4 ) == 4 )
		{
			dirs[p++] = 4;
		}

		if ((mask & 2 ) == 2 )
		{
			dirs[p++] = 2;
		}
		
		if ((mask & 8 ) == 8 )
		{
			dirs[p++] = 8;
		}
		
		if (p > 0)
		{
			direction = dirs[ random.nextInt(p) ];
		}
		
	}
	
	/**
	 * Filled on first use by loadClass and shared by all instances.
	 */
	private static Class actorClass;
	
	private static Class playerClass;

		
	/**
	 * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so callers
	 * need no throws clause.
	 */
	private static Class loadClass(String clsText)
	{
		try {
				return Class.forName(clsText);
		
			} catch (ClassNotFoundException e) {
				
				throw new NoClassDefFoundError( e.getMessage() );
			}			
	}
	
}
