package unnamed;

/**
 * A rectangle in map pixels, used for the regions to redraw and for the bounds of sprites. The
 * right and bottom edges are exclusive.
 */
public final class DirtyRect {
  private int x;
  private int y;
  private int width;
  private int height;

  public DirtyRect(int x, int y, int width, int height) {
    set(x, y, width, height);
  }

  public final void set(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public final int getX() {
    return x;
  }

  public final int getY() {
    return y;
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public final int getLeft() {
    return x;
  }

  public final int getTop() {
    return y;
  }

  /**
   * Exclusive edge: x 10 with width 5 gives 15, the first pixel not covered.
   */
  public final int getRight() {
    return x + width;
  }

  public final int getBottom() {
    return y + height;
  }

  /**
   * Rectangles that only touch at an edge do not intersect.
   */
  public final boolean intersects(DirtyRect r) {
    // For example, (0,0,10,10) and (10,0,10,10) share the edge x 10 and do not intersect, but
    // (0,0,10,10) and (9,0,10,10) do.
    return x < r.getRight() && r.x < getRight() && y < r.getBottom() && r.y < getBottom();
  }
}
