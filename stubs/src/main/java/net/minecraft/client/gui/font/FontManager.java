// Stand-in for Minecraft's net.minecraft.client.gui.font.FontManager: the fonts by description. The default font has
// advances close to the game's (6 for most characters); a font resource assets/<ns>/font/<path>.json whose providers
// include a "ttf" one ({"type":"ttf","file":"<ns>:<file>.ttf","size":11}) is measured with java.awt at that size.
// A font that cannot be loaded falls back to the default advances.
package net.minecraft.client.gui.font;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GlyphSource;
import net.minecraft.client.gui.font.glyphs.EffectGlyph;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;

public class FontManager implements Font.Provider {
    private final Map<FontDescription, GlyphSource> fonts = new ConcurrentHashMap<>();
    private final EffectGlyph effect = new EffectGlyph();

    @Override
    public GlyphSource glyphs(FontDescription font) {
        return fonts.computeIfAbsent(font, FontManager::load);
    }

    @Override
    public EffectGlyph effect() {
        return effect;
    }

    /** The default font's advance: glyph width plus one pixel of spacing. */
    static float defaultAdvance(int c) {
        if ("!,.:;i|·".indexOf(c) >= 0) return 2;
        if ("'`l".indexOf(c) >= 0) return 3;
        if (" I[]t".indexOf(c) >= 0) return 4;
        if ("\"()*<>fk{}".indexOf(c) >= 0) return 5;
        return "@~".indexOf(c) >= 0 ? 7 : 6;
    }

    private static GlyphSource load(FontDescription font) {
        // Only a "ttf" provider is read, and its shift, oversample and skip are ignored. Minecraft
        // also builds glyphs from bitmap, space and other providers; fonts made only of those fall
        // back to the default advances here.
        if (font.equals(FontDescription.DEFAULT) || !(font instanceof FontDescription.Resource(Identifier id)))
            return FontManager::defaultAdvance;
        try (InputStream json = resource(id, ".json")) {
            if (json != null)
                for (JsonElement element : JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("providers")) {
                    JsonObject provider = element.getAsJsonObject();
                    if (!"ttf".equals(provider.get("type").getAsString())) continue;
                    try (InputStream ttf = resource(Identifier.parse(provider.get("file").getAsString()), "")) {
                        java.awt.Font base = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, ttf);
                        float size = provider.has("size") ? provider.get("size").getAsFloat() : 11;
                        // The size is the line height (ascent + descent), not the em size.
                        FontRenderContext context = new FontRenderContext(null, true, true);
                        LineMetrics line = base.deriveFont(size).getLineMetrics("Hg", context);
                        java.awt.Font sized = base.deriveFont(size * size / (line.getAscent() + line.getDescent()));
                        Map<Integer, Float> advances = new ConcurrentHashMap<>();
                        return c -> advances.computeIfAbsent(c, k -> (float) sized.getStringBounds(Character.toString(k), context).getWidth());
                    }
                }
        } catch (Exception failure) {
            System.err.println("Font " + id + " not loaded: " + failure);
        }
        return FontManager::defaultAdvance;
    }

    private static InputStream resource(Identifier id, String suffix) {
        return FontManager.class.getClassLoader().getResourceAsStream("assets/" + id.getNamespace() + "/font/" + id.getPath() + suffix);
    }
}
