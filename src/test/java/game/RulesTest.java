package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import app.graphics.BitmapFont;
import app.graphics.ImageCache;
import unnamed.TextLabel;

/** The rules the jobs rest on. */
class RulesTest {
    @Test
    void formatTimeDropsMillisecondsAndCapsAtNinetyNineHours() {
        // 999 ms is under a second and drops to zero. 3723999 ms is 3723 s, which is 1 h 2 min 3
        // s. A hundred hours caps at 99:59:59.
        assertEquals("00:00:00", WitchGridScreen.formatTime(999));
        assertEquals("01:02:03", WitchGridScreen.formatTime(3723999));
        assertEquals("30:00:00", WitchGridScreen.formatTime(30L * 3600000L));
        assertEquals("99:59:59", WitchGridScreen.formatTime(100L * 3600000L));
    }

    @Test
    void levelProgressIsReadFromAndWrittenToTheSavedLevelsString() {
        Phone.newPhone();
        // Id 9 matches no level and is dropped on reset. Ids 1 to 3 are absent and come back as
        // "=0|0,".
        Phone.stored("levels", "0=1|12000,;9=1|5,5,;2000=2|1000,2000,0,0,0,;");
        Phone phone = Phone.stepped();
        LevelData[] levels = phone.game.getLevels();

        assertEquals(1, levels[0].highestStage);
        assertEquals(12000L, levels[0].bestTimes[0]);
        assertEquals(2, levels[4].highestStage);
        assertEquals(2000L, levels[4].bestTimes[1]);
        assertEquals(2000L, levels[4].times[1], "the last time starts as the best");

        // a reset writes every level back, highestStage cleared and best times kept
        phone.game.resetMap();
        // Each level is written in order with highestStage 0, while its best times survive.
        assertEquals("0=0|12000,;1=0|0,;2=0|0,;3=0|0,;2000=0|1000,2000,0,0,0,;", Phone.storedValue("levels"));
        phone.stop();
    }

    @Test
    void aFinishedLevelOpensThePathsFromItsMarkerOnly() {
        Phone.newPhone();
        // Only the river (id 2) is done.
        Phone.stored("levels", "2=1|9000,;");
        Phone phone = Phone.stepped();
        WitchGridScreen game = phone.game;

        // River (20,11) done: the way back to Dark Forest and on to the Mill open
        for (int x = 16; x <= 19; x++) assertEquals(1465, game.getCell(4, x, 11), "x " + x);
        for (int x = 21; x <= 27; x++) assertEquals(1465, game.getCell(4, x, 11), "x " + x);
        assertEquals(1460, game.getCell(4, 15, 11));
        assertEquals(1460, game.getCell(4, 28, 11));
        // Green Wood not done: the way from it to Dark Forest stays closed
        for (int x = 9; x <= 14; x++) assertEquals(-1, game.getCell(4, x, 11), "x " + x);
        phone.stop();
    }

    @Test
    void cellMasksGiveTheOpenSidesOfPathTiles() {
        // kind -> bits 1 up, 2 right, 4 down, 8 left
        int[] masks = { 6, 12, 3, 9, 10, 5, 15, 14, 11, 13, 7 };
        // Kind 9 gives codes 105 and 137, both with mask 6, which is right plus down.
        for (int kind = 9; kind <= 19; kind++) {
            int expected = masks[kind - 9];
            // unfilled (group type 0) and filled (group type 1) paths of tile set 1
            int[] codes = { 96 + kind, 128 + kind };
            for (int i = 0; i < codes.length; i++) {
                CellState cell = new CellState();
                cell.setCode(codes[i]);
                assertEquals(expected, cell.mask, "code " + codes[i]);
                assertEquals((expected & 1) != 0, cell.up, "up of " + codes[i]);
                assertEquals((expected & 2) != 0, cell.right, "right of " + codes[i]);
                assertEquals((expected & 4) != 0, cell.down, "down of " + codes[i]);
                assertEquals((expected & 8) != 0, cell.left, "left of " + codes[i]);
            }
        }

        // group type 2 and plain ground are no path
        CellState wall = new CellState();
        // 175 is kind 15 in group type 2. It is the full crossing in the other groups, yet it has
        // no sides here.
        wall.setCode(160 + 15);
        assertEquals(0, wall.mask);
        CellState ground = new CellState();
        ground.setCode(96);
        assertFalse(ground.right || ground.up || ground.down || ground.left);
        assertTrue(ground.mask == 0);
    }

    @Test
    void textAndImagesDrawAsTheScreensAskForThem() {
        Phone.newPhone();
        Phone phone = Phone.stepped();
        BitmapFont font = phone.game.smallFont;
        // A black background means any pixel that is not black counts as drawn, and the 0xFFFFFF
        // mask ignores alpha.
        Image image = Image.createImage(240, 100);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 100);

        // The word before a newline ends the first line, which is not left empty.
        font.drawWrapped(g, "ONE\nTWO", 0, 0, new int[] { 240 });
        int[] firstLine = new int[240 * font.fontSize];
        image.getRGB(firstLine, 0, 240, 0, 0, 240, font.fontSize);
        boolean drawn = false;
        for (int i = 0; i < firstLine.length; i++) drawn |= (firstLine[i] & 0xFFFFFF) != 0;
        assertTrue(drawn, "ONE is on the first line");

        // A word that overflows just before a newline takes a line of its own.
        int line = font.drawWrapped(g, "C", 0, 0, new int[] { 240 });
        // This width fits "AAAA BBB" but not "AAAA BBBB", so BBBB wraps, and C after the newline
        // makes three lines.
        int[] width = { font.measureWidth("AAAA BBB") };
        assertEquals(3 * line, font.drawWrapped(g, "AAAA BBBB\nC", 0, 0, width));

        // A label drawn before its first text draws nothing.
        new TextLabel(phone.game, 0, 0, 240, 30, font, true).draw(g, 0, 0);

        // An image whose name already holds a cached tile grid still loads as an image.
        ImageCache.loadTileGrid("/img/sprite-smoke.png", 30, 30, true);
        assertNotNull(ImageCache.loadImage("/img/sprite-smoke.png", false));
        phone.stop();
    }
}
