// Stand-in for Minecraft's net.minecraft.nbt.TagParser: a recursive-descent SNBT parser.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** Parses text that must be exactly one compound; throws IllegalArgumentException otherwise. */
    public static CompoundTag parseCompoundFully(String text) {
        // Minecraft's parseCompoundFully throws the checked CommandSyntaxException, not
        // IllegalArgumentException.
        TagParser parser = new TagParser(text);
        parser.skip();
        if (!parser.peek('{')) throw parser.error("Expected '{'");
        Tag tag = parser.value();
        parser.skip();
        if (parser.pos < text.length()) throw parser.error("Trailing data");
        return (CompoundTag) tag;
    }

    private Tag value() {
        skip();
        if (pos >= text.length()) throw error("Expected value");
        if (peek('{')) return compound();
        if (peek('[')) return list();
        if (peek('"') || peek('\'')) return new StringTag(quoted());
        String word = word();
        if (word.isEmpty()) throw error("Expected value");
        return scalar(word);
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (accept('}')) return tag;
        do {
            skip();
            String key = peek('"') || peek('\'') ? quoted() : word();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.put(key, value());
        } while (accept(','));
        expect('}');
        return tag;
    }

    private Tag list() {
        expect('[');
        skip();
        if (pos + 1 < text.length() && "BIL".indexOf(text.charAt(pos)) >= 0 && text.charAt(pos + 1) == ';') {
            char type = text.charAt(pos);
            pos += 2;
            List<Long> values = new ArrayList<>();
            if (!accept(']')) {
                do {
                    if (!(value() instanceof NumericTag number)) throw error("Expected a number in the array");
                    values.add(number.value().longValue());
                } while (accept(','));
                expect(']');
            }
            return new ArrayTag(type, values);
        }
        ListTag list = new ListTag();
        if (accept(']')) return list;
        do list.add(value()); while (accept(','));
        expect(']');
        return list;
    }

    private static Tag scalar(String word) {
        String lower = word.toLowerCase(Locale.ROOT);
        if (lower.equals("true") || lower.equals("false")) return new NumericTag((byte) (lower.equals("true") ? 1 : 0));
        try {
            if (lower.matches("[-+]?\\d+[bsl]?")) {
                String digits = lower.replaceAll("[bsl]$", "");
                return new NumericTag(switch (lower.charAt(lower.length() - 1)) {
                    case 'b' -> Byte.parseByte(digits);
                    case 's' -> Short.parseShort(digits);
                    case 'l' -> Long.parseLong(digits);
                    default -> Integer.parseInt(digits);
                });
            }
            if (lower.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)(e[-+]?\\d+)?[fd]?")) {
                String digits = lower.replaceAll("[fd]$", "");
                return lower.endsWith("f") ? new NumericTag(Float.parseFloat(digits)) : new NumericTag(Double.parseDouble(digits));
            }
        } catch (NumberFormatException tooLarge) {
            // falls through: out-of-range numbers stay text
        }
        return new StringTag(word);
    }

    private String quoted() {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) return out.toString();
            if (c == '\\' && pos < text.length()) {
                c = text.charAt(pos++);
                c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
            }
            out.append(c);
        }
        throw error("Unclosed string");
    }

    private String word() {
        skip();
        int start = pos;
        while (pos < text.length() && isWordChar(text.charAt(pos))) pos++;
        return text.substring(start, pos);
    }

    private static boolean isWordChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean peek(char c) {
        return pos < text.length() && text.charAt(pos) == c;
    }

    private boolean accept(char c) {
        skip();
        if (!peek(c)) return false;
        pos++;
        return true;
    }

    private void expect(char c) {
        if (!accept(c)) throw error("Expected '" + c + "'");
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": "
                + text.substring(Math.max(0, pos - 20), Math.min(text.length(), pos + 20)));
    }
}
