import java.util.Calendar;

import javax.microedition.rms.RecordStore;

/**
 * Holds the saved settings and progress in record 1 of a single record store. fillRecord and
 * loadRecords must use the same field order and widths.
 */
public final class GameRecordStore {

    public static RecordStore store;

    /**
     * This is the byte count of fillRecord's layout. The 11 covers mode, five flag bytes, day
     * index, day, month and a two-byte year. The 1 and 2 are lastLevel and lastIndex. The 7 covers
     * pairSlots, slotExtra, highSlot, lowSlot, lives and extraLives. The 8 covers bonus, stage,
     * pendingSlot, cursor, credits and totalScore. Both save slots are counted with slot 0's
     * length.
     */
    public static final int recordSize = 11
                                          + GameEngine.records.length
                                          + 2 * GameEngine.saveSlots[0].length
                                          + 1 + 2 + 7 + 8;

    public static byte mode;
    public static boolean resetDue;
    public static boolean soundOn;
    public static boolean vibrateOn;
    public static boolean hintShown;
    public static boolean[] flags         = new boolean[32];
    public static byte dayIndex;
    public static byte savedDay;
    public static byte savedMonth;
    public static short savedYear;
    public static byte pendingSlot;
    public static byte cursor;
    public static byte lastLevel;
    public static int lastIndex;
    public static byte[] pairSlots        = new byte[2];
    public static byte slotExtra;
    public static byte lives;
    public static byte extraLives;
    public static short highSlot;
    public static short lowSlot;
    public static short bonus;
    public static byte stage;
    public static short credits;
    public static short totalScore;

    public static Calendar calendar       = Calendar.getInstance();

    /**
     * -1 marks a value as unset, so the first advanceDay call moves dayIndex to 0. Nothing is
     * written to the store here. lives, extraLives, bonus, stage, slotExtra and totalScore keep
     * their current values.
     */
    public static final void resetDefaults() {
        mode = 2;
        resetDue = true;
        soundOn = true;
        vibrateOn = true;
        hintShown = false;
        flags = new boolean[32];
        dayIndex = -1;
        savedDay = (byte)calendar.get(Calendar.DATE);
        savedMonth = (byte)calendar.get(Calendar.MONTH);
        savedYear = (short)calendar.get(Calendar.YEAR);
        pendingSlot = -1;
        cursor = -1;
        lastLevel = -1;
        lastIndex = -1;
        pairSlots[0] = -1;
        pairSlots[1] = -1;
        highSlot = -1;
        lowSlot = -1;
        credits = 0;
        GameEngine.resetRound();
        GameEngine.saveFrame(0);
        GameEngine.saveFrame(1);
    }

    /**
     * On first run the store is empty, so the defaults are added as the first record, which RMS
     * numbers 1. Later runs load that record. Any failure is swallowed and the fields keep their
     * values.
     */
    public static final void openStore() {
        try {
            store = RecordStore.openRecordStore("AMAGoGreen", true);
            if (store.getNumRecords() < 1) {
                byte[] data = new byte[recordSize];
                resetDefaults();
                fillRecord(data);
                store.addRecord(data, 0, recordSize);
            } else {
                loadRecords();
            }
        } catch (Exception e) {
            new StringBuffer().append("EXCEPTION : CRMSManager.init() : ").append(e.toString()).toString();
        }
    }

    /**
     * Every change is written to the store straight away.
     */
    public static final void setMode(int value) {
        mode = (byte)value;
        saveRecords();
    }

    public static final void advanceDay() {
        resetDue = false;
        // dayIndex runs through 0..30 and wraps from 30 back to 0, giving 31 values.
        if (dayIndex < 30) {
            dayIndex++;
        } else {
            dayIndex = 0;
        }
        // The calendar is read again, as the game may have run past midnight.
        calendar = Calendar.getInstance();
        // savedMonth holds Calendar's zero-based month.
        savedDay = (byte)calendar.get(Calendar.DATE);
        savedMonth = (byte)calendar.get(Calendar.MONTH);
        savedYear = (short)calendar.get(Calendar.YEAR);
        saveRecords();
    }

    /**
     * An exception ends the load early, and fields read before it keep their new values.
     */
    public static final void loadRecords() {
        try {
            byte[] record = store.getRecord(1);
            int pos = 0;

            mode = record[pos++];
            // mode also serves as the sound volume index.
            SoundManager.volume = mode;

            byte[] flagBytes = new byte[5];
            for (int i = 0; i < flagBytes.length; i++) {
                flagBytes[i] = (byte)(record[pos++] & 255);
            }

            resetDue = (flagBytes[0] & 1) != 0;
            soundOn = (flagBytes[0] & 2) != 0;
            vibrateOn = (flagBytes[0] & 4) != 0;
            hintShown = (flagBytes[0] & 8) != 0;

            // The 32 flags follow the four settings bits
            for (int i = 0; i < 32; i++) {
                // Flag i sits at bit i+4 of the five bytes. Flag 0 is byte 0 bit 4, flag 4 is byte
                // 1 bit 0, and flag 31 is byte 4 bit 3. The top four bits of byte 4 are unused.
                flags[i] = (flagBytes[(i + 4) / 8] & 1 << (i + 4) % 8) != 0;
            }

            dayIndex = record[pos++];
            savedDay = record[pos++];
            savedMonth = record[pos++];
            // The year is little-endian: bytes 44 and 1 give 44 + 1 * 256 = 300.
            savedYear = (short)((record[pos++] & 255) + (record[pos++] & 255) * 256);

            // Each date field is compared with its saved value on its own. A larger day, month or
            // year sets resetDue again.
            if (calendar.get(Calendar.DATE) > savedDay
                || calendar.get(Calendar.MONTH) > savedMonth
                || calendar.get(Calendar.YEAR) > savedYear) {
                resetDue = true;
            }

            System.arraycopy(record, pos, GameEngine.records, 0, GameEngine.records.length);
            pos += GameEngine.records.length;

            lastLevel = record[pos++];
            System.arraycopy(record, pos, GameEngine.saveSlots[0], 0, GameEngine.saveSlots[0].length);
            pos += GameEngine.saveSlots[0].length;

            // Only 16 bits of lastIndex are stored, and the short cast sign-extends them. So -1
            // (bytes 255, 255) survives, but values above 32767 read back negative.
            lastIndex = (short)((record[pos++] & 255) + (record[pos++] & 255) * 256);
            // This uses slot 0's length, so both slots must be the same length, as recordSize
            // assumes.
            System.arraycopy(record, pos, GameEngine.saveSlots[1], 0, GameEngine.saveSlots[0].length);
            pos += GameEngine.saveSlots[0].length;

            pairSlots[0] = record[pos++];
            pairSlots[1] = record[pos++];
            slotExtra = record[pos++];

            // A stored byte reads back signed. 200 comes back as -56 and is masked back to 200.
            // 255 stays -1, so the range -1..254 round-trips.
            highSlot = (short)record[pos++];
            if (highSlot < -1) {
                highSlot &= 255;
            }

            lowSlot = (short)record[pos++];
            if (lowSlot < -1) {
                lowSlot &= 255;
            }

            lives = (byte)(record[pos++] & 255);
            extraLives = (byte)(record[pos++] & 255);
            // Only the low byte of bonus is stored, so it reads back as 0..255.
            bonus = (short)(record[pos++] & 255);
            stage = record[pos++];

            pendingSlot = record[pos++];
            if (pendingSlot < -1) {
                pendingSlot &= 255;
            }

            cursor = record[pos++];
            credits = (short)((record[pos++] & 255) + (record[pos++] & 255) * 256);
            totalScore = (short)((record[pos++] & 255) + (record[pos++] & 255) * 256);
        } catch (Exception e) {
            new StringBuffer().append("loadRecords : ").append(e.toString()).toString();
        }
    }

    public static final void saveRecords() {
        try {
            byte[] data = new byte[recordSize];
            fillRecord(data);
            store.setRecord(1, data, 0, recordSize);
        } catch (Exception e) {
            new StringBuffer().append("saveRecords : ").append(e.toString()).toString();
        }
    }

    private static final void fillRecord(byte[] data) {
        int pos = 0;

        data[pos++] = mode;

        byte[] flagBytes = new byte[5];
        flagBytes[0] = (byte)(flagBytes[0] | (resetDue ? 1 : 0));
        flagBytes[0] = (byte)(flagBytes[0] | (soundOn ? 2 : 0));
        flagBytes[0] = (byte)(flagBytes[0] | (vibrateOn ? 4 : 0));
        flagBytes[0] = (byte)(flagBytes[0] | (hintShown ? 8 : 0));

        // The 32 flags follow the four settings bits
        for (int i = 0; i < 32; i++) {
            // This sets the same bits that loadRecords reads: flag i goes to bit i+4.
            flagBytes[(i + 4) / 8] = (byte)(flagBytes[(i + 4) / 8] | (flags[i] ? 1 << (i + 4) % 8 : 0));
        }

        for (int i = 0; i < flagBytes.length; i++) {
            data[pos++] = flagBytes[i];
        }

        data[pos++] = dayIndex;
        data[pos++] = savedDay;
        data[pos++] = savedMonth;
        data[pos++] = (byte)(255 & savedYear);
        // Low byte first, matching how loadRecords rebuilds the value.
        data[pos++] = (byte)(255 & savedYear >> 8);

        System.arraycopy(GameEngine.records, 0, data, pos, GameEngine.records.length);
        pos += GameEngine.records.length;

        data[pos++] = lastLevel;
        System.arraycopy(GameEngine.saveSlots[0], 0, data, pos, GameEngine.saveSlots[0].length);
        pos += GameEngine.saveSlots[0].length;

        data[pos++] = (byte)(255 & lastIndex);
        data[pos++] = (byte)(255 & lastIndex >> 8);

        System.arraycopy(GameEngine.saveSlots[1], 0, data, pos, GameEngine.saveSlots[0].length);
        pos += GameEngine.saveSlots[0].length;

        data[pos++] = pairSlots[0];
        data[pos++] = pairSlots[1];
        data[pos++] = slotExtra;
        data[pos++] = (byte)highSlot;
        data[pos++] = (byte)lowSlot;
        data[pos++] = lives;
        data[pos++] = extraLives;
        data[pos++] = (byte)bonus;
        data[pos++] = stage;
        data[pos++] = pendingSlot;
        data[pos++] = cursor;
        data[pos++] = (byte)(credits & 255);
        data[pos++] = (byte)(credits >> 8 & 255);
        data[pos++] = (byte)(totalScore & 255);
        // This is the last byte, at index recordSize - 1, so pos is not advanced.
        data[pos] = (byte)(totalScore >> 8 & 255);
    }
}
