/*
 * Drives a fresh start through the loading screen, volume prompt, title and main menu, then exits,
 * checking that the volume is saved to and reloaded from the record store and that menu navigation
 * wraps at both ends.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start: boot loader, volume prompt, title, main menu and exit. */
public class BootTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        startGame();
    }

    @Test
    public void startsToTheMainMenuAndExits() throws Exception {
        waitState(2);
        assertEquals("Loading... 100%", Decoder.decode(((Label) Display.getElement(3, 0)).text));
        key(RIGHT);
        assertEquals(3, SoundManager.volume);
        key(SOFT_LEFT);
        assertEquals("the volume is saved", 3, GameRecordStore.volume);
        waitState(5);
        key(FIRE);
        waitState(6);
        assertEquals(0, GameState.menuIndex);
        key(UP);
        assertEquals("up wraps to the last entry", 5, GameState.menuIndex);
        key(DOWN);
        assertEquals("down wraps to the first entry", 0, GameState.menuIndex);
        key(DOWN);
        // After down from entry 0, entry 1 shows as frame 1 of group 12.
        assertEquals(1, SlotManager.getFrame(12));

        // Zeroing the live volume first shows that loadRecords restores the value from storage,
        // not that it merely survived in memory.
        SoundManager.volume = 0;
        GameRecordStore.loadRecords();
        assertEquals("a later start loads the saved volume", 3, SoundManager.volume);

        key(UP);
        key(UP);
        waitState(6);
        key(SOFT_LEFT);
        waitState(15);
        assertEquals(2, GameState.dialogTextId);
        key(SOFT_LEFT);
        waitFor("the loop to end", () -> CMIDlet.state == 2);
    }
}
