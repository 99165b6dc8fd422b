/*
 * Screen keeps a transition state and progress that GameCanvas's run loop reads and advances each
 * frame: 1 fades in, 2 is shown, 3 fades out, 0 removes it. The default paint fills its clip
 * black, outlines it and labels it; releasing FIRE while shown starts the fade-out.
 */
package app.graphics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Screen {
	protected GameCanvas canvas;
	/**
	 * Nonzero makes fadeIn and fadeOut animate; zero jumps straight to shown or removed.
	 */
	private int transitionsEnabled = 1;
	
	//0 = done/removed, 1 = fading in, 2 = shown, 3 = fading out
	public int state = 1;
	/**
	 * Grows by 0.1 per frame toward 1.0, then is reset to 0 when the canvas changes state.
	 */
	public double progress = 0;
	
	public final void fadeOut(){
		if (transitionsEnabled != 0){
			state = 3;
			progress = 0;
		}
		else state = 0;
	}
	
	public void fadeIn(){
		if (transitionsEnabled != 0){
			state = 1;
			progress = 0;
		}
		else state = 2;
	}
	
	public Screen(GameCanvas canvas){
		this.canvas = canvas;
	}
	
	public void paint(Graphics g){
		BitmapFont font = canvas.getTextPainter();
		int pox = g.getClipX();
		int poy = g.getClipY();
		int piw = g.getClipWidth();
		int poh = g.getClipHeight();
		g.setColor(0);
		g.fillRect(pox,poy,piw,poh);
		g.setColor(0xFFFFFF);
		g.drawRect(pox,poy,piw-1,poh-1);
		font.drawString(g, "Dummy dialog", pox+2, poy+2);
	}
	
	public void onKeyPressed(int keyCode){
		
	}
	
	public void onKeyRepeated(int keyCode){
		
	}
	
	public void onKeyReleased(int keyCode){
		int key = canvas.mapKey(keyCode);
		// FIRE is ignored mid-fade, since only state 2 reacts.
		if (key == Canvas.FIRE && this.state == 2){
			fadeOut();
		}
	}
}
