/**
 * The menus' remembered cursors.
 */
public final class MenuState {

    /** Every menu opens at its first entry again. */
    public static final void resetMenus() {
        // Covers all seven remembered cursors, menu ids 0 to 6.
        for (int i = 0; i < GameState.menuPositions.length; i++)
            GameState.menuPositions[i] = 0;
    }
}
