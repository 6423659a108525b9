import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Status strip with a left and right text label, redrawn on every state change.
 */
public final class InfoPanel extends Drawable {
    public int leftIcon;  // text index shown on the left, or -1 for none
    public byte lives;
    public int score;
    public byte power;
    public int rightIcon; // text index shown on the right, or -1 for none
    public byte mode;
    public boolean showIcons = true;
    public byte labelId;

    private int[][] history;
    private int historySize;

    public InfoPanel(short x, short y, short width, short height, byte labelId) {
        super(new Rect((int) x, (int) y, (int) x + (int) width, (int) y + (int) height));
        this.labelId = labelId;
        iSlotPages = 0;
    }

    public final void setState(int leftIcon, byte lives, int score, byte power, int rightIcon, byte mode) {
        this.leftIcon = leftIcon;
        this.lives = lives;
        this.score = score;
        this.power = power;
        this.rightIcon = rightIcon;
        this.mode = mode;
        requestRedraw((byte) 40);
    }

    /**
     * Saves the current six values on a stack of at most two entries; a third push is dropped
     * silently.
     */
    public final void pushState() {
        if (history == null) {
            history = new int[2][];
            historySize = 0;
        }
        if (historySize >= 2) return;
        // Slot order must match popState: leftIcon, lives, score, power, rightIcon, mode.
        history[historySize] = new int[6];
        history[historySize][0] = leftIcon;
        history[historySize][1] = lives;
        history[historySize][2] = score;
        history[historySize][3] = power;
        history[historySize][4] = rightIcon;
        history[historySize][5] = mode;
        historySize++;
    }

    public final void popState() {
        // Popping an empty or never-used stack does nothing.
        if (history == null || historySize - 1 < 0) return;
        historySize--;
        leftIcon = history[historySize][0];
        // The byte fields were widened to int on push, so these casts restore them unchanged.
        lives = (byte) history[historySize][1];
        score = history[historySize][2];
        power = (byte) history[historySize][3];
        rightIcon = history[historySize][4];
        mode = (byte) history[historySize][5];
        // Clears the slot so a later push starts from a fresh array.
        history[historySize] = null;
        requestRedraw((byte) 40);
    }

    public final void markDirty(byte flags) {
        requestRedraw((byte) 40);
    }

    public final void paint(Graphics g, Rect clip) {
        byte[] buf;

        if (clip == null)
            g.setClip(canvas.left, canvas.top, canvas.width(), canvas.height());
        else {
            g.setClip(canvas.left, canvas.top, canvas.width(), canvas.height());
            g.clipRect(clip.left, clip.top, clip.width(), clip.height());
        }

        if (!GameState.hiddenMask) {
            // Nothing is drawn while the strip is hidden.
            if (!visible) return;

            // The strip is 176 wide and 14 tall at y 206; the same image is drawn twice, mirrored
            // on the left and plain from x 88, so each copy covers half.
            g.setClip(0, 0xce, 176, 0xe);
            g.drawRegion(Assets.getImage(26), 0, 0,
                    Assets.getImage(26).getWidth(), Assets.getImage(26).getHeight(),
                    2, 0, 0xce, 20);
            g.drawRegion(Assets.getImage(26), 0, 0,
                    Assets.getImage(26).getWidth(), Assets.getImage(26).getHeight(),
                    0, 88, 0xce, 20);

            if (showIcons) {
                if (leftIcon >= 0) {
                    Image spriteImg = Assets.getImage(27);
                    g.drawRegion(spriteImg, 0, 0, spriteImg.getWidth(), spriteImg.getHeight(), 0, 88, 0xd5, 3);
                    buf = Decoder.toText(Assets.getTextBytes(leftIcon));
                    TextRenderer.draw(buf, canvas.left + 2, canvas.top + 0, g, labelId);
                }
                if (rightIcon >= 0) {
                    buf = Decoder.toText(Assets.getTextBytes(rightIcon));
                    // Right-aligned: the label ends 2 pixels inside the right edge.
                    TextRenderer.draw(buf, canvas.right - 2 - TextRenderer.width(buf, labelId), canvas.top + 0, g, labelId);
                }
            }
        } else {
            // When hiddenMask is set the panel is blacked out and text 41 is centred instead.
            g.setColor(0);
            g.fillRect(canvas.left, canvas.top, canvas.width(), canvas.height());
            buf = Decoder.toText(Assets.getTextBytes(41));
            TextRenderer.draw(buf,
                    (canvas.right - TextRenderer.width(buf, labelId) >> 1),
                    canvas.top + (canvas.height() - TextRenderer.height(labelId) >> 1),
                    g, labelId);
        }
    }

    public final void setShowIcons(boolean show) {
        showIcons = show;
        requestRedraw((byte) 40);
    }
}
