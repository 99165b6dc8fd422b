package app.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DirtyRect;

/**
 * A sprite that is composed of a grid of frames.
 */
public class AnimatedSprite extends Sprite {
    /**
     * The frame images, indexed by row and then column.
     */
    private Image[][] frames;

    /**
     * The number of frame columns.
     */
    private int cols = 0;

    /**
     * The current frame column.
     */
    private int column = 0;

    /**
     * The number of frame rows.
     */
    private int rows = 0;

    /**
     * The current frame row.
     */
    private int row = 0;

    /**
     * Method <code>getFrames</code> returns the frame images.
     *
     * @return the frame images
     */
    public final Image[][] getFrames() {
        return this.frames;
    }

    /**
     * Method <code>getColumn</code> returns the current horizontal frame.
     *
     * @return the current frame column
     */
    public final int getColumn() {
        return this.column;
    }

    /**
     * Method <code>setColumn</code> sets the current horizontal frame position.
     *
     * @param column a value of type <code>int</code> to set the current frame column to.
     */
    public final void setColumn(int column) {
        this.column = column;
    }

    /**
     * Method <code>getRow</code> returns the current vertical frame.
     *
     * @return the current frame row
     */
    public final int getRow() {
        return this.row;
    }

    /**
     * Method <code>setRow</code> sets the current vertical frame position.
     *
     * @param row a value of type <code>int</code> to set the current frame row to.
     */
    public final void setRow(int row) {
        this.row = row;
    }

    /**
     * Creates an animated sprite out of a grid of {@link javax.microedition.lcdui.Image} frames.
     * The sprite takes the size of the first frame.
     *
     * @param frames The frame images, indexed by row and then column
     */
    public AnimatedSprite(Image[][] frames) {
        // The first frame sets the sprite size, so an empty grid or an empty first row throws
        // here; every frame is treated as that size.
        super(
            0,
            0,
            frames[0][0].getWidth(),
            frames[0][0].getHeight()
        );

        this.frames = frames;
        this.rows = frames.length;
        // The column count comes from the first row only, so every row must have at least that
        // many frames or the modulo lookup in draw can run past a shorter row.
        this.cols = frames[0].length;
    }

    /**
     * Paint the current frame of the sprite
     * @param g
     * @param x
     * @param y
     */
    public void draw(Graphics g, int x, int y) {
        // The drawn position is the current bounds, which already subtract the offset, plus the
        // caller's translation.
        DirtyRect screenPos = getDrawBounds();
        // Now paint the selected animated frame
        g.drawImage(
                this.frames[this.row % this.rows][this.column % this.cols],
                screenPos.getX() + x,
                screenPos.getY() + y,
                0
        );
    }

    /**
     * Called by {@link #saveState()} before the state is saved. Does nothing
     * by default.
     */
    public void onAdvance() {
    }

    /**
     * Calls {@link #onAdvance()} and then saves the current position and size
     * as the previous ones.
     */
    public final void saveState() {
        // The hook runs first, so any change it makes is saved as the previous state and the
        // previous bounds match it.
        onAdvance();
        super.saveState();
    }
}
