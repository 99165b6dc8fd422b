package app.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text with a bitmap font. The font image holds the glyphs from
 * <code>'!'</code> onwards side by side; its top row marks where each glyph
 * starts, and the glyphs are drawn from the rows below it.
 */
public final class BitmapFont {
    /**
     * The name of the font.
     */
    private String fontName;

    /**
     * The size of the font, used in its file name, as the line height and
     * to derive the width of a space.
     */
    public int fontSize;

    /**
     * The height of the font image less its marker row.
     */
    public int baseline;

    /**
     * The resource path of the font image.
     */
    private String imagePath;

    /**
     * The font image.
     */
    private Image fontImage;

    /**
     * The left x position of each glyph in the font image, followed by the
     * image width.
     */
    private int[] glyphX = new int[256];

    /**
     * Amount of pixels to equate to a whitespace.
     */
    private int spaceWidth = 8;

    /**
     * Pixels added after every drawn character.
     */
    private int charSpacing = 1;

    /**
     * Pixels added between lines, on top of the font size.
     */
    private int lineSpacing = 1;

    /**
     * Construct a font for the named font of the given size.
     *
     * @param fontName The font name
     * @param fontSize The font size
     */
    public BitmapFont(String fontName, int fontSize) {
        // Set the name and size of the font
        this.fontName = fontName;
        this.fontSize = fontSize;

        // Load the font
        loadImage();
    }

    /**
     * Loads the font image and finds where each glyph starts.
     */
    private void loadImage() {
        // Store the path of the font
        this.imagePath = "/fonts/" + this.fontName + "." + this.fontSize + ".png";

        // Load up the font and set the baseline
        this.fontImage = ImageCache.loadImage(this.imagePath, false);

        // This is read before the null check below, so an image that fails to load throws here.
        this.baseline = this.fontImage.getHeight() - 1;

        // A space is half the font size wide.
        this.spaceWidth = fontSize / 2;
        if (fontImage != null) {
            int glyphsX = fontImage.getWidth();
            int[] gridRGB = new int[glyphsX];

            // Read the top row of pixels of the font:
            fontImage.getRGB(gridRGB, 0, glyphsX, 0, 0, glyphsX, 1);
            int count = 0;

            // Loop through all the locations on the pixel row
            for (int x = 0; x < glyphsX; x++) {
                int rgb = gridRGB[x] & 0xFFFFFF;
                // The unsigned shift keeps alpha in 0 to 255 rather than giving a negative value.
                int alpha = gridRGB[x] >>> 24;

                // A mostly opaque, non-white pixel marks the start of a glyph.
                if ((alpha >= 128) && rgb != 0xFFFFFF) {
                    // At most 256 markers fit; one more marker plus the final width entry would
                    // overflow the array.
                    glyphX[count++] = x;
                }
            }
            // The image width is stored after the last glyph start, so the last glyph has an end.
            glyphX[count] = glyphsX;
        }
    }

    /**
     * Measures the width of a string drawn with this font.
     *
     * @param s The string to measure.
     * @return The width in pixels.
     */
    public final int measureWidth(String s) {
        int len = s.length();

        int drawCursor = 0;

        for (int letter = 0; letter < len; letter++) {
            // Get the current character in the sequence
            int v = s.charAt(letter);

            // The font image starts at '!'; anything below counts as a space.
            v -= 33;

            // Characters from '!' to the last array slot are measured; characters beyond that add
            // nothing, and control characters, the space and tab count as a space.
            if (v >= 0) {
                if (v < glyphX.length - 1) {
                    // Note that the start value is inclusive
                    int x0 = glyphX[v];
                    // A glyph runs from its marker up to one pixel before the next, so markers at
                    // 10 and 15 give a width of 4.
                    int x1 = glyphX[v + 1] - 1;

                    drawCursor += (x1 - x0) + charSpacing;
                }
            } else {
                drawCursor += spaceWidth;
            }
        }

        return drawCursor;
    }

    /**
     * Draws each line of the text centred in a 180 pixel wide column
     * starting at x 30.
     */
    public final void drawText(Graphics g, String s, int x, int y, int limitY) {
        // The added newline makes sure the last line is drawn, since lines are drawn only at a
        // newline.
        s += '\n';

        int sz = s.length();
        // x is unused; every line starts at a fixed x of 30, and lineY holds the y position.
        int lineY = y;
        int tabx = 30;
        String str = "";

        for (int i = 0; i < sz; i++) {
            char c = s.charAt(i);
            // Draw the line at its end.
            if (c == '\n') {
                drawCenteredText(g, str, tabx, lineY, 180);
                // Each line moves down by fontSize plus lineSpacing, not by the image height.
                lineY += fontSize + lineSpacing;
                str = "";
            } else {
                str += c;
            }

        }
    }

    /**
     * Draws each line of the text at x 30.
     *
     * @return The y position below the last line.
     */
    public final int drawTextBlock(Graphics g, String s, int x, int y) {
        s += '\n';

        int len = s.length();
        int lineY = y;
        int tabx = 30;

        String str = "";

        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            // Draw the line at its end.
            if (c == '\n') {
                drawString(g, str, tabx, lineY);
                lineY += fontSize + lineSpacing;
                str = "";
            } else {
                str += c;
            }

        }

        return lineY;
    }

    /**
     * Word-wraps the text and draws each line centred. Each line takes its
     * width from <code>widths</code>; lines past its end reuse its last value.
     * Drawing stops below the clip height.
     *
     * @param g
     * @param str
     * @param x
     * @param y
     * @param widths
     * @return The y position below the last line.
     */
    public final int drawWrapped(Graphics g, String str, int x, int y, int[] widths) {
        // The added space and newline end the last word and then force the final line to be drawn.
        str += " \n";

        int len = str.length();

        String txt = "";
        String buffer = "";
        int newLine = y;
        int lineCount = 0;
        int clipHeight = g.getClipHeight();

        for (int i = 0; i < len; i++) {
            // Line counts past the end of widths reuse its last width; an empty array throws.
            int lineIndex = lineCount >= widths.length ? widths.length - 1 : lineCount;

            char ch = str.charAt(i);

            // A word ends at a space or a newline.
            if (ch == ' ' || ch == '\n') {

                if (ch == ' ') {
                    buffer += ' ';
                }

                int iLength = measureWidth(txt + buffer);
                // A line is drawn once adding the next word reaches the width, so the word that
                // overflows starts the next line.
                if (iLength >= widths[lineIndex] || ch == '\n') {
                    // At a newline the word before it still ends this line where it fits.
                    if (iLength < widths[lineIndex]) {
                        txt += buffer;
                        buffer = "";
                    }
                    // Remove any trailing spaces in the string.
                    txt = txt.trim();
                    drawCenteredText(g, txt, x, newLine, widths[lineIndex]);
                    newLine += fontSize + lineSpacing;
                    lineCount++;
                    // The word that did not fit starts the next line, along with its trailing
                    // space; before a newline it is a line of its own, so the newline is read
                    // again.
                    txt = buffer;
                    buffer = "";
                    if (ch == '\n' && txt.length() > 0) {
                        i--;
                    }
                } else {
                    txt += buffer;
                    buffer = "";
                }
            } else {
                buffer += ch;
            }

            // Stop once we are below the clip area.
            if (newLine > clipHeight) {
                break;
            }
        }

        return newLine;
    }

    /**
     * Word-wraps the text and draws it word by word from x 30. Each line
     * takes its width from <code>widths</code>; lines past its end reuse its last
     * value. Drawing stops below the clip height.
     *
     * @return The y position below the last line.
     */
    public final int drawParagraph(Graphics g, String str, int x, int y, int[] widths) {
        str += '\n';

        int len = str.length();
        String buffer = "";
        int newLine = y;
        int tabx = 30;
        int lineCount = 0;
        int clipHeight = g.getClipHeight();
        int space = measureWidth(" ");

        for (int i = 0; i < len; i++) {
            int lineIndex = lineCount >= widths.length ? widths.length - 1 : lineCount;

            char ch = str.charAt(i);

            if (ch == ' ') {
                if (buffer.length() > 0) {
                    int iLength = measureWidth(buffer);
                    // Wrap if the word does not fit on this line.
                    if (iLength + tabx > widths[lineIndex] + 30) {
                        tabx = 30;
                        newLine += fontSize + lineSpacing;
                        lineCount++;
                    }

                    // Only lines at least partly inside the clip height are drawn, but the cursor
                    // still moves for lines outside it.
                    if (newLine + fontSize > 0 && newLine < clipHeight) {
                        drawString(g, buffer, tabx, newLine);
                    }
                    tabx += iLength;
                }
                
                // No space is added at the start of a line, so leading spaces do not indent it.
                if (tabx > 30) {
                    tabx += space;
                }
                buffer = "";
            } else
                if (ch == '\n') {
                    int iLength = measureWidth(buffer);
                    if (iLength + tabx > widths[lineIndex] + 30) {
                        tabx = 30;
                        newLine += fontSize + lineSpacing;
                        lineCount++;
                    }

                    if (newLine + fontSize > 0 && newLine < clipHeight) {
                        drawString(g, buffer, tabx, newLine);
                    }

                    // A newline always starts a new line, even after a wrap just happened, so a
                    // wrapped last word and a paragraph end take two line steps.
                    tabx = 30;
                    newLine += fontSize + lineSpacing;
                    lineCount++;
                    buffer = "";
                } else {
                    buffer += ch;
                }

            // Stop once we are below the clip area.
            if (newLine > clipHeight) {
                break;
            }
        }

        return newLine;
    }

    public final void drawCenteredText(Graphics g, String s, int x, int y, int w) {
        // Halving both values separately can be a pixel off; widths 101 and 51 give 50 - 25 = 25
        // instead of 25.
        drawString(g, s, x + (w / 2) - (measureWidth(s) / 2), y);
    }

    /**
     * Draw a string letter by letter on screen.
     *
     * @param g     A graphics object representing the offscreen canvas double.
     * @param s     The string to draw to the screen
     * @param x     The x position to start drawing
     * @param y     The y position to start drawing
     */
    public final void drawString(Graphics g, String s, int x, int y) {
        int len = s.length();
        int height = fontImage.getHeight();

        int drawX = x;

        for (int letter = 0; letter < len; letter++) {
            // Get the current character in the sequence
            int v = s.charAt(letter);

            // The font image starts at '!'; anything below counts as a space.
            v -= 33;

            if (v >= 0) {
                if (v < glyphX.length - 1) {
                    // Note that the start value is inclusive
                    int x0 = glyphX[v];
                    // The guard above makes v less than glyphX.length - 1, so the image-width
                    // branch is never taken here.
                    int dx = (v >= glyphX.length - 1) ? fontImage.getWidth() : glyphX[v + 1] - 1;
                    int length = dx - x0;

                    // A glyph of zero width neither draws nor moves the cursor, so no spacing is
                    // added for it, unlike measureWidth.
                    if (length > 0) {
                        // Skip the marker row at the top of the image.
                        g.drawRegion(fontImage, x0, 1, (length), height - 1,
                                javax.microedition.lcdui.game.Sprite.TRANS_NONE, drawX, y, 0);

                        // Move past the character and the spacing.
                        drawX += length + charSpacing;
                    }
                }
            } else {
                drawX += spaceWidth;
            }
        }
    }
}
