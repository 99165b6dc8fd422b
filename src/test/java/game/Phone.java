package game;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import app.graphics.Screen;
import app.graphics.ScreenAccess;
import app.graphics.Sprite;
import unnamed.RecordStoreWrapper;

/**
 * The phone for the tests: MicroEmulator without a display, at 240x320 with the record stores in
 * memory, set up as org.microemu.app.Headless does. Keys reach the canvas as the emulator
 * delivers them.
 */
final class Phone {
    /**
     * These are the negative key codes the emulator sends for the arrows, fire and the second soft
     * key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT2 = -7;
    /**
     * This is the name of the record store the game keeps its settings and progress in.
     */
    static final String STORE = "witchgridDEMO";

    private static Common emulator;
    /**
     * This is set from the emulator's notifyDestroyed on the game thread and read on the test
     * thread.
     */
    static volatile boolean destroyed;

    WitchGridDEMO midlet;
    WitchGridScreen game;

    private static synchronized void boot() {
        // The emulator is booted once per JVM; later calls reuse it.
        if (emulator != null) return;
        // Headless mode is set before any AWT class loads, so no window is needed.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private DisplayComponent displayComponent = new NoUiDisplayComponent();
            private InputMethod inputMethod = new J2SEInputMethod();
            private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                // Resources are read through the current MIDlet's class, so the game's /img and
                // /map paths resolve.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        emulator = new Common(context) {
            public void notifyDestroyed(MIDletContext midletContext) {
                // Destruction is only recorded here, so the tests can wait on it.
                destroyed = true;
            }
        };
        List params = new ArrayList();
        // The record stores are kept in memory and the screen is 240 by 320.
        params.add("--rms");
        params.add("memory");
        params.add("--resizableDevice");
        params.add("240");
        params.add("320");
        emulator.initParams(params, new DeviceEntry("Resizable device", null,
                DeviceImpl.RESIZABLE_LOCATION, true, false), J2SEDevice.class);
    }

    /** Empties the game's record store, as on a phone where the game never ran. */
    static void newPhone() {
        boot();
        try {
            // Deleting a store that does not exist throws, and that case is the same as a fresh
            // phone.
            RecordStore.deleteRecordStore(STORE);
        } catch (Exception e) {
            // no store yet
        }
    }

    /** Writes a value to the game's store before the game starts. */
    static void stored(String key, String value) {
        boot();
        new RecordStoreWrapper(STORE).put(key, value);
    }

    static String storedValue(String key) {
        return new RecordStoreWrapper(STORE).getValue(key);
    }

    /** Starts the MIDlet as the phone does: the game runs on its own thread. */
    static Phone start() {
        boot();
        destroyed = false;
        Phone phone = new Phone();
        phone.midlet = new WitchGridDEMO();
        // The MIDlet must be current before startApp, since resource loading goes through it.
        MIDletBridge.setCurrentMIDlet(phone.midlet);
        phone.midlet.startApp();
        phone.game = (WitchGridScreen) field(phone.midlet, "screen");
        // The frame rate is fixed at 60 whatever the store says, so the waits take the same time.
        phone.game.frameRate = 60;
        return phone;
    }

    /**
     * Builds the game with its thread stopped: the test runs each frame itself with frame(), so
     * what the monsters and the witch do is the same on every run.
     */
    static Phone stepped() {
        boot();
        Phone phone = new Phone();
        phone.midlet = new WitchGridDEMO();
        MIDletBridge.setCurrentMIDlet(phone.midlet);
        phone.game = new WitchGridScreen();
        phone.game.stop();
        // The pause gives the stopped thread time to finish a frame in flight before the test
        // steps frames itself.
        pause(150);
        // No thread takes the title away: it goes, as if FIRE had closed it.
        ((java.util.Vector) field(phone.game, "screens")).removeAllElements();
        return phone;
    }

    void stop() {
        game.stop();
        // The pause lets the loop thread end before the next test builds another game.
        pause(100);
    }

    /** One frame of the game loop with no screen shown. */
    void frame() {
        game.redrawDirty();
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    void press(int key) {
        game.keyPressed(key);
    }

    void release(int key) {
        game.keyReleased(key);
    }

    void key(int key) {
        press(key);
        release(key);
    }

    Screen screen() {
        return ScreenAccess.current(game);
    }

    /** The first sprite of the given class, or null. */
    Object sprite(Class cls) {
        Sprite[] sprites = game.getSprites();
        for (int i = 0; i < sprites.length; i++) {
            if (cls.isInstance(sprites[i])) return sprites[i];
        }
        return null;
    }

    int count(Class cls) {
        int n = 0;
        Sprite[] sprites = game.getSprites();
        for (int i = 0; i < sprites.length; i++) {
            if (cls.isInstance(sprites[i])) n++;
        }
        return n;
    }

    interface Condition {
        boolean holds();
    }

    /** Waits for the running game to reach a state; fails after the timeout. */
    static void waitFor(String what, Condition condition) {
        // Each wait fails after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            pause(10);
        }
    }

    /** Waits until the screen of the given class is fully shown. */
    void waitForScreen(final Class cls) {
        waitFor(cls.getName(), new Condition() {
            public boolean holds() {
                Screen s = screen();
                // State 2 is fully shown; a screen still fading in does not count.
                return s != null && s.getClass() == cls && s.state == 2;
            }
        });
    }

    void waitForNoScreen() {
        waitFor("no screen", new Condition() {
            public boolean holds() {
                return screen() == null;
            }
        });
    }

    /**
     * Running: holds an arrow until the witch has moved and then stands still on a tile corner,
     * then lets it go.
     */
    void walk(int key) {
        final int x0 = game.player.getX(), y0 = game.player.getY();
        press(key);
        waitFor("the witch to move", new Condition() {
            public boolean holds() {
                return game.player.getX() != x0 || game.player.getY() != y0;
            }
        });
        final int[] last = { -1, -1, 0 };
        waitFor("the witch to stop", new Condition() {
            public boolean holds() {
                int x = game.player.getX(), y = game.player.getY();
                // This counts polls in a row where she stands still on a multiple of 10 pixels; 10
                // such polls, about 100 ms, count as stopped.
                last[2] = x == last[0] && y == last[1] && x % 10 == 0 && y % 10 == 0 ? last[2] + 1 : 0;
                last[0] = x;
                last[1] = y;
                return last[2] >= 10;
            }
        });
        release(key);
    }

    /** Running: from the title to the main menu, as a player does. */
    void toMainMenu() {
        waitForScreen(TitleScreen.class);
        key(FIRE);
        key(FIRE);
        waitForScreen(MenuScreen.class);
    }

    /** Running: picks the item so many steps down the shown menu. */
    void choose(int down) {
        for (int i = 0; i < down; i++) key(DOWN);
        key(FIRE);
    }

    /** A one-stage level of the test maps, started as the game starts a stage. */
    void playTestLevel(String map) {
        game.startLevel(new LevelData(9000, 0, 0, new String[] { "Test" }, new String[] { map }, "Test", 0, 0),
                0, false);
    }

    boolean stopped() {
        // && binds tighter than ||: any screen but the bestiary counts as stopped.
        return game.movementLocked || screen() != null && !(screen() instanceof BestiaryScreen);
    }

    /**
     * Stepped: holds the arrow until the witch arrives at tile (x, y), letting it go one step
     * before, so she stops there. Stops early when she is caught, a screen comes or a level
     * starts or ends.
     */
    void walkTo(int key, int x, int y) {
        boolean onMap = game.onMap;
        press(key);
        for (int i = 0; i < 3000; i++) {
            // This is the Manhattan distance in pixels, with targets given in tiles of 10 pixels.
            int d = Math.abs(game.player.getX() - x * 10) + Math.abs(game.player.getY() - y * 10);
            // Releasing within 2 pixels lets her glide onto the tile and stop there; frames
            // continue until d is 0.
            if (d <= 2) release(key);
            if (d == 0 || stopped() || game.onMap != onMap) {
                release(key);
                return;
            }
            frame();
        }
        throw new AssertionError("the witch did not reach " + x + "," + y);
    }

    /**
     * The first step from the witch's tile towards the nearest tile the test asks for, along the
     * open sides of the paths: {key, x, y}, or null when none is reachable.
     */
    int[] stepTowards(Target target) {
        int w = game.getRows(), h = game.getCols();
        // Cells are numbered x * h + y: with h 29, the witch at (30, 110) is tile (3, 11), cell
        // 98.
        int start = game.player.getX() / 10 * h + game.player.getY() / 10;
        int[] from = new int[w * h];
        java.util.Arrays.fill(from, -1);
        int[] queue = new int[w * h];
        int head = 0, tail = 0;
        // from[start] = start marks the start as visited, and -1 marks unvisited cells.
        from[start] = start;
        queue[tail++] = start;
        while (head < tail) {
            int c = queue[head++];
            int cx = c / h, cy = c % h;
            // c != start keeps her own tile from being a target.
            if (c != start && target.is(cx, cy)) {
                while (from[c] != start) c = from[c];
                int nx = c / h, ny = c % h, sx = start / h, sy = start % h;
                int key = nx > sx ? RIGHT : nx < sx ? LEFT : ny > sy ? DOWN : UP;
                return new int[] { key, nx, ny };
            }
            CellState cell = new CellState();
            cell.setCode(game.getCell(0, cx, cy));
            // Mask bits: 1 is up, 2 right, 4 down, 8 left.
            for (int bit = 1; bit <= 8; bit <<= 1) {
                if ((cell.mask & bit) == 0) continue;
                int nx = cx + (bit == 2 ? 1 : bit == 8 ? -1 : 0);
                int ny = cy + (bit == 4 ? 1 : bit == 1 ? -1 : 0);
                if (nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
                int n = nx * h + ny;
                if (from[n] == -1) {
                    from[n] = c;
                    queue[tail++] = n;
                }
            }
        }
        return null;
    }

    interface Target {
        boolean is(int x, int y);
    }

    /** Stepped: walks tile by tile until no unfilled path tile is left or she is stopped. */
    void walkAllPaths() {
        while (!stopped()) {
            int[] step = stepTowards(new Target() {
                public boolean is(int x, int y) {
                    // Tile kind 0 is a path tile not filled yet.
                    return game.getTileKind(x, y) == 0;
                }
            });
            if (step == null) return;
            walkTo(step[0], step[1], step[2]);
        }
    }

    /** Stepped: the status bar's text after one more frame. */
    String framesThenStatus() {
        frame();
        return ((unnamed.TitleFooter) sprite(unnamed.TitleFooter.class)).getText();
    }

    /** Stepped: runs frames until a screen of the class comes; fails after the limit. */
    void framesUntilScreen(Class cls, int limit) {
        for (int i = 0; i < limit && !cls.isInstance(screen()); i++) frame();
        if (!cls.isInstance(screen())) throw new AssertionError("no " + cls.getName() + " after " + limit + " frames");
    }

    /** Reads a field the class keeps to itself. */
    static Object field(Object target, String name) {
        Class cls = target.getClass();
        while (cls != null) {
            try {
                java.lang.reflect.Field f = cls.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
