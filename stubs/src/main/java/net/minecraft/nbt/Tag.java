// Stand-in for Minecraft's net.minecraft.nbt.Tag: one NBT value; toString() gives its SNBT text.
package net.minecraft.nbt;

public interface Tag {
    /** A deep copy (immutable tags may return themselves). */
    Tag copy();

    /** Rough memory footprint, used to cap oversized data. */
    int sizeInBytes();
}
