import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sending a tip by SMS, from the archive and from the tip of the day; and a failed send. */
public class SmsTest extends GameTest {

    /**
     * Static, so each assertion reads everything sent so far; the sms Connection stub prints one
     * line here per SMS.
     */
    static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @BeforeClass
    public static void boot() throws Exception {
        toGameMenu();
        // Redirected only after toGameMenu, so output from booting stays out of sent. The
        // PrintStream flushes on each println.
        System.setOut(new PrintStream(sent, true));
    }

    /**
     * Waits for left text 31, the send key, after typing. With "" it only waits, which shows that
     * the field kept its earlier digits.
     */
    static void type(String number) throws Exception {
        for (int i = 0; i < number.length(); i++)
            key(number.charAt(i));
        waitFor("the send key", () -> CMIDlet.canvas.panel.leftText == 31);
    }

    @Test
    public void sendsTheTipToTheTypedNumber() throws Exception {
        // the tip of the day: day 0
        key(SOFT_RIGHT);
        waitState(6);
        key(FIRE);
        waitState(14);
        key(SOFT_RIGHT);
        waitState(16);
        assertEquals("an empty field offers no send key", -1, CMIDlet.canvas.panel.leftText);
        type("555000");
        key(SOFT_LEFT);
        waitDialog(47);
        // After No, the field keeps 555000 and the '1' is appended, so the number sent below is
        // 5550001.
        key(SOFT_RIGHT); // No: the entry again, and it takes digits
        waitState(16);
        key('1');
        key(SOFT_RIGHT);
        waitState(14);
        assertEquals("the tip page over its background", 0, SlotManager.indexOf(0));
        key(SOFT_RIGHT);
        type(""); // the entry again, and its send key
        key(SOFT_LEFT);
        waitDialog(47);
        key(SOFT_LEFT);
        waitState(7);
        assertEquals("the sent dialog", 49, GameState.dialogTextId);
        // Day 0's tip is string 396, as in TipTest, where day n shows 396 + 2n.
        assertTrue(sent.toString(), sent.toString().contains("SMS to 5550001: " + Assets.getString(396)));

        // the archive, day 0 under the cursor
        toArchive();
        key(SOFT_LEFT);
        waitState(33);
        assertTrue("the field of a second SMS shows", GameState.textField.visible);
        // The number sent below is 555777, so the four '#' presses leave 555 of the earlier
        // 5550001.
        key('#');
        key('#');
        key('#');
        key('#');
        type("777");
        key(SOFT_LEFT);

        waitDialog(47);
        // Answers only once the question is drawn.
        waitFor("the question", () -> SlotManager.getFrame(2) == 2);
        key(SOFT_LEFT);
        waitState(19);
        assertEquals("the sent dialog", 49, GameState.dialogTextId);
        assertTrue(sent.toString(), sent.toString().contains("SMS to 555777: " + Assets.getString(396)));

        // a message service that refuses the message: the dialog says it failed
        key(SOFT_LEFT);
        waitState(33);
        waitFor("the send key", () -> CMIDlet.canvas.panel.leftText == 31);
        key(FIRE);
        waitDialog(47);
        // An empty number: the sms Connection stub throws IOException for it, and the dialog must
        // then show the failure text.
        SmsSender.send(Assets.getString(396), "");
        waitState(19);
        assertEquals("the failure dialog", 50, GameState.dialogTextId);
    }
}
