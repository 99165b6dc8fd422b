/*
 * Sprite that shows a line of text, either drawn directly each frame or, in cached mode, rendered
 * once per change into an offscreen image that draw then copies.
 */
package unnamed;

import app.graphics.BitmapFont;
import app.graphics.Sprite;
import game.WitchGridScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Trivial text picture-sprite.
 */
public class TextLabel extends Sprite {
  protected WitchGridScreen owner;
  private boolean cached = false;
  private BitmapFont font;
  private Image cache;
  private String text = "";

  public TextLabel(WitchGridScreen owner, int x, int y, int width, int height, BitmapFont font, boolean cached) {
    super(x, y, width, height);
    this.owner = owner;
    this.font = font;
    this.cached = true;
  }

  public final String getText() {
    return text;
  }

  public final void setText(String newText) {
    if (cached) {
      // The image is sized to the sprite and made only once.
      if (cache == null)
        cache = Image.createImage(getWidth(), getHeight());
      // Only a changed string is redrawn, over a black fill so shorter text leaves no trace;
      // newText must not be null, as compareTo would throw.
      if (text.compareTo(newText) != 0) {
        Graphics g = cache.getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        font.drawString(g, newText, 0, 0);
      }
    }
    text = newText;
  }

  public void draw(Graphics g, int tx, int ty) {
    // Before the first setText there is no image yet; the empty text is drawn directly.
    if (cached && cache != null) {
      g.drawImage(cache, getX() + tx, getY() + ty, 0);
    } else {
      font.drawString(g, text, getX() + tx, getY() + ty);
    }
  }
}
