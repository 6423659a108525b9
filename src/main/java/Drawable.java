import javax.microedition.lcdui.Graphics;

/**
 * Anything the Display draws: the elements of the screen groups, the soft-key strip and the pieces
 * attached to a group.
 */
public abstract class Drawable {

    /** Bounds on the screen. */
    public Rect bounds;
    /** Depth inside its group: a higher value is drawn later. */
    public byte depth;
    /** Kind of drawable: 3 for sprites, 0 for the soft-key strip, 1 for labels, 2 for bars. */
    public int kind;
    /** When set, drawing is also clipped to clipArea. */
    public boolean clipped;
    public Rect clipArea;
    /** Set when the drawable changed since it was last drawn. */
    public boolean dirty;
    public boolean visible = true;

    public Drawable(Rect bounds) {
        this.bounds = bounds;
    }

    /**
     * The flags are not read here: any call marks this drawable dirty and asks the Display for a
     * repaint.
     */
    public void requestRedraw(byte flags) {
        dirty = true;
        Display.repaintNeeded = true;
    }

    public final void setVisible(boolean visible) {
        // Only a real change asks for a redraw, so repeated calls with the same value cost
        // nothing.
        if (this.visible != visible) {
            this.visible = visible;
            requestRedraw((byte) 40);
        }
    }

    public final void moveTo(int x, int y) {
        if (bounds.left != x || bounds.top != y) {
            bounds.moveTo(x, y);
            requestRedraw((byte) 40);
        }
    }

    public final void moveBy(int dx, int dy) {
        // Goes through moveTo, so a zero offset asks for no redraw.
        moveTo(bounds.left + dx, bounds.top + dy);
    }

    public abstract void markDirty(byte flags);

    public abstract void paint(Graphics g, Rect clip);
}
