// Stand-in for Minecraft's net.minecraft.util.FormattedCharSink: receives one styled code point; false stops the walk.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
