/*
 * Title-screen footer label fixed at y 290 and 30 pixels high, drawn in the small font by its
 * parent. Over that, the large font draws a select prompt near the bottom when the label has
 * non-blank text, and otherwise draws a second fixed line centred vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import app.graphics.BitmapFont;
import game.WitchGridScreen;

public final class TitleFooter extends TextLabel {

  private BitmapFont largeFont = owner.largeFont;

  public TitleFooter(WitchGridScreen world, int x, int y, int width, int height) {
    super(world, 0, 290, width, 30, world.smallFont, true);
  }

  public final void draw(Graphics g, int xOffset, int yOffset) {

    super.draw(g, xOffset, yOffset);

    String text = getText();
    xOffset += getX();
    yOffset += getY();

    if (text != null) {

      text = text.trim();

      if (text.length() > 0) {
        // Subtracting the baseline keeps the prompt above the label's bottom edge.
        largeFont.drawString(g, "Press [Fire] to select", xOffset, yOffset + getHeight() - largeFont.baseline);
      } else {
        largeFont.drawString(g, "www.gamestudio.example", xOffset, yOffset + getHeight() / 2 - largeFont.baseline / 2);
      }
    }
  }
}
