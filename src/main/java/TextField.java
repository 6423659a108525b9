import javax.microedition.lcdui.Graphics;

/**
 * The number field of the SMS screens: keypad digits are typed into it while it is on screen.
 */
public final class TextField extends Label {

    private static final int MAX = 20;
    private final byte[] chars = new byte[MAX];
    private int length;
    /** Set when the field was drawn in the last frame, so keys go to it. */
    public boolean onScreen;

    public TextField() {
        super(new Rect(0, 0, 0, 0), OWN, (byte) 1, false, 0xFFFFFF);
    }

    public final byte[] getChars() {
        byte[] copy = new byte[length];
        System.arraycopy(chars, 0, copy, 0, length);
        return copy;
    }

    /** A digit, or -1 to delete the last character; the caret then stands after the change. */
    public final void type(int digit) {
        if (digit < 0) {
            if (length > 0)
                length--;
        } else if (length < MAX) {
            // A digit 0..9 is stored as its character, so 7 becomes '7'.
            chars[length++] = (byte) ('0' + digit);
        }
        Display.caret.edit(length);
        requestRedraw((byte) 40);
    }

    protected final byte[] currentText() {
        // While the caret is shown (position not -1), an underscore after the digits marks it.
        return Display.caret.position == -1 ? getChars() : Decoder.concat(getChars(), Decoder.encode("_"));
    }

    public final void paint(Graphics g, Rect clip) {
        // Set on every paint; this is how keys know the field is showing.
        onScreen = true;
        g.setClip(bounds.left, bounds.top, bounds.width(), bounds.height());
        g.setColor(0x404040);
        g.fillRect(bounds.left, bounds.top, bounds.width(), bounds.height());
        super.paint(g, clip);
    }
}
