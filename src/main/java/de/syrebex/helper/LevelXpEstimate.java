/*
 * Turns a remaining time in milliseconds into "hh:mm h", rounding up to whole minutes, showing
 * "+99 h" from 99 hours on and a dash for negative values.
 */
package de.syrebex.helper;

import java.util.Locale;

public final class LevelXpEstimate {
    private LevelXpEstimate() {
    }

    public static String format(long remaining) {
        if (remaining < 0)
            return "–";
        long minutes = remaining / 60_000 + (remaining % 60_000 == 0 ? 0 : 1);
        return minutes / 60 >= 99 ? "+99 h"
                : String.format(Locale.ROOT, "%02d:%02d h", minutes / 60, minutes % 60);
    }
}
