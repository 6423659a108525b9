/*
 * Starts the game, sets CMIDlet.state to 2 and waits for Display.frameTime to stop changing, so
 * the direct calls below do not race the game's frames. Each test sets the static fields it reads
 * and checks what the call leaves, as all the tests share one JVM and one game instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the activities rest on, called directly once the game's loop has stopped. */
public class RulesTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        startGame();
        waitState(2);
        // Frames count as stopped once frameTime is unchanged across a 100 ms sleep.
        CMIDlet.state = 2;
        long frame;
        do {
            frame = Display.frameTime;
            Thread.sleep(100);
        } while (frame != Display.frameTime);
    }

    @Test
    public void tiersAndRanksHaveTheirBounds() {
        // Score and expected tier at both ends of each band: -3 and 0 give 0, 1 to 10 give 1, 11
        // to 25 give 2, 26 to 35 give 3, 36 to 45 give 4, and 46 to 54 give 5.
        int[][] tiers = {{-3, 0}, {0, 0}, {1, 1}, {10, 1}, {11, 2}, {25, 2}, {26, 3}, {35, 3}, {36, 4}, {45, 4}, {46, 5}, {54, 5}};
        for (int i = 0; i < tiers.length; i++)
            assertEquals("tier of " + tiers[i][0], tiers[i][1], GameEngine.tierOf(tiers[i][0]));
        // Ranks for tiers 0 to 6; tier 6 gives 2 again, like tier 0.
        int[] ranks = {2, 6, 9, 10, 13, 15, 2};
        for (int tier = 0; tier < ranks.length; tier++)
            assertEquals(ranks[tier], GameEngine.rankOf(tier));
    }

    @Test
    public void theLastStageStoresTheScoreAsAByte() {
        GameEngine.initStage();
        // Puts the walk at stage 15, whose record starts 15 steps of 12 past offset 124.
        GameEngine.recordOffset = 124 + 15 * 12;
        GameEngine.stage = 15;
        GameEngine.itemIndex = 0;
        GameEngine.walkPoints = 126;
        GameEngine.markFlag(3);
        // The stage's last value sits 5 past its record offset; nextStage adds it to the 126 walk
        // points and stores the sum as a byte, so a sum above 127 reads back negative.
        int value = BitReader.readValue(Assets.getTextBytes(GameEngine.recordOffset + 5));
        GameEngine.nextStage();
        assertEquals((byte) (126 + value), GameRecordStore.points);
        // Flag 3, marked before the last stage, ends up as bit 3 of walkFlags.
        assertEquals(1 << 3, GameRecordStore.walkFlags);
        assertFalse(GameEngine.isStageActive());
        assertEquals(93, GameState.pendingDialog);
    }

    @Test
    public void aLayoutIsNotOneOfTheLastTwo() {
        // With both history slots at -1, the first pick goes to slot 0 and the second to slot 1;
        // the third must differ from both, so it is 3 - first - second, and the history shifts so
        // that slot 0 holds the second.
        GameRecordStore.layoutChoices[0] = -1;
        GameRecordStore.layoutChoices[1] = -1;
        GameEngine.pickLayout();
        int first = GameEngine.layoutChoice;
        assertEquals(first, GameRecordStore.layoutChoices[0]);
        GameEngine.pickLayout();
        int second = GameEngine.layoutChoice;
        assertTrue(second != first);
        assertEquals(second, GameRecordStore.layoutChoices[1]);
        GameEngine.pickLayout();
        assertEquals(3 - first - second, GameEngine.layoutChoice);
        assertEquals(second, GameRecordStore.layoutChoices[0]);
        assertEquals(new int[] {562, 758, 914}[GameEngine.layoutChoice], GameEngine.layoutOffset);
        assertEquals(0, GameEngine.total);
    }

    @Test
    public void aLayoutStepCountsItsStreakOnlyForPoints() {
        // A history of 0 then 1 forces layout 2, at offset 914.
        GameRecordStore.layoutChoices[0] = 0;
        GameRecordStore.layoutChoices[1] = 1;
        GameEngine.pickLayout();
        GameRecordStore.streak = 0;
        int[] values = new int[3];
        for (int i = 0; i < 3; i++)
            values[i] = BitReader.readValue(Assets.getTextBytes(GameEngine.layoutOffset + 4 + 2 * i));
        // Index of the first of the three sub-step values that is 0, else 2.
        int none = values[0] == 0 ? 0 : values[1] == 0 ? 1 : 2;
        GameEngine.layoutSubStep = none;
        GameEngine.advanceLayout();
        assertEquals(0, GameRecordStore.streak);
        assertEquals(1, GameEngine.layoutStep);
        // One step advances the offset by 9.
        assertEquals(914 + 9, GameEngine.layoutOffset);
        GameEngine.layoutSubStep = (none + 1) % 3;
        int before = GameEngine.total;
        int value = BitReader.readValue(Assets.getTextBytes(GameEngine.layoutOffset + 4 + 2 * GameEngine.layoutSubStep));
        GameEngine.advanceLayout();
        assertEquals(1, GameRecordStore.streak);
        assertEquals(before + value, GameEngine.total);
        assertEquals(92, GameState.pendingDialog);
    }

    @Test
    public void hardModePointsRoundHalfUpToTens() {
        // Points at the round's end and the amount added in hard mode: 44 gives 4 and 45 gives 5,
        // so a half rounds up.
        int[][] cases = {{44, 4}, {45, 5}};
        for (int i = 0; i < cases.length; i++) {
            GameEngine.resetRound();
            GameEngine.hardMode = true;
            GameEngine.total = 10;
            // Round 2 at question 29 and step 8 are the values the layout walk test sets for the
            // end of the rounds.
            GameEngine.round = 2;
            GameEngine.questionCount = 29;
            GameEngine.pointsTotal = cases[i][0];
            GameEngine.layoutStep = 8;
            GameEngine.checkRoundEnd();
            assertEquals(10 + cases[i][1], GameEngine.total);
            assertEquals("the walk keeps them", 10 + cases[i][1], GameRecordStore.layoutTotal);
            assertEquals(-1, GameEngine.quizState);
        }
    }

    /**
     * Starts a piece game for its grid and stops the drop timer, so no piece moves on its own
     * while a test moves pieces by hand.
     */
    static boolean[][] well() {
        GameEngine.startGame();
        Timers.stop(GameEngine.dropTimer);
        return GameEngine.grid;
    }

    @Test
    public void piecesStopAtWallsAndTurnOnlyWhereTheyFit() {
        boolean[][] grid = well();
        Tetromino square = new Tetromino(grid, (byte) 1, 0, 4, 0, true);
        assertTrue(square.collides(grid, 0, 0, 0));
        assertFalse(square.collides(grid, 0, 1, 0));
        for (int i = 0; i < 8; i++)
            square.moveSideways(grid, false);
        assertEquals("the left wall stops it", 1, square.posX);
        while (square.drop(grid))
            ;
        assertEquals("it lands on the floor", 12, square.posY);
        // At posX 1 and posY 12 the square fills columns 1 and 2 of rows 12 and 13, so the grid is
        // indexed by column, then row.
        assertTrue(grid[1][13] && grid[2][13] && grid[1][12] && grid[2][12]);

        Tetromino bar = new Tetromino(grid, (byte) 0, 0, 3, 0, true);
        bar.rotate(grid);
        assertEquals(1, bar.rotation);
        Tetromino tall = new Tetromino(grid, (byte) 0, 0, -1, 0, true);
        tall.rotate(grid);
        assertEquals("no room to turn at the wall", 0, tall.rotation);
        GameEngine.endGame();
    }

    @Test
    public void theChecklistCountsTicksLessTheWalksDoneWithout() {
        // The flag array is replaced so that ticks left by earlier tests do not count.
        GameRecordStore.flags = new boolean[32];
        GameRecordStore.walkFlags = 0;
        assertEquals("no ticks, no bonus", 0, GameEngine.checklistBonus());
        GameRecordStore.flags[0] = GameRecordStore.flags[20] = true;
        assertEquals("two ticks count one", 1, GameEngine.checklistBonus());
        GameRecordStore.walkFlags = 1 << 5; // item 5 belongs to stage 5, which the walk did well
        assertEquals("an unticked item of a stage done well counts against", 0, GameEngine.checklistBonus());
        GameRecordStore.flags[5] = true;
        assertEquals(1, GameEngine.checklistBonus());
    }

    @Test
    public void theRecordKeepsEveryValue() {
        // Sets each field to a value unlike its default, saves, clears some of them and reloads;
        // each value must come back, and loading also sets SoundManager.volume.
        GameRecordStore.volume = 4;
        GameRecordStore.showInfoIntro = false;
        GameRecordStore.checklistOpened = true;
        GameRecordStore.flags = new boolean[32];
        GameRecordStore.flags[31] = true;
        GameRecordStore.dayIndex = 30;
        GameRecordStore.bestRoundPoints = 300;
        GameRecordStore.layoutTotal = 200;
        GameRecordStore.bonusPoints = 140;
        // 200 as a byte is negative, so the check below masks it with 0xFF; walkFlags set to
        // 0xFFFF as a short reads back as -1.
        GameRecordStore.walkPoints = (byte) 200;
        GameRecordStore.points = 54;
        GameRecordStore.walkFlags = (short) 0xFFFF;
        GameRecordStore.stageFlags = 0x1234;
        GameRecordStore.saveRecords();
        GameRecordStore.volume = 0;
        GameRecordStore.flags = new boolean[32];
        GameRecordStore.layoutTotal = GameRecordStore.bonusPoints = GameRecordStore.walkPoints = 0;
        GameRecordStore.loadRecords();
        assertEquals(4, GameRecordStore.volume);
        assertEquals(4, SoundManager.volume);
        assertFalse(GameRecordStore.showInfoIntro);
        assertTrue(GameRecordStore.checklistOpened);
        assertTrue(GameRecordStore.flags[31]);
        assertEquals(30, GameRecordStore.dayIndex);
        assertEquals(300, GameRecordStore.bestRoundPoints);
        assertEquals(200, GameRecordStore.layoutTotal);
        assertEquals(140, GameRecordStore.bonusPoints);
        assertEquals(200, GameRecordStore.walkPoints & 0xFF);
        assertEquals(54, GameRecordStore.points);
        assertEquals(-1, GameRecordStore.walkFlags);
        assertEquals(0x1234, GameRecordStore.stageFlags);
    }
}
