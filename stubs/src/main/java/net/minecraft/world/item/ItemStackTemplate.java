// Stand-in for Minecraft's net.minecraft.world.item.ItemStackTemplate: an immutable recipe for a stack (item, count, component patch).
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentPatch;

public record ItemStackTemplate(Item item, int count, DataComponentPatch components) {
    public ItemStackTemplate(Item item) { this(item, 1, DataComponentPatch.builder().build()); }

    public ItemStackTemplate(Item item, DataComponentPatch components) { this(item, 1, components); }

    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty stack has no template");
        return new ItemStackTemplate(stack.getItem(), stack.getCount(), stack.getComponentsPatch());
    }

    public boolean is(Item other) { return item == other; }

    public ItemStack create() {
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponents(components);
        return stack;
    }
}
