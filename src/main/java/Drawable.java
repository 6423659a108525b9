import javax.microedition.lcdui.Graphics;

/**
 * Anything the Display draws: the elements of the screen groups, the soft-key strip and the pieces
 * attached to a group.
 */
public abstract class Drawable {

    /** Bounds on the screen. */
    public Rect canvas;
    /** Depth inside its group: a higher value is drawn later. */
    public byte slotHandles;
    /** Kind of drawable: 3 for sprites, 0 for the soft-key strip, 1 for labels, 2 for bars. */
    public int iSlotPages;
    /** When set, drawing is also clipped to slotOffsetX. */
    public boolean pendingForeground;
    public Rect slotOffsetX;
    /** Set when the drawable changed since it was last drawn. */
    public boolean slotValues;
    public boolean visible = true;

    public Drawable(Rect bounds) {
        canvas = bounds;
    }

    public void requestRedraw(byte flags) {
        slotValues = true;
        Display.repaintNeeded = true;
    }

    public final void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            requestRedraw((byte) 40);
        }
    }

    public final void moveTo(int x, int y) {
        if (canvas.left != x || canvas.top != y) {
            canvas.moveTo(x, y);
            requestRedraw((byte) 40);
        }
    }

    public final void moveBy(int dx, int dy) {
        moveTo(canvas.left + dx, canvas.top + dy);
    }

    public abstract void markDirty(byte flags);

    public abstract void paint(Graphics g, Rect clip);
}
