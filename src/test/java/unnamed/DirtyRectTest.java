/*
 * Checks that DirtyRect.intersects counts only shared pixels. Rects that merely share an edge or a
 * corner do not intersect.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DirtyRectTest {
    @Test
    void rectsThatOnlyTouchDoNotIntersect() {
        DirtyRect cell = new DirtyRect(10, 10, 10, 10);

        assertFalse(cell.intersects(new DirtyRect(20, 10, 10, 10)), "right edge");
        assertFalse(cell.intersects(new DirtyRect(0, 10, 10, 10)), "left edge");
        assertFalse(cell.intersects(new DirtyRect(10, 20, 10, 10)), "bottom edge");
        assertFalse(cell.intersects(new DirtyRect(20, 20, 10, 10)), "corner");
        // A rect at 10 with size 10 covers pixels 10 to 19, so a rect starting at 19 overlaps it
        // by one pixel.
        assertTrue(cell.intersects(new DirtyRect(19, 19, 10, 10)), "one pixel overlap");
        assertTrue(cell.intersects(new DirtyRect(12, 12, 2, 2)), "inside");
    }
}
