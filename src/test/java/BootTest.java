import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class BootTest extends GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        startGame();
    }

    @Test
    public void bootsToTheMainMenu() throws Exception {
        waitState(2);
        key(SOFT_LEFT);
        waitState(5);
        key(FIRE);
        waitState(6);
        assertEquals(0, GameState.menuIndex);
    }
}
