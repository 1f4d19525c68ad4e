/*
 * Recognises the item-search input screen by its title and clears a placeholder value from its
 * edit box, so typing starts in an empty, focused field. Titles and values both pass through
 * normalize before they are compared. A shared State records whether the box was already prepared
 * and whether a real search term was entered, so prepare acts at most once and never clears typed
 * input.
 */
package de.syrebex.helper;

import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AuctionSearchPrompt {
    public static final class State {
        public boolean prepared;
        public boolean edited;
        public boolean clearing;
    }

    private AuctionSearchPrompt() {
    }

    /**
     * Ignores colour codes, case, non-breaking spaces and separator runs, so "§6Syrebex » Suche:"
     * becomes "syrebex suche". A null input or a null stripFormatting result gives "".
     */
    private static String normalize(final String text) {
        final String source = text == null ? "" : text;
        final String plain = ChatFormatting.stripFormatting(source);
        return (plain == null ? "" : plain)
                .toLowerCase(Locale.ROOT)
                .replace('\u00A0', ' ')
                .replaceAll("[»›:|_\\-]+", " ")
                .strip()
                .replaceAll("\\s+", " ");
    }

    public static boolean searchTitle(final String title) {
        // An optional leading "syrebex " is dropped, and the whole remaining title must match.
        final String text = normalize(title).replaceFirst("^syrebex ", "");
        return text.matches("(?:suche|suchen|suche eingeben|item suchen|items suchen|item suche|"
                + "suchbegriff(?: eingeben)?|(?:auktionshaus|auktionen|auktion|ah)(?: durchsuchen| suche| suchen))");
    }

    public static boolean placeholder(final String value) {
        // Trailing dots, ellipses and exclamation marks are dropped, so "Hier eingeben..." still
        // matches "hier eingeben".
        final String text = normalize(value).replaceAll("[.…!]+$", "").strip();
        return Set.of(
                "hier eingeben",
                "hier eintippen",
                "hier suchen",
                "hier suche eingeben",
                "suchbegriff eingeben",
                "suche eingeben",
                "text eingeben",
                "item eingeben",
                "itemnamen eingeben",
                "item suchen",
                "suchen",
                "suche",
                "eintippen",
                "eingeben",
                "search",
                "enter search",
                "type here",
                "enter text",
                "hier klicken"
        ).contains(text);
    }

    public static void changed(final State state, final String title, final String value) {
        // Blank and placeholder values never count as real input.
        if (searchTitle(title) && !state.clearing && !value.isBlank() && !placeholder(value)) {
            state.edited = true;
        }
    }

    public static void prepare(final Screen screen, final EditBox box, final State state) {
        // Does nothing if it already ran, if a real term was entered, if the screen is not a
        // search screen, or if the box holds anything but a placeholder.
        if (box == null || state.prepared || state.edited
                || !searchTitle(screen.getTitle().getString()) || !placeholder(box.getValue())) {
            return;
        }

        state.prepared = true;
        // Suppresses changed() while the placeholder text is being cleared.
        state.clearing = true;
        try {
            box.setValue("");
            box.setHint(Component.literal("Suchbegriff …"));
            screen.setFocused(box);
            box.setFocused(true);
        } finally {
            // Reset in finally so that an exception during clearing cannot leave changed()
            // suppressed for good.
            state.clearing = false;
        }
    }
}
