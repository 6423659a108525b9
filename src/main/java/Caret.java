/**
 * How keys are taken: while enabled the soft keys raise their events; position is the caret of the
 * text field while it is being typed into, and -1 once typing has paused.
 */
public final class Caret {

    /** How long the caret shows after the last key, in ms. */
    private static final long SHOWN = 800L;

    public boolean enabled = true;
    public int position = -1;
    private long editedAt;
    private final boolean[] savedEnabled = new boolean[2];
    private final int[] savedPosition = new int[2];
    private int depth;

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void edit(int position) {
        this.position = position;
        // Timed from the start of the frame, not from the key itself.
        editedAt = Display.frameTime;
    }

    /** Ends the typing pause; returns true when the caret went away now. */
    public final boolean settle(long now) {
        // -1 means no typing is under way.
        if (position != -1 && now - editedAt > SHOWN) {
            position = -1;
            return true;
        }
        return false;
    }

    public final void save() {
        // Only two levels are kept. A third save is ignored, so its matching restore pops the
        // level below.
        if (depth < savedEnabled.length) {
            savedEnabled[depth] = enabled;
            savedPosition[depth] = position;
            depth++;
        }
    }

    public final void restore() {
        if (depth > 0) {
            depth--;
            enabled = savedEnabled[depth];
            position = savedPosition[depth];
        }
    }
}
