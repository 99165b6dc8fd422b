/*
 * Starts and pauses the game. The first startApp builds a WitchGridScreen and shows it, while a
 * startApp after pauseApp only unpauses that same screen.
 */
package game;

import app.graphics.EMIDlet;

import javax.microedition.lcdui.Display;

public class WitchGridDEMO extends EMIDlet {
	private WitchGridScreen screen;
	private Display display;
	private boolean paused = false;

	public void startApp() {
		if (paused) {
			resumeMIDlet();
		} else {
			startMIDlet();
		}
		paused = false;
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void startMIDlet() {
		display = Display.getDisplay(this);
		screen = new WitchGridScreen();
		screen.setMidlet(this);
		display.setCurrent(screen);
	}

	public void resumeMIDlet() {
		screen.setPaused(false);
	}

	public void pauseApp() {
		screen.setPaused(true);
		paused = true;
	}
}
