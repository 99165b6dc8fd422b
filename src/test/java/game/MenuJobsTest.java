/*
 * Drives the game through its title, menus and dialogs the way a player would. Each test calls
 * start(), optionally with a stored progress record, then sends keys, waits for the expected
 * screen class or condition, and checks game fields or stored values. Main-menu entries are picked
 * by the index constants below, and the after-each hook stops whichever phone the test last used.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import app.graphics.GameCanvas;

/**
 * The jobs reached through the title and the menus, with the MIDlet started as the phone starts
 * it and keys sent as the emulator sends them.
 */
class MenuJobsTest {
    // main menu: START, TRIAL, BEST, SETT, RESET, HTP, ABT, EXIT
    private static final int TRIAL = 1, BEST = 2, SETT = 3, RESET = 4, HTP = 5, ABT = 6, EXIT = 7;

    /**
     * Reassigned when a test restarts the game, so that stop() halts the phone that is current at
     * the end.
     */
    private Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    /**
     * The progress record is stored before Phone.start(), so the game reads it while starting. The
     * phone is returned so that calls like toMainMenu() can chain.
     */
    private Phone start(String progress) {
        Phone.newPhone();
        if (progress != null) Phone.stored("levels", progress);
        phone = Phone.start();
        return phone;
    }

    /**
     * Works only while the current screen is a MenuScreen; any other screen makes the cast throw.
     */
    private String menuKey() {
        return ((MenuScreen) phone.screen()).getSelectedKey();
    }

    @Test
    void titleThenSplashThenMainMenu() {
        start(null);
        assertTrue(phone.screen() instanceof TitleScreen, "the title is current");

        // The first FIRE leaves the title. The second FIRE is sent only once the splash timer,
        // read by reflection, has gone below zero.
        phone.key(Phone.FIRE);
        Phone.waitFor("the splash", new Phone.Condition() {
            public boolean holds() {
                return ((Integer) Phone.field(phone.screen(), "splashTimer")).intValue() < 0;
            }
        });
        phone.key(Phone.FIRE);

        phone.waitForScreen(MenuScreen.class);
        assertEquals("start", menuKey());
    }

    @Test
    void settingsChangeWithLeftAndRightAndAreReadBackByANewGame() {
        start(null).toMainMenu();
        phone.choose(SETT);
        phone.waitForScreen(SettingsMenu.class);

        // Each row is changed with LEFT or RIGHT, and DOWN moves to the next row. After five
        // settings, the sixth row is "close".
        phone.key(Phone.RIGHT);                        // volume 50 -> 60
        phone.key(Phone.DOWN);
        phone.key(Phone.LEFT);                         // vibration off
        phone.key(Phone.DOWN);
        phone.key(Phone.LEFT);                         // frame rate 60 -> 55
        phone.key(Phone.DOWN);
        phone.key(Phone.RIGHT);                        // arrows on
        phone.key(Phone.DOWN);
        phone.key(Phone.RIGHT);                        // sliding off
        phone.key(Phone.DOWN);
        assertEquals("close", menuKey());
        phone.key(Phone.FIRE);
        phone.waitForScreen(MenuScreen.class);
        // The first game is stopped and a new one is built, so the values asserted below are the
        // ones that game reads back.
        phone.stop();

        phone = Phone.stepped();
        assertEquals(60, phone.game.getVolume());
        assertFalse(phone.game.vibrationEnabled);
        assertEquals(55, phone.game.frameRate);
        assertTrue(phone.game.arrowControls);
        assertFalse(phone.game.slideEnabled);
    }

    @Test
    void resetNoKeepsTheProgressAndYesClearsIt() {
        // The stored level 0 has highest stage 1. After YES, the record keeps its text after the
        // bar and only the stage goes to 0.
        start("0=1|5000,;").toMainMenu();

        phone.choose(RESET);
        phone.waitForScreen(ResetGameDialog.class);
        // The dialog opens on index 2 (NO), and one UP moves it to index 0 (YES).
        assertEquals(2, ((MenuScreen) phone.screen()).selected, "NO");
        phone.key(Phone.FIRE);
        phone.waitForScreen(MenuScreen.class);
        assertEquals(1, phone.game.getLevels()[0].highestStage);

        phone.choose(RESET);
        phone.waitForScreen(ResetGameDialog.class);
        phone.key(Phone.UP);
        assertEquals(0, ((MenuScreen) phone.screen()).selected, "YES");
        phone.key(Phone.FIRE);
        // YES closes every screen and puts the witch back on the map at pixel 30,110.
        phone.waitForNoScreen();

        assertEquals(0, phone.game.getLevels()[0].highestStage);
        assertTrue(Phone.storedValue("levels").startsWith("0=0|5000,;"), "best times stay");
        assertTrue(phone.game.onMap);
        assertEquals(30, phone.game.player.getX(), "the witch is back at the start");
        assertEquals(110, phone.game.player.getY());
    }

    /** Presses the key and waits until the pages show the given page (0 = the first). */
    private void turnTo(final PageTurnScreen pages, int key, final int page) {
        phone.key(key);
        // The page index is re-checked through a condition, not read once straight after the key.
        Phone.waitFor("page " + (page + 1), new Phone.Condition() {
            public boolean holds() {
                return pages.currentPage == page;
            }
        });
    }

    @Test
    void helpAndAboutTurnTheirPagesAndClose() {
        start(null).toMainMenu();

        phone.choose(HTP);
        phone.waitForScreen(HelpScreen.class);
        PageTurnScreen help = (PageTurnScreen) phone.screen();
        turnTo(help, Phone.DOWN, 1);
        turnTo(help, Phone.UP, 0);
        // Help closes with LEFT, and the credits close with FIRE.
        phone.key(Phone.LEFT);
        phone.waitForScreen(MenuScreen.class);

        phone.choose(ABT);
        phone.waitForScreen(CreditsScreen.class);
        turnTo((PageTurnScreen) phone.screen(), Phone.DOWN, 1);
        phone.key(Phone.FIRE);
        phone.waitForScreen(MenuScreen.class);
    }

    @Test
    void bestiaryShowsTheMonstersSeenAndUnknownForTheRest() {
        Phone.newPhone();
        // Two ids are stored as seen. The 20 entries over five pages come to four per page;
        // entries 2 and 6 get names, and entries 10 and 18 stay unknown.
        Phone.stored("SeenMonsters", " 0 3 ");
        phone = Phone.start();
        phone.toMainMenu();

        phone.choose(BEST);
        phone.waitForScreen(BestiaryScreen.class);
        String[] entries = (String[]) Phone.field(phone.screen(), "entries");
        assertEquals(20, entries.length, "five pages");
        assertEquals("eyeball", entries[2]);
        assertEquals("eyepipe", entries[6]);
        assertEquals("unknown", entries[10]);
        assertEquals("unknown", entries[18]);

        phone.key(Phone.LEFT);
        phone.waitForScreen(MenuScreen.class);

        // With no ids at all its five pages are unknown too, down to the last.
        BestiaryScreen none = new BestiaryScreen(phone.game, new int[0], 0);
        none.drawPage(Image.createImage(240, 320).getGraphics(), 4, 0);
    }

    @Test
    void pauseMenuContinuesTheLevelOrEndsIt() {
        start(null).toMainMenu();
        // Index 0 is START. RIGHT is held until the game leaves the map, and only then released.
        phone.choose(0);
        phone.waitForNoScreen();
        phone.press(Phone.RIGHT);
        Phone.waitFor("Green Wood", new Phone.Condition() {
            public boolean holds() {
                return !phone.game.onMap;
            }
        });
        phone.release(Phone.RIGHT);

        // SOFT2 opens the pause menu, which starts on "cont".
        phone.key(Phone.SOFT2);
        phone.waitForScreen(MenuScreen.class);
        assertEquals("cont", menuKey());
        phone.key(Phone.FIRE);
        phone.waitForNoScreen();
        assertFalse(phone.game.onMap, "still in the level");

        phone.key(Phone.SOFT2);
        phone.waitForScreen(MenuScreen.class);
        // Index 1 in the pause menu leaves the level. The wait ends on a MenuScreen in state 2
        // with "start" selected.
        phone.choose(1);
        Phone.waitFor("the main menu", new Phone.Condition() {
            public boolean holds() {
                return phone.screen() instanceof MenuScreen && phone.screen().state == 2
                        && "start".equals(menuKey());
            }
        });
    }

    @Test
    void phonePausingShowsTheOverlayAndFireResumes() {
        start(null);
        phone.waitForScreen(TitleScreen.class);
        Image shot = Image.createImage(240, 320);
        int[] pixel = new int[1];

        // The paint goes into an offscreen 240x320 image, and the pixel at 5,160 is read without
        // its alpha byte to compare it with the paused box's 0x800000.
        phone.midlet.pauseApp();
        phone.game.paint(shot.getGraphics());
        shot.getRGB(pixel, 0, 1, 5, 160, 1, 1);
        assertEquals(0x800000, pixel[0] & 0xFFFFFF, "the paused box");

        // After FIRE and startApp, the same pixel must no longer be the box colour.
        phone.key(Phone.FIRE);
        phone.midlet.startApp();
        phone.game.paint(shot.getGraphics());
        shot.getRGB(pixel, 0, 1, 5, 160, 1, 1);
        assertNotEquals(0x800000, pixel[0] & 0xFFFFFF);
        phone.waitForScreen(TitleScreen.class);
    }

    @Test
    void exitStopsTheGameAndFinishesTheMidlet() {
        start(null).toMainMenu();
        phone.choose(EXIT);
        Phone.waitFor("notifyDestroyed", new Phone.Condition() {
            public boolean holds() {
                return Phone.destroyed;
            }
        });

        // The loop has stopped: the menu never finishes fading out.
        Phone.pause(300);
        assertTrue(phone.screen() instanceof MenuScreen);
        assertEquals(3, phone.screen().state);

        // A canvas whose loop never started stops as well.
        new GameCanvas().stop();
    }

    @Test
    void unreadableProgressShowsTheErrorScreenWhoseResetDeletesTheStore() throws Exception {
        // This record is enough to bring up the error screen. UP then FIRE picks the reset, and
        // that reset ends with notifyDestroyed.
        start("x=1|5,;");
        phone.waitForScreen(ErrorScreen.class);

        phone.key(Phone.UP);
        phone.key(Phone.FIRE);
        Phone.waitFor("notifyDestroyed", new Phone.Condition() {
            public boolean holds() {
                return Phone.destroyed;
            }
        });
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when no stores exist, so the loop guards against null
        // before reading the length.
        for (int i = 0; stores != null && i < stores.length; i++) {
            assertNotEquals(Phone.STORE, stores[i]);
        }
        assertNull(phone.game.settings.getValue("levels"), "nothing deleted is read back");
    }

    @Test
    void timeTrialPlaysAReachedStageAndReturnsToTheTrialList() {
        // worldLayers is captured before any menu opens, so the comparison at the end covers
        // everything the trial could have changed.
        start("2000=1|40000,0,0,0,0,;");
        final WitchGridScreen game = phone.game;
        short[] before = worldLayers(game);
        phone.toMainMenu();

        phone.choose(TRIAL);
        phone.waitForScreen(TrialScreen.class);
        Vector entries = (Vector) Phone.field(phone.screen(), "entries");
        assertEquals("#TUTORIALS", entries.elementAt(0));
        // The list holds the tutorials heading and exactly one stage.
        assertEquals(2, entries.size(), "only the stage with a best time");
        phone.key(Phone.FIRE);
        phone.waitForNoScreen();
        assertTrue(game.trialMode);

        // One lap of right, up, left and down closes the stage's loop. The new time must then beat
        // the stored 40000.
        phone.walk(Phone.RIGHT);
        phone.walk(Phone.UP);
        phone.walk(Phone.LEFT);
        phone.walk(Phone.DOWN);
        phone.waitForScreen(LevelCompleteScreen.class);
        assertTrue(game.getLevels()[4].bestTimes[0] < 40000L, "the new best time");
        phone.key(Phone.FIRE);

        phone.waitForScreen(TrialScreen.class);
        // highestStage stays 1, because a trial run unlocks nothing.
        assertEquals(1, game.getLevels()[4].highestStage, "no stage unlocked by a trial");
        // Turning both snapshots into strings compares all 1682 cells in one assertion.
        assertEquals(new String(toChars(before)), new String(toChars(worldLayers(game))), "the world map is unchanged");
    }

    /** Layers 1 and 4 of the world map: its markers and what is open. */
    private static short[] worldLayers(WitchGridScreen game) {
        // The size is 2 layers x 29 x 29 = 1682. Each cell's layer 1 and layer 4 values are stored
        // next to each other.
        short[] cells = new short[2 * 29 * 29];
        int i = 0;
        for (int x = 0; x < 29; x++) {
            for (int y = 0; y < 29; y++) {
                cells[i++] = game.getCell(1, x, y);
                cells[i++] = game.getCell(4, x, y);
            }
        }
        return cells;
    }

    private static char[] toChars(short[] cells) {
        char[] c = new char[cells.length];
        // The char cast keeps all 16 bits, so different shorts, negatives included, stay different
        // in the string.
        for (int i = 0; i < c.length; i++) c[i] = (char) cells[i];
        return c;
    }
}
