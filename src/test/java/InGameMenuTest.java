/*
 * Opens the first entry's dialog, brings up the in-game menu over it and returns to the same
 * dialog, then starts the staged walk, applies a volume from the in-game menu, tries another and
 * backs out, and quits to the game menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game menu: over a dialog, its volume, which a track takes as it starts again, and its quit, which keeps the walk. */
public class InGameMenuTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        toGameMenu();
    }

    @Test
    public void theInGameMenuSetsTheVolumeAndQuitsKeepingTheWalk() throws Exception {
        select(0);
        key(SOFT_LEFT);
        waitDialog(64);
        key('*');
        waitState(9);
        key(SOFT_LEFT);
        waitDialog(64);
        assertTrue("the dialog is up", SlotManager.isShown((byte) 1) && SlotManager.isShown((byte) 2));
        key(SOFT_LEFT);
        waitState(20);
        key(SOFT_LEFT);
        StagedWalkTest.choose();

        key('*');
        waitState(9);
        key(DOWN);
        key(SOFT_LEFT);
        waitFor("the volume", () -> SlotManager.isDone((byte) 61));
        key(RIGHT);
        key(SOFT_LEFT);
        assertEquals(3, SoundManager.volume);
        assertEquals(3, GameRecordStore.volume);
        // Moving to another level and leaving with the right soft key must not apply it: the track
        // started on return still plays at level 3.
        key(LEFT);
        key(SOFT_RIGHT);
        waitFor("the list", () -> SlotManager.isShown((byte) 60) && GameState.menuFocused);
        key(SOFT_LEFT);
        waitState(20);
        assertEquals("the track starts at the level set, not the one tried", SoundManager.volumeLevels[3],
                SoundManager.sounds[SoundManager.currentTrack].volume);

        quitFromTheInGameMenu();
        // After quitting, stackTop is back to -1, yet the stage stays active, so the first entry
        // now opens dialog 100 rather than 64.
        assertEquals(-1, screen().stackTop);
        assertTrue(GameEngine.isStageActive());
        select(0);
        key(SOFT_LEFT);
        waitDialog(100);
    }
}
