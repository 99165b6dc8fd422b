package app.graphics;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DirtyRect;

/**
 * Canvas that owns an off-screen back buffer, a game loop thread, a stack of screens and a sprite
 * list; the screen at index 0 gets painting and keys, and sprites are drawn only when no screen
 * exists.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener{
	private Image 				backBuffer; 	//the back buffer where all drawing happens
	private int 				layoutMode 		= 0;
	private Thread 				gameThread; 	//the thread executing the run() method
	private boolean 			fullRedraw 		= true; //whether or not to clear the whole screen
	public long 				frameTimeMs 	= 0; //for informing users about how long it takes to do a single frame (for profiling)
	private int 				spriteCount 	= 0; //the number of sprites in the array
	private Sprite[] 			sprites 		= new Sprite[16];
	private int 				screenWidth 	= 0; //the width of the physical screen
	private int 				screenHeight	= 0; //the height of the physical screen
	private boolean 			paused 			= false; //is the game paused
	private Vector 				screens 		= new Vector();
	private BitmapFont			textPainter;
	public int 					frameRate 		= 50; //the framerate - how many redraws per second
	private boolean				stopped 		= false; //should the thread stop running
	private EMIDlet 			midlet; //our parent midlet
	private boolean 			hidden 			= false;
	private boolean 			wasPaused 		= false;
	protected int 				viewX 			= 0;	//the x position of the scrolling view
	private int 				lastViewX 		= 0;	//the last x position of the scrolling view
	protected int 				viewY 			= 0;	//the y position of the scrolling view
	private int 				lastViewY 		= 0; 	//the last y position of the scrolling view
	private int					frameCounter	= 0;
	private int 				timingIndex 	= 0;
	private long[] 				frameTimes 		= new long[2];
	private boolean 			started 		= false;
	
	private int 				overlay			= 0;
	
	public final void setMidlet(EMIDlet midlet){
		this.midlet = midlet;
	}
	
	/**
	 * Remembers the pause state from before hiding so showNotify restores it instead of always
	 * resuming.
	 */
	protected void hideNotify(){
		hidden = true;
		wasPaused = paused;
		this.setPaused(true);
	}
	
	protected void showNotify(){
		// Only acts after a matching hideNotify, so a first show does not unpause a game paused
		// before it was shown.
		if (hidden){
			this.setPaused(wasPaused); 
			hidden = false;
		}
	}
	
	/**
	 * Pauses or unpauses the game
	 * @param paused
	 */
	public final void setPaused(boolean paused){
		// Calls pause or resume only on a real change, so overriding subclasses never see repeated
		// calls.
		if (this.paused != paused){
			if (paused){
				pause();
			}
			else {
				resume();
			}
		}
	}
	
	/**
	 * Pauses the game by setting the paused flag
	 */
	protected void pause(){
		paused = true;
	}
	
	/**
	 * Resumes the game
	 */
	protected void resume(){
		paused = false;
	}
	
	public GameCanvas() {
		super();
		//set fullscreen and save canvas measurements
		setFullScreenMode (true);
		screenWidth = getWidth(); 
		screenHeight = getHeight();
		// The buffer is asked for at the full-screen canvas size measured just above (a subclass
		// may override setBufferSize to fix its own); setFullScreenMode must come first or the
		// size would exclude the title and command areas.
		this.setBufferSize(screenWidth, screenHeight, false);
		textPainter = createTextPainter();
	}
	
	/**
	 * Makes the back buffer the given size
	 */
	public void setBufferSize(int w, int h, boolean keepPrevious){
		createBuffer(w, h, keepPrevious);
	}
	
	protected BitmapFont createTextPainter(){
		return new BitmapFont("ec", 12);
	}
	
	/**
	 * Vibrates for 500 ms; the duration is ignored
	 *
	 */
	public final void vibrate(int duration){
		if (midlet != null) Display.getDisplay(midlet).vibrate(500);
	}
	
	/**
	 * Tells the midlet to exit (properly)
	 */
	public final void shutdown(){
		stop();
		if (midlet != null) midlet.shutdown();
	}
	
	public void stop(){
		stopped = true;
		// Does not wait for the thread; the loop exits at its next check of the stopped flag,
		// which can be up to one sleep later.
	}
	
	public final BitmapFont getTextPainter(){
		return this.textPainter;
	}
	
	public final void addScreen(Screen screen){
		// A screen added at the end does not become current until every screen before it is
		// removed.
		screen.state = 1; //fading in
		screens.addElement(screen);
	}
	
	public final void pushScreen(Screen screen){
		screen.state = 1; //fading in
		// Inserting at index 0 makes this screen current at once, ahead of any screen already
		// shown.
		screens.insertElementAt(screen, 0);
	}
	
	/**
	 * Adds a new sprite to the canvas, increases the sprite array if necessary
	 * @param sprite
	 */
	public final void addSprite(Sprite sprite){
		// Grows by 16 slots each time, so with 16 sprites stored the 17th triggers a copy into a
		// 32-slot array.
		if (spriteCount >= sprites.length){
			Sprite[] big = new Sprite[sprites.length+16];
			for (int i=0;i<sprites.length;){
				big[i] = sprites[i++];
			}
			sprites = big;
		}
		sprites[spriteCount++] = sprite;
	}
	
	/**
	 * Removes all sprites
	 *
	 */
	public final void clearSprites(){
		this.sprites = new Sprite[16];
		spriteCount = 0;
	}
	
	public final int getViewX(){
		return this.viewX;
	}
	
	public final int getViewY(){
		return this.viewY;
	}
	
	public void setView(int x, int y){
		this.viewX = x;
		this.viewY = y;
	}
	
	public final void requestFullRedraw(){
		this.fullRedraw = true;
	}
	
	public final Sprite[] getSprites(){
		// Returns a copy sized to spriteCount so callers never see the unused null tail or can
		// reorder the live array.
		Sprite[] sprites = new Sprite[spriteCount];
		for (int i=0;i<sprites.length;){
			sprites[i] = this.sprites[i++];
		}
		return sprites;
	}
	
	public final int getBufferWidth(){
		if (backBuffer != null) return backBuffer.getWidth();
		else return 0;
	}
	
	public final int getBufferHeight(){
		if (backBuffer != null) return backBuffer.getHeight();
		else return 0;
	}
	
	protected final void startThread(){
		if (gameThread == null){
			gameThread = new Thread(this);
		}
		// Thread.start throws if this thread was already started, so this may only be called once
		// per canvas.
		gameThread.start();
	}
	
	public final int getLayoutMode(){
		return this.layoutMode;
	}
	
	/**
	 * Creates the double buffer image
	 *
	 */
	public void createBuffer(int w, int h, boolean keepPrevious){
		Image nuimage = Image.createImage(w, h);
		// With keepPrevious the old content is drawn at the top-left; a smaller new buffer crops
		// it and a larger one leaves the rest blank.
		if (backBuffer != null && keepPrevious){
			//copy the background to the new buffer
			Graphics g = nuimage.getGraphics();
			g.drawImage(backBuffer,0,0,0);
		}
		backBuffer = nuimage;
	}
	 
	/**
	 * Obtain the active screen, if any
	 */
	protected final Screen getCurrentScreen(){
		if (screens.size() > 0) return (Screen)screens.elementAt(0);
		return null;
	}
	
	public void run() {
		while (!stopped){
			if (!paused){//main loop
				frameCounter++;
				int clipX=0,clipY=0,clipWidth,clipHeight;
				Graphics g;
				long start = System.currentTimeMillis();
				Screen screen = getCurrentScreen();
				if (screen != null){
					// Records that a screen was shown so that, once all screens are gone, the
					// sprite view is fully redrawn over the leftover screen image.
					if (!started){
						started = true;
					}
					if (screen.state == 0) screen.fadeIn(); //perform fade in 
					if (screen.state == 1){ //fading in
						//draw directly to backBuffer
						if (screen.progress < 1.0){
							// The screen is painted into a centred clip that grows with progress;
							// at 0.5 on a 240x320 buffer the clip is 120x160 at 60,80.
							double scale = screen.progress;
							g = backBuffer.getGraphics();
							int nuw = (int)(g.getClipWidth() * scale);
							int nuh = (int)(g.getClipHeight() * scale);

							int sx = g.getClipWidth()/2-nuw/2;
							int sy = g.getClipHeight()/2-nuh/2;
							
							//clear the background, just to be sure 
							clipX = g.getClipX();
							clipY = g.getClipY();
							clipWidth = g.getClipWidth();
							clipHeight = g.getClipHeight();
							g.setColor(0);
							g.fillRect(0, 0, clipWidth, clipHeight);
							g.setClip(sx, sy, nuw, nuh);
							screen.paint(g);
							g.setClip(clipX, clipY, clipWidth, clipHeight);
							// Progress rises by 0.1 per frame, so a fade takes about ten frames
							// plus one to switch state.
							screen.progress += 0.1;
						}
						else {
							//when the fade in has finished, switch to the shown state
							screen.progress = 0;
							screen.state = 2;
						}
					}
					else if (screen.state == 3){ //fading out
						if (screen.progress < 1.0){
							// Fade out shrinks the clip, the reverse of fade in.
							double scale = 1.0-screen.progress;
							g = backBuffer.getGraphics();
							int nuw = (int)(g.getClipWidth() * scale);
							int nuh = (int)(g.getClipHeight() * scale);

							int sx = g.getClipWidth()/2-nuw/2;
							int sy = g.getClipHeight()/2-nuh/2;
							
							//clear the background, just to be sure 
							clipX = g.getClipX();
							clipY = g.getClipY();
							clipWidth = g.getClipWidth();
							clipHeight = g.getClipHeight();
							g.setColor(0);
							g.fillRect(0, 0, clipWidth, clipHeight);
							g.setClip(sx, sy, nuw, nuh);
							screen.paint(g);
							g.setClip(clipX, clipY, clipWidth, clipHeight);	
							screen.progress += 0.1;
						}
						// Checked again after the increment so the screen is removed in the same
						// frame the fade completes.
						if (screen.progress >= 1.0){
							screen.progress = 0;
							screen.state = 0;
						}
					}
					if (screen.state == 2){ //shown
						screen.paint(backBuffer.getGraphics());
					}
					// Reached directly when fadeOut runs with transitions disabled, skipping the
					// fade-out frames.
					if (screen.state == 0){ //done, remove it
						screens.removeElement(screen);
						screenDone(screen);
					}
				}
				else { //no screen, draw the sprites
					if (started){
						started = false;
						fullRedraw = true;
					}
					redrawDirty();
				}	

				repaint();
				
				// Runs a collection every frameTimes.length frames, which is every second frame
				// with two timing slots.
				if (timingIndex % frameTimes.length == 0){
					System.gc();
				}
				
				serviceRepaints();
				
				//get a timing measurement of how long it took the thread to execute
				long minFrameTime = 15;//in milliseconds
				long ts = System.currentTimeMillis()-start;
				// Frame times are floored at 15 ms, so the sleep is at most 1000/frameRate minus
				// 15, e.g. 5 ms at 50 fps.
				if (ts < minFrameTime) ts = minFrameTime;
				frameTimes[(timingIndex++) % frameTimes.length] = ts;
				
				// Until the ring has filled, the raw time of this frame is used; afterwards the
				// average of the last two frames smooths the sleep.
				if (timingIndex > frameTimes.length){
					long total = 0;
					for (int i=0;i<frameTimes.length;){
						total += frameTimes[i++];
					}
					ts = total/frameTimes.length;
				}
				
				//try to estimate how long we should sleep
				long s = (1000/frameRate);
				long sleep = s-ts; //perform a timing adjustment, with a max sleep of one frame period
				frameTimeMs = ts;
				if (sleep > s) sleep = s;
				if (sleep > 0){
					try {
						Thread.sleep(sleep);
					}
					catch (Exception ex){}
				}
			}
			else if (paused){//paused, keep repainting
				this.repaint();
				serviceRepaints();
				serviceRepaints();
				try {
					Thread.sleep(33);
				} catch (Exception ex){}
			}
		}
	}
	
	public void screenDone(Screen screen){
		
	}
	
	public void redrawDirty(){
		if (backBuffer != null){
			int dirty = 0;
			Sprite[] sprites = this.getSprites();
			int rectsIndex = 0;
			// Room for an old and a new bound per sprite, up to two scroll strips and one
			// full-screen rect; unused slots stay null and end the list.
			DirtyRect[] rects = new DirtyRect[(sprites.length<<1)+4];
			Graphics b = this.backBuffer.getGraphics();
			int w = this.getBufferWidth();
			int h = this.getBufferHeight();
			int dx = viewX-lastViewX;
			int dy = viewY-lastViewY;
			if (dx != 0 || dy != 0){
				//blit the display down or right and mark the area changed as a dirty rect
				//(TOP|LEFT: MicroEmulator refuses the anchor 0 that MIDP reads as the same)
				b.copyArea(0,0,this.getBufferWidth(),this.getBufferHeight(),-dx,-dy,Graphics.TOP|Graphics.LEFT);
				if (dx > 0){ //moved view to the right
					rects[0] = new DirtyRect(viewX+w-dx, viewY, dx, h);
					rectsIndex++;
				}
				else if (dx < 0){ //moved view to the left
					rects[0] = new DirtyRect(viewX,viewY,-dx,h);
					rectsIndex++;
				}
				if (dy > 0){ //moved view down
					rects[rectsIndex++] = new DirtyRect(viewX, viewY+h-dy, w, dy);
				}
				else if (dy < 0){ //moved view up
					rects[rectsIndex++] = new DirtyRect(viewX, viewY, w, -dy);
				}
			}
			lastViewX = viewX;
			lastViewY = viewY;
			
			//get list of dirty rects first, so we can clear them
			if (fullRedraw){//clear the whole screen
				fullRedraw = false;
				// A full redraw replaces per-sprite rects, since one rect covering the view clears
				// everything.
				rects[rectsIndex] = new DirtyRect(viewX,viewY,getBufferWidth(),getBufferHeight());
			}
			else {
				// Iterates the copy's length but reads the live array, which is the same sprites
				// in the same order before sorting.
				for (int i=0;i<sprites.length;){
					//record both the old bounding rect and the new bounding rect
					Sprite d = this.sprites[i++];
					DirtyRect old = d.getScreenBounds();
					rects[rectsIndex++] = old;
					DirtyRect rect = d.getDrawBounds();
					rects[rectsIndex++] = rect;
				}
			}
			
			this.paintDirtyRects(b, rects);

			//do depth sort
			for (int i=0;i<this.spriteCount-1;i++){
				for (int j=i+1;j<this.spriteCount;j++){
					if (this.sprites[j].getDepth() < this.sprites[i].getDepth()){
						Sprite t = this.sprites[j];
						this.sprites[j] = this.sprites[i];
						this.sprites[i] = t;
					}
				}
			}
			
			// Dirty sprites are counted for removal and not drawn; saveState still runs for every
			// sprite, presumably updating the bounds used next frame.
			for (int i=0;i<sprites.length;){
				Sprite sprite = this.sprites[i];
				if (sprite.isDirty()) dirty++;
				else if (sprite.isVisible() && !sprite.isDirty()){
					sprite.onLayout();	
					sprite.draw(b,(-this.viewX),(-this.viewY));//draw sprite 
				}
				sprite.saveState();
				i++;
			}
			
			// Runs after sprites are drawn, so subclasses can paint over them using the same rect
			// list.
			this.postPaint(b, rects);
			
			//compact the sprite array, dropping dirty sprites
			if (dirty > 0){
				int size = spriteCount;
				int active = 0;
				for (int i=0;i<size;){
					Sprite sprite = this.sprites[i];
					if (sprite != null){
						if (!sprite.isDirty()) this.sprites[active++] = sprite;
						else spriteCount--;
					}
					i++;
				}
			}
		}
	}
	
	public void paintDirtyRects(Graphics b, DirtyRect[] rects){
		for (int i=0;i<rects.length;i++){
			//repaint dirty rectangles
			DirtyRect rect = rects[i];
			// Stops at the first null, so rects must be filled contiguously from index 0.
			if (rect == null) break;
			clearRect(b,rect.getX(),rect.getY(),rect.getWidth(),rect.getHeight());
		}
	}
	
	public void postPaint(Graphics b, DirtyRect[] rects){
		//override to add more
	}
	
	public void clearRect(Graphics g, int x, int y, int w, int h){
		// offset point to get view coordinates and clear w/ color black
		x -= viewX;
		y -= viewY;
		g.setColor(0);
		g.fillRect(x,y,w,h);
	}
	
	public void commandAction(Command c, Displayable d){
		// no action
	}
	
	protected void keyRepeated(int keyCode){
		Screen screen = getCurrentScreen();
		if (screen != null){
			screen.onKeyRepeated(keyCode);
		}
	}
	
	public void keyPressed(int keyCode){
		Screen screen = getCurrentScreen();
		if (screen == null) onKeyPressedNoScreen(keyCode);
		else screen.onKeyPressed(keyCode);
	}
	
	public void keyReleased(int keyCode){
		// While paused, keys reach no screen; a FIRE release clears the flag directly, bypassing
		// resume().
		if (paused){
			
			int key = mapKey(keyCode);
			if (key == Canvas.FIRE){ //unpause
				paused = false;
			}
		}
		else {
			//pass the key to the active screen, if any
			Screen screen = getCurrentScreen();
			if (screen == null) onKeyReleasedNoScreen(keyCode);
			else screen.onKeyReleased(keyCode);
		}
	}
	
	public void onKeyReleasedNoScreen(int keyCode){
	}
	
	public void onKeyPressedNoScreen(int code){
	}
	
	public final int mapKey(int keyCode){
		int key = this.getGameAction(keyCode);
		// Rotates directional game actions to match the orientation paint picked: mode 1 and 3 are
		// quarter turns, mode 2 is a half turn; other actions pass through.
		switch (layoutMode){
			case 0:
				break;
			case 1:
				switch (key){
					case LEFT: return DOWN; 
					case RIGHT: return UP;
					case UP: return LEFT;
					case DOWN: return RIGHT; 
				}
				break;
			case 2:
				switch (key){
					case LEFT: return RIGHT; 
					case RIGHT: return LEFT;
					case UP: return DOWN;
					case DOWN: return UP; 
				}
				break;
			case 3:
				switch (key){
					case LEFT: return UP; 
					case RIGHT: return DOWN;
					case UP: return RIGHT;
					case DOWN: return LEFT; 
				}
				break;
		}
		
		return key;
	}
	
	public void paint(Graphics g){
		//put buffer onto screen
		if (backBuffer != null){
			int flip = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
			int dx = 0;
			int dy = 0;
			int w = this.getBufferWidth();
			int h = this.getBufferHeight();
			int gw = this.getWidth();
			int gh = this.getHeight();
			//determine if we need to change orientation to run the game,
			//based on the screen geometry
			if (gw > gh && h > gh){
				layoutMode = 3;
			}
			else if (gh > gw && w > gw){
				layoutMode = 1;
			}
			else {
				layoutMode = 0;
			}
			int prx = w;//paint region x
			int pry = h;//paint region y
			switch (layoutMode){
				case 0: 	
					dx = gw/2-w/2; 
					dy = gh/2-h/2; 
					flip = javax.microedition.lcdui.game.Sprite.TRANS_NONE; 
					break;
				case 1: 	
					dx = gw/2-h/2; 
					dy = gh/2-w/2; 
					// When rotated the painted region is h wide and w tall, so its right and
					// bottom edges swap accordingly.
					prx = dx + h;
					pry = dy + w;
					flip = javax.microedition.lcdui.game.Sprite.TRANS_ROT90; 
					break;
				case 2: 	
					dx = gw/2-w/2; 
					dy = gh/2-h/2; 
					flip = javax.microedition.lcdui.game.Sprite.TRANS_ROT180; 
					break;
				case 3: 	
					dx = gw/2-h/2; 
					dy = gh/2-w/2; 
					prx = dx + h;
					pry = dy + w;
					flip = javax.microedition.lcdui.game.Sprite.TRANS_ROT270; 
					break;
			}
			Image image = backBuffer;
			// The border around the buffer is repainted only every 16th frame, to limit fill cost
			// while still clearing stale pixels.
			if ((overlay++ & 15) == 0){
				//draw a background to make sure all of the screen is
				//covered and trailing items are removed
				g.setColor(0x202020);
				if (dx > 0)g.fillRect(0,0,dx,gh);//left
				int odx = gw-prx;
				if (odx > 0)g.fillRect(prx,0,odx,gh); //right
				if (dy > 0)g.fillRect(0,0,gw,dy); //top
				int ody = gh-pry;
				if (ody > 0)g.fillRect(0,pry,gw,ody);
			}
			g.drawRegion(image,0,0,w,h,flip,dx,dy,0);
			if (paused){
				//fill a block in the screen and write
				//information about how to resume
				
				int pox = g.getClipX();
				int poy = g.getClipY();
				int piw = g.getClipWidth();
				int poh = g.getClipHeight();
				Font defaultFont = g.getFont();
				int boxWidth = piw-4;
				int boxHeight = defaultFont.getHeight()*3;
				int x = pox + (piw/2);
				int y = poy + ((poh/2));
				String[] str = {"Paused.","Press fire to resume"};
				g.setColor(0x800000);
				g.fillRect(x-(boxWidth/2),y-(boxHeight/2),boxWidth,boxHeight);
				g.setColor(0xFFFFFF);
				g.drawRect(x-(boxWidth/2)+1,y-(boxHeight/2)+1,boxWidth-1,boxHeight-1);
				int yOffset = y - defaultFont.getHeight();
				for (int i=0;i<str.length;i++){
					String line = str[i];
					int ins = (defaultFont.stringWidth(line)/2);
					g.drawString(line,x-ins,yOffset,0);
					yOffset += defaultFont.getHeight();
				}
			}
		}
	}
}
