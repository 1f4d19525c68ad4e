// Stand-in for Minecraft's net.minecraft.client.gui.Font: text widths from the glyph advances of the fonts its provider
// gives for each FontDescription ("§x" formatting codes take no room).
package net.minecraft.client.gui;

import net.minecraft.client.gui.font.FontManager;
import net.minecraft.client.gui.font.glyphs.EffectGlyph;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** The game's font, over the fonts FontManager loads. */
    public static final Font DEFAULT = new Font(new FontManager());
    public final int lineHeight = 9;
    private final Provider provider;

    public Font(Provider provider) {
        this.provider = provider;
    }

    /** Advance of one code point in the style's font; bold is one pixel wider. */
    float advance(Style style, int codepoint) {
        return provider.glyphs(style.getFont()).advance(codepoint) + (style.isBold() ? 1 : 0);
    }

    public int width(String text) {
        float width = 0;
        // A § code and the character after it are skipped, but their style is not applied, so text
        // after §l is measured at plain width; the game's Font measures it bold.
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)))
            if (text.charAt(i) == '§' && i + 1 < text.length()) i++;
            else width += advance(Style.EMPTY, text.codePointAt(i));
        return (int) Math.ceil(width);
    }

    public int width(FormattedCharSequence text) {
        float[] width = {0};
        text.accept((index, style, codepoint) -> {
            width[0] += advance(style, codepoint);
            return true;
        });
        return (int) Math.ceil(width[0]);
    }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        float width = 0;
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            if (text.charAt(i) == '§' && i + 1 < text.length()) i++;
            else if ((width += advance(Style.EMPTY, text.codePointAt(i))) > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    public interface Provider {
        GlyphSource glyphs(FontDescription font);

        EffectGlyph effect();
    }
}
