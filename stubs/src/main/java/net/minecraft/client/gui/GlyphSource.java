// Stand-in for Minecraft's net.minecraft.client.gui.GlyphSource: the glyphs of one font, here their advances.
package net.minecraft.client.gui;

@FunctionalInterface
public interface GlyphSource {
    /** How far the pen moves after drawing the code point, in GUI pixels. */
    float advance(int codepoint);
}
