package app.graphics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DirtyRect;

/**
 * A layered grid of tile images.
 */
public class TileMap extends GameCanvas {

    /**
     * The array of tile images.
     */
    private Image[] tiles = null;

    /**
     * The width of the tiles in the array.
     */
    private int tileWidth = 0;

    /**
     * The height of the tiles in the array.
     */
    private int tileHeight = 0;

    /**
     * The dimensions of the map, in tiles.
     */
    private int rows = 0;
    private int cols = 0;

    /**
     * The number of layers of the map.
     */
    private int layers = 0;

    /**
     * The tile indices of the map, by layer, row and column.
     */
    private short[][][] cells = null;

    /**
     * The last layer drawn by {@link #paintDirtyRects}; the layers above it
     * are drawn by {@link #postPaint}.
     */
    protected int visibleLayers = 0;

    /**
     * Source of the colour set while painting dirty regions.
     */
    private Random random = new Random();

    /**
     * Create an empty map.
     *
     * @param tiles The array of tiles
     */
    public TileMap(Image[] tiles) {

        // Store this data and get the size of a tile.
        this.tiles = tiles;

        // Every tile is taken to be the size of the first one.
        tileWidth = tiles[0].getWidth();
        // Every tile is taken to be the first tile's size; an empty tile array throws here.
        tileHeight = tiles[0].getHeight();
    }

    /**
     * The total number of layers in the map
     *
     * @return The total number of map layers.
     */
    public final int getLayers() {
        return this.layers;
    }

    /**
     * The total number of rows in the map
     *
     * @return The total number of map rows.
     */
    public final int getRows() {
        return this.rows;
    }

    /**
     * The total number of columns in the map
     *
     * @return The total number of map columns.
     */
    public final int getCols() {
        return this.cols;
    }

    /**
     * Sets the number of columns to a fixed 29.
     *
     * @param layer Ignored.
     */
    protected final void resetCols(int layer) {
        // Only the column count changes; the cells array keeps its size, so a smaller array than
        // 29 columns can throw in getCell and setCell.
        cols = 29;
    }

    /**
     * The width of each tile in the array.
     *
     * @return The width of an individual tile in pixels.
     */
    public final int getTileWidth() {
        return this.tileWidth;
    }

    /**
     * The height of each tile in the array.
     *
     * @return The height of an individual tile in pixels.
     */
    public final int getTileHeight() {
        return this.tileHeight;
    }

    /**
     * Set the cells of the map layers
     *
     * @param cells The cells of the map
     */
    public final void setCells(short[][][] cells) {
        this.cells = cells;

        this.layers = cells.length;
        this.rows = cells[0].length;
        // Every layer and row is taken to be the size of layer 0, row 0; the sizes must agree or
        // lookups can go out of range.
        this.cols = cells[0][0].length;

        // The full redraw is requested only after the sizes are stored, so the redraw sees the new
        // map.
        requestFullRedraw();
    }

    /**
     * Load map cells from a resource: the row, column and layer counts as
     * little-endian 32-bit values, followed by little-endian 16-bit tile indices.
     *
     * @param name The resource name of the map.
     * @return The map cells.
     */
    public final short[][][] loadCells(String name) {
        InputStream in = getClass().getResourceAsStream(name);
        int rows, cols, layers;

        rows = readInt(in);
        cols = readInt(in);
        layers = readInt(in);

        // The header is read as rows, columns, layers, but the array is shaped layer, row, column.
        short cells[][][] = new short[layers][rows][cols];
        for (int layer = 0; layer < layers; layer++) {
            // The file lists each column's rows in turn inside each layer, so the inner loop runs
            // over rows.
            for (int col = 0; col < cols; col++) {
                for (int row = 0; row < rows; row++) {
                    cells[layer][row][col] = readShort(in);
                }
            }
        }

        try {
            in.close();
        } catch (IOException e) {
            // The cells are read; nothing is lost.
        }

        return cells;
    }

    /**
     * Read a little-endian integer from the InputStream.
     *
     * @param in The InputStream to read from.
     * @return The four bytes read, or -1 on an I/O error.
     */
    private static int readInt(InputStream in) {
        try {
            // Java evaluates the operands left to right, so the first byte read is the lowest. End
            // of stream makes read return -1, which fills all bits with ones.
            return in.read() | in.read() << 8 | in.read() << 16 | in.read() << 24;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Read a little-endian short from the InputStream.
     *
     * @param in The InputStream to read from.
     * @return The two bytes read, or -1 on an I/O error.
     */
    private static short readShort(InputStream in) {
        try {
            // The cast keeps the low 16 bits, so bytes 0xFF 0xFF give -1, the same value returned
            // on an I/O error.
            return (short)(in.read() | in.read() << 8);
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Retrieve a tile from the array at position <em>index</em>.
     * If the index is less than zero, <code>null</code> is returned.
     *
     * @param index The desired array index to retrieve.
     * @return The image found at the given index.
     */
    public final Image getTile(int index) {
        // Only negative indexes give null; an index at or past the array length throws.
        return (index < 0) ? null : tiles[index];
    }

    /**
     * Get the cell at the given row and column.
     *
     * @param layer The layer to process
     * @param row The row to retrieve
     * @param col The cell to retrieve
     *
     * @return The value of the cell, or -2 if it is outside the map.
     */
    public final short getCell(int layer, int row, int col) {
        // The layer is not bounds checked, and the -2 result for outside the map is negative, so
        // getTile returns null for it.
        return (row < 0 || col < 0 || row >= rows || col >= cols) ?
            (short)-2 : cells[layer][row][col];
    }

    /**
     * Set the cell with the given (zero-based) row and column indices to
     * <em>tile</em>. Cells outside the map are ignored.
     *
     * @param layer The layer to process
     * @param row The row to set
     * @param col The cell to set
     * @param tile The tile to place in the given spot.
     */
    public final void setCell(int layer, int row, int col, short tile) {
        if (!(row < 0 || col < 0 || row >= rows || col >= cols)) {
            cells[layer][row][col] = tile;
        }
    }

    /**
     * Set the cell of layer 0 at the given pixel position.
     *
     * @param layer Ignored; layer 0 is always used
     * @param x The x position in pixels
     * @param y The y position in pixels
     * @param tile The tile to place in the given spot.
     */
    public final void setCellAt(int layer, int x, int y, short tile) {
        // The x position sets the row, matching drawCell, which places a row at row * tileWidth.
        // Integer division truncates toward zero, so negative values step one down: x = -5 with
        // width 16 gives -1, not 0.
        int row = (x < 0) ? (x / tileWidth) - 1 : x / tileWidth;
        int col = (y < 0) ? (y / tileHeight) - 1 : y / tileHeight;
        // Layer 0 is always written, whatever layer is passed.
        setCell(0, row, col, tile);
    }

    /**
     * Get the cell of layer 0 at the given pixel position.
     *
     * @param layer Ignored; layer 0 is always used
     * @param x The x position in pixels
     * @param y The y position in pixels
     *
     * @return The value of the cell, or -2 if it is outside the map.
     */
    public final short getCellAt(int layer, int x, int y) {
        int row = (x < 0) ? (x / tileWidth) - 1 : x / tileWidth;
        int col = (y < 0) ? (y / tileHeight) - 1 : y / tileHeight;
        return getCell(0, row, col);
    }

    /**
     * Clears an area of the graphics context. Does nothing here.
     *
     * @param g A graphics object representing the offscreen canvas double.
     * @param x The horizontal position of the rectangle
     * @param y The vertical position of the rectangle
     * @param width The width of the rectangle
     * @param height The height of the rectangle
     */
    public final void clearRect(Graphics g, int x, int y, int width, int height) {
    }

    /**
     * Paints the layers above {@link #visibleLayers} for every tile touched
     * by the given regions.
     *
     * @param g A graphics object representing the offscreen canvas double.
     * @param zone The dirty regions; a <code>null</code> entry ends the list.
     */
    public final void postPaint(Graphics g, DirtyRect[] zone) {
        int mapWidth = getBufferWidth(), x;
        int mapHeight = getBufferHeight(), y;
        // The grid covers the buffer plus a margin: one cell each side of the view and one for a
        // partial tile. For example, 176 / 16 + 3 gives 14.
        int relX = mapWidth / tileWidth + 3;
        int relY = mapHeight / tileHeight + 3;
        int[][]area = new int[relX][relY];
        DirtyRect rect;
        int i = 0;
        // A null entry ends the list early, so the array can be longer than the regions in use.
        while (i < zone.length && (rect = zone[i]) != null) {
            int x1 = rect.getX();
            int y1 = rect.getY();
            // Right and bottom are exclusive, so one is removed to get the last covered pixel.
            int x2 = rect.getRight() - 1;
            int y2 = rect.getBottom() - 1;

            x = x1 / tileWidth;
            y = y1 / tileHeight;

            int endX = x2 / tileWidth;
            int endY = y2 / tileHeight;
            int relStartX = viewX / tileWidth;
            int relStartY = viewY / tileHeight;

            // Round negative positions down
            if (x1 < 0) {
                // This rounds down only when the division was not exact, but it also subtracts one
                // for exact negatives: x1 = -16 with width 16 gives -2.
                x -= 1;
            }
            if (y1 < 0) {
                y -= 1;
            }
            if (x2 < 0) {
                endX -= 1;
            }
            if (y2 < 0) {
                endY -= 1;
            }

            for (int tileY = y; tileY <= endY; tileY++) {
                for (int tileX = x; tileX <= endX; tileX++) {
                    relX = (tileX - relStartX);
                    relY = (tileY - relStartY);

                    // Cells outside the marked grid are skipped, so huge regions still only mark
                    // visible tiles.
                    if (relX < -1 || relY < -1 || relX >= area.length - 1 || relY >= area[0].length - 1) {
                        continue;
                    }

                    // The grid is shifted by one so that the tile just left of or above the view,
                    // at relative -1, can be marked.
                    area[relX+1][relY+1] = 1;
                }
            }

            i++;
        }

        relX = viewX / tileWidth;
        relY = viewY / tileHeight;

        // Randomly set a colour for the dirty regions.
        g.setColor(random.nextInt(0xFFFFFF));

        // The grid is scanned only after all regions are marked, so a tile touched by several
        // regions is painted only once.
        for (int tileY = 0; tileY < area[0].length; tileY++) {
            for (int tileX = 0; tileX < area.length; tileX++) {
                if (area[tileX][tileY] == 1) {
                    // Now blit the map
                    for (int layer = visibleLayers + 1; layer < layers; layer++) {
                        // Removing the one-cell shift gives the map cell back; the indexes are
                        // passed as row then column, so the x index is used as the row.
                        drawCell(g, layer, tileX + relX - 1, tileY + relY - 1);
                    }
                }
            }
        }
    }

    /**
     * Paints the layers up to and including {@link #visibleLayers} for every
     * tile touched by the given regions.
     *
     * @param g A graphics object representing the offscreen canvas double.
     * @param zone The dirty regions; a <code>null</code> entry ends the list.
     */
    public final void paintDirtyRects(Graphics g, DirtyRect[] zone) {
        int mapWidth = getBufferWidth(), x;
        int mapHeight = getBufferHeight(), y;
        // This is the same marking as in postPaint; only the painted layers differ.
        int relX = mapWidth / tileWidth + 3;
        int relY = mapHeight / tileHeight + 3;
        int[][]area = new int[relX][relY];
        DirtyRect rect;
        int i = 0;
        while (i < zone.length && (rect = zone[i]) != null) {
            int x1 = rect.getX();
            int y1 = rect.getY();
            int x2 = rect.getRight() - 1;
            int y2 = rect.getBottom() - 1;

            x = x1 / tileWidth;
            y = y1 / tileHeight;

            int endX = x2 / tileWidth;
            int endY = y2 / tileHeight;
            int relStartX = viewX / tileWidth;
            int relStartY = viewY / tileHeight;

            // Round negative positions down
            if (x1 < 0) {
                x -= 1;
            }
            if (y1 < 0) {
                y -= 1;
            }
            if (x2 < 0) {
                endX -= 1;
            }
            if (y2 < 0) {
                endY -= 1;
            }

            for (int tileY = y; tileY <= endY; tileY++) {
                for (int tileX = x; tileX <= endX; tileX++) {
                    relX = (tileX - relStartX);
                    relY = (tileY - relStartY);

                    if (relX < -1 || relY < -1 || relX >= area.length - 1 || relY >= area[0].length - 1) {
                        continue;
                    }

                    area[relX+1][relY+1] = 1;
                }
            }

            i++;
        }

        relX = viewX / tileWidth;
        relY = viewY / tileHeight;

        // Randomly set a colour for the dirty regions.
        g.setColor(random.nextInt(0xFFFFFF));

        for (int tileY = 0; tileY < area[0].length; tileY++) {
            for (int tileX = 0; tileX < area.length; tileX++) {
                if (area[tileX][tileY] == 1) {
                    // Now blit the map
                    for (int layer = 0; layer <= visibleLayers; layer++) {
                        drawCell(g, layer, tileX + relX - 1, tileY + relY - 1);
                    }
                }
            }
        }
    }

    /**
     * Paint one cell of a layer, if it lies inside the map.
     *
     * @param g A graphics object representing the offscreen canvas double.
     * @param layer The layer of the cell.
     * @param row The row of the cell.
     * @param col The column of the cell.
     */
    private void drawCell(Graphics g, int layer, int row, int col) {
        short tile;
        // The row gives the x position and the column the y position, matching setCellAt and the
        // paint loops.
        int indexX = (row * tileWidth) - viewX;
        int indexY = (col * tileHeight) - viewY;

        // Cells outside the map return here, so the clear step below is never reached.
        if (col >= cols || row >= rows || col < 0 || row < 0) {
            return;
        }

        // If row and col are outside the map, clear the graphics.
        if (row < 0 || col < 0 || row >= rows || col >= cols) {
            super.clearRect(g, indexX + viewX, indexY + viewY, tileWidth, tileHeight);
            return;
        }

        // Finally, paint the tile if we have an image.
        if (row >= 0 && col >= 0 && row < rows && col < cols) {
            if (row >= 0 && col >= 0 && row < rows && col < cols) {
                tile = cells[layer][row][col];

                // Draw the tile.
                Image tileImage;
                // A negative tile index or a null image draws nothing, leaving what was already in
                // that place on the layer below.
                if (tile >= 0 && (tileImage = tiles[tile]) != null) {
                    drawTile(g, tile, tileImage, layer, indexX, indexY);
                }
            }
        }
    }

    /**
     * Draw the given tile.<br>
     * <br>
     * Overload this if you're going to write custom tile mapping code. In this
     * instance we just go ahead and blit the bitmap.
     *
     * @param g the surface to blit to
     * @param tile The tile index
     * @param image The tile image graphic
     * @param layer The layer of the tile
     * @param x The x position
     * @param y The y position
     */
    protected void drawTile(Graphics g, int tile, Image image, int layer, int x, int y) {
        g.drawImage(image, x, y, 0);
    }
}
