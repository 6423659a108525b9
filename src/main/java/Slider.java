import javax.microedition.lcdui.Graphics;

/**
 * A filled bar: the tracks and markers of the screens, and the answer highlight.
 */
public final class Slider extends Drawable {

    public int color;

    public Slider(Rect bounds, int color) {
        super(bounds);
        this.color = color;
        iSlotPages = 2;
    }

    public final void setColor(int color) {
        this.color = color;
        requestRedraw((byte) 40);
    }

    public final void markDirty(byte flags) {
        slotValues = true;
    }

    public final void paint(Graphics g, Rect clip) {
        if (!visible)
            return;
        g.setClip(canvas.left, canvas.top, canvas.width(), canvas.height());
        if (clip != null)
            g.clipRect(clip.left, clip.top, clip.width(), clip.height());
        g.setColor(color & 0xFFFFFF);
        g.fillRect(canvas.left, canvas.top, canvas.width(), canvas.height());
    }
}
