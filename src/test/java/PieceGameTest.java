import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The piece game in training: rounds that fill the well, leaving and resuming, the ten-round end. */
public class PieceGameTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        toGameMenu();
    }

    static void openTraining() throws Exception {
        select(4);
        key(SOFT_LEFT);
        waitState(25);
        // Picks the first training entry by setting the index, without moving the cursor.
        GameState.menuIndex = 0;
        key(SOFT_LEFT);
    }

    /** Drops pieces fast until the well is full and the round waits to end. */
    static void fillTheWell() throws Exception {
        // Each DOWN drops the piece. The loop has no timeout and ends only when gameOver is set.
        while (!GameEngine.gameOver) {
            key(DOWN);
            Thread.sleep(150);
        }
    }

    @Test
    public void playsLeavesAndResumesRounds() throws Exception {
        openTraining();
        // Dialog 112 comes on this opening. Later openings show 101 while a round can be resumed.
        waitDialog(112);
        key(SOFT_RIGHT);
        waitState(25);
        GameRecordStore.points = 30; // a staged walk has a result

        key(SOFT_LEFT);
        waitState(13);
        key(SOFT_LEFT);
        waitFor("the first round", () -> GameEngine.inProgress && GameEngine.currentPiece != null);
        assertEquals(1, GameEngine.level);
        Tetromino first = GameEngine.currentPiece;
        int x = first.posX;
        key(LEFT);
        assertEquals(x - 1, first.posX);
        int turn = first.rotation;
        key(FIRE);
        // Shapes 1 and 2 may keep their rotation after FIRE.
        assertTrue(first.rotation != turn || first.shape == 1 || first.shape == 2);
        key(DOWN);
        waitFor("the piece to land", () -> GameEngine.currentPiece != first);
        // The label shows computeProgress() followed by "%", for example "40%".
        assertEquals(GameEngine.computeProgress() + "%", Decoder.decode(((Label) Display.getElement(34, 0)).text));

        // Back in the two seconds after the well is full: the resumed round ends as it did
        fillTheWell();
        // Taken while the full well waits to end. The resumed round must add exactly this to
        // percentTotal.
        int progress = GameEngine.computeProgress();
        key(SOFT_RIGHT);
        waitDialog(92);
        key(SOFT_LEFT);
        waitState(7);
        openTraining();
        waitDialog(101);
        key(SOFT_LEFT);
        waitFor("the second round", () -> GameEngine.level == 2 && GameEngine.inProgress);
        assertEquals(progress, GameEngine.percentTotal);
        key(DOWN);
        waitFor("a piece placed", () -> GameEngine.computeProgress() > 0);

        // leave: the game is saved; resume: the same pieces
        boolean[][] grid = new boolean[9][];
        // Rows are cloned so the later check compares against the grid as it was when leaving.
        for (int i = 0; i < 9; i++)
            grid[i] = GameEngine.grid[i].clone();
        int[] piece = {GameEngine.currentPiece.shape, GameEngine.currentPiece.rotation, GameEngine.currentPiece.posX};
        key(SOFT_RIGHT);
        waitDialog(92);
        key(SOFT_LEFT);
        waitState(7);
        int total = GameEngine.percentTotal;
        GameEngine.percentTotal = 0; // as in a restarted program
        openTraining();
        waitDialog(101);
        key(SOFT_LEFT);
        waitState(13);
        waitFor("the resumed game", () -> GameEngine.grid != null && GameEngine.currentPiece != null && GameEngine.dropTimer >= 0);
        for (int i = 0; i < 9; i++)
            assertArrayEquals(grid[i], GameEngine.grid[i]);
        assertEquals(piece[0], GameEngine.currentPiece.shape);
        assertEquals(piece[1], GameEngine.currentPiece.rotation);
        assertEquals(piece[2], GameEngine.currentPiece.posX);
        assertEquals(2, GameEngine.level);
        assertEquals(total, GameEngine.percentTotal);

        // the tenth round ends training with the average, kept as the best
        GameEngine.level = 10;
        GameEngine.percentTotal = 300;
        fillTheWell();
        waitDialog(73);
        assertEquals(GameEngine.percentTotal, GameRecordStore.bestAverage);
        assertTrue(GameEngine.percentTotal >= 30);
        assertFalse(GameEngine.inProgress);

        // Back after the end leads to the game menu, and the finished game is not offered again
        key(SOFT_LEFT);
        waitState(13);
        key(SOFT_RIGHT);
        waitState(7);
        openTraining();
        waitState(13);
        // Level 0 means a new game starts instead of the finished one.
        assertEquals(0, GameEngine.level);
    }
}
