/*
 * Runs the settings menu with MenuScreen's item format, but acts on key presses instead of
 * releases. LEFT and RIGHT change the selected setting on the WitchGridScreen at once. FIRE on the
 * close item fades out, and any other key goes to the base to move the selection. Labels show
 * current values through the base's placeholders, and the blank items are skipped when moving.
 */
package game;

import app.graphics.GameCanvas;

import javax.microedition.lcdui.Canvas;

/**
 * Settings menu
 */
public final class SettingsMenu extends MenuScreen {

    private WitchGridScreen game;

    public SettingsMenu(GameCanvas canvas) {
        super(canvas, "SETTINGS", "", new String[]{
                    "VOL=Volume : $VOL;Adjust volume 0-100%",
                    "VBR=Vibration : $VBR;Set vibration on or off",
                    "FPS=Frame Rate : $FPS;Adjust frame rate 20-60 fps.  This can be useful on some handsets to reduce lag.  Please note that the actual speed will vary from handset to handset (default=30)",
                    "",
                    "DIR=Direction Help : $ARR;Provide directional help in the form of arrows showing the allowed directions",
                    "SLD=Sliding : $SLD;Allow easier movement of the the player by allowing to 'slide' into a path",
                    "",
                    "CLOSE=Close;Close this menu and return to the game or the main menu",});
        this.game = (WitchGridScreen) canvas;
    }

    /**
     * Empty, so the base's FIRE handling on release never runs here.
     */
    public final void onKeyReleased(int key) {
    }

    public final void onKeyPressed(int key) {
        // Key presses count only while state is 2.
        if (this.state != 2) {
            return;
        }

        int k = this.canvas.mapKey(key);
        String item = getSelectedKey();
        if (k == Canvas.LEFT) {
            if (item.compareTo("vol") == 0) {
                int vol = game.getVolume();
                // Volume moves in steps of 10 clamped to 0..100, so 5 goes to 0.
                game.setVolume(Math.max(vol - 10, 0));
                return;
            } else if (item.compareTo("fps") == 0) {
                int fps = game.frameRate;
                // Frame rate drops by 5 only while above 20; at 20, LEFT keeps 20 and setFps is
                // still called.
                if (fps > 20) {
                    fps -= 5;
                }
                game.setFps(fps);
                return;
            } else if (item.compareTo("dir") == 0) {
                game.setArrows(!game.arrowControls);
                return;
            } else if (item.compareTo("sld") == 0) {
                game.setSlide(!game.slideEnabled);
                return;
            } else if (item.compareTo("vbr") == 0) {
                game.setVibration(!game.vibrationEnabled);
                return;
            }
        } else if (k == Canvas.RIGHT) {
            if (item.compareTo("vol") == 0) {
                int vol = game.getVolume();
                game.setVolume(Math.min(vol + 10, 100));
                return;
            } else if (item.compareTo("fps") == 0) {
                int fps = game.frameRate;
                if (fps < 60) {
                    fps += 5;
                }
                game.setFps(fps);
                return;
            } else if (item.compareTo("dir") == 0) {
                game.setArrows(!game.arrowControls);
                return;
            } else if (item.compareTo("sld") == 0) {
                game.setSlide(!game.slideEnabled);
                return;
            } else if (item.compareTo("vbr") == 0) {
                game.setVibration(!game.vibrationEnabled);
                return;
            }
        } else if (k == Canvas.FIRE) {
            if (item.compareTo("close") == 0) {
                fadeOut();
                return;
            }
        } else {
            // Only keys other than LEFT, RIGHT and FIRE reach the base; those three on an item
            // they don't handle do nothing.
            super.onKeyPressed(key);
        }
    }

    /**
     * Empty, so this menu never passes commands to the owner's handleCommand.
     */
    public final void execute(String command) {
    }
}
