/*
 * Fills its bounds with one solid color, clipped to the bounds and to any clip rectangle passed
 * in; setColor asks for a redraw, while markDirty only sets the dirty flag.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A filled bar: the tracks and markers of the screens, and the answer highlight.
 */
public final class Slider extends Drawable {

    public int color;

    public Slider(Rect bounds, int color) {
        super(bounds);
        this.color = color;
        kind = 2;
    }

    public final void setColor(int color) {
        this.color = color;
        requestRedraw((byte) 40);
    }

    public final void markDirty(byte flags) {
        dirty = true;
    }

    public final void paint(Graphics g, Rect clip) {
        if (!visible)
            return;
        g.setClip(bounds.left, bounds.top, bounds.width(), bounds.height());
        if (clip != null)
            g.clipRect(clip.left, clip.top, clip.width(), clip.height());
        // The mask keeps only the low 24 bits, so any top byte of the color never reaches
        // Graphics.
        g.setColor(color & 0xFFFFFF);
        g.fillRect(bounds.left, bounds.top, bounds.width(), bounds.height());
    }
}
