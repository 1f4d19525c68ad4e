/*
 * Turns stored HUD positions into pixel boxes that always fit on screen. A position is stored
 * either as 0..1 fractions of the free space left after the element's size, or as one of four
 * corners. fromPixel converts a dragged pixel position back into that fraction form.
 */
package de.syrebex.helper;

public final class HudPlacement {
    private HudPlacement() {}

    public record Box(int x, int y, int width, int height) {
        public boolean contains(double px, double py) {
            // The right and bottom edges are exclusive, so a point exactly at x + width is
            // outside.
            return px >= x && py >= y && px < x + width && py < y + height;
        }
    }

    public static double fraction(double value) {
        // NaN and infinities map to 0, so a corrupt stored value places the element at the top or
        // left edge.
        return Double.isFinite(value) ? Math.clamp(value, 0.0, 1.0) : 0.0;
    }

    public static double fromPixel(int pixel, int screen, int extent) {
        // The divisor is the free space, floored at 1 so an element as large as the screen does
        // not divide by zero. Example: pixel 100 on a 500-wide screen with extent 100 gives
        // 100/400 = 0.25.
        return fraction((double) pixel / Math.max(1, screen - extent));
    }

    private static int extent(int value, int screen) {
        // Sizes are forced into 1..screen, so zero or negative requests become 1 and oversized
        // ones shrink to the screen.
        return Math.clamp(value, 1, Math.max(1, screen));
    }

    public static Box free(double x, double y, int screenWidth, int screenHeight, int desiredWidth, int desiredHeight) {
        int w = extent(desiredWidth, screenWidth);
        int h = extent(desiredHeight, screenHeight);
        return new Box((int) Math.round(fraction(x) * Math.max(0, screenWidth - w)),
            (int) Math.round(fraction(y) * Math.max(0, screenHeight - h)), w, h);
    }

    /**
     * Corner 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right. Bottom corners keep 54
     * pixels of clearance versus 8 at the top. Example: corner 3 on a 400x300 screen with a 100x40
     * box gives x=292 and y=206.
     */
    public static Box corner(int corner, int screenWidth, int screenHeight, int desiredWidth, int desiredHeight) {
        int w = extent(desiredWidth, screenWidth);
        int h = extent(desiredHeight, screenHeight);
        // Out-of-range corner numbers snap to the nearest valid corner instead of failing.
        corner = Math.clamp(corner, 0, 3);
        int x = corner % 2 == 0 ? 8 : screenWidth - w - 8;
        int y = corner < 2 ? 8 : screenHeight - h - 54;
        return new Box(Math.clamp(x, 0, Math.max(0, screenWidth - w)),
            Math.clamp(y, 0, Math.max(0, screenHeight - h)), w, h);
    }
}
