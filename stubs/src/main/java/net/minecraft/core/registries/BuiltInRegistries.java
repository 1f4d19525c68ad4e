// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the item registry and the registry of registries.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new MappedRegistry<>(Identifier.withDefaultNamespace("air"));
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(null);

    static {
        ((MappedRegistry<Registry<?>>) REGISTRY).register(Identifier.withDefaultNamespace("item"), ITEM);
        try { // the items register themselves while Items initialises
            Class.forName("net.minecraft.world.item.Items");
        } catch (ClassNotFoundException e) { throw new ExceptionInInitializerError(e); }
    }
}
