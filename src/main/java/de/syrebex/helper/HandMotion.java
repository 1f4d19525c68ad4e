/*
 * Computes an offset and a rotation for a hand animation style from the equip progress and a
 * strength percentage. All three values follow sin(πt), which is zero at both ends and peaks at t
 * = 0.5.
 */
package de.syrebex.helper;

public final class HandMotion {
    private HandMotion() {}

    public record Motion(double lift, double depth, double angle) {}

    /**
     * Clamps value into [min, max]; NaN or infinite input gives fallback instead.
     */
    public static double bounded(double value, double min, double max, double fallback) {
        return Double.isFinite(value) ? Math.max(min, Math.min(max, value)) : fallback;
    }

    public static Motion sample(int style, double equip, int strength) {
        double t = bounded(equip, 0d, 1d, 0d);
        double amount = Math.clamp(strength, 0, 100) / 100d;
        // For example, equip 0.5 and strength 50 give curve 0.5, so style 3 yields lift -0.04,
        // depth -0.06 and angle 52.5. Styles other than 1, 2 and 3 give no motion.
        double curve = Math.sin(Math.PI * t) * amount;
        return switch (style) {
            case 1 -> new Motion(-0.22 * curve, 0.08 * curve, 0d);
            case 2 -> new Motion(0.04 * curve, 0d, 24d * curve);
            case 3 -> new Motion(-0.08 * curve, -0.12 * curve, 105d * curve);
            default -> new Motion(0d, 0d, 0d);
        };
    }
}
