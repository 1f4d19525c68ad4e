// Stand-in for Minecraft's net.minecraft.network.chat.Style: colour, bold, italic, font and click action of a component
// (unset = inherited).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color, Boolean bold, Boolean italic, FontDescription font, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    public TextColor getColor() {
        return color;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    public FontDescription getFont() {
        return font == null ? FontDescription.DEFAULT : font;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic, font, clickEvent);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, italic, font, clickEvent);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, bold, italic, font, clickEvent);
    }

    public Style withFont(FontDescription font) {
        return new Style(color, bold, italic, font, clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, italic, font, clickEvent);
    }

    /** Colours set the colour, BOLD/ITALIC set those flags, RESET clears; other codes are not kept. */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> format.getColor() == null ? this : withColor(TextColor.fromLegacyFormat(format));
        };
    }

    /** This style with every unset property taken from the parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, font != null ? font : parent.font,
                clickEvent != null ? clickEvent : parent.clickEvent);
    }
}
