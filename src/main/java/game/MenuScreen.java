/*
 * Runs a text menu whose items have the form KEY=Label;Hint. A leading "!" keeps the menu open
 * after FIRE, and an empty item or one starting with "#" cannot be selected. UP and DOWN move the
 * selection past such items. Releasing FIRE passes the lowercase key to execute, which forwards it
 * to the owning WitchGridScreen. paint centres the labels vertically, fills in setting
 * placeholders from the owner, and shows the selected item's hint under a divider image.
 */
package game;

import app.graphics.AnimatedSprite;
import app.graphics.BitmapFont;
import app.graphics.GameCanvas;
import app.graphics.ImageCache;
import app.graphics.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Screen {

    private WitchGridScreen owner;
    private String[] items;
    private String title;
    private String subtitle;
    private Image midImage;
    private Image[][] corners;
    protected int selected = 0;
    private BitmapFont titleFont;
    private BitmapFont textFont;
    private AnimatedSprite pointer;
    private int frameCounter = 0;

    /**
     * Returns the text before the first "=", lowercased, or an empty string when there is no "=";
     * "VOL=Volume : $VOL;..." gives "vol".
     */
    public final String getSelectedKey() {
        String k = items[selected];
        String key = "";
        int pos = k.indexOf("=");
        if (pos >= 0) {
            key = k.substring(0, pos);
        }
        return key.toLowerCase();
    }

    public MenuScreen(GameCanvas canvas, String title, String subtitle, String[] items) {
        super(canvas);

        // The canvas must be a WitchGridScreen, or this cast throws.
        this.owner = (WitchGridScreen) canvas;

        this.textFont = this.owner.largeFont;
        this.titleFont = this.owner.smallFont;

        this.items = items;
        this.title = title;
        this.subtitle = subtitle;

        // The pointer tiles are 25 pixels wide, which paint uses to place the left pointer. The
        // corner tiles are 58 by 63, the offsets paint uses for the right and bottom corners.
        this.pointer = new AnimatedSprite(ImageCache.loadTileGrid("/img/sprite-pointer-v2.png", 25, 19, false));

        this.midImage = ImageCache.loadImage("/img/menu-mid-v5.png", false);
        this.corners = ImageCache.loadTileGrid("/img/menu-corners.png", 58, 63, false);
    }

    public final void fadeIn() {
        // Every fade-in starts again at the first item.
        this.selected = 0;
        super.fadeIn();
    }

    /**
     * Steps until it lands on a non-empty item that does not start with "#"; passing either end
     * clamps and reverses the direction. Example: with items {A, "", B} and A selected, DOWN
     * passes the blank and stops on B. With B selected, DOWN clamps back to B and stays. At least
     * one selectable item must exist, or the loop never ends.
     */
    private void moveSelection(int step) {
        int selected = this.selected;
        String item = "";
        while (true) {
            selected += step;
            if (selected > this.items.length - 1) {
                selected = this.items.length - 1;
                step = -step;
            }
            if (selected < 0) {
                selected = 0;
                step = -step;
            }

            item = this.items[selected];
            if ((item.length() > 0) && (!item.startsWith("#"))) {
                break;
            }
        }

        this.selected = selected;
    }

    public void onKeyReleased(int key) {
        // The "!" is removed before the "#" check, so "!" must lead the item to be seen.
        // "!VOL=..." runs "vol" and keeps the menu open.
        String activate = this.items[this.selected].toLowerCase();


        boolean closeMenu = true; //Should menu be closed when selected?
        if (activate.startsWith("!")) {
            activate = activate.substring(1);
            closeMenu = false;
        }

        if (activate.startsWith("#")) {
            activate = activate.substring(1);
        }

        int k = this.owner.mapKey(key);
        // Only FIRE acts, and an item without "=" runs an empty command. The fade-out happens only
        // while state is 2.
        if (k == Canvas.FIRE) {
            String command = "";
            int pos = activate.indexOf("=");
            if (pos >= 0) {
                command = activate.substring(0, pos);
            }
            execute(command);
            if (closeMenu && (this.state == 2)) {
                this.fadeOut();
            }
        }
    }

    /**
     * Subclasses override this to handle commands themselves.
     */
    public void execute(String command) {
        owner.handleCommand(command);
    }

    public void onKeyPressed(int key) {
        int k = this.owner.mapKey(key);
        switch (k) {
            case Canvas.UP:
                moveSelection(-1);
                break;
            case Canvas.DOWN:
                moveSelection(1);
                break;
        }
    }

    public final void paint(Graphics gfx) {
        int bufferWidth = this.canvas.getBufferWidth();
        int bufferHeight = this.canvas.getBufferHeight();
        gfx.setColor(0x000000);
        gfx.fillRect(0, 0, bufferWidth, bufferHeight);
        gfx.drawImage(corners[0][0], 0, 0, 0);
        gfx.drawImage(corners[0][1], bufferWidth - 58, 0, 0);
        gfx.drawImage(corners[0][2], 0, bufferHeight - 63, 0);
        gfx.drawImage(corners[0][3], bufferWidth - 58, bufferHeight - 63, 0);

        int y = 0;
        int cx = bufferWidth;
        int cy = bufferHeight;

        titleFont.drawCenteredText(gfx, title, 0, y, cx);

        if ((subtitle != null) && (subtitle.length() > 0)) {
            // y takes the value returned by drawWrapped and marks the top of the space the items
            // are centred in.
            y = textFont.drawWrapped(gfx, subtitle, 20, 40, new int[]{
                        cx - 40
                    });

        }

        String activate = "";
        // Centres the item lines and the divider image in the space below y. Each item counts 14
        // pixels and three extra lines are reserved, so 8 items give (8 + 3) * 14 = 154.
        int diff = cy - y;
        int lineHeights = (items.length + 3) * 14;
        y += (diff / 2) - ((midImage.getHeight() + lineHeights) / 2);
        for (int i = 0; i < items.length; i++) {
            String k = items[i];

            String hint = "";
            int pos;
            // The label is the text after "=", and the hint is the text after ";".
            if ((pos = k.indexOf("=")) >= 0) {
                k = k.substring(pos + 1);
            }
            if ((pos = k.indexOf(";")) >= 0) {
                hint = k.substring(pos + 1);
                k = k.substring(0, pos);
            }
            if (!k.startsWith("#")) {

                if (k.startsWith("!")) {
                    k = k.substring(1);
                }
                int vpos;
                // Only the first matching placeholder is replaced, and only when at least one
                // label character comes before it, since the test is > 0. $VOL also gets "%"
                // appended.
                if ((vpos = k.indexOf("$VOL")) > 0) {
                    k = k.substring(0, vpos) + owner.getVolume() + "%" + k.substring(vpos + 4);
                } else if ((vpos = k.indexOf("$FPS")) > 0) {
                    k = k.substring(0, vpos) + owner.frameRate + k.substring(vpos + 4);
                } else if ((vpos = k.indexOf("$ARR")) > 0) {
                    k = k.substring(0, vpos) + (owner.arrowControls ? "ON" : "OFF") + k.substring(vpos + 4);
                } else if ((vpos = k.indexOf("$SLD")) > 0) {
                    k = k.substring(0, vpos) + (owner.slideEnabled ? "ON" : "OFF") + k.substring(vpos + 4);
                } else if ((vpos = k.indexOf("$VBR")) > 0) {
                    k = k.substring(0, vpos) + (owner.vibrationEnabled ? "ON" : "OFF") + k.substring(vpos + 4);
                }


                int width = textFont.measureWidth(k);
                int x = (cx / 2) - (width / 2);
                // The selected label gets pointer row 0 on its left and row 1 on its right, and
                // its hint is kept for the box below.
                if (i == selected) {
                    activate = hint;
                    pointer.setRow(0);
                    pointer.draw(gfx, x - 25, y - 2);
                    pointer.setRow(1);
                    pointer.draw(gfx, x + width, y - 2);
                }

                textFont.drawString(gfx, k, x, y);
                y += 14;
            }
        }

        frameCounter++;
        // The pointer animation moves on one column every fourth paint.
        if ((frameCounter & 3) == 0) {
            pointer.setColumn(pointer.getColumn() + 1);
        }

        // The hint goes 14 pixels below the last item, under the divider image centred across the
        // screen.
        if (activate.length() > 0) {
            y += 14;
            gfx.setColor(0xffffff);
            gfx.drawImage(midImage, (cx / 2) - (midImage.getWidth() / 2), y, 0);
            y += midImage.getHeight() + 4;
            textFont.drawWrapped(gfx, activate, 30, y, new int[]{
                        cx - 60
                    });
        }
    }
}
