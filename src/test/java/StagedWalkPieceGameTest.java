import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The staged walk's piece game played to its end: leaving at its result keeps the walk past it. */
public class StagedWalkPieceGameTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        toGameMenu();
    }

    @Test
    public void aFinishedPieceGameIsNotResumed() throws Exception {
        key(SOFT_LEFT);
        waitDialog(64);
        key(SOFT_LEFT);
        waitState(20);
        key(SOFT_LEFT);
        // StagedWalkTest.choose also checks each stage's added value. The loop stops at stage 7,
        // which is confirmed by hand to open the piece game.
        while (GameEngine.stage < 7)
            StagedWalkTest.choose();
        key(SOFT_LEFT);
        waitState(13);
        assertTrue(GameEngine.fromWalk);
        key(SOFT_LEFT);
        waitFor("the first round", () -> GameEngine.inProgress && GameEngine.currentPiece != null);
        // the in-game menu saves the running game
        key('*');
        waitState(9);
        key(SOFT_LEFT);
        waitState(13);
        // Set before fillTheWell; the game is played to its end from here.
        GameEngine.level = 3;
        PieceGameTest.fillTheWell();
        waitDialog(69);
        key(SOFT_RIGHT);
        waitDialog(92);
        key(SOFT_LEFT);
        waitState(7);
        // Resuming must reach stage 8, past the finished piece game, not the game again.
        select(0);
        key(SOFT_LEFT);
        waitDialog(100);
        key(SOFT_LEFT);
        waitState(20);
        assertEquals(8, GameEngine.stage);
    }
}
