/*
 * From the main menu, opens the links page and moves with LEFT and RIGHT, checking that linkIndex
 * skips index 1 and wraps at both ends; it then opens a link's dialog, and with
 * microedition.platform set to a listed platform gets dialog 54 with no left key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The links page with two of its three links set: moving skips the unset one and wraps. */
public class LinksTest extends GameTest {

    /**
     * Shared with the one-link and no-link tests: main-menu entry 4 leads to state 11.
     */
    static void openLinks() throws Exception {
        select(4);
        key(SOFT_LEFT);
        waitState(11);
    }

    @Test
    public void movesBetweenTheSetLinksAndOpensOne() throws Exception {
        toMainMenu();
        openLinks();
        assertEquals(0, GameState.linkIndex);
        key(RIGHT);
        assertEquals("the unset link is skipped", 2, GameState.linkIndex);
        key(RIGHT);
        assertEquals("and the end wraps", 0, GameState.linkIndex);
        key(LEFT);
        assertEquals(2, GameState.linkIndex);
        key(SOFT_LEFT);
        waitDialog(55);
        key(SOFT_LEFT);
        waitState(11);
        assertFalse("no dialog frame is left", SlotManager.isShown((byte) 1));

        // a platform whose browser cannot open links
        System.setProperty("microedition.platform", GameData.unsupportedPlatforms[0] + "/1.0");
        key(LEFT);
        key(SOFT_LEFT);
        waitDialog(54);
        assertEquals("only Close", -1, CMIDlet.canvas.panel.leftText);
        key(SOFT_RIGHT);
        waitState(11);
        key(SOFT_RIGHT);
        waitState(6);
    }
}
