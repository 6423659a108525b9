import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** The answer rounds in training (easy mode): questions, answers, the round end, leaving and resuming. */
public class AnswerRoundsTest extends GameTest {

    /**
     * Answer n is given with key KEYS[n].
     */
    static final int[] KEYS = {'1', '4', '5', '6', '3'};

    @BeforeClass
    public static void boot() throws Exception {
        toGameMenu();
    }

    static void open() throws Exception {
        select(4);
        key(SOFT_LEFT);
        waitState(25);
        select(1);
        key(SOFT_LEFT);
    }

    /** Answers the question on screen, right or wrong, and goes on past the explanation. */
    static void answer(boolean right) throws Exception {
        waitFor("a question", () -> GameEngine.quizState == 1 && GameEngine.answering);
        // The next index, mod 5, is always a different answer.
        key(KEYS[(GameEngine.rightAnswer + (right ? 0 : 1)) % 5]);
        waitFor("the explanation", () -> SlotManager.isShown((byte) 57));
        key(SOFT_RIGHT);
    }

    @Test
    public void answersRoundsAndResumes() throws Exception {
        GameRecordStore.bonusPoints = 20; // the layout walk has a result
        open();
        waitFor("the rounds", () -> screen().currentState == 23);
        Set<Integer> asked = new HashSet<Integer>();
        // quit from the in-game menu over the first explanation, and resume it
        waitFor("a question", () -> GameEngine.quizState == 1 && GameEngine.answering);
        asked.add((int) GameEngine.question);
        // The first question is answered right.
        key(KEYS[GameEngine.rightAnswer % 5]);
        waitFor("the explanation", () -> SlotManager.isShown((byte) 57));
        quitFromTheInGameMenu();
        open();
        // Reopening offers the unfinished game; the left soft key resumes it.
        waitDialog(101);
        key(SOFT_LEFT);
        waitFor("the explanation", () -> screen().currentState == 23 && SlotManager.isShown((byte) 57));
        // The answer given before quitting is kept.
        assertEquals(1, GameEngine.pointsTotal);
        key(SOFT_RIGHT);
        // Steps 1..9 follow the first. Right on even steps (2,4,6,8) plus the first gives 5
        // points; odd steps give 5 mistakes.
        for (int i = 1; i < 10; i++) {
            waitFor("a question", () -> GameEngine.quizState == 1 && GameEngine.answering);
            assertTrue("no question repeats", asked.add((int) GameEngine.question));
            // The question's text is string 1089 + 2 × question.
            assertEquals(Assets.getString(1089 + 2 * GameEngine.question),
                    Decoder.decode(((Label) Display.getElement(54, 0)).text));
            answer(i % 2 == 0);
        }
        assertEquals("ten steps end a round", 1, GameEngine.round);
        assertEquals(5, GameEngine.pointsTotal);
        assertEquals(5, GameEngine.mistakes);

        // leave a question one step before its time is up, and resume it
        waitFor("a question late in its time", () -> GameEngine.quizState == 1 && SlotManager.getFrame(53) == Assets.count(53) - 2);
        int tile = GameEngine.question;
        int left = GameEngine.deckSize;
        key(SOFT_RIGHT);
        waitDialog(92);
        key(SOFT_LEFT);
        waitState(7);
        open();
        waitDialog(101);
        key(SOFT_LEFT);
        waitFor("the rounds", () -> screen().currentState == 23 && GameEngine.quizState == 1);
        assertEquals(tile, GameEngine.question);
        assertEquals(5, GameEngine.pointsTotal);
        assertEquals(left, GameEngine.deckSize);
        // The deck left is kept as it was, without tiles already asked.
        for (int i = 0; i < GameEngine.deckSize; i++)
            assertFalse("a tile already asked is not in the deck", asked.contains((int) GameEngine.deck[i]));
        // its time runs out as a new question's does: the sixth mistake
        waitFor("the resumed question to time out", () -> SlotManager.isShown((byte) 57));
        key(SOFT_RIGHT);
        // Round 2 counts 2 per right answer: 5 + 2 = 7 points.
        answer(true);

        // the seventh mistake ends easy mode, and its points are the best so far
        answer(false);
        waitDialog(89);
        assertEquals(7, GameEngine.mistakes);
        assertEquals("a right answer in round 2 counts 2", 7, GameRecordStore.bestRoundPoints);
        assertEquals(-1, GameEngine.quizState);
        assertEquals("its slot keeps no game, were the program closed now", -1, GameEngine.getRecord(1, 12));

        // back to the menu, and the finished game is not offered for resume
        key(SOFT_LEFT);
        waitFor("the rounds", () -> screen().currentState == 23);
        key(SOFT_RIGHT);
        waitState(7);
        open();
        // quizState 0 with no resume dialog means a fresh game.
        waitFor("a new game", () -> screen().currentState == 23 && GameEngine.quizState == 0);
        assertEquals(7, GameRecordStore.bestRoundPoints);
    }
}
