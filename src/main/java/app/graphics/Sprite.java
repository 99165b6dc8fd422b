package app.graphics;

import javax.microedition.lcdui.Graphics;

import unnamed.DirtyRect;

/**
 * A rectangular object drawn on screen. It keeps its position, size,
 * offset, depth and visibility, together with the values saved on the
 * previous step.
 */
public class Sprite {
    /**
     * The x position.
     */
    private int x = 0;

    /**
     * The x position last step.
     */
    private int prevX = 0;

    /**
     * The y position.
     */
    protected int y = 0;

    /**
     * The y position last step.
     */
    private int prevY = 0;

    /**
     * The width.
     */
    private int width = 0;

    /**
     * The width last step.
     */
    private int prevWidth = 0;

    /**
     * The height.
     */
    private int height = 0;

    /**
     * The height last step.
     */
    private int prevHeight = 0;

    /**
     * The z position.
     */
    protected int depth = 0;

    /**
     * The sprites offset from its position, now and last step
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int prevOffsetX = 0;
    private int prevOffsetY = 0;

    /**
     * This sprite is dirty
     */
    private boolean dirty = false;

    /**
     * The sprite should be visible. By default visibility is set to <i>yes</i>.
     */
    private boolean visible = true;

    /**
     * The rectangle the sprite covered on the previous step.
     */
    private DirtyRect screenBounds = new DirtyRect(0, 0, 0, 0);

    /**
     * The rectangle the sprite covers now, used when drawing.
     */
    private DirtyRect drawBounds = new DirtyRect(0, 0, 0, 0);

    /**
     * Creates a sprite with the given position and size.
     *
     * @param x The x position
     * @param y The y position
     * @param width The width
     * @param height The height
     */
    public Sprite(int x, int y, int width, int height) {
        // Set the desired position
        setPosition(x, y);

        // Apply the size, refreshing the bounds only if it changed
        if (width != this.width || height != this.height) {
            // Assigning the fields directly skips any setter, so the size is only refreshed here
            // when it differs from the initial zero.
            this.width = width;
            this.height = height;
            // The bounds are rebuilt from the fields, so they must be assigned first; a 0x0 sprite
            // at the origin never recomputes and keeps the initial empty rectangles.
            updateBounds();
        }
    }

    /**
     * Marks the sprite as dirty.
     */
    public void markDirty() {
        this.dirty = true;
    }

    /**
     * Public accessor method for the dirty flag.
     *
     * @return true if the sprite was marked dirty, else false.
     */
    public final boolean isDirty() {
        return this.dirty;
    }

    /**
     * Public accessor method for determining visibility.
     * @return a value of type <code>boolean</code>--true if sprite is visible,
     * false otherwise.
     */
    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Public mutator method for setting visibility.
     *
     * @param visible a value of <code>boolean</code>: true to show the sprite.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Public accessor method for retrieving drawing depth.
     *
     * @return An integer specifying the z-depth of the object
     */
    public int getDepth() {
        return this.depth;
    }

    /**
     * Public mutator method for setting the sprite depth.
     *
     * @param depth a value of type <code>int</code> specifying the depth
     * of the sprite.
     */
    public final void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Method <code>getOffsetX</code> returns the x offset of the sprite.
     *
     * @return the x offset.
     */
    public final int getOffsetX() {
        return this.offsetX;
    }

    /**
     * Method <code>getOffsetY</code> returns the y offset of the sprite.
     *
     * @return the y offset.
     */
    public final int getOffsetY() {
        return this.offsetY;
    }

    /**
     * Returns the current x position.
     *
     * @return The x position.
     */
    public final int getX() {
        return this.x;
    }

    /**
     * Returns the current y position.
     *
     * @return The y position.
     */
    public final int getY() {
        return this.y;
    }

    /**
     * Returns the current width.
     *
     * @return The width.
     */
    public final int getWidth() {
        return this.width;
    }

    /**
     * Returns the current height.
     *
     * @return The height.
     */
    public final int getHeight() {
        return this.height;
    }

    /**
     * Sets a new position for the <code>Sprite</code>. The bounds are
     * recalculated only if the position changes.
     *
     * @param x The x position
     * @param y The y position
     */
    public void setPosition(int x, int y) {
        if (x != this.x || y != this.y) {
            this.x = x;
            this.y = y;
            // Bounds are only rebuilt on a real change, so a sprite that never moves keeps the
            // bounds from its last change, even after saveState.
            updateBounds();
        }
    }

    /**
     * Sets the offset of the sprite, which is subtracted from its position
     * to get its drawn bounds. The bounds are recalculated only if the
     * offset changes.
     *
     * @param offsetX The x offset of the sprite.
     * @param offsetY The y offset of the sprite.
     */
    public final void setOffset(int offsetX, int offsetY) {
        if (offsetX != this.offsetX || offsetY != this.offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            // The offset is subtracted, so an offset of (4, 4) at position (10, 10) draws from (6,
            // 6).
            updateBounds();
        }
    }

    /**
     * Hook for subclasses. Does nothing by default.
     */
    public void onLayout() {
        // Empty stub
    }

    /**
     * Recalculates the previous and current bounds of the sprite.
     */
    private void updateBounds() {
        // The top left corner of the previous rectangle.
        int screenInitX = this.prevX - this.prevOffsetX;
        // The previous rectangle uses only the saved values, so it reflects the last saveState,
        // not the values before this change.
        int screenInitY = this.prevY - this.prevOffsetY;

        // A new rectangle is made each time rather than mutating the old one, so a reference taken
        // earlier from getScreenBounds keeps its old values.
        this.screenBounds = new DirtyRect(
            screenInitX,
            screenInitY,
            this.prevWidth,
            this.prevHeight
        );

        // The top left corner of the current rectangle.
        screenInitX = this.x - this.offsetX;
        // The current rectangle uses the same rule, position minus offset, as the previous one, so
        // both can be compared for redraw.
        screenInitY = this.y - this.offsetY;

        this.drawBounds = new DirtyRect(
            screenInitX,
            screenInitY,
            this.width,
            this.height
        );
    }

    /**
     * Method <code>getScreenBounds</code> returns the bounds of where the sprite
     * was on the previous step.
     *
     * @return the previous bounds
     */
    public final DirtyRect getScreenBounds() {
        return this.screenBounds;
    }

    /**
     * Method <code>getDrawBounds</code> returns the bounds of where the sprite is
     * and where it is going to be drawn.
     *
     * @return the current bounds
     */
    public final DirtyRect getDrawBounds() {
        return this.drawBounds;
    }

    /**
     * Paints the sprite as a green rectangle.
     *
     * @param g The graphics to draw on.
     * @param x The x translation.
     * @param y The y translation.
     */
    public void draw(Graphics g, int x, int y) {
        DirtyRect screenPos = getDrawBounds();
        g.setColor(0x00FF00);
        g.fillRect(
            screenPos.getX() + x,
            screenPos.getY() + y,
            screenPos.getWidth(),
            screenPos.getHeight()
        );
    }

    /**
     * Saves the current position, size and offset as the previous ones.
     */
    public void saveState() {
        // Save our previous position so that we can update drawing state
        this.prevOffsetX = this.offsetX;
        // These saved values are read only when updateBounds next runs, so the previous rectangle
        // changes only after a later change to position, size or offset.
        this.prevOffsetY = this.offsetY;
        this.prevX = this.x;
        this.prevY = this.y;
        this.prevWidth = this.width;
        this.prevHeight = this.height;
    }
}
