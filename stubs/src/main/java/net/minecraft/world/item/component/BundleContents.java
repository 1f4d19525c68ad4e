// Stand-in for Minecraft's net.minecraft.world.item.component.BundleContents: the stacks inside a bundle.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;

public final class BundleContents {
    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) { this.items = items.stream().map(ItemStack::copy).toList(); }

    public Stream<ItemStack> itemCopies() { return items.stream().map(ItemStack::copy); }

    /**
     * Hashes only the stack count; Minecraft's BundleContents hashes the stacks themselves.
     */
    @Override public boolean equals(Object o) { return o instanceof BundleContents c && ItemStack.listMatches(items, c.items); }
    @Override public int hashCode() { return items.size(); }
}
