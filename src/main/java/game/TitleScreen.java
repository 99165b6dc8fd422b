package game;

import app.graphics.GameCanvas;
import app.graphics.ImageCache;
import app.graphics.Screen;
import app.graphics.BitmapFont;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends Screen
{
    private Image logoImage;
    /**
     * Counts paint frames. Above 0 the logo is shown; 0 loads the splash once; -1 keeps showing
     * the splash.
     */
    private int splashTimer = 100;
    private BitmapFont menuFont;
    private WitchGridScreen game;
    
    public TitleScreen(GameCanvas canvas)
    {
        super(canvas);
        
        game = (WitchGridScreen)canvas;
        
        logoImage = ImageCache.loadImage("/img/logoblack.png", false);
        menuFont = game.largeFont;
    }
    
  
    public final void paint(Graphics g)
	{		      
        final int w = canvas.getBufferWidth();
        final int h = canvas.getBufferHeight();
                
        if (splashTimer > 0)
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, w, h);
            g.drawImage(logoImage, w / 2 - logoImage.getWidth() / 2, h / 2 - logoImage.getHeight() / 2, 0);
            
            splashTimer--;
        }
        else
        {                   
            if (splashTimer == 0)
            {
                // The splash image replaces the logo in the same field, so the logo is not drawn
                // again.
                logoImage = ImageCache.loadImage("/img/WG-splash-v1.png", false);
                
                splashTimer = -1;
            }
            
            g.setColor(0x000000);
            g.fillRect(0, 0, w, h);        
        
            g.drawImage(logoImage, w / 2 - logoImage.getWidth() / 2, 0, 0);
            
            // Draw text
            menuFont.drawCenteredText(g, "Press fire to start", 0, logoImage.getHeight() + 16, w);
        }
	}
        
    public final void onKeyReleased(int key)
    {
        if (game.mapKey(key) == Canvas.FIRE)
        {
            // FIRE during the logo skips straight to the splash. FIRE on the splash opens the main
            // menu, then fades out: the menu must be queued before the fade can end, or the
            // loop finds no screen and opens a second one. Other keys go to the base screen.
            if (splashTimer > 0)
            {
                splashTimer = 0;
            }
            else
            {
                game.showMainMenu();
                fadeOut();
            }
        }
        else
        {
            super.onKeyReleased(key);
        }
    }
}
