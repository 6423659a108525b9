/*
 * Starts with a descriptor that sets no link, opens the links page and checks that the label at
 * group 20, element 1 shows string 1310.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** With no link set the links page says so. */
public class NoLinksTest extends GameTest {

    @Test
    public void saysThatNoLinkIsSet() throws Exception {
        startGame("src/test/resources/nolinks.jad");
        toMainMenu();
        LinksTest.openLinks();
        assertFalse(GameState.linksAvailable);
        assertEquals(Assets.getString(1310), Decoder.decode(((Label) Display.getElement(20, 1)).currentText()));
    }
}
