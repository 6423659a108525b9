import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's data: the numbered text table (texts.txt), the screen groups and the states' tables
 * (screens.txt), the sprites (sprites.txt) and the raw blocks under /blocks, such as the sounds of
 * block 1. Images are placeholders built from the sprites' cell sizes and colours.
 */
public final class Assets {

    /**
     * Indexed by text id; ids that texts.txt does not list stay null, and getTextBytes turns those
     * into an empty entry.
     */
    private static byte[][] texts = new byte[0][];

    // sprites: a sheet of equal cells, and frames made of cells placed in a rectangle
    private static int[] cellWidth = new int[0];
    private static int[] cellHeight = new int[0];
    private static int[][] cellColors = new int[0][];
    private static int[][] frameSizes = new int[0][];
    public static byte[][][] frameData = new byte[0][][];
    public static int[][][] framePixels = new int[0][][];
    public static int[][] defaultPixels = new int[0][];
    private static Image[] images = new Image[0];

    // screen groups: frame count, stop frames, and the element lines of screens.txt
    private static int[] groupFrames = new int[0];
    private static int[] groupSteps = new int[0];
    private static boolean[][] stops = new boolean[0][];
    private static String[][][] elements = new String[0][][];
    private static short[][][] stateTables = new short[0][][];

    // raw blocks, kept while a block is acquired
    private static final int BLOCKS = 9;
    private static final int[] users = new int[BLOCKS];
    private static final Vector[] cache = new Vector[BLOCKS];

    // loading the images a state needs
    public static int loadedCount;
    public static int totalCount = 1;
    private static int[] queue = new int[0];
    private static Thread loader;

    /**
     * Indexed by the low three bits of a transform code, so the order here is the numbering the
     * data uses.
     */
    private static final int[] transforms = {
        Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270,
        Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270,
    };

    /** Reads the text table and the sprites. */
    public static final void init() {
        // Each line is "id text", and a line with no space gives an empty text. The table is sized
        // to the highest id plus one, so ids 0 and 3 give four slots with 1 and 2 null. A repeated
        // id keeps its last line.
        Vector ids = new Vector();
        Vector values = new Vector();
        int max = -1;
        String[] lines = lines("/texts.txt");
        for (int i = 0; i < lines.length; i++) {
            int space = lines[i].indexOf(' ');
            int id = Integer.parseInt(space < 0 ? lines[i] : lines[i].substring(0, space));
            ids.addElement(new Integer(id));
            values.addElement(Decoder.encode(space < 0 ? "" : lines[i].substring(space + 1)));
            max = Math.max(max, id);
        }
        texts = new byte[max + 1][];
        for (int i = 0; i < ids.size(); i++)
            texts[((Integer) ids.elementAt(i)).intValue()] = (byte[]) values.elementAt(i);

        // The first pass only finds the highest sprite id, so the arrays can be sized before any
        // line is read. Every line needs a number as its second word, because the loop below
        // parses it for every line.
        lines = lines("/sprites.txt");
        int count = 0;
        for (int i = 0; i < lines.length; i++)
            if (lines[i].startsWith("sprite "))
                count = Math.max(count, Integer.parseInt(words(lines[i])[1]) + 1);
        cellWidth = new int[count];
        cellHeight = new int[count];
        cellColors = new int[count][];
        frameSizes = new int[count][];
        frameData = new byte[count][][];
        framePixels = new int[count][][];
        defaultPixels = new int[count][];
        images = new Image[count];
        for (int i = 0; i < lines.length; i++) {
            String[] w = words(lines[i]);
            int s = Integer.parseInt(w[1]);
            if (w[0].equals("sprite")) {
                cellWidth[s] = Integer.parseInt(w[2]);
                cellHeight[s] = Integer.parseInt(w[3]);
                cellColors[s] = new int[w.length - 4];
                for (int c = 0; c < cellColors[s].length; c++)
                    cellColors[s][c] = (int) Long.parseLong(w[4 + c], 16);
                // Until frames are listed, cell c is frame c.
                frameSizes[s] = new int[cellColors[s].length * 2];
                frameData[s] = new byte[cellColors[s].length][];
                for (int c = 0; c < cellColors[s].length; c++) {
                    frameSizes[s][2 * c] = cellWidth[s];
                    frameSizes[s][2 * c + 1] = cellHeight[s];
                    // Cell c becomes frame c: the whole cell placed at 0,0, the size of one cell.
                    frameData[s][c] = regions(s, new String[] {c + ":0:0"}, 0);
                }
                // The slots start null.
                framePixels[s] = new int[cellColors[s].length][];
            } else if (w[0].equals("frames")) {
                int from = Integer.parseInt(w[2]);
                // The sprite shares the arrays of sprite "from", which must come earlier in the
                // file. A later "frame" line for either sprite that stays within the current size
                // changes both of them.
                frameSizes[s] = frameSizes[from];
                frameData[s] = frameData[from];
                framePixels[s] = framePixels[from];
            } else if (w[0].equals("frame")) {
                int f = Integer.parseInt(w[2]);
                // Growing copies the old data and sizes, but framePixels is started anew with all
                // slots null. Frames skipped between the old length and f keep null data and zero
                // sizes.
                if (f >= frameData[s].length) {
                    byte[][] data = new byte[f + 1][];
                    System.arraycopy(frameData[s], 0, data, 0, frameData[s].length);
                    frameData[s] = data;
                    int[] sizes = new int[2 * (f + 1)];
                    System.arraycopy(frameSizes[s], 0, sizes, 0, frameSizes[s].length);
                    frameSizes[s] = sizes;
                    framePixels[s] = new int[f + 1][];
                }
                frameSizes[s][2 * f] = Integer.parseInt(w[3]);
                frameSizes[s][2 * f + 1] = Integer.parseInt(w[4]);
                frameData[s][f] = regions(s, w, 5);
            }
        }
    }

    /**
     * A frame's region records: a 32-bit header whose first byte is the count, then per region six
     * 10-bit fields (source left, top, right, bottom, and the place in the frame) and a 4-bit
     * transform. Each region here is one whole cell, written "cell:x:y".
     */
    private static byte[] regions(int sprite, String[] words, int from) {
        int n = words.length - from;
        // Four header bytes, then 64 bits per region: six 10-bit fields and the 4-bit transform.
        // Two regions take 4 + 16 = 20 bytes. The count has 8 bits and each field 10, so only the
        // low bits of larger values are kept.
        byte[] data = new byte[4 + n * 8];
        BitReader.writeBits(n, 8, data, 0);
        int pos = 32;
        for (int i = 0; i < n; i++) {
            String[] p = split(words[from + i], ':');
            int cell = Integer.parseInt(p[0]);
            // The source rectangle is inclusive. For example, cell 2 with cells 16 wide spans x 32
            // to 47 and y 0 to the cell height minus 1.
            int[] fields = {cell * cellWidth[sprite], 0, (cell + 1) * cellWidth[sprite] - 1, cellHeight[sprite] - 1,
                    Integer.parseInt(p[1]), Integer.parseInt(p[2])};
            for (int k = 0; k < fields.length; k++, pos += 10)
                BitReader.writeBits(fields[k], 10, data, pos);
            // The transform bits stay zero from the new array, which is index 0 of the transforms,
            // TRANS_NONE.
            pos += 4;
        }
        return data;
    }

    /** Reads the screen groups and the states' tables. */
    public static final void initTables() {
        String[] lines = lines("/screens.txt");
        // The first pass sizes the arrays by the highest group and state ids, so lines may come in
        // any order.
        int groups = 0;
        int states = 0;
        for (int i = 0; i < lines.length; i++) {
            String[] w = words(lines[i]);
            if (w[0].equals("group"))
                groups = Math.max(groups, Integer.parseInt(w[1]) + 1);
            else if (w[0].equals("state"))
                states = Math.max(states, Integer.parseInt(w[1]) + 1);
        }
        groupFrames = new int[groups];
        groupSteps = new int[groups];
        stops = new boolean[groups][];
        elements = new String[groups][][];
        stateTables = new short[states][][];
        Vector current = new Vector();
        int group = -1;
        // The loop runs one step past the end with a made-up "end" word, so the element lines of
        // the last group are still stored. Element lines belong to the group line above them.
        for (int i = 0; i <= lines.length; i++) {
            String[] w = i < lines.length ? words(lines[i]) : new String[] {"end"};
            if (w[0].equals("group") || w[0].equals("state") || w[0].equals("end")) {
                if (group >= 0) {
                    elements[group] = new String[current.size()][];
                    current.copyInto(elements[group]);
                    current.removeAllElements();
                    group = -1;
                }
            }
            if (w[0].equals("group")) {
                group = Integer.parseInt(w[1]);
                groupFrames[group] = Integer.parseInt(w[2]);
                // The default is 50 ms per step, replaced by an "ms=" word.
                groupSteps[group] = 50;
                stops[group] = new boolean[groupFrames[group]];
                for (int k = 3; k < w.length; k++)
                    if (w[k].startsWith("ms="))
                        groupSteps[group] = Integer.parseInt(w[k].substring(3));
                    else
                        stops[group][Integer.parseInt(w[k])] = true;
            } else if (w[0].equals("state")) {
                int s = Integer.parseInt(w[1]);
                short[] shown = new short[w.length - 3];
                for (int k = 0; k < shown.length; k++)
                    shown[k] = Short.parseShort(w[3 + k]);
                // The line reads "state id flags group...". Table 0 holds the groups shown, table
                // 1 is always null, and table 2 holds the single flags value.
                stateTables[s] = new short[][] {shown, null, {Short.parseShort(w[2])}};
            } else if (!w[0].equals("end")) {
                current.addElement(w);
            }
        }
    }

    /** Table 0 lists the groups a state shows, table 2 holds its flags. */
    public static final short[] getStateData(short state, int table) {
        return stateTables[state][table];
    }

    public static final int count(int group) {
        return groupFrames[group];
    }

    /** The time one animation step of the group takes, in ms. */
    public static final int stepOf(int group) {
        return groupSteps[group];
    }

    public static final boolean isStop(int group, int frame) {
        return stops[group][frame];
    }

    /** The element lines of a group, each split into words. */
    public static final String[][] elementsOf(int group) {
        return elements[group];
    }

    public static final byte[] getTextBytes(int id) {
        // Unknown, negative or missing ids give an empty entry, never null.
        return id >= 0 && id < texts.length && texts[id] != null ? texts[id] : new byte[0];
    }

    public static final String getString(int id) {
        return Decoder.decode(getTextBytes(id));
    }

    public static final int index(int coded) {
        // Coded index: the sprite is in the low 16 bits and the frame plus one above them. Sprite
        // 84 with frame 0 is 84 | 1 << 16 = 65620.
        return coded & 0xFFFF;
    }

    /** The frame number plus one of a coded index, or 0 for the whole sheet. */
    public static final int countOf(int coded) {
        // The unsigned shift keeps the result from going negative when the top bit is set.
        return coded >>> 16;
    }

    public static final int width(int sprite) {
        // The sheet holds one cell per colour in a row, so 3 colours with 16-wide cells give 48.
        return cellWidth[sprite] * cellColors[sprite].length;
    }

    public static final int height(int sprite) {
        return cellHeight[sprite];
    }

    /** The width of a frame. */
    public static final int frameWidth(int sprite, int frame) {
        return frameSizes[sprite][2 * frame];
    }

    /** The height of a frame. */
    public static final int frameHeight(int sprite, int frame) {
        return frameSizes[sprite][2 * frame + 1];
    }

    public static final int transformOf(int code) {
        return transforms[code & 7];
    }

    /** The sprite's sheet: its cells side by side, each filled with its colour; colour 0 stays clear. */
    public static final synchronized Image getImage(int sprite) {
        // The method is synchronized because both the loading thread and the drawing code call it,
        // so each image is built only once.
        if (images[sprite] == null) {
            int w = width(sprite);
            int h = height(sprite);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int color = cellColors[sprite][x / cellWidth[sprite]];
                    // Colours are RGB and get full alpha here; 0 stays fully transparent.
                    pixels[y * w + x] = color == 0 ? 0 : 0xFF000000 | color;
                }
            images[sprite] = Image.createRGBImage(pixels, w, h, true);
        }
        return images[sprite];
    }

    // raw blocks

    public static final void acquire(int block) {
        users[block]++;
    }

    /** Gives a block back; when no one uses it, its cached entries are dropped. */
    public static final void release(int block) {
        // Releasing a block nobody holds does nothing. The cache is dropped only when the count
        // falls to zero.
        if (users[block] > 0 && --users[block] == 0)
            cache[block] = null;
    }

    public static final byte[] readBlock(byte block, int index) {
        if (cache[block] != null && index < cache[block].size() && cache[block].elementAt(index) != null)
            return (byte[]) cache[block].elementAt(index);
        byte[] data = resource("/blocks/" + block + "/" + index);
        // Reads of a block that is not acquired are returned but not cached.
        if (data != null && users[block] > 0)
            keep(block, index, data);
        return data;
    }

    private static void keep(int block, int index, byte[] data) {
        if (cache[block] == null)
            cache[block] = new Vector();
        // Pads the vector with nulls so that setElementAt has a slot at index.
        while (cache[block].size() <= index)
            cache[block].addElement(null);
        cache[block].setElementAt(data, index);
    }

    /** Reads entry index of a block into its cache, also when the block is not acquired if keep. */
    public static final void loadEntry(int block, int index, boolean keep) {
        byte[] data = resource("/blocks/" + block + "/" + index);
        if (data != null && (keep || users[block] > 0))
            keep(block, index, data);
    }

    /** Reads the first count entries of a block into its cache, or all of them for -1. */
    public static final void preload(byte block, int count) {
        // With a negative count the loop reads up to the first missing entry, and a gap in the
        // numbering ends it there.
        for (int i = 0; count < 0 || i < count; i++) {
            byte[] data = resource("/blocks/" + block + "/" + i);
            if (data == null)
                return;
            keep(block, i, data);
        }
    }

    /** Builds the images of a screen group's sprites. */
    public static final void loadGroup(byte group) {
        int[] sprites = spritesOf(group);
        for (int i = 0; i < sprites.length; i++)
            getImage(sprites[i]);
    }

    private static int[] spritesOf(int group) {
        Vector found = new Vector();
        for (int i = 0; elements[group] != null && i < elements[group].length; i++) {
            String[] w = elements[group][i];
            // The fifth word is the sprite id. Names starting with @ are chosen while drawing, so
            // they are skipped here.
            if (w[0].equals("sprite") && !w[4].startsWith("@"))
                found.addElement(new Integer(Integer.parseInt(w[4])));
        }
        int[] sprites = new int[found.size()];
        for (int i = 0; i < sprites.length; i++)
            sprites[i] = ((Integer) found.elementAt(i)).intValue();
        return sprites;
    }

    // loading the images of a state on a thread of its own

    public static final void loadForState(short state) {
        Vector all = new Vector();
        short[] shown = getStateData(state, 0);
        for (int i = 0; i < shown.length; i++) {
            int[] sprites = spritesOf(shown[i]);
            for (int k = 0; k < sprites.length; k++)
                all.addElement(new Integer(sprites[k]));
        }
        queue = new int[all.size()];
        for (int i = 0; i < queue.length; i++)
            queue[i] = ((Integer) all.elementAt(i)).intValue();
        loadedCount = 0;
        // At least 1, so a state with no sprites counts as loading until the thread sets
        // loadedCount to totalCount.
        totalCount = Math.max(queue.length, 1);
    }

    public static final void startLoading() {
        loader = new Thread() {
            public void run() {
                for (int i = 0; i < queue.length; i++) {
                    getImage(queue[i]);
                    loadedCount = i + 1;
                }
                // Runs even for an empty queue, which ends isLoading.
                loadedCount = totalCount;
            }
        };
        loader.start();
    }

    public static final boolean isLoading() {
        return loadedCount < totalCount;
    }

    /** Waits until the loading thread is done. */
    public static final void finishLoading() {
        try {
            // loader is null when loading was never started or was already joined.
            if (loader != null)
                loader.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        loader = null;
    }

    // files

    private static byte[] resource(String name) {
        InputStream in = Assets.class.getResourceAsStream(name);
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The lines of a text file that are neither empty nor comments (#). */
    private static String[] lines(String name) {
        String all;
        try {
            // UnsupportedEncodingException is an IOException, so a missing encoding leaves the
            // file empty.
            all = new String(resource(name), "UTF-8");
        } catch (IOException e) {
            all = "";
        }
        Vector found = new Vector();
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0)
                end = all.length();
            // trim also drops the carriage return of CRLF lines.
            String line = all.substring(start, end).trim();
            if (line.length() > 0 && line.charAt(0) != '#')
                found.addElement(line);
            start = end + 1;
        }
        String[] result = new String[found.size()];
        found.copyInto(result);
        return result;
    }

    private static String[] words(String line) {
        return split(line, ' ');
    }

    private static String[] split(String text, char separator) {
        Vector found = new Vector();
        int start = 0;
        // The loop uses <= so the piece after the last separator is taken. Empty pieces are
        // dropped, so "a  b" gives two words and "" gives none.
        while (start <= text.length()) {
            int end = text.indexOf(separator, start);
            if (end < 0)
                end = text.length();
            if (end > start)
                found.addElement(text.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[found.size()];
        found.copyInto(result);
        return result;
    }
}
