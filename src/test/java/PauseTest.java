import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pausing the piece game and its dialog, and going on with them. */
public class PauseTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        toGameMenu();
    }

    @Test
    public void pausesAndGoesOn() throws Exception {
        GameRecordStore.points = 30;
        PieceGameTest.openTraining();
        waitState(13);
        key(SOFT_LEFT);
        waitFor("the game", () -> GameEngine.inProgress && GameEngine.currentPiece != null);
        Tetromino piece = GameEngine.currentPiece;

        // pauseApp followed by startApp brings up the pause screen, state 36, without any key.
        CMIDlet.midlet.pauseApp();
        CMIDlet.midlet.startApp();
        waitState(36);
        // The row is taken once the pause screen is up, and it must hold for 1.5 s.
        int row = piece.posY;
        Thread.sleep(1500);
        assertEquals("the game stands still while paused", row, piece.posY);
        key(SOFT_LEFT);
        waitFor("the game", () -> screen().currentState == 13);
        // Either the piece falls further, or it has landed and another piece has replaced it.
        waitFor("the piece to fall on", () -> piece.posY > row || GameEngine.currentPiece != piece);

        // over a dialog, the pause comes without a key and goes back to the same dialog
        key(SOFT_RIGHT);
        waitDialog(92);
        // The pause over a dialog must return to dialog 92, not to the game.
        CMIDlet.midlet.pauseApp();
        CMIDlet.midlet.startApp();
        waitState(36);
        key(SOFT_LEFT);
        waitDialog(92);
        assertTrue("the dialog is up", SlotManager.isShown((byte) 2));
        key(SOFT_RIGHT);
        waitState(13);
    }
}
