/**
 * The game's random numbers: next steps a linear congruential generator, scramble mixes a value
 * into a number of 0..2^31-1, which stays non-negative also when its caller casts it to int.
 */
public final class RandomSource {

    private static long state = System.currentTimeMillis();

    public static final int next() {
        // The mask keeps the state in 48 bits. next returns its top 32 bits, so its result can be
        // negative.
        state = state * 0x5DEECE66DL + 0xBL & 0xFFFFFFFFFFFFL;
        return (int) (state >>> 16);
    }

    public static final long scramble(long value) {
        value ^= value >>> 33;
        value *= 0xFF51AFD7ED558CCDL;
        value ^= value >>> 33;
        return value & 0x7FFFFFFFL;
    }
}
