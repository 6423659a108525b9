/**
 * The game's timers: each raises its event once its delay has passed, once or repeatedly. Timers
 * are numbered 0..19; create takes the first one that is not running.
 */
public final class Timers {

    private static final int COUNT = 20;
    private static final int[] delay = new int[COUNT];
    private static final int[] event = new int[COUNT];
    private static final boolean[] repeat = new boolean[COUNT];
    private static final boolean[] taken = new boolean[COUNT];
    /** When the timer fires next, or -1 while it is not running. */
    private static final long[] due = new long[COUNT];

    static {
        // Needed because a due of 0, the array default, would count as running and fire at once.
        reset();
    }

    public static final int create(int ms, int eventId, boolean repeating) {
        for (int i = 0; i < COUNT; i++)
            if (!taken[i] && due[i] < 0) {
                taken[i] = true;
                configure(i, ms, eventId, repeating ? 1 : 0);
                return i;
            }
        return -1;
    }

    public static final void configure(int id, int ms, int eventId, int repeating) {
        if (id < 0)
            return;
        delay[id] = ms;
        event[id] = eventId;
        repeat[id] = repeating != 0;
        // Configuring always stops the timer; start must follow.
        due[id] = -1;
    }

    public static final void start(int id) {
        // Only timers handed out by create can start. Restarting a running one schedules it from
        // now.
        if (id >= 0 && taken[id])
            due[id] = Display.frameTime + delay[id];
    }

    /** Stops the timer and gives it back. */
    public static final void stop(int id) {
        if (id >= 0) {
            due[id] = -1;
            taken[id] = false;
        }
    }

    /** A new delay; a running timer fires no later than the new delay from now. */
    public static final void setDelay(int id, int ms) {
        if (id < 0)
            return;
        delay[id] = ms;
        // Only shortens the wait. Due in 800 ms with a new delay of 300 gives 300; a delay of 2000
        // leaves 800.
        if (due[id] >= 0 && due[id] > Display.frameTime + ms)
            due[id] = Display.frameTime + ms;
    }

    /** Bit i is set when timer i is not running. */
    public static final int getActiveMask() {
        int mask = 0;
        for (int i = 0; i < COUNT; i++)
            if (due[i] < 0)
                mask |= 1 << i;
        return mask;
    }

    /** Sets every timer's next firing time; a negative one holds them until they are started again. */
    public static final void offsetAll(int when) {
        for (int i = 0; i < COUNT; i++)
            due[i] = when;
    }

    public static final void reset() {
        for (int i = 0; i < COUNT; i++) {
            due[i] = -1;
            taken[i] = false;
        }
    }

    /** Raises the events of the timers whose time has come. */
    public static final void update() {
        for (int i = 0; i < COUNT; i++)
            if (due[i] >= 0 && Display.frameTime >= due[i]) {
                StatusLog.raise(event[i]);
                // Repeats step from the last due time to keep their rhythm; a late frame fires
                // once per update until caught up. The minimum of 1 ms lets a zero delay still
                // advance.
                due[i] = repeat[i] ? due[i] + Math.max(delay[i], 1) : -1;
            }
    }
}
