import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it makes the game's canvas current and runs GameScreen's loop on a
 * thread of its own. state 2 ends the loop, which then calls destroyApp.
 */
public final class CMIDlet extends MIDlet {

    public static CMIDlet midlet;
    public static Display canvas;
    public static GameScreen screen;
    public static int state;
    private boolean destroyed;

    protected final void startApp() {
        // A null canvas means the first start. Later calls come after pauseApp.
        if (canvas == null) {
            midlet = this;
            state = 0;
            canvas = new Display();
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
            screen = GameScreen.getInstance();
            new Thread(screen).start();
        } else if (Display.paused) {
            Display.paused = false;
            // Resuming asks for the pause screen, but only if the screen allows it.
            if (screen.isPauseAllowed())
                GameState.pauseRequested = true;
        }
    }

    protected final void pauseApp() {
        Display.paused = true;
    }

    protected final void destroyApp(boolean unconditional) {
        // destroyApp can be reached more than once, and the flag lets its work run only once.
        if (destroyed)
            return;
        destroyed = true;
        // When the host closes the game, the loop is ended and the records are kept.
        if (state != 2) {
            state = 2;
            GameRecordStore.saveRecords();
        }
        SoundManager.stop();
        notifyDestroyed();
    }
}
