/*
 * Each step's choice is made with the left soft key and checked against the value read from the
 * layout text; at step 8 the rounds run with their points forced to the last question, and the
 * test then checks the summary's stored bonus and that a second walk takes another layout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The layout walk: sixteen steps, the answer rounds in hard mode at step 8, the summary at the end. */
public class LayoutWalkTest extends GameTest {

    /**
     * Key for each answer index, so KEYS[rightAnswer] answers the current question correctly.
     */
    static final int[] KEYS = {'1', '4', '5', '6', '3'};

    @BeforeClass
    public static void boot() throws Exception {
        toGameMenu();
    }

    /**
     * Chooses the current sub-step and checks that the total grows by its value, which for
     * sub-step s sits at layoutOffset + 4 + 2s; waiting for a new step or for leaving state 22
     * also covers the step that opens the rounds.
     */
    static void choose() throws Exception {
        int step = GameEngine.layoutStep;
        int expected = GameEngine.total
                + BitReader.readValue(Assets.getTextBytes(GameEngine.layoutOffset + 2 + 2 * (GameEngine.layoutSubStep + 1)));
        key(SOFT_LEFT);
        waitFor("the next step", () -> GameEngine.layoutStep != step || screen().currentState != 22);
        assertEquals(expected, GameEngine.total);
    }

    @Test
    public void playsTheWalkWithTheRoundsAndTheSummary() throws Exception {
        select(1);
        key(SOFT_LEFT);
        waitDialog(94);
        key(SOFT_LEFT);
        waitState(22);
        int set = GameEngine.layoutChoice;
        // Each of the three layout choices maps to its own text offset.
        assertEquals(new int[] {562, 758, 914}[set], GameEngine.layoutOffset);
        key(SOFT_LEFT);
        key(RIGHT);
        assertEquals(1, GameEngine.layoutSubStep);
        while (GameEngine.layoutStep < 7)
            choose();
        key(SOFT_LEFT);
        waitFor("the rounds", () -> screen().currentState == 23);
        assertTrue(GameEngine.hardMode);
        assertTrue(GameEngine.isLayoutActive());

        // the last question of the last round
        waitFor("a question", () -> GameEngine.quizState == 1);
        int total = GameEngine.total;
        // Jumps to the last question of round 2 with 25 points; the right answer brings them to
        // 28, which round to 3 at the round's end.
        GameEngine.round = 2;
        GameEngine.questionCount = 29;
        GameEngine.pointsTotal = 25;
        key(KEYS[GameEngine.rightAnswer]);
        waitFor("the explanation", () -> SlotManager.isShown((byte) 57));
        key(SOFT_RIGHT);
        waitDialog(89);
        assertEquals("28 points round to 3", total + 3, GameEngine.total);
        key(SOFT_LEFT);
        waitFor("the rounds", () -> screen().currentState == 23);
        key(SOFT_LEFT);
        waitDialog(97);
        key(SOFT_LEFT);
        waitState(22);
        assertEquals(8, GameEngine.layoutStep);
        key(SOFT_LEFT);
        while (GameEngine.layoutStep < 15)
            choose();
        // The bonus expected in the summary is the total plus the value at layoutOffset + 4 for
        // the final step.
        int end = GameEngine.total + BitReader.readValue(Assets.getTextBytes(GameEngine.layoutOffset + 4));
        key(SOFT_LEFT);
        waitState(24);
        assertEquals(end, GameRecordStore.bonusPoints);
        assertEquals(-1, GameRecordStore.layoutTotal);
        assertEquals(1, GameEngine.finishedWalks());

        // a second walk takes another set
        key(SOFT_RIGHT);
        waitState(7);
        select(1);
        key(SOFT_LEFT);
        waitDialog(94);
        key(SOFT_LEFT);
        waitState(22);
        assertTrue(GameEngine.layoutChoice != set);
    }
}
