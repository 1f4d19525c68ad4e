// Stand-in for Minecraft's NBT byte/int/long array tags ([B;..], [I;..], [L;..]).
package net.minecraft.nbt;

import java.util.List;
import java.util.stream.Collectors;

public record ArrayTag(char type, List<Long> values) implements Tag {
    public ArrayTag {
        values = List.copyOf(values);
    }

    /**
     * Returns itself, while Minecraft's array tags copy their array; values here is an
     * unmodifiable list.
     */
    public ArrayTag copy() {
        return this;
    }

    public int sizeInBytes() {
        return 24 + values.size() * (type == 'B' ? 1 : type == 'I' ? 4 : 8);
    }

    /** The elements as number tags of the array's type. */
    public List<Tag> elements() {
        return values.stream().<Tag>map(v -> new NumericTag(element(v))).toList();
    }

    private Number element(long v) {
        return switch (type) {
            case 'B' -> (byte) v;
            case 'I' -> (int) v;
            default -> v;
        };
    }

    @Override
    public String toString() {
        String suffix = type == 'B' ? "b" : type == 'L' ? "L" : "";
        return values.stream().map(v -> v + suffix).collect(Collectors.joining(",", "[" + type + ";", "]"));
    }
}
