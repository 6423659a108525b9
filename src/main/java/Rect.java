/**
 * A rectangle held by its edges; right and bottom lie one past the last pixel.
 */
public final class Rect {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Rect(Rect other) {
        this(other.left, other.top, other.right, other.bottom);
    }

    public final int width() {
        return right - left;
    }

    public final int height() {
        return bottom - top;
    }

    /**
     * Keeps the top-left corner and moves right and bottom.
     */
    public final void setSize(int width, int height) {
        right = left + width;
        bottom = top + height;
    }

    public final void moveTo(int x, int y) {
        // right and bottom move first, while left and top still hold the old corner. Done the
        // other way round, the size would be lost.
        right += x - left;
        bottom += y - top;
        left = x;
        top = y;
    }

    /**
     * Places this rectangle against an earlier one of another size: with keepCorner the top-left
     * corners meet, otherwise the centres do.
     */
    public final void adjust(Rect earlier, boolean keepCorner) {
        // Centring truncates toward zero: a 10-wide rectangle on a 15-wide one sits 2 pixels in,
        // and on a 5-wide one 2 pixels out.
        if (keepCorner)
            moveTo(earlier.left, earlier.top);
        else
            moveTo(earlier.left + (earlier.width() - width()) / 2, earlier.top + (earlier.height() - height()) / 2);
    }
}
