/**
 * The events of the current frame (keys turned into events, timers, finished animations, state
 * changes) and the keys pressed since the last frame.
 */
public final class StatusLog {

    private static final boolean[] events = new boolean[128];
    /** Marks the events of this frame that keys raised. */
    private static final boolean[] fromKeys = new boolean[128];
    private static int raised;
    /** Events logged from other threads, raised at the start of the next frame. */
    private static final boolean[] logged = new boolean[128];
    private static boolean anyLogged;
    /** Key codes pressed and not yet applied by Display.applyInput. */
    private static final int[] keys = new int[16];
    private static int keyCount;

    public static final boolean check(int event) {
        return events[event];
    }

    public static final void raise(int event) {
        // raised counts distinct events, so raising one twice counts once and clear can undo it
        // exactly.
        if (!events[event]) {
            events[event] = true;
            raised++;
        }
    }

    public static final void raiseKey(int event) {
        raise(event);
        // Marked even when the event was already raised otherwise, so clearKeys drops it as well.
        fromKeys[event] = true;
    }

    public static final void clear(int event) {
        if (events[event]) {
            events[event] = false;
            raised--;
        }
    }

    /** Ends the frame's events; events logged meanwhile by other threads are raised for the next. */
    public static final void clearEvents() {
        for (int i = 0; i < events.length; i++)
            events[i] = fromKeys[i] = false;
        raised = 0;
        // The lock on logged pairs with log; events and raised are only touched here on the
        // frame's own thread.
        synchronized (logged) {
            if (anyLogged)
                for (int i = 0; i < logged.length; i++)
                    if (logged[i]) {
                        logged[i] = false;
                        raise(i);
                    }
            anyLogged = false;
        }
    }

    /** Raises an event from any thread, such as the SMS sender's. */
    public static final void log(int event) {
        synchronized (logged) {
            logged[event] = true;
            anyLogged = true;
        }
    }

    public static final synchronized void press(int keyCode) {
        // Presses beyond 16 since keys were last applied are dropped.
        if (keyCount < keys.length)
            keys[keyCount++] = keyCode;
    }

    public static final synchronized int[] pendingKeys() {
        int[] pressed = new int[keyCount];
        // A copy, so presses arriving while keys are applied do not change the array in use.
        System.arraycopy(keys, 0, pressed, 0, keyCount);
        return pressed;
    }

    public static final synchronized boolean hasPending() {
        return keyCount > 0;
    }

    public static final synchronized void clearPending() {
        keyCount = 0;
    }

    /** Drops the events that keys raised in this frame. */
    public static final void clearKeys() {
        for (int i = 0; i < events.length; i++)
            if (fromKeys[i]) {
                fromKeys[i] = false;
                clear(i);
            }
    }

    /**
     * The frame has work: an event is raised, keys wait, an animation runs or has just ended, or
     * something logged from another thread, or a pause the host asked for, waits.
     */
    public static final boolean isActive() {
        return raised > 0 || hasPending() || anyLogged || SlotManager.pendingCount != 0 || GameState.pauseRequested;
    }

    /** Keeps the soft keys, which decide the events keys raise, while a screen is pushed over. */
    public static final void saveState() {
        CMIDlet.canvas.panel.pushState();
    }

    public static final void restoreState() {
        CMIDlet.canvas.panel.popState();
    }
}
