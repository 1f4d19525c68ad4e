// Stand-in for Minecraft's net.minecraft.world.item.component.ItemContainerContents: the slots stored in a container item such as a shulker box.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) { this.items = items; }

    /**
     * Keeps trailing empty stacks, which Minecraft's fromItems drops after the last non-empty
     * slot.
     */
    public static ItemContainerContents fromItems(List<ItemStack> items) { return new ItemContainerContents(items.stream().map(ItemStack::copy).toList()); }

    public Stream<ItemStack> allItemsCopyStream() { return items.stream().map(ItemStack::copy); }

    public Stream<ItemStack> nonEmptyItemCopyStream() { return items.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy); }

    @Override public boolean equals(Object o) { return o instanceof ItemContainerContents c && ItemStack.listMatches(items, c.items); }
    @Override public int hashCode() { return items.size(); }
}
