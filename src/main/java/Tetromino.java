/**
 * A falling or locked piece drawn in 10-pixel cells. walls is indexed [x][y], while shapes are
 * indexed [row][col].
 */
public final class Tetromino extends Sprite {

    // Cell masks of the piece shapes, indexed by shape; the square occurs twice
    private static boolean[][][] shapeTable = new boolean[][][] {

        {
            {false, false, true,  false, false},
            {false, false, true,  false, false},
            {false, false, true,  false, false},
            {false, false, true,  false, false}},
        {
            {true,  true},
            {true,  true}},
        {
            {true,  true},
            {true,  true}},
        {
            {false, true,  false},
            {false, true,  false},
            {true,  true,  false}},
        {
            {false, true,  false},
            {false, true,  false},
            {false, true,  true}},
        {
            {true,  false},
            {true,  true},
            {false, true}},
        {
            {false, true},
            {true,  true},
            {true,  false}},
        {
            {false, true,  false},
            {true,  true,  true},
            {false, false, false}},
    };

    public byte shape;
    public byte colorIndex;
    public int posX;
    public int posY;
    /**
     * Counts clockwise quarter turns, 0..3.
     */
    public byte rotation = 0;

    // Creates a random piece; without a grid it is centred on the preview position
    public Tetromino(boolean[][] walls) {
        // There are eight table entries and two are the square, so the square comes up in 2 of 8
        // draws. Colour is 0..5.
        this.shape = randomBelow(shapeTable.length);
        this.colorIndex = randomBelow(6);

        drawPiece(true);

        if (walls != null) {
            placeAt(walls, true);
        } else {
            // Centres the piece on the preview position. The first shape's 5 columns give 50 px,
            // so its left edge sits 25 px left of previewX.
            int width = 10 * shapeTable[this.shape][0].length;
            this.moveTo(GameEngine.previewX - width / 2, 0);
        }

        Display.attach(SlotManager.indexOf(34), this);
    }

    // Creates a piece of the given shape at the given grid position and rotation;
    // unless it is still falling, it is written into the grid
    public Tetromino(final boolean[][] walls, final byte shape,
                     final int rotations, final int x, final int y, final boolean falling) {
        this.shape = shape;
        this.colorIndex = randomBelow(6);

        if (walls != null) {
            this.posX = x;
            this.posY = y;
            // rotation is set before placeAt so that the collision test uses the given turn.
            this.rotation = (byte)rotations;
            placeAt(walls, false);

            if (!falling) {
                // A piece that is not falling counts as landed and fills its cells in walls.
                lockInto(walls);
            }
        } else {
            int width = 10 * shapeTable[shape][0].length;
            this.moveTo(GameEngine.previewX - width / 2, 0);
        }

        drawPiece(falling);
        Display.attach(SlotManager.indexOf(34), this);
    }

    private final byte randomBelow(final int bound) {
        // The byte cast keeps the result only while bound stays at most 128.
        return (byte)(RandomSource.scramble(RandomSource.next()) % bound);
    }

    // Optionally moves the piece to the top centre of the grid, then positions it
    // on screen; returns false if it collides there
    public final boolean placeAt(final boolean[][] walls, final boolean fromTop) {
        if (fromTop) {
            // The unrotated width is used. For example, 10 columns and the 2-wide square give x =
            // 4.
            this.posX = (walls.length - shapeTable[this.shape][0].length) / 2;
            this.posY = 0;
        }

        if (collides(walls, this.rotation, this.posX, this.posY)) {
            return false;
        }

        // Grid cells become pixels at 10 each, offset by the grid origin.
        this.moveTo(GameEngine.gridLeft + this.posX * 10, GameEngine.gridTop + this.posY * 10);
        return true;
    }

    // Frames are grouped by shape, eight each; the second four show a locked piece
    private final void drawPiece(final boolean falling) {
        // For shape 3 at rotation 2, the falling frame is 26 and the locked frame is 30. Colour 0
        // uses image 83, and colours 1..5 use images 183..187.
        int frame = this.shape * 8 + (falling ? 0 : 4);

        if (this.colorIndex == 0) {
            this.setIndex(83, frame + this.rotation, false);
        } else {
            this.setIndex(183 + this.colorIndex - 1, frame + this.rotation, false);
        }
    }

    // Rotates the piece a quarter turn if it fits
    public final void rotate(final boolean[][] walls) {
        // 3 wraps to 0. The turn pivots on the top-left corner, and posX and posY stay put.
        final int rot = (this.rotation + 1) % 4;
        if (!collides(walls, rot, this.posX, this.posY)) {
            this.rotation = (byte)rot;
            drawPiece(true);
        }
    }

    // Attempts to move a piece to a side
    public final void moveSideways(final boolean[][] walls, final boolean right) {
        final int xPos = right ? this.posX + 1 : this.posX - 1;
        if (!collides(walls, this.rotation, xPos, this.posY)) {
            this.posX = xPos;
            // One cell is 10 pixels, kept in step with posX.
            this.moveBy(right ? 10 : -10, 0);
        }
    }

    // Attempts to move a piece downwards:
    //          Returns false if the piece could not move and has been locked
    public final boolean drop(final boolean[][] walls) {
        final int yPos = this.posY + 1;
        if (!collides(walls, this.rotation, this.posX, yPos)) {
            this.posY = yPos;
            this.moveBy(0, 10);
            return true;
        } else {
            // Piece has landed, add it to the grid
            lockInto(walls);
            // The piece stays at its last free row and switches to the locked frames.
            drawPiece(false);
            return false;
        }
    }

    /**
     * Cells outside the walls array count as free. Only true entries in walls block a piece, never
     * the array's edges.
     */
    public final boolean collides(final boolean[][] walls, final int rotation,
                                  final int x, final int y) {
        final boolean[][] shape = rotatedShape(rotation);

        for (int col = 0; col < shape[0].length; col++) {
            for (int row = 0; row < shape.length; row++) {
                if ((x + col >= 0) && (y + row >= 0) && (x + col < walls.length)
                        && (y + row < walls[0].length) && (walls[x + col][y + row])
                        && (shape[row][col])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every filled cell must lie inside walls, because the indices are not range-checked.
     */
    public final void lockInto(final boolean[][] walls) {
        final boolean[][] matrix = rotatedShape(this.rotation);
        for (int col = 0; col < matrix[0].length; col++) {
            for (int row = 0; row < matrix.length; row++) {
                if (matrix[row][col]) {
                    walls[this.posX + col][this.posY + row] = true;
                }
            }
        }
    }

    /**
     * Returns a new matrix turned clockwise by the given number of quarter turns. Turns 1 and 3
     * swap width and height, and any value outside 1..3 returns a copy. For example, {010,010,110}
     * turned once gives {100,111,000}.
     */
    private final boolean[][] rotatedShape(final int rotations) {
        final boolean swapped = rotations == 1 || rotations == 3;
        final boolean[][] array = swapped
                ? new boolean[shapeTable[this.shape][0].length][shapeTable[this.shape].length]
                : new boolean[shapeTable[this.shape].length][shapeTable[this.shape][0].length];

        int innerStart;
        int innerEnd;
        int outerStart;
        int outerEnd;
        int transposed;

        switch (rotations) {
            case 1: {
                innerStart = shapeTable[this.shape].length - 1;
                innerEnd = -1;
                outerStart = 0;
                outerEnd = shapeTable[this.shape][0].length;
                transposed = 1;
                break;
            }
            case 2: {
                innerStart = shapeTable[this.shape][0].length - 1;
                innerEnd = -1;
                outerStart = shapeTable[this.shape].length - 1;
                outerEnd = -1;
                transposed = 0;
                break;
            }
            case 3: {
                innerStart = 0;
                innerEnd = shapeTable[this.shape].length;
                outerStart = shapeTable[this.shape][0].length - 1;
                outerEnd = -1;
                transposed = 1;
                break;
            }
            default: {
                innerStart = 0;
                innerEnd = shapeTable[this.shape][0].length;
                outerStart = 0;
                outerEnd = shapeTable[this.shape].length;
                transposed = 0;
                break;
            }
        }

        // Each bound pair is walked upwards when it starts at zero, otherwise downwards
        int outer = outerStart;
        // Every shape must be at least two cells in each direction. A start of 0 paired with an
        // end of -1 would step upward and never reach the end.
        final boolean innerForward = innerStart == 0;
        final boolean outerForward = outer == 0;
        int outIndex = 0;
        while (outer != outerEnd) {
            int inner = innerStart;
            int inIndex = 0;
            while (inner != innerEnd) {
                array[outIndex][inIndex] = ((transposed != 0) ? shapeTable[this.shape][inner][outer]
                        : shapeTable[this.shape][outer][inner]);
                inner += (innerForward ? 1 : -1);
                ++inIndex;
            }
            outer += (outerForward ? 1 : -1);
            ++outIndex;
        }

        return array;
    }
}
