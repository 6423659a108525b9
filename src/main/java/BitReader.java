/**
 * Reads and writes bit fields, most significant bit first, and reads the numbers of the text table.
 */
public final class BitReader {

    public static final int read(int bits, byte[] data, int bitPos) {
        int value = 0;
        for (int i = 0; i < bits; i++, bitPos++)
            value = value << 1 | (data[bitPos >> 3] >> (7 - (bitPos & 7)) & 1);
        return value;
    }

    public static final void writeBits(int value, int bits, byte[] data, int bitPos) {
        for (int i = bits - 1; i >= 0; i--, bitPos++) {
            // Only the low "bits" bits of value are written, and each target bit is set or
            // cleared, so the call overwrites old data.
            int mask = 1 << (7 - (bitPos & 7));
            if ((value >> i & 1) == 1)
                data[bitPos >> 3] |= mask;
            else
                data[bitPos >> 3] &= ~mask;
        }
    }

    /** A table entry holding a whole number in decimal, with an optional minus sign. */
    public static final int readValue(byte[] entry) {
        int value = 0;
        int i = 0;
        boolean negative = entry.length > 0 && entry[0] == '-';
        if (negative)
            i++;
        // Reading stops at the first non-digit, so "12a" gives 12, and "" or "-" give 0.
        for (; i < entry.length && entry[i] >= '0' && entry[i] <= '9'; i++)
            value = value * 10 + entry[i] - '0';
        return negative ? -value : value;
    }
}
