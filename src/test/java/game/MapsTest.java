/*
 * Loads the world map and then every stage of every level through the game's own cell loader, and
 * checks each map's shape and marker layer. A second test walks a tutorial loop by steering the
 * witch, and checks that the next stage starts and that progress is recorded. Each test builds its
 * own phone, and the after-each hook stops it.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The maps the game ships, read as the game reads them. */
class MapsTest {
    /**
     * Set inside each test before anything else, so that stop() halts whichever phone that test
     * started.
     */
    private Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    @Test
    void everyMapLoadsAndTheirMarkersCoverEveryMonster() {
        Phone.newPhone();
        phone = Phone.stepped();
        WitchGridScreen game = phone.game;

        // Cells are indexed [layer][x][y]; the stage loop below reads layer 1 as cells[1][x][y].
        short[][][] world = game.loadCells("/map/advmap.map");
        assertEquals(6, world.length);
        assertEquals(29, world[0].length);
        assertEquals(29, world[0][0].length);

        // every offset spawnObjects knows, found in some map
        int[] offsets = { 0, 1, 5, 6, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54 };
        // There is one slot for each marker value from 1440 to 1503, at index marker - 1440; for
        // example, marker 1473 sets found[33].
        boolean[] found = new boolean[64];
        LevelData[] levels = game.getLevels();
        for (int l = 0; l < levels.length; l++) {
            for (int s = 0; s < levels[l].names.length; s++) {
                short[][][] cells = game.loadCells("/map/" + levels[l].names[s]);
                // Every stage has exactly two layers, and its markers are in layer 1.
                assertEquals(2, cells.length, levels[l].names[s]);
                // a level may be wider than the screen; its height is always 29
                assertTrue(cells[0].length >= 24, levels[l].names[s]);
                assertEquals(29, cells[0][0].length, levels[l].names[s]);
                int starts = 0, dots = 0;
                for (int x = 0; x < cells[0].length; x++) {
                    for (int y = 0; y < 29; y++) {
                        int marker = cells[1][x][y];
                        if (marker == 1472) starts++;
                        if (marker == 64) dots++;
                        if (marker >= 1440 && marker <= 1503) found[marker - 1440] = true;
                    }
                }
                // Each stage must have exactly one marker counted as a start and at least one
                // marker counted as a dot.
                assertEquals(1, starts, levels[l].names[s]);
                assertTrue(dots > 0, levels[l].names[s]);
            }
        }
        // The offsets are checked only after every stage has been scanned, because an offset may
        // appear in any one of them.
        for (int i = 0; i < offsets.length; i++) {
            assertTrue(found[offsets[i]], "marker offset " + offsets[i]);
        }
    }

    @Test
    void aTutorialLoopWalkedPaintsItsDotsAndTheNextStageFollows() {
        Phone.newPhone();
        phone = Phone.stepped();
        WitchGridScreen game = phone.game;
        game.handleCommand("start");
        phone.walkTo(Phone.RIGHT, 5, 11);
        phone.walkTo(Phone.DOWN, 5, 14);
        phone.walkTo(Phone.RIGHT, 8, 14);
        assertFalse(game.onMap, "a tutorial never played starts at once");

        // tut-02: right 5, up 4, left 5, down 3 closes its only loop
        phone.walkTo(Phone.RIGHT, 14, 18);
        phone.walkTo(Phone.UP, 14, 14);
        phone.walkTo(Phone.LEFT, 9, 14);
        // No screen shows before the last side is walked, so the loop does not count as closed
        // early.
        assertEquals(null, phone.screen());
        phone.walkTo(Phone.DOWN, 9, 17);
        // Waits at most 300 frames for the completion screen.
        phone.framesUntilScreen(LevelCompleteScreen.class, 300);

        // the second stage, tut-05, starts straight away
        assertFalse(game.onMap);
        assertEquals(70, game.player.getX());
        assertEquals(190, game.player.getY());
        // Level 4 is the tutorial walked here. highestStage moving to 1 and a positive
        // bestTimes[0] show that the first stage was both passed and timed.
        assertEquals(1, game.getLevels()[4].highestStage);
        assertTrue(game.getLevels()[4].bestTimes[0] > 0);
    }
}
