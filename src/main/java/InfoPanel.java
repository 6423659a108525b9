/*
 * Draws a status strip with optional left and right text, and keeps a small stack of saved display
 * states. setState, setShowIcons and popState store new values and call requestRedraw. paint then
 * reads those values: it draws the background image and the texts, or, while GameState.stripHidden
 * is set, a black box with text 41 centred in it. pushState and popState share the history array
 * as a last-in, first-out stack that holds at most two entries.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoPanel extends Drawable {
    public int leftText;  // text index shown on the left, or -1 for none
    public byte leftEvent;
    public int score;
    public byte rightEvent;
    public int rightText; // text index shown on the right, or -1 for none
    public byte mode;
    public boolean showIcons = true;
    public byte fontId;

    /**
     * Each entry is six ints in the order pushState writes them; the array is created on the first
     * push.
     */
    private int[][] history;
    private int historySize;

    public InfoPanel(short x, short y, short width, short height, byte fontId) {
        super(new Rect(x, y, x + width, y + height));
        this.fontId = fontId;
        kind = 0;
    }

    public final void setState(int leftText, byte leftEvent, int score, byte rightEvent, int rightText, byte mode) {
        this.leftText = leftText;
        this.leftEvent = leftEvent;
        this.score = score;
        this.rightEvent = rightEvent;
        this.rightText = rightText;
        this.mode = mode;
        requestRedraw((byte) 40);
    }

    public final void pushState() {
        if (history == null) {
            history = new int[2][];
            historySize = 0;
        }
        // A third push is ignored. After pushing A, B and C, popState restores B, and a second pop
        // restores A.
        if (historySize >= 2) return;
        // Slot order must match popState: leftText, leftEvent, score, rightEvent, rightText, mode.
        history[historySize] = new int[6];
        history[historySize][0] = leftText;
        history[historySize][1] = leftEvent;
        history[historySize][2] = score;
        history[historySize][3] = rightEvent;
        history[historySize][4] = rightText;
        history[historySize][5] = mode;
        historySize++;
    }

    public final void popState() {
        // On an empty stack the fields stay as they are and no redraw is requested.
        if (history == null || historySize - 1 < 0) return;
        historySize--;
        leftText = history[historySize][0];
        leftEvent = (byte) history[historySize][1];
        score = history[historySize][2];
        rightEvent = (byte) history[historySize][3];
        rightText = history[historySize][4];
        mode = (byte) history[historySize][5];
        // Clearing the slot lets a later pushState fill it with a fresh array.
        history[historySize] = null;
        requestRedraw((byte) 40);
    }

    /**
     * The flags are not read; every call requests the same redraw.
     */
    public final void markDirty(byte flags) {
        requestRedraw((byte) 40);
    }

    public final void paint(Graphics g, Rect clip) {
        byte[] buf;

        // The clip starts at the panel bounds; when a clip rect is given, it is narrowed to the
        // intersection of the two.
        if (clip == null)
            g.setClip(bounds.left, bounds.top, bounds.width(), bounds.height());
        else {
            g.setClip(bounds.left, bounds.top, bounds.width(), bounds.height());
            g.clipRect(clip.left, clip.top, clip.width(), clip.height());
        }

        if (!GameState.stripHidden) {
            // Nothing is drawn while the strip is hidden.
            if (!visible) return;

            // setClip replaces the clip set above with a fixed band 14 pixels high, starting at y
            // 206 and spanning the full display width.
            g.setClip(0, 0xce, Display.WIDTH, 0xe);
            // Image 26 is drawn twice: at x 0 with transform 2 (TRANS_MIRROR in MIDP), and at x 88
            // with no transform.
            g.drawRegion(Assets.getImage(26), 0, 0,
                    Assets.getImage(26).getWidth(), Assets.getImage(26).getHeight(),
                    2, 0, 0xce, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(Assets.getImage(26), 0, 0,
                    Assets.getImage(26).getWidth(), Assets.getImage(26).getHeight(),
                    0, 88, 0xce, Graphics.TOP | Graphics.LEFT);

            if (showIcons) {
                if (leftText >= 0) {
                    Image spriteImg = Assets.getImage(27);
                    g.drawRegion(spriteImg, 0, 0, spriteImg.getWidth(), spriteImg.getHeight(), 0, 88, 0xd5, Graphics.HCENTER | Graphics.VCENTER);
                    buf = Decoder.toText(Assets.getTextBytes(leftText));
                    TextRenderer.draw(buf, bounds.left + 2, bounds.top, g, fontId);
                }
                if (rightText >= 0) {
                    buf = Decoder.toText(Assets.getTextBytes(rightText));
                    // The right text is right-aligned with a 2-pixel margin: with right 176 and a
                    // text width of 30, x is 176 - 2 - 30 = 144.
                    TextRenderer.draw(buf, bounds.right - 2 - TextRenderer.width(buf, fontId), bounds.top, g, fontId);
                }
            }
        } else {
            // When stripHidden is set the panel is blacked out and text 41 is centred instead.
            g.setColor(0);
            g.fillRect(bounds.left, bounds.top, bounds.width(), bounds.height());
            buf = Decoder.toText(Assets.getTextBytes(41));
            // Subtraction binds tighter than >>, so x is (right - textWidth) / 2. For example,
            // right 176 and width 40 give x 68. A panel 14 pixels high with a 10-pixel font puts y
            // at top + 2.
            TextRenderer.draw(buf,
                    (bounds.right - TextRenderer.width(buf, fontId) >> 1),
                    bounds.top + (bounds.height() - TextRenderer.height(fontId) >> 1),
                    g, fontId);
        }
    }

    public final void setShowIcons(boolean show) {
        showIcons = show;
        requestRedraw((byte) 40);
    }
}
