package unnamed;

import app.graphics.Sprite;
import game.WitchGridScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Speech bubble that draws its text wrapped to its width with the game's font, over the other
 * sprites.
 */
public final class SpeechBubble extends Sprite {
  private WitchGridScreen owner;
  private String text = "";

  public SpeechBubble(WitchGridScreen owner, int x, int y, int width, int height) {
    super(x, y, width, height);
    this.owner = owner;
    // The selector uses depth 30000, so this sets the bubble above it.
    setDepth(40000);
  }

  public final void setText(String newText) {
    text = newText;
  }

  public final void draw(Graphics g, int tx, int ty) {
    int left = tx + getX();
    int top = ty + getY();
    int width = getWidth();
    int height = getHeight();

    g.setColor(0x000000);
    g.fillRect(left, top, width, height);
    g.setColor(0xEECC88);
    // drawRect covers width + 1 pixels, so the border needs width - 1 to stay inside the filled
    // box.
    g.drawRect(left, top, width - 1, height - 1);

    int oldClipX = g.getClipX();
    int oldClipY = g.getClipY();
    int oldClipWidth = g.getClipWidth();
    int oldClipHeight = g.getClipHeight();
    // drawWrapped stops at the clip height, so the text is drawn relative to the bubble.
    g.translate(left, top);
    // The clip intersects the current clip and leaves the 1-pixel border and a 1-pixel gap
    // uncovered.
    g.clipRect(2, 2, width - 4, height - 4);

    // The text starts 4 pixels in from each side, so the wrap width is the bubble width less 8.
    owner.getTextPainter().drawWrapped(g, text, 4, 4, new int[] { width - 8 });

    // The translation is undone first so the saved clip is restored in the coordinates it was read
    // in.
    g.translate(-left, -top);
    g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
  }
}
