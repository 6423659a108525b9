import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Options: the volume, applied and kept, and the reset of all progress. */
public class OptionsTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        toMainMenu();
    }

    @Test
    public void setsTheVolumeAndResetsProgress() throws Exception {
        select(1);
        key(SOFT_LEFT);
        waitState(12);
        key(SOFT_LEFT);
        waitState(27);
        // The bar shows the stored level as its frame. Two LEFTs take it to 0 without applying it.
        assertEquals(2, SlotManager.getFrame(61));
        key(LEFT);
        key(LEFT);
        assertEquals(0, SlotManager.getFrame(61));
        // Moving the bar leaves SoundManager.volume unchanged until the apply key is pressed.
        assertEquals(2, SoundManager.volume);
        key(RIGHT);
        // A changed level brings up the apply key, text 33, on the left soft key.
        assertEquals("the apply key", 33, CMIDlet.canvas.panel.leftText);
        key(SOFT_LEFT);
        assertEquals(1, SoundManager.volume);
        assertEquals("kept", 1, GameRecordStore.volume);
        for (int i = 0; i < 6; i++)
            assertEquals(SoundManager.volumeLevels[1], SoundManager.sounds[i].volume);
        key(SOFT_RIGHT);
        waitState(12);

        // a finished walk's result, then reset
        GameRecordStore.points = 30;
        assertEquals(2, GameEngine.finishedWalks());
        select(1);
        key(SOFT_LEFT);
        waitDialog(98);
        key(SOFT_LEFT);
        waitFor("the reset's answer", () -> ((Label) Display.getElement(2, 0)).textId == 99);
        // The reset sets points back to -1, which stands for no result.
        assertEquals(-1, GameRecordStore.points);
        assertEquals(0, GameEngine.finishedWalks());
        // the archive clears the new day; a reload on the same day must not set it again
        GameRecordStore.newDay = false;
        GameRecordStore.saveRecords();
        GameRecordStore.loadRecords();
        assertFalse("no day has passed since the reset", GameRecordStore.newDay);
        key(SOFT_RIGHT);
        waitState(12);
    }
}
