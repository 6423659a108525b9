import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/**
 * Starts the game once in this JVM on MicroEmulator's runtime, with the MIDlet loaded by the test's
 * class loader, and drives it as a user would: keys go into the canvas' key queue and the game's own
 * loop handles them.
 */
public abstract class GameTest {

    /**
     * Key codes as the canvas receives them: the soft keys and arrows are negative, and digits and
     * '*' are passed as their characters.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    /**
     * All test classes share one running game, so each test starts wherever the earlier ones left
     * it.
     */
    private static boolean started;

    static void startGame() throws Exception {
        startGame("game.jad");
    }

    /** Starts the game with the application properties of a descriptor. */
    static synchronized void startGame(String jad) throws Exception {
        // Once the game has started, a later call does nothing, even with another descriptor.
        if (started)
            return;
        started = true;
        // --usesystemclassloader loads the MIDlet's classes in this loader, so the tests can read
        // and set its statics directly.
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "CMIDlet", "--propertiesjad", jad});
        waitFor("the game screen", () -> CMIDlet.screen != null);
    }

    static GameScreen screen() {
        return CMIDlet.screen;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        // Fails after ten seconds. The message gives the current state, or -1 while no screen
        // exists yet.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what + " (state " + (CMIDlet.screen == null ? -1 : CMIDlet.screen.currentState) + ")",
                    System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until the state is entered and its screen has come to rest. */
    static void waitState(int state) throws InterruptedException {
        // Settled means the state has been reached, StatusLog.check(42) is false and SlotManager
        // has nothing pending.
        Condition settled = () -> screen().currentState == state && !StatusLog.check(42) && SlotManager.pendingCount == 0;
        do {
            waitFor("state " + state, settled);
            // The pause and the second check reject a state that is entered and left again right
            // away.
            Thread.sleep(150);
        } while (!settled.holds());
    }

    static void toMainMenu() throws Exception {
        startGame();
        waitState(2);
        key(SOFT_LEFT);
        waitState(5);
        key(FIRE);
        waitState(6);
    }

    /** From the main menu's first entry, through the first launch page, to the game menu. */
    static void toGameMenu() throws Exception {
        toMainMenu();
        key(FIRE);
        waitState(14);
        key(SOFT_RIGHT);
        waitState(7);
    }

    /** From the game menu to the info menu, the first time through its intro. */
    static void toInfoMenu() throws Exception {
        // This only works while the intro is still due. Once it has been seen, entry 3 goes
        // straight to state 17 and waitDialog(66) times out.
        select(3);
        key(SOFT_LEFT);
        waitDialog(66);
        key(SOFT_LEFT);
        waitState(17);
    }

    /** From the game menu to the tip archive. */
    static void toArchive() throws Exception {
        toInfoMenu();
        select(4);
        key(SOFT_LEFT);
        waitState(19);
    }

    /** Quits from the in-game menu, confirming its question, to the game menu. */
    static void quitFromTheInGameMenu() throws Exception {
        key('*');
        waitState(9);
        // Three steps down reach the quit entry, whose question is slot 65.
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(SOFT_LEFT);
        waitFor("the question", () -> SlotManager.isShown((byte) 65));
        key(SOFT_LEFT);
        waitState(7);
    }

    /** Moves a menu's cursor to an entry. */
    static void select(int entry) throws InterruptedException {
        // This only presses DOWN and has no timeout, so an entry the cursor never reaches keeps it
        // pressing.
        while (GameState.menuIndex != entry)
            key(DOWN);
        waitFor("the menu to rest", () -> SlotManager.pendingCount == 0);
    }

    /** Waits for a dialog with its text and its keys. */
    static void waitDialog(int text) throws InterruptedException {
        waitState(15);
        assertEquals(text, GameState.dialogTextId);
    }

    /** Presses a key and lets a few frames pass. */
    static void key(int code) throws InterruptedException {
        StatusLog.press(code);
        // The key must leave the queue before the 80 ms pause, so the game's loop has acted on it
        // before the next key.
        waitFor("the key to be taken", () -> !StatusLog.hasPending());
        Thread.sleep(80);
    }
}
