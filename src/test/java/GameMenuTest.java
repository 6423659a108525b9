/*
 * Boots once to the game menu (state 7), then opens each entry with the left soft key and closes
 * it with the right, checking the dialog text or the state it reaches.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game menu: its entries open their screens, or say why not yet. */
public class GameMenuTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        toGameMenu();
    }

    @Test
    public void entriesOpenTheirScreensOrDialogs() throws Exception {
        assertEquals("the first launch is over", false, GameRecordStore.firstLaunch);
        // One expected dialog text id per entry, by menu index; -1 marks the entry that opens
        // state 25 instead of a dialog.
        int[] dialogs = {64, 94, 114, 66, -1, 111};
        for (int entry = 0; entry < dialogs.length; entry++) {
            select(entry);
            key(SOFT_LEFT);
            if (dialogs[entry] < 0) {
                waitState(25);
                key(SOFT_RIGHT);
            } else {
                waitDialog(dialogs[entry]);
                key(SOFT_RIGHT);
            }
            waitState(7);
        }
        key(SOFT_RIGHT);
        waitState(6);
    }
}
