/*
 * Starts with a descriptor that sets one link; the page opens at index 1, and RIGHT leaves it
 * there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The links page with one link set, and with none. */
public class OneLinkTest extends GameTest {

    @Test
    public void showsTheOnlyLinkWithoutMoving() throws Exception {
        startGame("src/test/resources/onelink.jad");
        toMainMenu();
        LinksTest.openLinks();
        assertEquals(1, GameState.linkIndex);
        assertTrue(GameState.linksAvailable);
        key(RIGHT);
        assertEquals(1, GameState.linkIndex);
    }
}
