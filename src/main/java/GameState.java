/**
 * The screen state shared by the handlers: open dialog, menus, results, the tip archive's window,
 * links and text entry.
 */
public final class GameState {

    // the open dialog, as unpacked by GameScreen.loadDialogState
    public static int dialogTextId = -1;
    public static byte dialogType;
    /**
     * Where groupDone goes back to once the dialog's group 1 has closed to frame 0.
     */
    public static short dialogReturnState;
    public static boolean dialogTimed;
    /**
     * A simple dialog lives in group 1, which returnTo reopens at its default frame. Any other
     * dialog lives in group 2, shown at frame 2 for types 9 and up, else at frame 0.
     */
    public static boolean dialogSimple;
    public static int dialogLayer;
    public static int dialogTimer = -1;
    /** The dialog a back key shows over an activity (92 or 93), or -1 for none. */
    public static int pendingDialog = -1;
    public static int lastKey;
    public static short smsReturnState;
    public static boolean unwindAll;

    // text entry
    public static SmsSender sender;
    public static TextField textField = new TextField();
    public static boolean sending;
    /** The SMS screen was opened from the tip of the day (14), not from the archive (19). */
    public static boolean fromDailyTip;

    // menus and the in-game menu
    public static byte menuId;
    /**
     * Used both as the frame of the open menu's group and as the column into GameData.menuActions
     * and menuGroups.
     */
    public static byte menuIndex;
    /** The cursor each menu had when it was left, by menu id. */
    public static byte[] menuPositions = new byte[7];
    /**
     * Added to 12 to pick the main menu's group.
     */
    public static byte mode;
    public static short titleFrame;
    public static byte popupId = -1;
    public static byte popupIndex;
    public static boolean menuFocused;
    public static boolean menuRequested;
    /**
     * The state that the in-game menu's action 42 returns to.
     */
    public static short menuOriginState;
    /**
     * The frame that action 44 shows, locked, in group 61.
     */
    public static int pendingVolume;
    public static boolean pauseRequested;
    public static short pausedState;
    public static int backgroundDepth = -1;
    public static boolean altMode;

    // results
    public static int score;
    public static byte[] scoreText;
    public static int rank;
    public static short resultReturnState = -1;
    public static short summaryOrigin;
    /**
     * Cleared when a walk's choices arrive. The walks take a choice only once it is set again.
     */
    public static boolean resultShown;
    public static boolean recordsComplete;
    public static boolean rankingAvailable;
    public static int rankingSelection;
    /** Element of group 63 that blinks when a result is chosen. */
    public static int rankingCursor = 0;
    public static int blinkCount;
    /** Coded sprite index of the feedback shown after a choice or an answer. */
    public static int effectValue;

    // tip archive: the elements of group 45, as screens.txt lays them out
    public static int dayCursor;
    /**
     * Added to dayCursor to give the day that the ARCHIVE label shows.
     */
    public static int dayOffset;
    public static int dayListStart = 0;
    public static int leftArrowId = 7;
    public static int rightArrowId = 8;
    public static int trackId = 9;
    public static int sliderId = 10;
    public static int markerId = 11;
    public static int capId = 12;

    // links
    public static int linkIndex;
    /**
     * While clear, the LINK label shows text 1310.
     */
    public static boolean linksAvailable;
    public static boolean linkSupported = true;
    public static boolean showPrevLink;
    public static boolean showNextLink;

    // loading and sound
    public static int progressSteps = -1;
    public static boolean loading;
    /** Set while something still uses the short sound, which must then not be released. */
    public static boolean lockA;
    public static boolean lockB;
    public static boolean lockC;
    public static boolean lockD;
    /** When set, the soft-key strip is blacked out and shows text 41. */
    public static boolean stripHidden;
}
