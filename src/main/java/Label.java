import javax.microedition.lcdui.Graphics;

/**
 * A text drawn with the device font, wrapped to its width. Its text is its own (setText), a text
 * entry (setTextId), or one of the live values named by the SOURCE ids, which screens.txt writes
 * as @names.
 */
public class Label extends Drawable {

    /**
     * Ids of 0 and up are text entries. The negative ids are live sources, read again on every
     * paint.
     */
    public static final int OWN = -1;
    /** The open dialog's text, GameState.dialogTextId. */
    public static final int DIALOG = -2;
    /** GameState.scoreText. */
    public static final int SCORE = -3;
    /** The staged walk's current record and item. */
    public static final int STAGE = -4;
    public static final int STAGE_ITEM = -5;
    /** The layout walk's current step and item. */
    public static final int LAYOUT = -6;
    public static final int LAYOUT_ITEM = -7;
    /** The checklist's current item, ticked or not. */
    public static final int CHECK_ITEM = -8;
    /** The info item list's current item and its page. */
    public static final int INFO_ITEM = -9;
    public static final int INFO_PAGE = -10;
    /** The links page's current link, or the text saying there is none. */
    public static final int LINK = -11;
    /** The frame of the label's own group, as a number (the volume screens). */
    public static final int FRAME = -12;
    /** The layout walk's total and streak, as stored for the summary. */
    public static final int SUMMARY = -13;
    /** The evaluation's rank, GameState.rank. */
    public static final int RANK = -14;
    /** The dialog a back key would show, GameState.pendingDialog. */
    public static final int PENDING = -15;
    /** The sound volume, SoundManager.volume. */
    public static final int VOLUME = -16;
    /** The tip of the day, or the welcome text on the first launch. */
    public static final int TIP = -17;
    /** The tip under the archive's cursor, or text 67 while that day is locked. */
    public static final int ARCHIVE = -18;
    /** Whether the last answer was right, and the right key. */
    public static final int ANSWER = -19;

    /** The keys of answers 0..4. */
    private static final String[] ANSWER_KEYS = {"1", "4", "5", "6", "3"};

    public int textId;
    public byte[] text;
    public byte font;
    public boolean centred;
    public int color;
    /** The group this label belongs to, read by FRAME. */
    public int group;

    public Label(Rect bounds, int textId, byte font, boolean centred, int color) {
        super(bounds);
        this.textId = textId;
        this.font = font;
        this.centred = centred;
        this.color = color;
        kind = 1;
    }

    public final void setText(byte[] text) {
        this.text = text;
        textId = OWN;
        requestRedraw((byte) 40);
    }

    public final void setTextId(int textId) {
        this.text = null;
        this.textId = textId;
        requestRedraw((byte) 40);
    }

    public void markDirty(byte flags) {
        dirty = true;
    }

    /** The text as it is to be drawn now, or null for none. */
    protected byte[] currentText() {
        switch (textId) {
            case OWN:
                return text;
            case DIALOG:
                // The pause screen, once asked for, uses the dialog frame with text 41.
                return entry(CMIDlet.screen != null && CMIDlet.screen.nextState == 36 ? 41 : GameState.dialogTextId);
            case SCORE:
                return GameState.scoreText;
            case STAGE:
                return entry(GameEngine.recordOffset);
            case STAGE_ITEM:
                // The counter starts at 1: item 0 of 4 reads "(1/4) ". Item texts sit three
                // entries apart after the record, so item 2 is at recordOffset + 9.
                return Decoder.concat(Decoder.encode("(" + (GameEngine.itemIndex + 1) + "/" + GameEngine.itemCount + ") "),
                        entry(GameEngine.recordOffset + 3 + 3 * GameEngine.itemIndex));
            case LAYOUT:
                return entry(GameEngine.layoutOffset);
            case LAYOUT_ITEM:
                // Steps sit two entries apart here, so step 1 is at layoutOffset + 5.
                return Decoder.concat(Decoder.encode("(" + (GameEngine.layoutSubStep + 1) + "/" + GameEngine.layoutSubCount + ") "),
                        entry(GameEngine.layoutOffset + 3 + 2 * GameEngine.layoutSubStep));
            case CHECK_ITEM:
                // With no item selected yet (-1), nothing is drawn.
                if (GameEngine.selectedItem < 0)
                    return null;
                return Decoder.concat(Decoder.encode(GameEngine.toggles[GameEngine.selectedItem] ? "[x] " : "[ ] "),
                        entry(GameEngine.itemIds[GameEngine.selectedItem]));
            case INFO_ITEM:
            case INFO_PAGE:
                if (GameEngine.items == null || GameEngine.selectedItem < 0 || GameEngine.selectedItem >= GameEngine.items.length)
                    return null;
                // INFO_PAGE reads the entry right after the item's own.
                return entry(GameEngine.items[GameEngine.selectedItem] + (textId == INFO_PAGE ? 1 : 0));
            case LINK:
                // With links unavailable, or with linkIndex past the last property, text 1310 is
                // shown in its place.
                if (!GameState.linksAvailable || GameState.linkIndex >= GameScreen.appProperties.length)
                    return entry(1310);
                return Decoder.encode(GameScreen.appProperties[GameState.linkIndex]);
            case FRAME:
                return Decoder.encode("" + SlotManager.getFrame(group));
            case SUMMARY:
                return Decoder.concat(entry(1311), Decoder.encode(" " + GameRecordStore.bonusPoints + " / " + GameRecordStore.lastStreak));
            case PENDING:
                return entry(GameState.pendingDialog);
            case VOLUME:
                return Decoder.encode("" + SoundManager.volume);
            case TIP:
                // Each day takes two entries from 396, so day 3 is entry 402. A negative dayIndex
                // or a first launch shows 1305.
                return entry(GameRecordStore.dayIndex < 0 || GameRecordStore.firstLaunch ? 1305 : 396 + 2 * GameRecordStore.dayIndex);
            case ARCHIVE: {
                int day = GameState.dayCursor + GameState.dayOffset;
                // Cursor 2 with offset 5 is day 7. Any day past the stored dayIndex shows text 67.
                return entry(day > GameRecordStore.dayIndex ? 67 : 396 + 2 * day);
            }
            case ANSWER:
                // A rightAnswer outside 0..4 draws nothing. The timeout answer 5 can therefore
                // never count as right.
                if (GameEngine.rightAnswer < 0 || GameEngine.rightAnswer >= ANSWER_KEYS.length)
                    return null;
                return Decoder.concat(entry(GameEngine.answer == GameEngine.rightAnswer ? 1343 : 1344),
                        Decoder.encode(" " + ANSWER_KEYS[GameEngine.rightAnswer]));
            case RANK:
                return Decoder.concat(entry(1312), Decoder.encode(" " + GameState.rank));
            default:
                return entry(textId);
        }
    }

    private static byte[] entry(int id) {
        // Negative ids yield null, and paint then draws nothing. A source left at -1 therefore
        // hides the label.
        return id < 0 ? null : Decoder.toText(Assets.getTextBytes(id));
    }

    public void paint(Graphics g, Rect clip) {
        byte[] shown = currentText();
        if (!visible || shown == null)
            return;
        // setClip replaces whatever clip the caller set. The optional clip can only narrow it
        // further.
        g.setClip(bounds.left, bounds.top, bounds.width(), bounds.height());
        if (clip != null)
            g.clipRect(clip.left, clip.top, clip.width(), clip.height());
        g.setColor(color);
        int y = bounds.top;
        int lineHeight = TextRenderer.height(font);
        // Words are laid out greedily: a line ends before the word that would pass the right edge,
        // or at a line break.
        int start = 0;
        // Stops once the next line would start at or below the bottom edge. The line before it may
        // still be partly clipped.
        while (start < shown.length && y < bounds.bottom) {
            int end = start;
            int lastSpace = -1;
            while (end < shown.length && shown[end] != '\n') {
                if (shown[end] == ' ')
                    lastSpace = end;
                // A break happens only at a space after the line's start. A single word wider than
                // the box stays on one line and is clipped.
                if (TextRenderer.width(slice(shown, start, end + 1), font) > bounds.width() && lastSpace > start) {
                    end = lastSpace;
                    break;
                }
                end++;
            }
            byte[] line = slice(shown, start, end);
            // The line is placed half the spare width in: a 60-pixel line in a 100-pixel box
            // starts 20 pixels in.
            int x = centred ? bounds.left + (bounds.width() - TextRenderer.width(line, font)) / 2 : bounds.left;
            TextRenderer.draw(line, x, y, g, font);
            y += lineHeight;
            // Skips the character the line ended on, whether a newline or a space, so it is never
            // drawn.
            start = end + 1;
        }
    }

    private static byte[] slice(byte[] text, int from, int to) {
        byte[] part = new byte[to - from];
        System.arraycopy(text, from, part, 0, part.length);
        return part;
    }
}
