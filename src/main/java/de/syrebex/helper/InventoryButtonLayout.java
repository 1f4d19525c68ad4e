/*
 * Places the inventory quick buttons in two centred rows of seven. Indices 0 to 6 sit above the
 * inventory window, and later indices sit below it, held on screen.
 */
package de.syrebex.helper;

public final class InventoryButtonLayout {

    public static final int BUTTON_SIZE = 21;

    public static final int COLUMNS = 7;

    private static final int GAP = 1;

    private InventoryButtonLayout() {
    }

    public static int rowX(int index, int inventoryLeft, int imageWidth) {
        int rowWidth = COLUMNS * BUTTON_SIZE + (COLUMNS - 1) * GAP;
        // A full row is 7*21+6 = 153 pixels wide. For a 176-wide window it starts (176-153)/2 = 11
        // pixels in. Indices wrap modulo COLUMNS, so index 7 shares the x of index 0.
        return inventoryLeft + (imageWidth - rowWidth) / 2 + (index % COLUMNS) * (BUTTON_SIZE + GAP);
    }

    public static int rowY(int index, int inventoryTop, int imageHeight, int screenHeight) {
        if (index < COLUMNS) {
            return Math.max(0, inventoryTop - BUTTON_SIZE - 4);
        }
        // Every index from 7 upward gets this same y, just below the window but never lower than 1
        // pixel above the bottom edge or above the top.
        return Math.max(0, Math.min(
            inventoryTop + imageHeight + 4,
            screenHeight - BUTTON_SIZE - 1));
    }
}
