// Stand-in for Minecraft's net.minecraft.nbt.StringTag: an NBT string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public StringTag copy() {
        return this;
    }

    public int sizeInBytes() {
        return 36 + 2 * value.length();
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /**
     * Always double-quotes; Minecraft may single-quote text that contains a double quote.
     */
    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\');
            out.append(c);
        }
        return out.append('"').toString();
    }
}
