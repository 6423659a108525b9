import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game's canvas: draws the groups on show with their elements, the pieces attached to them, the
 * grayed backgrounds of pushed screens and the soft-key strip, and turns keys into events.
 */
public final class Display extends GameCanvas {

    /**
     * The strip takes the last 14 rows, from y 206 down to 220.
     */
    public static final int WIDTH = 176;
    public static final int HEIGHT = 220;
    private static final int SOFT_LEFT = -6;
    private static final int SOFT_RIGHT = -7;
    private static final int CLEAR = -8;
    /** The sprite of the tip archive's days. */
    private static final int DAY = 84;

    public static Caret caret = new Caret();
    public static long frameTime;
    /** Set while the host has paused the MIDlet. */
    public static boolean paused;
    public static boolean repaintNeeded = true;
    public static boolean inputPending;
    /** The slot above which the grayed backgrounds are drawn, or -1 below everything. */
    public static int backgroundLayer = -1;

    private static Drawable[][] elements = new Drawable[0][];
    /** Per element, the frames of its group in which it is drawn, one bit a frame. */
    private static long[][] shownIn = new long[0][];
    /** Per element, the archive entry a day sprite (@day) shows, or -1. */
    private static int[][] dayOf = new int[0][];
    private static Vector[] attached = new Vector[0];
    private static final Vector backgrounds = new Vector();
    private static boolean flash;

    /** The soft-key strip; its leftEvent and rightEvent are the events of the left and right soft keys. */
    public final InfoPanel panel;

    public Display() {
        super(false);
        setFullScreenMode(true);
        panel = new InfoPanel((short) 0, (short) 206, (short) WIDTH, (short) 14, (byte) 0);
        panel.setState(-1, (byte) -1, 0, (byte) -1, -1, (byte) 0);
    }

    /** Builds a group's elements anew from screens.txt; its attached pieces are dropped. */
    public static final void build(int group) {
        // Grows every per-group array to group + 1 and keeps the groups already built.
        if (group >= elements.length) {
            Drawable[][] e = new Drawable[group + 1][];
            System.arraycopy(elements, 0, e, 0, elements.length);
            elements = e;
            long[][] s = new long[group + 1][];
            System.arraycopy(shownIn, 0, s, 0, shownIn.length);
            shownIn = s;
            int[][] d = new int[group + 1][];
            System.arraycopy(dayOf, 0, d, 0, dayOf.length);
            dayOf = d;
            Vector[] a = new Vector[group + 1];
            System.arraycopy(attached, 0, a, 0, attached.length);
            attached = a;
        }
        String[][] lines = Assets.elementsOf(group);
        int n = lines == null ? 0 : lines.length;
        elements[group] = new Drawable[n];
        shownIn[group] = new long[n];
        dayOf[group] = new int[n];
        // Building again drops the pieces attached to the group.
        attached[group] = null;
        for (int i = 0; i < n; i++) {
            String[] w = lines[i];
            shownIn[group][i] = frames(w[1]);
            // For a "@day" sprite the sixth word is the archive entry it shows.
            dayOf[group][i] = w[0].equals("sprite") && w[4].equals("@day") ? Integer.parseInt(w[5]) : -1;
            elements[group][i] = element(group, w);
        }
    }

    private static Drawable element(int group, String[] w) {
        if (w[0].equals("shot"))
            return GameScreen.screenshot == null ? (Drawable) new Slider(new Rect(0, 0, WIDTH, 206), 0)
                    : new Sprite((short) 0, (short) 0, GameScreen.screenshot, (byte) -1, (byte) 0);
        int x = Integer.parseInt(w[2]);
        int y = Integer.parseInt(w[3]);
        if (w[0].equals("sprite")) {
            // "sprite * 10 20 5 2" gives 5 | 3 << 16. "@day" starts at frame 0 of the day sprite,
            // and showDay picks the real frame.
            int coded = w[4].equals("@effect") ? GameState.effectValue
                    : w[4].equals("@day") ? DAY | 1 << 16
                    : Integer.parseInt(w[4]) | (Integer.parseInt(w[5]) + 1) << 16;
            return new Sprite((short) x, (short) y, coded, (byte) 0);
        }
        Rect bounds = new Rect(x, y, x + Integer.parseInt(w[4]), y + Integer.parseInt(w[5]));
        if (w[0].equals("bar"))
            return new Slider(bounds, (int) Long.parseLong(w[6], 16));
        if (w[0].equals("field")) {
            GameState.textField.bounds = bounds;
            GameState.textField.setVisible(true);
            return GameState.textField;
        }
        // The words after the size are: the text id or source name, an optional byte (default 1),
        // "c", and a hex colour (default white).
        Label label = new Label(bounds, source(w[6]), w.length > 7 ? (byte) Integer.parseInt(w[7]) : (byte) 1,
                w.length > 8 && w[8].equals("c"), w.length > 9 ? (int) Long.parseLong(w[9], 16) : 0xFFFFFF);
        label.group = group;
        return label;
    }

    private static final String[] SOURCES = {"@dialog", "@score", "@stage", "@stageitem", "@layout", "@layoutitem",
        "@check", "@infoitem", "@infopage", "@link", "@frame", "@summary", "@rank", "@pending", "@volume", "@tip",
        "@archive", "@answer"};

    private static int source(String text) {
        for (int i = 0; i < SOURCES.length; i++)
            if (SOURCES[i].equals(text))
                return -2 - i;
        return Integer.parseInt(text);
    }

    /** "*" for every frame, else frames and ranges such as 0,2 or 3-5. */
    private static long frames(String spec) {
        // -1L sets all 64 bits. Listed frames must be 0 to 63, because Java uses the shift count
        // mod 64, so 1L << 64 equals 1L << 0.
        if (spec.equals("*"))
            return -1L;
        long mask = 0;
        int start = 0;
        while (start < spec.length()) {
            int end = spec.indexOf(',', start);
            if (end < 0)
                end = spec.length();
            String part = spec.substring(start, end);
            int dash = part.indexOf('-');
            int from = Integer.parseInt(dash < 0 ? part : part.substring(0, dash));
            int to = dash < 0 ? from : Integer.parseInt(part.substring(dash + 1));
            for (int f = from; f <= to; f++)
                mask |= 1L << f;
            start = end + 1;
        }
        return mask;
    }

    public static final Drawable getElement(int group, int index) {
        // Groups are built on first use.
        if (group >= elements.length || elements[group] == null)
            build(group);
        return index < elements[group].length ? elements[group][index] : null;
    }

    /** Adds a drawable, such as a piece, to the group in a slot; it is drawn over the group. */
    public static final void attach(int slot, Drawable drawable) {
        // If no group is in the slot, the drawable is ignored.
        int group = SlotManager.groupAt(slot);
        if (group < 0)
            return;
        if (attached[group] == null)
            attached[group] = new Vector();
        attached[group].addElement(drawable);
        repaintNeeded = true;
    }

    public static final void detach(int group) {
        if (group < attached.length)
            attached[group] = null;
        repaintNeeded = true;
    }

    public static final void clearLayers() {
        SlotManager.clear();
    }

    /** Drops the grayed backgrounds and the soft keys. */
    public static final void resetLayout() {
        backgrounds.removeAllElements();
        backgroundLayer = -1;
        CMIDlet.canvas.setSoftKeys(-1, (byte) -1, -1, (byte) -1);
    }

    public static final void pushBackground(Drawable background) {
        backgrounds.addElement(background);
        repaintNeeded = true;
    }

    public static final void popBackground() {
        if (backgrounds.size() > 0)
            backgrounds.removeElementAt(backgrounds.size() - 1);
        if (backgrounds.size() == 0)
            backgroundLayer = -1;
        repaintNeeded = true;
    }

    public static final void refreshAll() {
        for (int g = 0; g < elements.length; g++)
            for (int i = 0; elements[g] != null && i < elements[g].length; i++)
                elements[g][i].markDirty((byte) 40);
        repaintNeeded = true;
    }

    /** The next frame drawn is a white flash. */
    public static final void setFlash(boolean on) {
        flash = on;
        repaintNeeded = true;
    }

    /** Sleeps out the rest of a frame that began at frameTime; a pause in typing ends the caret. */
    public static final void sleepFrame(long ms) {
        // Counted from frameTime, so the time spent on the frame shortens the sleep.
        long left = frameTime + ms - System.currentTimeMillis();
        if (left > 0)
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        // settle is true only once per pause, so event 95 is raised once.
        if (caret.settle(System.currentTimeMillis()))
            StatusLog.raise(95);
    }

    public final void setSoftKeys(int leftText, byte leftEvent, int rightText, byte rightEvent) {
        panel.setState(leftText, leftEvent, 0, rightEvent, rightText, (byte) 0);
    }

    /** Brings the off-screen image up to date. */
    public final void syncFrame() {
        if (repaintNeeded)
            render((Graphics) null);
    }

    public final void render(Graphics g) {
        // With null, the GameCanvas off-screen buffer is drawn to.
        if (g == null)
            g = getGraphics();
        g.setClip(0, 0, WIDTH, HEIGHT);
        g.setColor(0);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        // applyInput types into the field only while this is true, and each frame starts with it
        // false.
        GameState.textField.onScreen = false;
        // With -1, the backgrounds go under every slot; otherwise they go right after slot
        // backgroundLayer.
        if (backgroundLayer < 0)
            drawBackgrounds(g);
        for (int slot = 0; slot < SlotManager.groupCount; slot++) {
            int group = SlotManager.groupAt(slot);
            if (!SlotManager.isHidden(slot) && group < elements.length && elements[group] != null) {
                long frame = 1L << SlotManager.frames[slot];
                // bars first, as the backgrounds of the texts and sprites over them
                for (int pass = 0; pass < 2; pass++)
                    for (int i = 0; i < elements[group].length; i++)
                        if ((shownIn[group][i] & frame) != 0 && (elements[group][i] instanceof Slider) == (pass == 0)) {
                            // A day sprite gets its frame just before it is drawn.
                            if (dayOf[group][i] >= 0)
                                showDay((Sprite) elements[group][i], dayOf[group][i]);
                            elements[group][i].paint(g, null);
                        }
                // Attached pieces are drawn after the group's elements, so they appear above them.
                for (int i = 0; attached[group] != null && i < attached[group].size(); i++)
                    ((Drawable) attached[group].elementAt(i)).paint(g, null);
            }
            if (slot == backgroundLayer)
                drawBackgrounds(g);
        }
        // The flash covers everything but the strip, and only for one frame.
        if (flash) {
            g.setClip(0, 0, WIDTH, HEIGHT);
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, WIDTH, HEIGHT);
            flash = false;
        }
        g.setColor(0xFFFFFF);
        panel.paint(g, null);
        repaintNeeded = false;
    }

    /** Archive entry k: frame 1 under the cursor, 0 for an unlocked day, 2 for a locked one. */
    private static void showDay(Sprite day, int k) {
        // The cursor's entry shows frame 1. An entry with dayOffset + k at or below dayIndex shows
        // 0, and others show 2.
        int frame = k == GameState.dayCursor ? 1 : GameState.dayOffset + k <= GameRecordStore.dayIndex ? 0 : 2;
        day.setIndex(DAY, frame, false);
    }

    private static void drawBackgrounds(Graphics g) {
        for (int i = 0; i < backgrounds.size(); i++)
            ((Drawable) backgrounds.elementAt(i)).paint(g, null);
    }

    protected final void keyPressed(int keyCode) {
        StatusLog.press(keyCode);
    }

    /** The phone hides the game, as for a call: the pause screen is asked for. */
    protected final void hideNotify() {
        if (CMIDlet.screen != null && CMIDlet.screen.isPauseAllowed())
            GameState.pauseRequested = true;
    }

    /**
     * Turns the keys pressed since the last frame into events: digits 0..9 (and into the text field
     * while it is on screen), arrows 12..15, fire 18, any key 44; the soft keys, and fire for the
     * left one, raise the events the strip holds while the caret is enabled; * asks for the in-game
     * menu.
     */
    public final void applyInput() {
        int[] keys = StatusLog.pendingKeys();
        for (int i = 0; i < keys.length; i++) {
            int key = keys[i];
            // Every key raises 44 before its own event.
            StatusLog.raiseKey(44);
            if (key >= KEY_NUM0 && key <= KEY_NUM9) {
                StatusLog.raiseKey(key - KEY_NUM0);
                if (GameState.textField.onScreen)
                    GameState.textField.type(key - KEY_NUM0);
            } else if (key == KEY_POUND || key == CLEAR) {
                if (GameState.textField.onScreen)
                    GameState.textField.type(-1);
            } else if (key == KEY_STAR) {
                // The menu is asked for only when both checks allow it.
                if (CMIDlet.screen.canOpenMenu() && CMIDlet.screen.isMenuAllowed())
                    GameState.menuRequested = true;
            } else if (key == SOFT_LEFT) {
                softKey(panel.leftEvent);
            } else if (key == SOFT_RIGHT) {
                softKey(panel.rightEvent);
            } else {
                switch (getGameAction(key)) {
                    case UP:
                        StatusLog.raiseKey(12);
                        break;
                    case DOWN:
                        StatusLog.raiseKey(13);
                        break;
                    case LEFT:
                        StatusLog.raiseKey(14);
                        break;
                    case RIGHT:
                        StatusLog.raiseKey(15);
                        break;
                    case FIRE:
                        StatusLog.raiseKey(18);
                        // Fire also acts as the left soft key.
                        softKey(panel.leftEvent);
                        break;
                }
            }
        }
        // True when any key arrived since the last frame.
        inputPending = keys.length > 0;
    }

    private static void softKey(byte event) {
        // A negative event means the soft key has none.
        if (caret.enabled && event >= 0)
            StatusLog.raiseKey(event);
    }
}
