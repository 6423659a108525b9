/*
 * Sets the stored walk results directly and opens the results entry each time, checking where it
 * leads: to the summary (24) with only the layout bonus, to the result screen (21) with only the
 * staged points, and to state 28 with both, whose selections lead to 29, 21 or 24.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** The results entry of the game menu: routing by the stored results, and the result screens. */
public class ResultsTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        toGameMenu();
    }

    /**
     * Waits for the game menu first, as each case leaves its screen with the right soft key
     * without waiting.
     */
    static void results() throws Exception {
        waitState(7);
        select(5);
        key(SOFT_LEFT);
    }

    @Test
    public void opensTheScreenTheStoredResultsCallFor() throws Exception {
        // only the layout walk has a result: its summary
        GameRecordStore.bonusPoints = 30;
        GameRecordStore.lastStreak = 4;
        results();
        waitState(24);
        assertEquals(Assets.count(52) - 1, SlotManager.getFrame(52));
        key(SOFT_RIGHT);

        // only the staged walk: its result, capped at 54
        GameRecordStore.bonusPoints = -1;
        GameRecordStore.points = 60;
        results();
        waitState(21);
        // The stored 60 is shown as 54.
        assertEquals(54, GameState.score);
        waitFor("the rank frame", () -> SlotManager.isDone((byte) 40) && StatusLog.check(72) == false
                && Decoder.decode(GameState.scoreText).equals(Assets.getString(383 + 2 * 5)));
        key(SOFT_LEFT);
        waitState(30);
        assertNotNull(GameScreen.screenshot);
        key(SOFT_RIGHT);
        waitState(21);
        key(SOFT_RIGHT);

        // both: the evaluation, and its choices
        GameRecordStore.bonusPoints = 70;
        GameRecordStore.points = 30;
        results();
        waitState(28);
        assertEquals(GameEngine.rankScore(), GameState.rank);
        assertEquals(3, GameState.rankingSelection);
        key(SOFT_LEFT);
        waitState(29);
        key(SOFT_RIGHT);
        waitState(28);
        assertEquals(3, SlotManager.getFrame(63));
        key(LEFT);
        // LEFT from selection 3 gives 4 and DOWN from 4 gives 5; each selection opens a different
        // screen.
        assertEquals(4, GameState.rankingSelection);
        key(SOFT_LEFT);
        waitState(21);
        assertEquals(30, GameState.score);
        key(SOFT_RIGHT);
        waitState(28);
        key(DOWN);
        assertEquals(5, GameState.rankingSelection);
        key(SOFT_LEFT);
        waitState(24);
    }
}
