/*
 * Shows a read-error menu whose FIRE handler either deletes the stored settings and exits, or just
 * exits. The canvas is cast to the game screen so both actions can reach it.
 */
package game;

import app.graphics.GameCanvas;

import javax.microedition.lcdui.Canvas;

public final class ErrorScreen extends MenuScreen
{
    private WitchGridScreen game;
    
    public ErrorScreen(GameCanvas canvas)
    {
        super(canvas, "READ ERROR", "AN ERROR OCCURED READING YOUR STORED DATA! \n \n" +
                "Please try restarting your handset.  If this does not help, you will have to reset the game. \n" +
                "RESETING WILL CAUSE ALL STORED DATA TO BE LOST. \n" +
                "After you reset the game will exit and you have to start it again.", new String[] { "RESET GAME" , "", "EXIT" });
        
        game = (WitchGridScreen)canvas;
        
        // Starts on EXIT, index 2 of the three options, so a FIRE press without moving exits
        // rather than resets.
        selected = 2;
    }
    
    public final void onKeyPressed(int key)
    {
        if (canvas.mapKey(key) == Canvas.FIRE)
        {
            switch (selected)
            {
                case 0:
                    // The store is deleted before the game exits; the blank option at index 1 has
                    // no case, so FIRE there does nothing.
                    game.settings.deleteStore();
                    game.exitGame();
                    break;
                                   
                case 2:
                    game.exitGame();
                    break;
            }
        }
        else
        {
            super.onKeyPressed(key);
        }
    }
}
