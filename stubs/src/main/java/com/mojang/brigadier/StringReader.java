// Stand-in for Brigadier's com.mojang.brigadier.StringReader: the command text with a read position.
package com.mojang.brigadier;

/**
 * Has only cursor access, while Brigadier's reader also has peek, skip and typed read methods.
 */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public String getRemaining() {
        return string.substring(cursor);
    }
}
