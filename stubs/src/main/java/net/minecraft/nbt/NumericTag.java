// Stand-in for Minecraft's NBT number tags (byte, short, int, long, float, double), told apart by the boxed type.
package net.minecraft.nbt;

public record NumericTag(Number value) implements Tag {
    public NumericTag {
        if (!(value instanceof Byte || value instanceof Short || value instanceof Integer
                || value instanceof Long || value instanceof Float || value instanceof Double)) {
            // Number types other than the six boxed ones are converted to int when whole and to
            // double otherwise, e.g. BigDecimal 2.0 gives int 2.
            double d = value.doubleValue();
            if (d == (int) d) value = (int) d;
            else value = d;
        }
    }

    public NumericTag copy() {
        return this;
    }

    public int sizeInBytes() {
        return value instanceof Long || value instanceof Double ? 16 : 12;
    }

    @Override
    public String toString() {
        return value + switch (value) {
            case Byte _ -> "b";
            case Short _ -> "s";
            case Long _ -> "L";
            case Float _ -> "f";
            case Double _ -> "d";
            default -> "";
        };
    }
}
