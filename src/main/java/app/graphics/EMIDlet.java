package app.graphics;

import javax.microedition.midlet.MIDlet;

/**
 * Base MIDlet that adds a single call for shutting the application down.
 */
public abstract class EMIDlet extends javax.microedition.midlet.MIDlet {
    /**
     * Shuts the application down. Any exception raised while doing so is
     * ignored.
     */
    public void shutdown() {
        try {
            // destroyApp(true) runs before notifyDestroyed so the application can release its
            // resources before the manager is told it has finished.
            destroyApp(true);

            // Tell the application manager that we are done
            notifyDestroyed();
        } catch (Exception e) {
            // Nothing left to do on the way out.
        }
    }
}
