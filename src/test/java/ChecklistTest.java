/*
 * Opens the checklist from the game menu, ticks items 0, 1 and 3 through a sequence of moves and
 * confirms, checks the resulting score, rank and tier text, then reloads the record store to see
 * the ticks kept as flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The checklist: ticks, the score with its bonus, and the ticks kept in the record store. */
public class ChecklistTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        toGameMenu();
    }

    /**
     * Waits not only for the selection to move but for group 59 to be at rest, so the next key
     * lands after the move's animation has finished.
     */
    static void move(int key, int slot) throws Exception {
        key(key);
        waitFor("item " + slot, () -> GameEngine.selectedItem == slot && SlotManager.isDone((byte) 59));
    }

    @Test
    public void ticksItemsAndScoresThem() throws Exception {
        select(2);
        key(SOFT_LEFT);
        waitDialog(114);
        key(SOFT_RIGHT);
        waitState(7);
        GameRecordStore.points = 48; // the staged walk's points: the top tier

        key(SOFT_LEFT);
        waitDialog(95);
        key(SOFT_LEFT);
        waitState(26);
        assertTrue(GameRecordStore.checklistOpened);
        assertEquals(0, GameEngine.selectedItem);
        key(SOFT_LEFT);
        assertTrue(GameEngine.toggles[0]);
        move(DOWN, 1);
        key(SOFT_LEFT);
        move(DOWN, 2);
        move(DOWN, 3);
        key(SOFT_LEFT);
        move(UP, 2);
        // Item 2 was passed over on the way down; these two confirms tick it and then untick it
        // again.
        key(SOFT_LEFT);
        key(SOFT_LEFT);
        assertFalse("a second confirm unticks", GameEngine.toggles[2]);
        key(SOFT_RIGHT);
        waitState(31);
        assertEquals("three ticks give a bonus of one", 49, GameState.score);
        assertEquals(15, GameEngine.bonusRank);
        waitFor("the tier text", () -> Decoder.decode(GameState.scoreText).equals(Assets.getString(383 + 2 * 5)));
        assertEquals("the top rank", 15, SlotManager.getFrame(40));
        key(SOFT_LEFT);
        waitState(32);
        key(SOFT_RIGHT);
        waitState(7);

        // Clearing the flags before loadRecords shows that the ticks come from storage, not from
        // memory.
        GameRecordStore.flags = new boolean[32];
        GameRecordStore.loadRecords();
        assertTrue(GameRecordStore.flags[0]);
        assertTrue(GameRecordStore.flags[1]);
        assertFalse(GameRecordStore.flags[2]);
        assertTrue(GameRecordStore.flags[3]);
    }
}
