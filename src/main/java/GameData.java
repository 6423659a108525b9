/**
 * The menu tables. A menu row lists the action of each entry, in the order of the entries' frames
 * in the menu's group; menu 4 lists the text offsets of the info topics instead, where the entry at
 * index 4 is the tip archive.
 */
public final class GameData {

    /**
     * Read as menuActions[menu][entry], where the entry is the frame index in the menu's group. A
     * row needs as many values as its group has entries. The -1 in menu 4 marks the tip archive,
     * which has no text offset.
     */
    public static int[][] menuActions = {
        {4, 5, 6, 7, 8, 9},       // 0: main menu
        {4, 5, 6, 7, 8, 9},       // 1: main menu in the alternate mode
        {},                       // 2: unused
        {13, 14, 15, 16, 10, 20}, // 3: game menu
        {1250, 1261, 1272, 1283, -1}, // 4: info topics' text offsets; index 4 is the tip archive
        {11, 12},                 // 5: options
        {18, 19},                 // 6: training
        {42, 44, 43, 45},         // 7: in-game menu
        {42, 44, 43, 45},         // 8: in-game menu during play
    };

    /** The layer each main menu entry shows beside it. */
    public static byte[][] menuGroups = {
        {27, 27, 27, 27, 27, 27},
        {27, 27, 27, 27, 27, 27},
    };

    /** Points for a right answer in each round of the answer rounds. */
    public static int[] pointValues = {1, 2, 3, 4, 5};

    /** Platforms, by name prefix, whose browser cannot open the links. */
    public static String[] unsupportedPlatforms = {"J2ME-NoBrowser", "MIDP-Reference"};

    /** Frame of the volume-down group 6 for each volume index. */
    public static int[] volumeFrames = {0, 1, 2, 3, 4};

    /** One entry for each piece waiting in the preview column. */
    public static byte[] kinds = {0, 1, 2};
}
