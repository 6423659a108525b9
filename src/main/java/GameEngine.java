/*
 * Holds, as static fields, the state and rules of several small games and how they are saved: a
 * falling-piece game on a walled boolean grid, a stage walk and a layout walk that step through
 * records in the text assets, a 30-tile quiz, and a 32-item checklist. Callers drive each part in
 * order: startGame, then advanceGame on each tick until gameOver, then endGame; initStage or
 * pickLayout before the matching cursor and advance methods; resetRound or loadFrame before
 * nextQuestion and checkRoundEnd. saveGame and saveFrame pack running state into byte arrays, and
 * loadGame and loadFrame unpack it. Walk and score results are kept in GameRecordStore.
 */
import java.util.Calendar;

public final class GameEngine {

    // 游戏数据
    public static Tetromino currentPiece;
    /**
     * Holds one waiting piece per entry of GameData.kinds. Index 0 is the next piece to enter the
     * grid, and refreshPieces lines slot i up with element 2 + i of display group 34.
     */
    private static Tetromino[] pieceQueue;
    public static boolean gameOver;
    public static boolean inProgress;
    /**
     * The timer that drops the piece; -1 while none runs. endGame stops it and sets it back to -1.
     */
    public static int dropTimer = -1;

    /**
     * Kept as a byte because it is saved as one byte at offset 4 and indexes placedShapes, so it
     * must stay below 23 for saveGame's layout to hold.
     */
    private static byte placedCount; // 已放置的块数
    public static int seed;
    public static byte level; // 关卡
    public static int stepCount;

    /** Pixel origin of the grid and centre of the preview column, as group 34 lays them out. */
    public static int gridLeft = 8;
    public static int gridTop = 46;
    public static int previewX = 138;

    /**
     * Written as 16 bits just after the queued kinds in a save slot, so only values 0 to 65535
     * survive a save.
     */
    public static int percentTotal;
    /**
     * Set only by nextStage when the walk reaches stage 8.
     */
    public static boolean fromWalk;
    public static int score;

    // 存档数据
    public static byte[][] saveSlots;
    /**
     * Rows 0 to 22 hold placed pieces as shape, rotation, x and y; the last row, 23,
     * holds the current piece when loading.
     */
    private static byte[][] placedShapes;
    /**
     * Filled by loadGame and read once by startGame to rebuild the queue of a resumed game.
     */
    private static byte[] nextKinds;
    /**
     * 0 means nothing to resume, 1 is written when group 34 is not shown, and 2 means a full game
     * follows. loadGame resumes only on 2.
     */
    public static byte saveStatus;
    /**
     * Null between endGame and the next startGame, so advanceGame must not run in that gap.
     */
    public static boolean[][] grid;

    public static int recordOffset;
    public static int stage;
    public static int itemIndex;
    public static int maxIndex;
    public static int itemCount;
    public static int walkPoints;
    public static short stageFlags;

    public static byte answer;
    public static byte rightAnswer;
    public static byte question;
    public static byte questionCount;
    public static byte lastRound;
    public static byte round;
    public static byte mistakes;
    public static byte timerFrame;
    public static boolean hardMode;
    public static boolean answering;
    public static byte quizState;
    public static int pointsTotal;
    /**
     * Tiles 0 to 29 not yet drawn are kept in the first deckSize entries. Entries past deckSize
     * are stale.
     */
    public static byte[] deck;
    public static byte deckSize;
    /**
     * Two quiz records of 13 bytes each, one per slot, addressed as slot * 13 + field.
     */
    public static byte[] records;
    public static int answerTimer;
    public static byte blinkElement;
    /**
     * Grows by a space and a tile number for each question drawn. Only the static initialiser sets
     * it back to empty.
     */
    public static String history;

    public static int layoutOffset;
    public static int layoutStep;
    public static int layoutSubStep;
    public static int layoutSubCount;
    public static int total;
    public static int layoutChoice;
    public static int selectedItem;
    public static int[] itemIds;
    public static boolean[] toggles;
    public static int bonusTier;
    public static int bonusRank;
    public static int[] items;

    static {
        // A value of -1 marks the stage walk, layout walk and quiz as not running. The is...Active
        // checks read the stored GameRecordStore copies instead.
        recordOffset = -1;
        stage = -1;
        itemIndex = -1;
        maxIndex = -1;
        itemCount = -1;
        walkPoints = -1;
        stageFlags = 0;
        answer = -1;
        rightAnswer = -1;
        question = -1;
        questionCount = 0;
        lastRound = 0;
        round = 0;
        mistakes = 0;
        timerFrame = 0;
        hardMode = false;
        answering = true;
        quizState = -1;
        pointsTotal = 0;
        deck = new byte[30];
        deckSize = 30;
        records = new byte[26];
        answerTimer = -1;
        blinkElement = -1;
        history = "";
        layoutOffset = -1;
        layoutStep = -1;
        layoutSubStep = -1;
        layoutSubCount = -1;
        total = -1;
        layoutChoice = -1;
        selectedItem = -1;
        itemIds = new int[32];
        toggles = new boolean[32];
        bonusTier = 0;
        bonusRank = 0;
        saveSlots = new byte[2][GameData.kinds.length + 105];
        placedShapes = new byte[24][4];
        nextKinds = new byte[GameData.kinds.length];
        saveStatus = 0;
    }

    public static final void startGame() {
        // The first index runs 0 to 8 and the second 0 to 14. Entries 0 and 8 of the first index
        // are filled along their whole length, which leaves a 7 by 14 open area.
        grid = new boolean[9][15];
        for (int col = 0; col < grid[0].length; col++) {
            grid[0][col] = true;
            grid[grid.length - 1][col] = true;
        }
        // Fills position 14 of the second index for rows 1 to 7, closing the third side. Rows 0
        // and 8 are already full.
        int row = 0;
        do {
            row++;
            if (row >= grid.length - 1)
                break;
            grid[row][grid[0].length - 1] = true;
        } while (true);
        pieceQueue = new Tetromino[GameData.kinds.length];
        // inProgress is true here only after loadGame read a status-2 slot, or when a game was
        // never ended. The placed pieces are then replayed instead of starting fresh.
        if (inProgress) {
            gameOver = false;
            for (int i = 0; i < placedCount; i++) {
                // Each placed piece is built against the grid and not kept as an object. The false
                // flag sets it apart from the live current piece.
                new Tetromino(grid, placedShapes[i][0], placedShapes[i][1],
                        placedShapes[i][2], placedShapes[i][3], false);
            }
            currentPiece = new Tetromino(grid,
                    placedShapes[placedShapes.length - 1][0],
                    placedShapes[placedShapes.length - 1][1],
                    placedShapes[placedShapes.length - 1][2],
                    placedShapes[placedShapes.length - 1][3], true);
            // Queued pieces are rebuilt from their saved kinds at rotation 0 and position 0,0.
            // refreshPieces then moves them into place.
            for (int i = 0; i < pieceQueue.length; i++)
                pieceQueue[i] = new Tetromino(null, nextKinds[i], 0,
                        0, 0, true);

        } else {
            // A new game raises the level before the drop timer is created. That makes the first
            // delay 1000 ms for level 1 and 900 ms for level 2.
            level++;
            gameOver = false;
            inProgress = true;
            placedCount = 0;
            // A new game builds its pieces from the grid alone, or from null for the queue, rather
            // than from saved values.
            currentPiece = new Tetromino(grid);
            for (int i = 0; i < pieceQueue.length; i++)
                pieceQueue[i] = new Tetromino(null);

        }
        // Needs pieceQueue filled by either branch above.
        refreshPieces();
        // The delay falls by 100 ms for each level. At level 11 or above it is zero or negative.
        dropTimer = Timers.create(1000 - (level - 1) * 100, 82, true);
        Timers.start(dropTimer);
    }

    public static final boolean advanceGame() {
        // 82 is the id given to Timers.create below. Without that event the tick does nothing and
        // reports true.
        if (!StatusLog.check(82))
            return true;
        // A true result from drop ends the tick with true. Only a false one goes on to bring in
        // the next piece.
        if (currentPiece.drop(grid))
            return true;
        // Before the queue shifts, the piece being left behind is recorded into placedShapes at
        // placedCount, so saveGame can replay it.
        if (pieceQueue[0].placeAt(grid, true)) {
            placedShapes[placedCount][0] = currentPiece.shape;
            placedShapes[placedCount][1] = currentPiece.rotation;
            placedShapes[placedCount][2] = (byte) currentPiece.posX;
            placedShapes[placedCount][3] = (byte) currentPiece.posY;
            currentPiece = pieceQueue[0];
            // Shifts the queue left by one. For example, a queue of A, B, C becomes B, C, C, and
            // the last slot is then replaced below.
            int idx = 0;
            do {
                idx++;
                if (idx >= pieceQueue.length)
                    break;
                pieceQueue[idx - 1] = pieceQueue[idx];
            } while (true);
            pieceQueue[pieceQueue.length - 1] = new Tetromino(null);
            refreshPieces();
        } else {
            gameOver = true;
        }
        // Counts up in both branches, so after gameOver placedCount is one above the recorded
        // rows. saveGame's minus one relies on this.
        placedCount++;
        // false tells the caller that a piece landed on this tick.
        return false;
    }

    public static final void endGame() {
        // Nulls the grid, piece and queue. advanceGame and saveGame need startGame to run again
        // before their next call.
        gameOver = true;
        inProgress = false;
        Timers.stop(dropTimer);
        dropTimer = -1;
        currentPiece = null;
        pieceQueue = null;
        grid = null;
    }

    private static final void refreshPieces() {
        // Keeps each piece's own x and takes y from the top of element 2 + i in group 34.
        for (int i = 0; i < pieceQueue.length; i++)
            pieceQueue[i].moveTo(pieceQueue[i].bounds.left,
                    Display.getElement(34, 2 + i).bounds.top);

    }

    public static final int computeProgress() {
        // Integer arithmetic truncates: 10 placed pieces give 4000 / 98 = 40, and 22 give 8800 /
        // 98 = 89.
        return placedCount * 4 * 100 / 98;
    }

    public static final void resetSlot(int slot) {
        // Status 0 makes a later loadGame of this slot leave inProgress false.
        saveStatus = 0;
        gameOver = true;
        inProgress = false;
        placedCount = 0;
        seed = 0;
        level = 0;
        int length = saveSlots[0].length;
        // The replacement is all zeros, sized from slot 0.
        saveSlots[slot] = new byte[length];
    }

    // Layout: status, 16-bit seed, level, placed count, placed shapes (4 bytes each),
    // current piece, queued kinds, 16-bit running total.
    public static final void saveGame(int slot) {
        int pos = 0;
        // When group 34 is not on screen, only the status byte 1 is written and the rest of the
        // slot is left as it was.
        if (!SlotManager.isShown((byte) 34)) {
            saveStatus = 1;
            saveSlots[slot][0] = saveStatus;
            return;
        }
        // A game that is not running, its last round over, is saved with status 0 alone, so
        // loadGame offers nothing to resume.
        if (!inProgress) {
            saveStatus = 0;
            saveSlots[slot][0] = saveStatus;
            return;
        }
        saveStatus = 2;
        saveSlots[slot][pos++] = saveStatus;
        // The seed fills bytes 1 and 2, at bit offset 8. pos += 2 keeps pos in step with that bit
        // offset.
        BitReader.writeBits(seed, 16, saveSlots[slot], 8);
        pos += 2;
        saveSlots[slot][pos++] = level;
        // After the last piece of a round, placedCount counts that piece, which was never
        // recorded; it is saved as the current piece instead.
        saveSlots[slot][pos++] = (byte) (gameOver ? placedCount - 1 : placedCount);
        // Always walks 23 rows of 4 bytes, bytes 5 to 96, so later fields sit at fixed offsets.
        // Rows past the count are skipped and their bytes left unwritten.
        for (int i = 0; i < placedShapes.length - 1; i++) {
            if (i < placedCount) {
                for (int j = 0; j < 4; j++) {
                    saveSlots[slot][pos++] = placedShapes[i][j];
                }

            } else {
                pos += 4;
            }
        }

        // The current piece takes bytes 97 to 100.
        saveSlots[slot][pos++] = currentPiece.shape;
        saveSlots[slot][pos++] = currentPiece.rotation;
        saveSlots[slot][pos++] = (byte) currentPiece.posX;
        saveSlots[slot][pos++] = (byte) currentPiece.posY;
        // Queued kinds start at byte 101, one byte each.
        for (int i = 0; i < GameData.kinds.length; i++) {
            saveSlots[slot][pos++] = pieceQueue[i].shape;
        }
        // pos is a byte index, so it is multiplied by 8 for the bit-based writer.
        BitReader.writeBits(percentTotal, 16, saveSlots[slot], pos * 8);

    }

    public static final void loadGame(int slot) {
        int pos = 0;
        // Reads the status byte written by saveGame or resetSlot.
        saveStatus = saveSlots[slot][pos++];
        if (saveStatus == 2) {
            inProgress = true;
            seed = BitReader.read(16, saveSlots[slot], 8);
            pos += 2;
            level = saveSlots[slot][pos++];
            // Read back as a signed byte, matching how saveGame wrote it.
            placedCount = saveSlots[slot][pos++];
            for (int i = 0; i < placedShapes.length - 1; i++) {
                if (i < placedCount) {
                    for (int j = 0; j < 4; j++) {
                        placedShapes[i][j] = saveSlots[slot][pos++];
                    }

                } else {
                    pos += 4;
                }
            }

            // The current piece goes into the last placedShapes row, which is where startGame
            // reads it.
            for (int i = 0; i < 4; i++)
                placedShapes[placedShapes.length - 1][i] = saveSlots[slot][pos++];

            for (int i = 0; i < GameData.kinds.length; i++)
                nextKinds[i] = saveSlots[slot][pos++];
            // Mirrors saveGame's offsets byte for byte, so any layout change must be made in both
            // methods.
            percentTotal = BitReader.read(16, saveSlots[slot], pos * 8);

        } else {
            // Status 0 or 1 leaves the other fields as they were, and startGame then begins a new
            // game.
            inProgress = false;
        }
    }

    public static final void initStage() {
        // Stage records start at text entry 124. Entry offset + 1 holds maxIndex + 1 and offset +
        // 2 the item count. Item k has its effect kind at offset + 4 + 3k and its points at offset
        // + 5 + 3k.
        recordOffset = 124;
        stage = 0;
        itemIndex = 0;
        maxIndex = BitReader.readValue(Assets
                .getTextBytes(recordOffset + 1)) - 1;
        itemCount = BitReader.readValue(Assets
                .getTextBytes(recordOffset + 2));
        walkPoints = 0;
        stageFlags = 0;
        // Frame 0 is reset only if group 37 is shown.
        if (SlotManager.isShown((byte) 37))
            SlotManager.setFrame(37, 0);
    }

    public static final void clearStage() {
        // Clears both the local fields and the stored walk fields, then saves them.
        recordOffset = -1;
        stage = -1;
        itemIndex = -1;
        maxIndex = -1;
        itemCount = -1;
        GameRecordStore.walkPoints = -1;
        GameRecordStore.stage = -1;
        GameRecordStore.saveRecords();
    }

    public static final boolean isStageActive() {
        // Reads the stored walkPoints, which initStage does not set, rather than the local one.
        return GameRecordStore.walkPoints >= 0;
    }

    public static final void nextStage() {
        // Adds the points of the chosen item. With recordOffset 124 and itemIndex 0 they are read
        // from entry 129.
        walkPoints += BitReader.readValue(Assets
                .getTextBytes(recordOffset + 2 + 3 * (itemIndex + 1)));
        // Stage 15 is the sixteenth and last stage. Its result is stored before clearStage resets
        // the walk fields.
        if (stage == 15) {
            GameState.pendingDialog = 93;
            // walkPoints is narrowed to a byte for storage.
            GameRecordStore.points = (byte) walkPoints;
            GameRecordStore.walkFlags = stageFlags;
            clearStage();
            MenuState.resetMenus();
            SlotManager.hide(37);
            SlotManager.hide(38);
            SlotManager.hide(58);
            SlotManager.showDefaultGroup((byte) 39, false, true);
            return;
        }
        // Moves past the header and items. With recordOffset 124 and 2 items, the next record
        // starts at 133.
        recordOffset += 3 + 3 * itemCount;
        stage++;
        itemIndex = 0;
        maxIndex = BitReader.readValue(Assets
                .getTextBytes(recordOffset + 1)) - 1;
        itemCount = BitReader.readValue(Assets
                .getTextBytes(recordOffset + 2));
        // At stage 8 the walk's own piece game starts, afresh in save slot 0.
        if (stage == 8) {
            fromWalk = true;
            resetSlot(0);
            CMIDlet.screen.saveProgress((short) 20);
            CMIDlet.screen.changeState((short) 13, (short) 3);
            return;
        } else {
            // Any stage other than 8 and 15 stays on the walk screen with dialog 92.
            GameState.pendingDialog = 92;
            SlotManager.setFrame(37, 0);
            return;
        }
    }

    public static final boolean moveCursorVertical() {
        // Event 12 moves up and 13 moves down, within 0 to itemCount - 1. While 12 is set, 13 is
        // not checked even when the cursor is already at the top. The result is true only if the
        // cursor moved.
        if (StatusLog.check(12)) {
            if (itemIndex > 0) {
                itemIndex--;
                SlotManager.setFrame(37, 0);
                return true;
            }
        } else if (StatusLog.check(13))
            if (itemIndex < itemCount - 1) {
                itemIndex++;
                SlotManager.setFrame(37, 0);
                return true;
            }
        return false;
    }

    public static final int tierOf(int value) {
        // Bands are: 0 or less gives 0, 1 to 10 gives 1, 11 to 25 gives 2, 26 to 35 gives 3, 36 to
        // 45 gives 4, and 46 or more gives 5. For example, 30 gives 3.
        if (value <= 0)
            return 0;
        if (value < 11)
            return 1;
        if (value < 26)
            return 2;
        if (value < 36)
            return 3;
        return value >= 46 ? 5 : 4;
    }

    public static final int rankOf(int index) {
        // Indexes 0 to 5 map to 2, 6, 9, 10, 13 and 15. Any other index falls through to 2.
        switch (index) {
            case 0:
                return 2;
            case 1:
                return 6;
            case 2:
                return 9;
            case 3:
                return 10;
            case 4:
                return 13;
            case 5:
                return 15;
        }
        return 2;
    }

    public static final int stageEffect() {
        // Reads the effect kind of the item under the cursor, at recordOffset + 4 + 3 * itemIndex.
        // Kinds other than 0, 1 and 2 give 0.
        switch (BitReader.readValue(Assets
                .getTextBytes(recordOffset + 1 + 3 * (itemIndex + 1)))) {
            default:
                break;
            case 0:
                return 589913;
            case 1:
                return 524377;
            case 2:
                // Only kind 2 records the current stage in stageFlags.
                markFlag(stage);
                return 458841;
        }
        return 0;
    }

    public static final void markFlag(int bit) {
        // stageFlags is a short, so only bits 0 to 15 count; stage 15 is the highest that fits.
        stageFlags |= 1 << bit;
    }

    public static final boolean isFlagSet(int bit) {
        // Tests the stored walkFlags, not stageFlags, so it reflects a finished walk rather than
        // the one in progress.
        return (GameRecordStore.walkFlags >> bit & 1) == 1;
    }

    public static final byte drawQuestion() {
        // Draws without replacement. The tile is removed by shifting the tail left, so deckSize
        // must be above zero, which nextQuestion ensures.
        int index = (int) RandomSource.scramble(RandomSource
                .next())
                % deckSize;
        byte kind = deck[index];
        for (int i = index; i < deckSize - 1; i++)
            deck[i] = deck[i + 1];

        deckSize--;
        return kind;
    }

    public static final void resetDeck() {
        deck = new byte[30];
        // Refills tiles 0 to 29 in order, so every tile can be drawn again.
        for (byte i = 0; i < 30; i++)
            deck[i] = i;

        deckSize = 30;
    }

    public static final void nextQuestion() {
        // An empty deck is refilled before drawing, which keeps drawQuestion's modulo off zero.
        if (deckSize == 0)
            resetDeck();
        question = drawQuestion();
        history = (new StringBuffer().append(history).append(" ").append(
                question)).toString();
        // Each tile owns two text entries: its text at 1089 + 2q and its answer at 1089 + 2q + 1.
        // The 30 tiles therefore cover entries 1089 to 1148.
        rightAnswer = answerOf(question);
        ((Label) Display.getElement(54, 0))
                .setText(Decoder.toText(Assets
                        .getTextBytes(1089 + question * 2)));
        // If group 53 is already shown, it is rewound to frame 0 and unlocked instead of being
        // shown again.
        if (SlotManager.isShown((byte) 53)) {
            SlotManager.setFrame(53, 0);
            SlotManager.setLocked(SlotManager.indexOf(53), false);
            SlotManager.setVisible(53, false);
        } else {
            SlotManager.show((byte) 53);
        }
        quizState = 1;
        answering = true;
        answer = -1;
        // Matching lastRound to round marks the question as belonging to the current round.
        // loadFrame sets lastRound to 5 instead.
        lastRound = round;
        // Hard mode keeps its quiz record in slot 0 and normal mode in slot 1.
        saveFrame(hardMode ? 0 : 1);
    }

    public static final void checkRoundEnd() {
        // Counts the question just finished, before the round checks below.
        questionCount++;
        // Normal mode ends at the seventh mistake. Its points still count toward bestRoundPoints.
        if (!hardMode && mistakes == 7) {
            GameState.pendingDialog = -1;
            if (GameRecordStore.bestRoundPoints <= pointsTotal)
                GameRecordStore.bestRoundPoints = (short) pointsTotal;
            quizState = -1;
            saveFrame(1);
            GameRecordStore.saveRecords();
            CMIDlet.screen.showDialog((byte) 10, 89, true);
            return;
        }
        // A round ends every ten questions. In round 0 that is question 10, and in round 4 it is
        // question 50.
        if (questionCount == 10 * (round + 1)) {
            // Hard mode ends after 3 rounds and normal mode after 5. Otherwise play moves into the
            // next round.
            if (++round < (hardMode ? 3 : 5)) {
                nextQuestion();
                return;
            }
            if (hardMode) {
                // Divides by ten and rounds half up: 87 becomes 9 and 84 becomes 8.
                pointsTotal = pointsTotal / 10
                        + (pointsTotal % 10 >= 5 ? 1 : 0);
                total += pointsTotal;
                // The layout walk's saved total takes the rounds' points too.
                CMIDlet.screen.saveProgress((short) 22);
            } else if (GameRecordStore.bestRoundPoints <= pointsTotal) {
                GameRecordStore.bestRoundPoints = (short) pointsTotal;
            }
            quizState = -1;
            saveFrame(hardMode ? 0 : 1);
            GameRecordStore.saveRecords();
            CMIDlet.screen.showDialog((byte) 10, 89, true);
            return;
        }
        nextQuestion();
    }

    public static final byte answerOf(byte kind) {
        // The stored answer is one-based, so subtracting 1 gives a zero-based choice.
        return (byte) (BitReader.readValue(Assets
                .getTextBytes(1089 + kind * 2 + 1)) - 1);
    }

    public static final void endAnswer() {
        answering = false;
        // Stops the answer timer and clears its pending event 87 together, so a late tick is not
        // handled.
        Timers.stop(answerTimer);
        StatusLog.clear(87);
        // Restores the element that was blinking, when one is recorded, so it is left visible.
        if (blinkElement > -1) {
            Drawable drawable;
            if ((drawable = Display.getElement(54, blinkElement)) != null) {
                drawable.setVisible(true);
                ((Slider) drawable).setColor(0xfffffff);
            }
        }
    }

    public static final void loadFrame(int slot) {
        // State -1 means no quiz was saved, and the other fields are left as they are.
        quizState = getRecord(slot, 12);
        if (quizState >= 0) {
            // A saved state of 0 restores only the timer frame.
            timerFrame = getRecord(slot, 7);
            if (quizState > 0) {
                question = getRecord(slot, 0);
                questionCount = getRecord(slot, 1);
                answer = getRecord(slot, 2);
                round = getRecord(slot, 3);
                mistakes = getRecord(slot, 4);
                // Field 5 is the high byte and field 6 the low byte. Masking stops sign extension:
                // 1 and 44 give 300.
                pointsTotal = (getRecord(slot, 5) & 0xff) << 8
                        | (getRecord(slot, 6) & 0xff);
                deckSize = 0;
                // Bits 0 to 29 of fields 8 to 11 mark the undrawn tiles. The deck is rebuilt in
                // ascending tile order.
                for (int bit = 0; bit < 30; bit++)
                    if ((getRecord(slot, 8 + (bit >> 3)) >> (bit & 7) & 1) == 1)
                        deck[deckSize++] = (byte) bit;

                rightAnswer = answerOf(question);
                lastRound = 5;
                // An answer is expected only if none was given and the timer frame had not passed
                // 6.
                answering = answer == -1 && timerFrame <= 6;
            }
        }
    }

    public static final byte getRecord(int slot, int field) {
        // Fields 0 to 12 belong to slot 0 and fields 13 to 25 to slot 1.
        return records[slot * 13 + field];
    }

    public static final void saveFrame(int slot) {
        // State 0 takes the frame from group 54. Other states take it from group 53 when that
        // group is shown, and otherwise keep the last value.
        if (quizState == 0)
            timerFrame = (byte) SlotManager.getFrame(54);
        else if (SlotManager.isShown((byte) 53))
            timerFrame = (byte) SlotManager.getFrame(53);
        // States 1 to 3 and above 4 save the full question. State 4 saves only the frame and
        // state, like 0 and -1.
        if (quizState > 0 && quizState != 4) {
            setRecord(slot, 0, question);
            setRecord(slot, 1, questionCount);
            setRecord(slot, 2, answer);
            setRecord(slot, 3, round);
            setRecord(slot, 4, mistakes);
            setRecord(slot, 5, (byte) (pointsTotal >> 8 & 0xff));
            setRecord(slot, 6, (byte) (pointsTotal & 0xff));
            // The mask is cleared first, so tiles drawn since an earlier save in the same slot read
            // as gone.
            for (int i = 8; i < 12; i++)
                setRecord(slot, i, (byte) 0);
            for (int i = 0; i < deckSize; i++) {
                // Tile 13 sets bit 5 of field 9.
                int byteIndex = deck[i] >> 3;
                int bitIndex = deck[i] & 7;
                setRecord(slot, 8 + byteIndex, (byte) (getRecord(slot, 8 + byteIndex) | 1 << bitIndex));
            }

        }
        // The frame and state are written in every case, which is what loadFrame checks first.
        setRecord(slot, 7, timerFrame);
        setRecord(slot, 12, quizState);
    }

    public static final void setRecord(int slot, int field, byte value) {
        records[slot * 13 + field] = value;
    }

    public static final void resetRound() {
        // Clears the quiz counters and refills the deck. hardMode and the saved records stay as
        // they are.
        pointsTotal = 0;
        answer = -1;
        round = 0;
        mistakes = 0;
        timerFrame = 0;
        questionCount = 0;
        quizState = -1;
        resetDeck();
    }

    public static final void pickLayout() {
        // layoutChoices keeps the last two layouts. The first pick is random, and the second is
        // random but different from the first.
        if (GameRecordStore.layoutChoices[0] < 0) {
            layoutChoice = (RandomSource.next() & 0xffff) % 3;
            GameRecordStore.layoutChoices[0] = (byte) layoutChoice;
        } else if (GameRecordStore.layoutChoices[1] >= 0) {
            // Once both entries are set, the layout used in neither is taken and the history
            // shifts. For example, 0,2 gives 1 and becomes 2,1, so the three layouts rotate.
            for (int option = 0; option < 3; option++) {
                if (GameRecordStore.layoutChoices[0] != option
                        && GameRecordStore.layoutChoices[1] != option) {
                    layoutChoice = option;
                    break;
                }

            }

            GameRecordStore.layoutChoices[0] = GameRecordStore.layoutChoices[1];
            GameRecordStore.layoutChoices[1] = (byte) layoutChoice;
        } else {
            do
                layoutChoice = (RandomSource.next() & 0xffff) % 3;
            while (layoutChoice == GameRecordStore.layoutChoices[0]);
            GameRecordStore.layoutChoices[1] = (byte) layoutChoice;
        }
        // Layouts 0, 1 and 2 start at text entries 562, 758 and 914.
        switch (layoutChoice) {
            case 0:
                layoutOffset = 562;
                break;

            case 1:
                layoutOffset = 758;
                break;

            case 2:
                layoutOffset = 914;
                break;

            default:
                layoutOffset = 562;
                break;
        }
        layoutStep = 0;
        layoutSubStep = 0;
        // Each layout step record holds its option count at offset + 2. Option k has its value at
        // offset + 4 + 2k.
        layoutSubCount = BitReader.readValue(Assets
                .getTextBytes(layoutOffset + 2));
        total = 0;
        if (SlotManager.isShown((byte) 51))
            SlotManager.setFrame(51, 0);
    }

    public static final void clearLayout() {
        layoutOffset = -1;
        layoutStep = -1;
        layoutSubStep = -1;
        layoutSubCount = -1;
        // Resets the streak and the stored layout progress, then saves them.
        GameRecordStore.streak = 0;
        GameRecordStore.layoutTotal = -1;
        GameRecordStore.layoutStep = -1;
        GameRecordStore.saveRecords();
    }

    public static final boolean isLayoutActive() {
        // Reads the stored layoutTotal, which pickLayout does not set.
        return GameRecordStore.layoutTotal >= 0;
    }

    public static final void advanceLayout() {
        // A positive option value also counts toward the streak.
        total += BitReader.readValue(Assets
                .getTextBytes(layoutOffset + 2 + 2 * (layoutSubStep + 1)));
        if (BitReader.readValue(Assets
                .getTextBytes(layoutOffset + 2 + 2 * (layoutSubStep + 1))) > 0)
            GameRecordStore.streak++;
        // Step 15 is the last. The walk then moves to state 24 without advancing the offset.
        if (layoutStep == 15) {
            CMIDlet.screen.changeState((short) 24, (short) 3);
            return;
        }
        // Skips the header and two entries per option. With offset 562 and 3 options, the next
        // step starts at 571.
        layoutOffset += 3 + 2 * layoutSubCount;
        layoutStep++;
        layoutSubStep = 0;
        layoutSubCount = BitReader.readValue(Assets
                .getTextBytes(layoutOffset + 2));
        // At step 8 the layout walk hands over to a hard-mode quiz, after saving its progress.
        if (layoutStep == 8) {
            hardMode = true;
            CMIDlet.screen.saveProgress((short) 22);
            resetRound();
            CMIDlet.screen.changeState((short) 23, (short) 3);
            return;
        }
        // Groups 49 and 50 alternate by step: odd steps show 50 and even steps show 49.
        SlotManager.hide(49);
        SlotManager.hide(50);
        SlotManager.show((byte) (49 + layoutStep % 2));
        SlotManager.setFrame(51, 0);
        GameState.pendingDialog = 92;
    }

    public static final boolean moveCursorHorizontal() {
        // Event 14 moves left and 15 moves right, within 0 to layoutSubCount - 1. It follows the
        // same precedence as moveCursorVertical.
        if (StatusLog.check(14)) {
            if (layoutSubStep > 0) {
                layoutSubStep--;
                SlotManager.setFrame(51, 0);
                return true;
            }
        } else if (StatusLog.check(15))
            if (layoutSubStep < layoutSubCount - 1) {
                layoutSubStep++;
                SlotManager.setFrame(51, 0);
                return true;
            }
        return false;
    }

    public static final int layoutEffect() {
        // Picks one of two effects by whether the chosen option's value is positive.
        return BitReader.readValue(Assets
                .getTextBytes(layoutOffset + 2 + 2 * (layoutSubStep + 1))) > 0 ? 458841
                : 589913;
    }

    public static final void initChecklist() {
        // Item i uses text entries from 1149 + 3i, so the 32 items reach entry 1244.
        for (int i = 0; i < 32; i++)
            itemIds[i] = 1149 + 3 * i;

        selectedItem = -1;
    }

    public static final boolean toggleItem() {
        // selectedItem must be 0 to 31. Both initChecklist and loadInfoItems leave it at -1.
        toggles[selectedItem] = !toggles[selectedItem];
        return toggles[selectedItem];
    }

    public static final int checklistBonus() {
        // Each set flag adds one. An unset item subtracts one if its linked walk stage, one-based
        // at entry 1149 + 3i + 1, is below 16 and set in walkFlags.
        int count = 0;
        int i = 0;
        do {
            if (i >= 32)
                break;
            if (GameRecordStore.flags[i])
                count++;
            else {
                int slotId;
                if ((slotId = BitReader.readValue(
                        Assets.getTextBytes(1149 + 3 * i + 1)) - 1) < 16
                        && isFlagSet(slotId))
                    count--;
            }
            i++;
        } while (true);
        // The shift halves and rounds down: 5 gives 2 and -3 gives -2.
        return count >> 1;
    }

    public static final int countToggled() {
        int count = 0;
        // Counts the stored GameRecordStore.flags, not the toggles array.
        for (int i = 0; i < 32; i++)
            if (GameRecordStore.flags[i])
                count++;

        return count;
    }

    public static final void loadInfoItems() {
        int offset;
        int count;
        // The item count comes from entry offset + 1, and item i starts at offset + 3 + 2i.
        items = new int[count = BitReader.readValue(Assets
                .getTextBytes((offset = GameData.menuActions[4][GameState.menuPositions[4]]) + 1))];
        for (int i = 0; i < count; i++)
            items[i] = offset + 3 + 2 * i;

        selectedItem = -1;
    }

    public static final int penaltyScore() {
        int penalty = 0;
        // An unfinished walk stores points as -1, which also counts as below 26.
        if (GameRecordStore.points < 26)
            penalty += 2;
        if (GameRecordStore.bonusPoints >= 70)
            penalty++;
        return penalty;
    }

    public static final int rankScore() {
        // Each division truncates. 40 points, 60 bonus and 10 flags give 8 + 3 + 5 = 16.
        return GameRecordStore.points / 5 + GameRecordStore.bonusPoints / 20
                + countToggled() / 2;
    }

    public static final int finishedWalks() {
        // The result works like two bits: 1 for bonusPoints recorded and 2 for points recorded, so
        // it ranges from 0 to 3.
        int count = 0;
        if (GameRecordStore.bonusPoints >= 0)
            count++;
        if (GameRecordStore.points >= 0)
            count += 2;
        return count;
    }

    public static final void resetAll() {
        layoutOffset = -1;
        layoutStep = -1;
        layoutSubStep = -1;
        layoutSubCount = -1;
        total = -1;
        // Fresh zeroed quiz records. resetRound then sets quizState to -1 for the saveFrame calls
        // below.
        records = new byte[26];
        resetRound();
        recordOffset = -1;
        stage = -1;
        itemIndex = -1;
        maxIndex = -1;
        itemCount = -1;
        walkPoints = -1;
        GameState.resultShown = false;
        // Both slots are replaced with zeros of slot 0's length.
        saveSlots = new byte[2][saveSlots[0].length];
        GameRecordStore.newDay = true;
        GameRecordStore.dayIndex = 0;
        GameRecordStore.firstLaunch = true;
        GameRecordStore.showInfoIntro = true;
        GameRecordStore.dayIndex = -1;
        GameRecordStore.savedDay = (byte) GameRecordStore.calendar.get(Calendar.DATE);
        GameRecordStore.savedMonth = (byte) GameRecordStore.calendar.get(Calendar.MONTH);
        GameRecordStore.savedYear = (short) GameRecordStore.calendar
                .get(Calendar.YEAR);
        GameRecordStore.walkPoints = -1;
        GameRecordStore.points = -1;
        GameRecordStore.bestAverage = 0;
        GameRecordStore.walkFlags = 0;
        GameRecordStore.layoutChoices[0] = -1;
        GameRecordStore.layoutChoices[1] = -1;
        GameRecordStore.layoutTotal = -1;
        GameRecordStore.bonusPoints = -1;
        for (int i = 0; i < 32; i++)
            GameRecordStore.flags[i] = false;

        // With quizState at -1, each slot records state -1, so loadFrame restores nothing.
        saveFrame(0);
        saveFrame(1);
        GameRecordStore.saveRecords();
    }

    public static final byte modeIndex() {
        // altMode picks menu row 1 and patches that row's third entry to action 6 and group 29
        // before the row is used.
        int index = 0;
        if (GameState.altMode)
            index = 1;
        if (GameState.altMode) {
            GameData.menuActions[index][2] = 6;
            GameData.menuGroups[index][2] = 29;
        }
        return (byte) index;
    }

}
