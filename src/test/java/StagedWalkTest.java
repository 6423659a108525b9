/*
 * Plays the staged walk through key presses from the game menu, checking after each choice that
 * its item's value was added to the running total. Midway it leaves the walk, clears the engine's
 * stage and total, and resumes from the saved game to prove both come back. At stage 7 it enters
 * the piece game, returns, and finishes all sixteen stages, where the total moves to the record
 * store's points and the score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The staged walk: sixteen stages of choices, the piece game at stage 8, the result at the end. */
public class StagedWalkTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        toGameMenu();
    }

    /**
     * Each stage's record holds a value per item three bytes apart, after a two-byte lead and one
     * skipped slot; at offset 124, item 1 reads from 124 + 2 + 6 = 132.
     */
    static int value(int item) {
        return BitReader.readValue(Assets.getTextBytes(GameEngine.recordOffset + 2 + 3 * (item + 1)));
    }

    /** Chooses the item under the cursor and checks that its value was added. */
    static void choose() throws Exception {
        int stage = GameEngine.stage;
        int expected = GameEngine.walkPoints + value(GameEngine.itemIndex);
        key(SOFT_LEFT);
        // Either condition ends the wait, since a choice can leave state 20 without changing the
        // stage.
        waitFor("the next stage", () -> GameEngine.stage != stage || screen().currentState != 20);
        // The last choice (stage 15) ends the walk, so its total lands in the record store's
        // points rather than the engine's.
        assertEquals(expected, stage == 15 ? GameRecordStore.points : GameEngine.walkPoints);
    }

    @Test
    public void playsTheWalkWithItsPieceGameAndResult() throws Exception {
        key(SOFT_LEFT);
        waitDialog(64);
        key(SOFT_LEFT);
        waitState(20);
        assertEquals(124, GameEngine.recordOffset);
        key(SOFT_LEFT);
        assertTrue("the first confirm reveals the choices", GameState.resultShown);
        key(DOWN);
        assertEquals(1, GameEngine.itemIndex);
        choose();
        assertEquals(1, GameEngine.stage);
        choose();
        choose();

        // leave mid-walk and resume it at the same stage and total
        int total = GameEngine.walkPoints;
        key(SOFT_RIGHT);
        waitDialog(92);
        key(SOFT_LEFT);
        waitState(7);
        // Poisoned values, so the assertions below hold only if the resume restored them.
        GameEngine.walkPoints = -1;
        GameEngine.stage = -1;
        select(0);
        key(SOFT_LEFT);
        waitDialog(100);
        key(SOFT_LEFT);
        waitState(20);
        assertEquals(3, GameEngine.stage);
        assertEquals(total, GameEngine.walkPoints);
        // Each stage's record spans 12 bytes, so stage 3 starts 36 bytes past 124.
        assertEquals(124 + 3 * 12, GameEngine.recordOffset);
        key(SOFT_LEFT);
        assertTrue("a resumed walk reveals its choices again", GameState.resultShown);

        while (GameEngine.stage < 7)
            choose();
        key(SOFT_LEFT);
        waitState(13);
        assertTrue(GameEngine.fromWalk);
        assertTrue(GameEngine.isStageActive());

        // back from the piece game to the walk
        key(SOFT_RIGHT);
        waitDialog(96);
        key(SOFT_LEFT);
        waitState(20);
        assertEquals(8, GameEngine.stage);
        key(SOFT_LEFT);
        while (GameEngine.stage < 15)
            choose();
        choose();
        waitState(21);
        assertEquals(-1, GameRecordStore.walkPoints);
        assertEquals(GameRecordStore.points, GameState.score);
        assertEquals(2, GameEngine.finishedWalks());
    }
}
