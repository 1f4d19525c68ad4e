/*
 * Switches the helper's menus to the lato font when the menuFont setting asks for it. menu wraps a
 * game Font in a MenuFont that shares the original glyph provider but requests the lato resource
 * whenever the default font is asked for and smooth() is true. The wrapper is built once per base
 * font and reused. duringMenu and widgetText apply this, or the matching style on a text
 * component, only while the open screen's class sits directly in the de.syrebex.helper package.
 */
package de.syrebex.helper;

import de.syrebex.helper.mixin.FontAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GlyphSource;
import net.minecraft.client.gui.font.glyphs.EffectGlyph;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;

public final class HelperFonts {
    private static final FontDescription LATO =
            new FontDescription.Resource(Identifier.fromNamespaceAndPath("syrebex_helper", "lato"));
    private static Font base;
    private static Font scoped;

    private HelperFonts() {}

    /**
     * Fonts that are already wrapped come back unchanged, and a new base font instance replaces
     * the cached wrapper.
     */
    public static Font menu(Font font) {
        if (font instanceof MenuFont) return font;
        if (font != base) {
            base = font;
            scoped = new MenuFont(((FontAccessor) font).syrebexHelper$getProvider());
        }
        return scoped;
    }

    public static Font duringMenu(Font font) {
        Screen screen = Minecraft.getInstance().gui.screen();
        return screen != null && screen.getClass().getPackageName().equals("de.syrebex.helper")
                ? menu(font)
                : font;
    }

    public static boolean smooth() {
        return "lato".equals(ModuleConfig.get().menuFont);
    }

    /**
     * Returns a styled copy and leaves the given component unchanged.
     */
    public static Component widgetText(Component text) {
        Screen screen = Minecraft.getInstance().gui.screen();
        return smooth()
                        && screen != null
                        && screen.getClass().getPackageName().equals("de.syrebex.helper")
                ? text.copy().withStyle(style -> style.withFont(LATO))
                : text;
    }

    private static final class MenuFont extends Font {
        MenuFont(Font.Provider delegate) {
            super(
                    new Font.Provider() {
                        @Override
                        public GlyphSource glyphs(FontDescription description) {
                            // smooth is checked on every lookup, so changing the setting takes
                            // effect without rebuilding the font.
                            return delegate.glyphs(
                                    smooth() && description.equals(FontDescription.DEFAULT)
                                            ? LATO
                                            : description);
                        }

                        @Override
                        public EffectGlyph effect() {
                            return delegate.effect();
                        }
                    });
        }
    }
}
