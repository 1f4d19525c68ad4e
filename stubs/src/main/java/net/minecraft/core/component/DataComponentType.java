// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: the id and codec of one kind of item component.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    private final String id;
    private final Codec<T> codec;

    public DataComponentType(String id, Codec<T> codec) { this.id = id; this.codec = codec; }

    public Codec<T> codec() { return codec; }

    /** The id ("minecraft:lore") that saved data uses. */
    @Override public String toString() { return id; }
}
