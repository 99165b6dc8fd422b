package app.graphics;

/** Lets the tests see which screen the canvas shows. */
public final class ScreenAccess {
    public static Screen current(GameCanvas canvas) {
        // A null screen means none is shown; Phone.waitForNoScreen waits on that.
        return canvas.getCurrentScreen();
    }
}
