// Stand-in for Minecraft's net.minecraft.core.HolderLookup: access to registries, here only as the source of serialization contexts.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;

public interface HolderLookup {
    interface Provider {
        /** A DynamicOps over ops that also carries these registries. */
        default <T> RegistryOps<T> createSerializationContext(DynamicOps<T> ops) { return RegistryOps.create(ops, this); }
    }
}
