// Stand-in for Minecraft's net.minecraft.core.Registry: values registered under identifiers.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;

/** Iterates the values in registration order. */
public interface Registry<T> extends Iterable<T> {
    /** The id the value is registered under (the default id for a defaulted registry), else null. */
    Identifier getKey(T value);

    Optional<T> getOptional(Identifier id);

    /** The value under id; null (or the default value for a defaulted registry) when there is none. */
    T getValue(Identifier id);
}
