/*
 * Opens each main-menu page and returns to state 6, then goes through the game menu to the info
 * menu, checks that its intro is shown once, and walks an item list and an item page, comparing
 * the decoded labels with the strings they should show.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Help and about from the main menu; the info menu, its item lists and pages from the game menu. */
public class PagesTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        toMainMenu();
    }

    /**
     * Decoded text currently shown by the label at a display group and element.
     */
    static String shown(int group, int element) {
        return Decoder.decode(((Label) Display.getElement(group, element)).currentText());
    }

    @Test
    public void opensThePagesAndComesBack() throws Exception {
        select(2);
        key(SOFT_LEFT);
        waitState(8);
        assertEquals(Assets.getString(1320), shown(17, 0));
        key(SOFT_RIGHT);
        waitState(6);
        select(3);
        key(SOFT_LEFT);
        waitState(10);
        key(SOFT_RIGHT);
        waitState(6);

        select(0);
        key(SOFT_LEFT);
        waitState(14);
        key(SOFT_RIGHT);
        waitState(7);
        toInfoMenu();
        assertFalse("the intro shows once", GameRecordStore.showInfoIntro);
        // Setting the flag in memory and then reloading the record proves that the cleared flag
        // was saved.
        GameRecordStore.showInfoIntro = true;
        GameRecordStore.loadRecords();
        assertFalse("also after a restart", GameRecordStore.showInfoIntro);

        select(1);
        key(SOFT_LEFT);
        // The expected text id is derived from GameData.menuActions[4][1] plus 2, not written out.
        waitDialog(GameData.menuActions[4][1] + 2);
        key(SOFT_RIGHT);
        waitState(17);
        assertEquals("the background stays", 0, SlotManager.indexOf(0));
        key(SOFT_LEFT);
        waitDialog(GameData.menuActions[4][1] + 2);
        key(SOFT_LEFT);
        waitState(18);
        assertEquals(Assets.getString(1261 + 3), shown(46, 1));
        key(DOWN);
        // Waits for both the new selection and slot 46 to be done before reading its label.
        waitFor("the second item", () -> GameEngine.selectedItem == 1 && SlotManager.isDone((byte) 46));
        assertEquals(Assets.getString(1261 + 5), shown(46, 1));
        key(SOFT_LEFT);
        waitState(34);
        assertEquals(Assets.getString(1261 + 6), shown(47, 1));
        key(SOFT_RIGHT);
        waitState(18);
        assertEquals(1, GameEngine.selectedItem);
        key(SOFT_RIGHT);
        waitState(17);
        key(SOFT_RIGHT);
        waitState(7);
        select(3);
        key(SOFT_LEFT);
        waitState(17);
    }
}
