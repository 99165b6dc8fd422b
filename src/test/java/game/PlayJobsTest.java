/*
 * Plays the world-map and level jobs on a stepped Phone, so each run of the game loop is the same.
 * Each test builds a fresh in-memory store holding a saved "levels" progress string, builds the
 * game and sends "start". It then moves the witch with walkTo, stepTowards and explicit frames,
 * and checks sprites, screens, map cells and stored values. The phone field is shared with the
 * AfterEach hook that stops the game.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import unnamed.CongratsPopup;
import unnamed.PlayerDeath;
import unnamed.TextLabel;
import unnamed.TitleFooter;
import unnamed.WatchEye;

/**
 * The jobs played on the world map and in the levels, with the game loop run frame by frame
 * by the test so every run plays the same.
 */
class PlayJobsTest {
    /**
     * Every test must assign this before it can fail, because stop() dereferences it.
     */
    private Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    /**
     * The store is filled before Phone.stepped() because building the game reads it. Marking
     * monster 0 as seen keeps the bestiary from opening when the eye appears.
     */
    private WitchGridScreen startWith(String progress) {
        Phone.newPhone();
        if (progress != null) Phone.stored("levels", progress);
        Phone.stored("SeenMonsters", " 0 ");
        phone = Phone.stepped();
        phone.game.handleCommand("start");
        return phone.game;
    }

    /**
     * The route (3,11) to (5,11) to (5,14) to (8,14) ends on the tutorials marker, and one frame
     * opens the selector. Five LEFTs push the selection down to its floor, RETURN at -1, and
     * stage+1 RIGHTs then reach the stage: for stage 1 that is -1 to 0 to 1.
     */
    private void enterTutorialStage(int stage) {
        phone.walkTo(Phone.RIGHT, 5, 11);
        phone.walkTo(Phone.DOWN, 5, 14);
        phone.walkTo(Phone.RIGHT, 8, 14);
        phone.frame();
        for (int i = 0; i < 5; i++) phone.key(Phone.LEFT);
        for (int i = 0; i <= stage; i++) phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);
        phone.frame();
    }

    @Test
    void witchWalksThePathsAndGreenWoodsMarkerStartsIt() {
        WitchGridScreen game = startWith(null);
        assertTrue(game.onMap);
        // Tiles are 10 pixels, so the start tile is (3,11).
        assertEquals(30, game.player.getX());
        assertEquals(110, game.player.getY());

        // No path leads up from the start.
        phone.press(Phone.UP);
        phone.frames(10);
        phone.release(Phone.UP);
        assertEquals(110, game.player.getY());

        // One tile before the marker the footer still shows a single space.
        phone.walkTo(Phone.RIGHT, 7, 11);
        assertEquals(" ", ((TitleFooter) phone.sprite(TitleFooter.class)).getText());
        phone.walkTo(Phone.RIGHT, 8, 11);
        phone.frame();

        assertFalse(game.onMap, "stepping on the marker started the level");
        assertEquals("WOODYHOOD", ((TextLabel) phone.sprite(TextLabel.class)).getText());
    }

    @Test
    void theMapScrollsWithTheWitchAllTheWayToTheRiver() {
        // Green Wood and Dark Forest are done, so the way runs open to River at (20,11).
        WitchGridScreen game = startWith("0=1|5000,;1=1|5000,;");
        phone.walkTo(Phone.RIGHT, 19, 11);
        assertTrue(game.getViewX() > 0, "the view followed her right");
        phone.walkTo(Phone.RIGHT, 20, 11);
        phone.frame();

        assertFalse(game.onMap, "stepping on River's marker started it");
        assertEquals("FISHBITE", ((TextLabel) phone.sprite(TextLabel.class)).getText());
    }

    @Test
    void greenWoodPlayedToItsEndSavesItsProgressAndOpensTheWayOn() {
        WitchGridScreen game = startWith(null);
        phone.walkTo(Phone.RIGHT, 8, 11);
        phone.frame();

        // Each step is a breadth-first route to the nearest unfilled path tile. The loop ends when
        // none is left or the level stops her.
        phone.walkAllPaths();
        phone.framesUntilScreen(LevelCompleteScreen.class, 300);

        assertTrue(game.onMap, "back on the map");
        assertEquals(1, game.getLevels()[0].highestStage);
        assertTrue(Phone.storedValue("levels").startsWith("0=1|"));
        // Layer 4 holds the map's way cells: 1465 for open path, 1460 for a marker and -1 for
        // none.
        for (int x = 9; x <= 14; x++) assertEquals(1465, game.getCell(4, x, 11), "path to Dark Forest at " + x);
        assertEquals(1460, game.getCell(4, 15, 11), "Dark Forest shows");
        assertEquals(-1, game.getCell(4, 16, 11), "and stops the way");

        // Kept across starts: a new game reads the progress and opens the same way.
        phone.stop();
        // No newPhone here, so the in-memory store keeps the saved progress for the rebuilt game.
        phone = Phone.stepped();
        assertEquals(1, phone.game.getLevels()[0].highestStage);
        assertEquals(1465, phone.game.getCell(4, 12, 11));
    }

    @Test
    void caughtByAMonsterTheWitchDiesAndIsBackOnTheMap() {
        // The tutorials are level 4 of getLevels, with stage 1 reached.
        WitchGridScreen game = startWith("2000=1|4000,0,0,0,0,;");
        enterTutorialStage(1);
        assertFalse(game.onMap);

        // The route is recomputed on each pass because the eye moves. With no route she waits a
        // frame. walkTo returns early once she is caught.
        for (int i = 0; i < 200 && !game.movementLocked; i++) {
            int[] step = phone.stepTowards(new Phone.Target() {
                public boolean is(int x, int y) {
                    WatchEye eye = (WatchEye) phone.sprite(WatchEye.class);
                    return x == eye.getX() / 10 && y == eye.getY() / 10;
                }
            });
            if (step != null) phone.walkTo(step[0], step[1], step[2]);
            else phone.frame();
        }
        assertTrue(game.movementLocked, "the eye caught her");
        phone.frames(2);
        assertNotNull(phone.sprite(PlayerDeath.class));

        phone.framesUntilScreen(GameOverScreen.class, 300);
        assertTrue(game.onMap);
        // The stage was lost, so highestStage stays at 1.
        assertEquals(1, game.getLevels()[4].highestStage, "no progress from a lost stage");
    }

    @Test
    void aMonsterNotSeenBeforeOpensTheBestiaryAndIsRemembered() {
        // SeenMonsters is left empty, so the eye is a new monster.
        Phone.newPhone();
        Phone.stored("levels", "2000=1|4000,0,0,0,0,;");
        phone = Phone.stepped();
        phone.game.handleCommand("start");
        enterTutorialStage(1);

        assertTrue(phone.screen() instanceof BestiaryScreen);
        String[] entries = (String[]) Phone.field(phone.screen(), "entries");
        assertEquals(4, entries.length, "one page: the eye");
        assertEquals("eyeball", entries[2]);
        assertTrue(Phone.storedValue("SeenMonsters").indexOf(" 0 ") >= 0);
    }

    @Test
    void allFourDemoLevelsDoneTheNextClearShowsTheCongratulations() {
        // The four world levels are done and one tutorial stage is reached, so clearing tutorial
        // stage 0 completes the demo.
        WitchGridScreen game = startWith("0=1|5000,;1=1|5000,;2=1|5000,;3=1|5000,;2000=1|4000,0,0,0,0,;");
        enterTutorialStage(0);

        // tut-02: right 5, up 4, left 5, down 3 closes its only loop
        phone.walkTo(Phone.RIGHT, 14, 18);
        phone.walkTo(Phone.UP, 14, 14);
        phone.walkTo(Phone.LEFT, 9, 14);
        phone.walkTo(Phone.DOWN, 9, 17);
        phone.frames(30);

        assertNotNull(phone.sprite(CongratsPopup.class));
        assertTrue(game.allLevelsComplete());
        // The popup holds on its own for 100 frames with no screen.
        phone.frames(100);
        assertEquals(null, phone.screen(), "the celebration lasts until FIRE");

        phone.key(Phone.FIRE);
        phone.framesUntilScreen(LevelCompleteScreen.class, 200);
        assertTrue((Boolean) Phone.field(phone.screen(), "demoFinished"));
    }
}
