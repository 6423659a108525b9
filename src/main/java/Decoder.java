import java.io.UnsupportedEncodingException;

/**
 * The conversions of the text table's format: entries are UTF-8, and a backslash followed by n
 * stands for a line break.
 */
public final class Decoder {

    public static final String decode(byte[] data) {
        try {
            return new String(toText(data), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default charset.
            return new String(toText(data));
        }
    }

    /** The entry's bytes with its line breaks resolved, ready to draw. */
    public static final byte[] toText(byte[] data) {
        int n = 0;
        // The output is never longer than the input, because each backslash-n pair shrinks to one
        // byte.
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // A backslash at the end, or one not followed by n, is kept as it is.
            if (data[i] == '\\' && i + 1 < data.length && data[i + 1] == 'n') {
                out[n++] = '\n';
                i++;
            } else {
                out[n++] = data[i];
            }
        }
        byte[] text = new byte[n];
        System.arraycopy(out, 0, text, 0, n);
        return text;
    }

    public static final byte[] encode(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }

    public static final byte[] concat(byte[] first, byte[] second) {
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }
}
