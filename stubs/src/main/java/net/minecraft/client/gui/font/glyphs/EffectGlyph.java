// Stand-in for Minecraft's net.minecraft.client.gui.font.glyphs.EffectGlyph: the glyph that underline and strikethrough
// lines are drawn with. The stand-in draws no glyphs, so it carries nothing.
package net.minecraft.client.gui.font.glyphs;

public class EffectGlyph {
}
