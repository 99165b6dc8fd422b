package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on. */
class RulesTest {
    @Test
    void formatTimeDropsMillisecondsAndCapsAtNinetyNineHours() {
        assertEquals("00:00:00", WitchGridScreen.formatTime(999));
        assertEquals("01:02:03", WitchGridScreen.formatTime(3723999));
        assertEquals("30:00:00", WitchGridScreen.formatTime(30L * 3600000L));
        assertEquals("99:59:59", WitchGridScreen.formatTime(100L * 3600000L));
    }

    @Test
    void levelProgressIsReadFromAndWrittenToTheSavedLevelsString() {
        Phone.newPhone();
        Phone.stored("levels", "0=1|12000,;9=1|5,5,;2000=2|1000,2000,0,0,0,;");
        Phone phone = Phone.stepped();
        LevelData[] levels = phone.game.getLevels2();

        assertEquals(1, levels[0].medals);
        assertEquals(12000L, levels[0].bestTimes[0]);
        assertEquals(2, levels[4].medals);
        assertEquals(2000L, levels[4].bestTimes[1]);
        assertEquals(2000L, levels[4].times[1], "the last time starts as the best");

        // a reset writes every level back, medals cleared and best times kept
        phone.game.resetMap();
        assertEquals("0=0|12000,;1=0|0,;2=0|0,;3=0|0,;2000=0|1000,2000,0,0,0,;", Phone.storedValue("levels"));
        phone.stop();
    }

    @Test
    void aFinishedLevelOpensThePathsFromItsMarkerOnly() {
        Phone.newPhone();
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
        for (int kind = 9; kind <= 19; kind++) {
            int expected = masks[kind - 9];
            // unfilled (group type 0) and filled (group type 1) paths of tile set 1
            int[] codes = { 96 + kind, 128 + kind };
            for (int i = 0; i < codes.length; i++) {
                CellState cell = new CellState();
                cell.setCode(codes[i]);
                assertEquals(expected, cell.mask, "code " + codes[i]);
                assertEquals((expected & 1) != 0, cell.isMarked, "up of " + codes[i]);
                assertEquals((expected & 2) != 0, cell.isOpen, "right of " + codes[i]);
                assertEquals((expected & 4) != 0, cell.isHidden, "down of " + codes[i]);
                assertEquals((expected & 8) != 0, cell.isBlocked, "left of " + codes[i]);
            }
        }

        // group type 2 and plain ground are no path
        CellState wall = new CellState();
        wall.setCode(160 + 15);
        assertEquals(0, wall.mask);
        CellState ground = new CellState();
        ground.setCode(96);
        assertFalse(ground.isOpen || ground.isMarked || ground.isHidden || ground.isBlocked);
        assertTrue(ground.mask == 0);
    }
}
