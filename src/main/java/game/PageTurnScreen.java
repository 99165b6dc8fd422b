/*
 * Provides a paged screen that slides between pages with a one-second vertical animation. UP and
 * DOWN presses set a target page and a start time. Each paint works out the slide offset from the
 * clock, draws the current and the incoming page through drawPage, and commits the page change
 * once the slide ends. A tiled border, shadows and bobbing arrows are drawn over the pages, and
 * subclasses override drawPage to supply the content.
 */
package game;

import app.graphics.GameCanvas;
import app.graphics.ImageCache;
import app.graphics.Screen;
import app.graphics.BitmapFont;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class PageTurnScreen extends Screen
{
    private Image tileImage, pergolaImage, shadowTopImage, shadowBottomImage;
    
    int pageCount = 0;
    int currentPage = 0;
            
    protected BitmapFont font;
        
    private Image[][] pointerImages;
    
    /**
     * Shared by every instance and created on the first request, so the font is loaded once.
     */
    private static BitmapFont defaultFont = null;
    
    public static BitmapFont getDefaultFont()
    {
        if (defaultFont == null)
        {
            defaultFont = new BitmapFont("pd", 12);
        }
        
        return defaultFont;
    }
    
    public PageTurnScreen(GameCanvas canvas, int pageCount, int initialPage)
    {
        super(canvas);
        
        this.pageCount = pageCount;
        
        currentPage = initialPage;
        
        
        // Set up flip effect
        flipDirection = 0;
        flipPosition = 0;
        targetPage = 0;
        flipStartTime = 0;
        
        // Set up font and border images
        font = (((WitchGridScreen)canvas).smallFont);
        
        tileImage = ImageCache.loadImage("/img/ba/bkgr-tiles-v2.png", false); 
        
        pergolaImage = ImageCache.loadImage("/img/ba/sprite-perg-jag-v1.png", false);
        shadowTopImage= ImageCache.loadImage("/img/ba/sprite-perg-shadow-top-v1.png", false);
        shadowBottomImage = ImageCache.loadImage("/img/ba/sprite-perg-shadow-bot-v1.png", false);
        
        // Arrow sprites: [0][0] is drawn at the top when a previous page exists, and [0][1] at the
        // bottom when a next one does.
        pointerImages = ImageCache.loadTileGrid("/img/ba/beast-pointer.png", 20, 30, false);
    }
    
    /**
     * Draws a page's content, then scatters pergola sprites down its left and right margins at the
     * same offset, so the decoration slides with the page.
     */
    private void drawPageWithSprites(int page, Graphics g, int offset)
    {
        drawPage(g, page, offset);
        
        // Seed the random numbers with the page so each page looks the same every frame
        
        final Random r = new Random(page);
        
        // Draw pergolas on each side of the page
        
        for (int j = 0; j < 2; j++)
        {
            // There are 32 slots per side, 10 pixels apart from 0 to 310; each slot gets a sprite
            // with probability about 0.3, picking one of three 8-pixel-high strips.
            for (int i = 0; i <= 310; i+= 10)
            {
                if (r.nextDouble() <= 0.3)
                {
                    int sprite = r.nextInt(3);
                    
                    if (pergolaImage != null)
                    {
                        // Source x of 0 or 10 picks the left or right column of the sheet, and
                        // destination x of 20 or 210 places the sprite at the page's left or right
                        // edge.
                        g.drawRegion(
                            pergolaImage, j * 10, sprite << 3, 10, 8, Sprite.TRANS_NONE, 
                            20 + j * 190, i + offset, 0);
                    }
                }                                
            }
        }
    }
    
    /**
     * Fallback content for subclasses that don't override it: a yellow page showing its number.
     */
    protected void drawPage(Graphics g, int page, int offset)
    {
        g.setColor(0xffff00);
        g.fillRect(0, offset, 240, 320);
        
        // Draw page number
        
        g.setColor(0x000000);
        
        g.drawString("Page " + page + "/" + pageCount, 0, 160 + offset, 0);
    }
    
    public void onKeyReleased(int key)
    {
        // FIRE closes the screen.
        if (canvas.mapKey(key) == Canvas.FIRE)
        {
            fadeOut();
        }
    }
    
    /**
     * A new flip starts only when none is running and a neighbouring page exists, so presses
     * during a slide are ignored.
     */
    public final void onKeyPressed(int key)
    {    
        switch (canvas.mapKey(key))
        {
            case Canvas.UP:
                if (flipDirection == 0 && currentPage > 0)
                {
                    targetPage = currentPage - 1;
                    // A positive direction slides the current page down and brings the previous
                    // page in from above; DOWN uses -1 for the reverse.
                    flipDirection = 1;
                    flipStartTime = System.currentTimeMillis();
                }
                break;
                
            case Canvas.DOWN:
                if (flipDirection == 0 && currentPage < pageCount - 1)
                {
                    targetPage = currentPage + 1;
                    flipDirection = -1;
                    flipStartTime = System.currentTimeMillis();
                }
        }
    }
        
    // Effect variables
    
    private double flipDirection;
    private double flipPosition;
    private int targetPage;
    private long flipStartTime;
        
    // Tile indices for the border
    private int[] topTiles       = new int[] { 0,  1,  1,  1, 1,  1,  1,  1,   1,  1,  1,  2};
    /**
     * Twelve 20-pixel tiles span the 240-pixel top and bottom edges; the side edges stack nine
     * 30-pixel tiles starting at y 30.
     */
    private int[] bottomTiles    = new int[] { 9, 10, 11, 10,12, 14, 10, 12,  13, 11, 10, 15};
    private int[] leftEdgeTiles  = new int[] { 3,  4,  3,  4, 3,  4,  3,  4,   3};
    private int[] rightEdgeTiles = new int[] { 5,  6,  5,  6, 5,  6,  5,  6,   5};
        
    private double pointerPhase = 0.0;
			
	public final void paint(Graphics g)
	{			
        try
        {
            int i;
            
            g.setColor(0x000000);

            if (flipDirection != 0)
            {
                final long currentTime = System.currentTimeMillis();
                final long time = currentTime - flipStartTime;
                
                // Progress is elapsed milliseconds over 1000, signed by direction, so a flip takes
                // one second whatever the frame rate.
                flipPosition = flipDirection * ((double)time / 1000.00);
                
                // When the flip ends, the target becomes current and the offset resets, so this
                // frame already draws the new page at rest.
                if (flipPosition <= -1.0 || flipPosition >= 1.0)
                {
                    flipDirection = 0;
                    flipPosition = 0;
                    currentPage = targetPage;
                }
            }
            
            // Sine easing of the offset. At 500 ms into a DOWN flip, flipPosition is -0.5, giving
            // 320 × sin(-π/4) ≈ -226, so the current page sits at y -226 and the next page, drawn
            // 320 lower, at y 94.
            int position = (int)(320.0 * Math.sin(Math.PI / 2.0 * flipPosition));
            
            // Draw all page contents
            
            drawPageWithSprites(currentPage, g, position);
            
            if (flipDirection != 0)
            {
                if (flipDirection < 0)
                {
                    drawPageWithSprites(currentPage + 1, g, position + 320);
                }
                else
                {
                    drawPageWithSprites(currentPage - 1, g, position - 320);
                }
            }
            
            // Draw initial border

            for (i = 0; i < leftEdgeTiles.length; i++)
            {
                int yPos = 30 + i * 30;
                
                // Tiles are 20 pixels wide in the strip, so tile index n starts at source x n ×
                // 20.
                g.drawRegion(tileImage, leftEdgeTiles[i] * 20, 0, 20, 30, 
                        Sprite.TRANS_NONE, 0, yPos, 0);
                
                g.drawRegion(tileImage, rightEdgeTiles[i] * 20, 0, 20, 30, 
                        Sprite.TRANS_NONE, 220, yPos, 0);
            }
            
            for (i = 0; i < topTiles.length; i++)
            {
                int xPos = i * 20;
                
                g.drawRegion(tileImage, topTiles[i] * 20, 0, 20, 30, 
                        Sprite.TRANS_NONE, xPos, 0, 0);
                
                // The border is drawn after the pages so it covers any page content slid
                // underneath it.
                g.drawRegion(tileImage, bottomTiles[i] * 20, 0, 20, 30, 
                        Sprite.TRANS_NONE, xPos, 290, 0);
            }
            
            g.drawImage(shadowTopImage, 20, 30, 0);
            g.drawImage(shadowBottomImage, 20, 290 - shadowBottomImage.getHeight(), 0);
            
            // Draw pointers
            
            if (flipDirection == 0)
            {
                // The arrows bob up to 3 pixels in opposite directions; the phase advances only
                // while no flip runs, so the arrows freeze mid-slide.
                final int wave = (int)(Math.sin(pointerPhase) * 3.0);
                
                if (currentPage > 0)
                {
                    g.drawImage(pointerImages[0][0], 110, 5 + wave, 0);
                }
                
                if (currentPage < pageCount - 1)
                {
                    g.drawImage(pointerImages[0][1], 110, 285 - wave, 0);
                }
                
                pointerPhase += 0.3;
            }
        }
        catch (Exception e)
        {
            // An exception abandons only the rest of this frame; it is printed and the next paint
            // starts over.
            e.printStackTrace();
        }
	}    
}
