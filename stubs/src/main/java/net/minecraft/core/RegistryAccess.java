// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: a fixed set of registries (the game's built-in ones, or a level's).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) { return new Frozen(registries); }

    /** Registries that no longer change. */
    record Frozen(Registry<? extends Registry<?>> registries) implements RegistryAccess {}
}
