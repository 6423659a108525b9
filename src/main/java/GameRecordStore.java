import java.util.Calendar;

import javax.microedition.rms.RecordStore;

/**
 * Holds the saved settings and progress in record 1 of a single record store. fillRecord and
 * loadRecords must use the same field order and widths.
 */
public final class GameRecordStore {

    public static RecordStore store;

    /**
     * This is the byte count of fillRecord's layout. The 11 covers volume, five flag bytes, day
     * index, day, month and a two-byte year. The 1 and 2 are bestAverage and bestRoundPoints. The 7
     * covers layoutChoices, layoutStep, layoutTotal, bonusPoints, streak and lastStreak. The 8 covers
     * stageOffset, stage, walkPoints, points, walkFlags and stageFlags. Both save slots are counted
     * with slot 0's length.
     */
    public static final int recordSize = 11
                                          + GameEngine.records.length
                                          + 2 * GameEngine.saveSlots[0].length
                                          + 1 + 2 + 7 + 8;

    public static byte volume;
    public static boolean newDay;
    public static boolean firstLaunch;
    public static boolean showInfoIntro;
    public static boolean checklistOpened;
    public static boolean[] flags         = new boolean[32];
    public static byte dayIndex;
    public static byte savedDay;
    public static byte savedMonth;
    public static short savedYear;
    public static byte walkPoints;
    public static byte points;
    public static byte bestAverage;
    public static int bestRoundPoints;
    public static byte[] layoutChoices    = new byte[2];
    public static byte layoutStep;
    public static byte streak;
    public static byte lastStreak;
    public static short layoutTotal;
    public static short bonusPoints;
    public static short stageOffset;
    public static byte stage;
    public static short walkFlags;
    public static short stageFlags;

    public static Calendar calendar       = Calendar.getInstance();

    /**
     * -1 marks a value as unset, so the first advanceDay call moves dayIndex to 0. Nothing is
     * written to the store here. streak, lastStreak, stageOffset, stage, layoutStep and stageFlags
     * keep their current values.
     */
    public static final void resetDefaults() {
        volume = 2;
        newDay = true;
        firstLaunch = true;
        showInfoIntro = true;
        checklistOpened = false;
        flags = new boolean[32];
        dayIndex = -1;
        savedDay = (byte)calendar.get(Calendar.DATE);
        savedMonth = (byte)calendar.get(Calendar.MONTH);
        savedYear = (short)calendar.get(Calendar.YEAR);
        walkPoints = -1;
        points = -1;
        bestAverage = -1;
        bestRoundPoints = -1;
        layoutChoices[0] = -1;
        layoutChoices[1] = -1;
        layoutTotal = -1;
        bonusPoints = -1;
        walkFlags = 0;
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
        }
    }

    /**
     * Every change is written to the store straight away.
     */
    public static final void setVolume(int value) {
        volume = (byte)value;
        saveRecords();
    }

    public static final void advanceDay() {
        newDay = false;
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

            volume = record[pos++];
            // volume is the sound volume index.
            SoundManager.volume = volume;

            byte[] flagBytes = new byte[5];
            for (int i = 0; i < flagBytes.length; i++) {
                flagBytes[i] = (byte)(record[pos++] & 255);
            }

            newDay = (flagBytes[0] & 1) != 0;
            firstLaunch = (flagBytes[0] & 2) != 0;
            showInfoIntro = (flagBytes[0] & 4) != 0;
            checklistOpened = (flagBytes[0] & 8) != 0;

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
            // year sets newDay again.
            if (calendar.get(Calendar.DATE) > savedDay
                || calendar.get(Calendar.MONTH) > savedMonth
                || calendar.get(Calendar.YEAR) > savedYear) {
                newDay = true;
            }

            System.arraycopy(record, pos, GameEngine.records, 0, GameEngine.records.length);
            pos += GameEngine.records.length;

            bestAverage = record[pos++];
            System.arraycopy(record, pos, GameEngine.saveSlots[0], 0, GameEngine.saveSlots[0].length);
            pos += GameEngine.saveSlots[0].length;

            // Only 16 bits of bestRoundPoints are stored, and the short cast sign-extends them. So
            // -1 (bytes 255, 255) survives, but values above 32767 read back negative.
            bestRoundPoints = (short)((record[pos++] & 255) + (record[pos++] & 255) * 256);
            // This uses slot 0's length, so both slots must be the same length, as recordSize
            // assumes.
            System.arraycopy(record, pos, GameEngine.saveSlots[1], 0, GameEngine.saveSlots[0].length);
            pos += GameEngine.saveSlots[0].length;

            layoutChoices[0] = record[pos++];
            layoutChoices[1] = record[pos++];
            layoutStep = record[pos++];

            // A stored byte reads back signed. 200 comes back as -56 and is masked back to 200.
            // 255 stays -1, so the range -1..254 round-trips.
            layoutTotal = (short)record[pos++];
            if (layoutTotal < -1) {
                layoutTotal &= 255;
            }

            bonusPoints = (short)record[pos++];
            if (bonusPoints < -1) {
                bonusPoints &= 255;
            }

            streak = (byte)(record[pos++] & 255);
            lastStreak = (byte)(record[pos++] & 255);
            // Only the low byte of stageOffset is stored, so it reads back as 0..255.
            stageOffset = (short)(record[pos++] & 255);
            stage = record[pos++];

            walkPoints = record[pos++];
            if (walkPoints < -1) {
                walkPoints &= 255;
            }

            points = record[pos++];
            walkFlags = (short)((record[pos++] & 255) + (record[pos++] & 255) * 256);
            stageFlags = (short)((record[pos++] & 255) + (record[pos++] & 255) * 256);
        } catch (Exception e) {
        }
    }

    public static final void saveRecords() {
        try {
            byte[] data = new byte[recordSize];
            fillRecord(data);
            store.setRecord(1, data, 0, recordSize);
        } catch (Exception e) {
        }
    }

    private static final void fillRecord(byte[] data) {
        int pos = 0;

        data[pos++] = volume;

        byte[] flagBytes = new byte[5];
        flagBytes[0] = (byte)(flagBytes[0] | (newDay ? 1 : 0));
        flagBytes[0] = (byte)(flagBytes[0] | (firstLaunch ? 2 : 0));
        flagBytes[0] = (byte)(flagBytes[0] | (showInfoIntro ? 4 : 0));
        flagBytes[0] = (byte)(flagBytes[0] | (checklistOpened ? 8 : 0));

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

        data[pos++] = bestAverage;
        System.arraycopy(GameEngine.saveSlots[0], 0, data, pos, GameEngine.saveSlots[0].length);
        pos += GameEngine.saveSlots[0].length;

        data[pos++] = (byte)(255 & bestRoundPoints);
        data[pos++] = (byte)(255 & bestRoundPoints >> 8);

        System.arraycopy(GameEngine.saveSlots[1], 0, data, pos, GameEngine.saveSlots[0].length);
        pos += GameEngine.saveSlots[0].length;

        data[pos++] = layoutChoices[0];
        data[pos++] = layoutChoices[1];
        data[pos++] = layoutStep;
        data[pos++] = (byte)layoutTotal;
        data[pos++] = (byte)bonusPoints;
        data[pos++] = streak;
        data[pos++] = lastStreak;
        data[pos++] = (byte)stageOffset;
        data[pos++] = stage;
        data[pos++] = walkPoints;
        data[pos++] = points;
        data[pos++] = (byte)(walkFlags & 255);
        data[pos++] = (byte)(walkFlags >> 8 & 255);
        data[pos++] = (byte)(stageFlags & 255);
        // This is the last byte, at index recordSize - 1, so pos is not advanced.
        data[pos] = (byte)(stageFlags >> 8 & 255);
    }
}
