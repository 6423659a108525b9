/**
 * The screen groups on show, in drawing order; the place of a group in that order is its slot.
 * A group shows one frame of its timeline at a time. A group that plays moves one frame per step
 * in its direction (reverse: towards frame 0): shown with play it runs to its next stop frame or
 * its end; unlocked, it runs to its end. Where a run comes to rest the screen is told
 * (ScreenBase.groupDone) at the start of the next frame.
 */
public final class SlotManager {

    /**
     * Also bounds activeMask: slot bits 0..23 all fit in an int.
     */
    private static final int MAX = 24;

    private static GameScreen screen;
    public static int groupCount;
    private static final byte[] groups = new byte[MAX];
    public static final short[] frames = new short[MAX];
    private static final short[] startFrames = new short[MAX];
    private static final boolean[] reverse = new boolean[MAX];
    private static final boolean[] toStop = new boolean[MAX];
    private static final boolean[] locked = new boolean[MAX];
    private static final boolean[] hidden = new boolean[MAX];
    /** Bit i is set while slot i is at rest. */
    public static int activeMask;
    /** Slots still running, plus runs that came to rest and are not yet told. */
    public static int pendingCount;
    private static final byte[] doneGroups = new byte[MAX];
    private static final short[] doneStarts = new short[MAX];
    private static final boolean[] doneArrived = new boolean[MAX];
    private static int doneCount;
    /** When each running slot takes its next step. */
    private static final long[] nextStep = new long[MAX];

    public static final void attach(GameScreen gameScreen) {
        screen = gameScreen;
    }

    public static final int indexOf(int group) {
        for (int i = 0; i < groupCount; i++)
            if (groups[i] == group)
                return i;
        return -1;
    }

    public static final boolean isShown(byte group) {
        return indexOf(group) >= 0;
    }

    /** Shown and at rest. */
    public static final boolean isDone(byte group) {
        int slot = indexOf(group);
        return slot >= 0 && locked[slot];
    }

    public static final short getFrame(int group) {
        int slot = indexOf(group);
        return slot < 0 ? -1 : frames[slot];
    }

    /** Plays the group from its first frame. */
    public static final int show(byte group) {
        return showGroup(group, 0, false, true);
    }

    /** Shows one frame of the group, at rest. */
    public static final int showFrame(byte group, int frame) {
        return showGroup(group, frame, false, false);
    }

    public static final int showDefaultGroup(byte group, boolean reverse, boolean play) {
        return showGroup(group, reverse ? Assets.count(group) - 1 : 0, reverse, play);
    }

    /**
     * Shows the group at a frame, on top (the background, group 0, at the bottom); a group already
     * on show is shown anew, with its elements as screens.txt sets them. With play it runs to its
     * next stop frame or its end.
     */
    public static final int showGroup(byte group, int frame, boolean backwards, boolean play) {
        return place(group, frame, 0, backwards, play);
    }

    /** Like showGroup, forwards, placing the group below the top `below` slots. */
    public static final int showLayer(byte group, int frame, int below, boolean play) {
        return place(group, frame, below, false, play);
    }

    private static int place(byte group, int frame, int below, boolean backwards, boolean play) {
        int slot = indexOf(group);
        if (slot >= 0) {
            // A group already on show is taken out first, so it never holds two slots and is
            // placed again as new.
            groupCount--;
            for (int i = slot; i < groupCount; i++)
                copy(i + 1, i);
        }
        // Only reached with 24 other groups shown; the group is then not shown and -1 is returned.
        if (groupCount == MAX)
            return -1;
        // Group 0 always goes to the bottom. Otherwise, with 5 groups and below 2, the group lands
        // in slot 3 under the top two.
        slot = group == 0 ? 0 : Math.max(groupCount - below, 0);
        for (int i = groupCount; i > slot; i--)
            copy(i - 1, i);
        groupCount++;
        groups[slot] = group;
        Display.build(group);
        // The frame is clamped to the timeline: with 10 frames, 15 gives 9 and -3 gives 0.
        frames[slot] = (short) Math.max(0, Math.min(frame, Assets.count(group) - 1));
        reverse[slot] = backwards;
        hidden[slot] = false;
        // Every group starts at rest; run unlocks it.
        locked[slot] = true;
        if (play)
            run(slot, true);
        update();
        return slot;
    }

    private static void copy(int from, int to) {
        groups[to] = groups[from];
        frames[to] = frames[from];
        startFrames[to] = startFrames[from];
        nextStep[to] = nextStep[from];
        reverse[to] = reverse[from];
        toStop[to] = toStop[from];
        locked[to] = locked[from];
        hidden[to] = hidden[from];
    }

    private static void run(int slot, boolean stopAtStops) {
        // The start frame is kept so that groupDone can be told where the run began.
        startFrames[slot] = frames[slot];
        nextStep[slot] = Display.frameTime + Assets.stepOf(groups[slot]);
        toStop[slot] = stopAtStops;
        locked[slot] = false;
        // A run that starts on a stop frame (with play) or at its end rests at once, and is still
        // reported next frame.
        if (stopAtStops && Assets.isStop(groups[slot], frames[slot]) || atEnd(slot))
            rest(slot);
    }

    private static boolean atEnd(int slot) {
        return reverse[slot] ? frames[slot] == 0 : frames[slot] == Assets.count(groups[slot]) - 1;
    }

    private static void rest(int slot) {
        locked[slot] = true;
        // Past 24 untold reports, further ones are dropped, but the slot still rests.
        if (doneCount < MAX) {
            doneGroups[doneCount] = groups[slot];
            doneArrived[doneCount] = toStop[slot];
            doneStarts[doneCount++] = startFrames[slot];
        }
    }

    public static final void hide(int group) {
        int slot = indexOf(group);
        if (slot < 0)
            return;
        Display.detach(group);
        groupCount--;
        for (int i = slot; i < groupCount; i++)
            copy(i + 1, i);
        update();
    }

    /** Takes every group off the screen. */
    public static final void clear() {
        while (groupCount > 0)
            hide(groups[groupCount - 1]);
        // Reports not yet told are dropped with the groups.
        doneCount = 0;
        update();
    }

    public static final void setFrame(int group, int frame) {
        int slot = indexOf(group);
        // Out-of-range frames are ignored; a running group keeps running from the new frame.
        if (slot >= 0 && frame >= 0 && frame < Assets.count(group)) {
            frames[slot] = (short) frame;
            Display.repaintNeeded = true;
        }
    }

    /** Unlocking lets a group run to the end in its direction; its pieces are dropped. */
    public static final void setLocked(int slot, boolean lock) {
        if (slot < 0 || slot >= groupCount)
            return;
        if (lock)
            locked[slot] = true;
        else {
            Display.detach(groups[slot]);
            // Runs with stop frames ignored, so the group goes on to its end.
            run(slot, false);
        }
        update();
    }

    public static final void setDirection(int slot, boolean backwards) {
        if (slot >= 0 && slot < groupCount)
            reverse[slot] = backwards;
    }

    public static final void setVisible(int group, boolean visible) {
        int slot = indexOf(group);
        if (slot >= 0) {
            hidden[slot] = !visible;
            Display.repaintNeeded = true;
        }
    }

    public static final int groupAt(int slot) {
        return slot >= 0 && slot < groupCount ? groups[slot] : -1;
    }

    public static final boolean isHidden(int slot) {
        return hidden[slot];
    }

    private static void update() {
        int resting = 0;
        // Untold reports count as pending, so StatusLog.isActive keeps frames coming until
        // processPending has told them.
        int pending = doneCount;
        for (int i = 0; i < groupCount; i++)
            if (locked[i])
                resting |= 1 << i;
            else
                pending++;
        activeMask = resting;
        pendingCount = pending;
        Display.repaintNeeded = true;
    }

    /**
     * Tells the screen of the runs that came to rest, then moves each running group on by one
     * frame once its step's time has passed; a group set to its end while it runs rests there.
     */
    public static final void processPending() {
        // The reports are copied and doneCount reset before telling. groupDone may start runs that
        // report again; those wait for the next frame instead of being overwritten or told twice.
        int told = doneCount;
        byte[] done = new byte[told];
        short[] starts = new short[told];
        boolean[] arrived = new boolean[told];
        System.arraycopy(doneGroups, 0, done, 0, told);
        System.arraycopy(doneStarts, 0, starts, 0, told);
        System.arraycopy(doneArrived, 0, arrived, 0, told);
        doneCount = 0;
        for (int i = 0; i < told; i++)
            screen.groupDone(done[i], starts[i], arrived[i]);
        for (int i = 0; i < groupCount; i++)
            if (!locked[i] && Display.frameTime >= nextStep[i]) {
                // The next step is timed from this frame, not from the missed time, so a late
                // frame never makes catch-up steps.
                nextStep[i] = Display.frameTime + Assets.stepOf(groups[i]);
                // A group already at its end does not move; the check below then rests it there.
                if (!atEnd(i))
                    frames[i] += reverse[i] ? -1 : 1;
                if (toStop[i] && Assets.isStop(groups[i], frames[i]) || atEnd(i))
                    rest(i);
            }
        update();
    }
}
