package de.syrebex.helper;

import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Shared UI colours for the selected accent. */
public final class Theme {
    /**
     * "custom" takes its colour from the module config instead of a fixed palette.
     */
    private static final Set<String> ACCENTS = Set.of("gold", "blue", "pink", "red", "green", "custom");

    private Theme() {}

    public static boolean isKnownAccent(String name) {
        return name != null && ACCENTS.contains(name.toLowerCase(Locale.ROOT));
    }

    /** Accent for decorative bars, not for information shown as text. */
    public static int bar() { return palette(0xFFE5B64C, 0xFF3B82F6, 0xFFEC4899, 0xFFEF4444, 0xFF22C55E); }
    /** Brighter accent text with sufficient contrast on the dark screen background. */
    public static int title() { return ModuleConfig.get().highContrast ? 0xFFFFFFFF
            : palette(0xFFFFD56A, 0xFF60A5FA, 0xFFF472B6, 0xFFF87171, 0xFF4ADE80); }
    /** Brighter helper/section text. */
    public static int label() { return ModuleConfig.get().highContrast ? 0xFFFFFFFF
            : palette(0xFFE7C66A, 0xFF93C5FD, 0xFFF9A8D4, 0xFFFCA5A5, 0xFF86EFAC); }
    /**
     * This is a one-entry cache. A masked RGB value is never -1, so the first call always
     * computes.
     */
    private static int readableRgb = -1;
    private static int readableValue;

    /** Keeps user sRGB accents readable by brightening them until the contrast suffices. */
    public static int readableCustom(int rgb) {
        // Alpha is dropped, so colours differing only in alpha share one cache entry.
        rgb &= 0xFFFFFF;
        if (rgb == readableRgb) return readableValue;
        int r = (rgb >> 16) & 255; int g = (rgb >> 8) & 255; int b = rgb & 255;
        // sRGB-contrast 4.5 against the surface #16171D, as linear-light WCAG luminance.
        while ((luminance(r, g, b) + .05) / (luminance(22, 23, 29) + .05) < 4.5) {
            r = Math.min(255, r + 8); g = Math.min(255, g + 8); b = Math.min(255, b + 8);
        }
        readableRgb = rgb;
        return readableValue = 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static double luminance(int r, int g, int b) {
        return .2126 * linear(r) + .7152 * linear(g) + .0722 * linear(b);
    }

    private static double linear(int channel) {
        double s = channel / 255.0;
        // This is the sRGB transfer curve: a linear segment below 0.04045 and a 2.4 power above
        // it.
        return s <= .04045 ? s / 12.92 : Math.pow((s + .055) / 1.055, 2.4);
    }

    public static MutableComponent heading(String text) {
        // The alpha is masked off because the style colour is plain RGB.
        return Component.literal(text).withStyle(style -> style.withColor(title() & 0xFFFFFF));
    }

    private static int palette(int gold, int blue, int pink, int red, int green) {
        return switch (HelperConfig.accent()) {
            // Only bar() passes this gold value, so bars get the raw custom accent. Title and
            // label text both get the brightened, readable variant.
            case "custom" -> gold == 0xFFE5B64C ? 0xFF000000 | ModuleConfig.get().customAccent
                    : readableCustom(ModuleConfig.get().customAccent); case "blue" -> blue; case "pink" -> pink;
            // Any unknown accent name falls back to gold.
            case "red" -> red; case "green" -> green; default -> gold; };
    }
}
