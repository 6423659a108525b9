/*
 * Checks that a new day unlocks the next tip and that the archive shows it, with locked days
 * showing text 67 and no left action. Dropping the saved year by one and reloading makes the next
 * visit count as a new day. The archive shows a window of days: cursor plus offset gives the day,
 * and an unlocked day shows text 396 + 2 × day.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tip of the day on a new day, and the archive of the tips unlocked so far. */
public class TipTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        toGameMenu();
    }

    static void play() throws Exception {
        key(SOFT_RIGHT);
        waitState(6);
        key(FIRE);
    }

    static int archiveText() {
        return ((Label) Display.getElement(44, 0)).textId;
    }

    @Test
    public void aNewDayUnlocksItsTipInTheArchive() throws Exception {
        play();
        waitState(14);
        assertEquals(0, GameRecordStore.dayIndex);
        key(SOFT_LEFT);
        waitState(7);

        // The save and reload make the altered year the one the next tip check compares against.
        GameRecordStore.savedYear--;
        GameRecordStore.saveRecords();
        GameRecordStore.loadRecords();
        play();
        waitState(14);
        assertEquals("the next day's tip", 1, GameRecordStore.dayIndex);
        assertEquals("Tip of day 1: a plain placeholder tip.", Decoder.decode(((Label) Display.getElement(11, 1)).currentText()));
        key(SOFT_LEFT);
        waitState(7);

        toArchive();
        // Day 1, the newest unlocked, is where the archive opens.
        assertEquals(1, GameState.dayCursor + GameState.dayOffset);
        assertEquals(Assets.getString(396 + 2), Decoder.decode(((Label) Display.getElement(44, 0)).currentText()));
        key(RIGHT);
        assertEquals("a locked day", 67, archiveText());
        assertEquals(-1, CMIDlet.canvas.panel.leftEvent);
        key(LEFT);
        key(LEFT);
        assertEquals(396, archiveText());
        assertEquals(51, CMIDlet.canvas.panel.leftText);

        // the window moves at its edges
        GameRecordStore.dayIndex = 10;
        key(SOFT_RIGHT);
        waitState(17);
        key(SOFT_LEFT);
        waitState(19);
        // With ten days unlocked the archive opens on day 10 as cursor 6 over offset 4.
        assertEquals(6, GameState.dayCursor);
        assertEquals(4, GameState.dayOffset);
        key(RIGHT);
        // At the window's right edge the offset moves instead of the cursor, reaching day 11,
        // still locked.
        assertEquals(5, GameState.dayOffset);
        assertEquals(67, archiveText());
        for (int i = 0; i < 7; i++)
            key(LEFT);
        assertEquals(0, GameState.dayCursor);
        assertEquals(4, GameState.dayOffset);
        // Seven steps left bring the cursor from 6 to 0 while the offset stays 4, so day 4 shows
        // text 404.
        assertEquals(396 + 2 * 4, archiveText());
    }
}
