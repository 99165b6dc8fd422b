/*
 * Shows a level-failed message, or a demo-complete notice once all levels are done, and pauses the
 * game while it is up.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class GameOverScreen extends GameScreen {
    private boolean demoMode = false;
    
    public GameOverScreen(WitchGridScreen canvas) {
        super(canvas);
        
        canvas.pauseGame();
        
        // Read once here, so the message cannot change while the screen is shown.
        demoMode = canvas.allLevelsComplete();
    }    
        
    public final void drawContent(Graphics g) {
        if (!demoMode) {
            font.drawCenteredText(g, "Level failed", 0, 132, 240);
            font.drawCenteredText(g, "Press any key to continue", 0, 174, 240);
        }
        else {
            font.drawCenteredText(g, "Level failed", 0, 80, 240);
            font.drawWrapped(g, "ALL DEMO LEVELS COMPLETED \n \nPlease visit \n \nwww.studio.example \n \nfor instructions how to obtain the full version.", 30, 122, new int[] {180});
        }
    }
    public final void onKeyPressed(int key) {        
        // Presses count only while state is 2; presses in any other state are dropped.
        if (state == 2) {
            fadeOut();
        }
    }
        
    public final void onKeyReleased(int key) {}
}
