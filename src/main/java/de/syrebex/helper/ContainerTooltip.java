/*
 * Adds a contents summary to the tooltip of any stack that carries a container or bundle
 * component. ItemValueResolver supplies both the item list and the price estimate; stacks with
 * neither component get nothing.
 */
package de.syrebex.helper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ContainerTooltip {
    private ContainerTooltip() {}

    public static void append(ItemStack stack, List<Component> lines) {
        var container = stack.get(DataComponents.CONTAINER);
        var bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (container == null && bundle == null) return;
        var contents = ItemValueResolver.contents(stack);
        // Item counts sum the stack sizes, so two entries of 64 and 10 show "2 belegte Einträge ·
        // 74 Items".
        long items = contents.stream().mapToLong(ItemStack::getCount).sum();
        var value = ItemValueResolver.contentsValue(stack);
        lines.add(Component.empty());
        lines.add(Theme.heading("OP-Helper · Inhalt"));
        lines.add(Component.literal(contents.size() + " belegte Einträge · " + items + " Items")
                .withStyle(ChatFormatting.GRAY));
        // The estimate appears only when at least one item had a price, and the unpriced count
        // only when some items had none. A container with no priced items therefore shows just the
        // counts.
        if (value.pricedItems() > 0) lines.add(Component.literal("Angebotsschätzung: "
                + JobTracker.fmt(value.value()) + " $").withStyle(ChatFormatting.GREEN));
        if (value.unknownItems() > 0) lines.add(Component.literal(value.unknownItems()
                + " Items ohne passenden Angebotspreis").withStyle(ChatFormatting.DARK_GRAY));
        lines.add(Component.literal("Quelle: " + ModuleConfig.get().valueSource
                + " · " + (ModuleConfig.get().valueNestedContainers ? "inkl. verschachtelter Inhalte" : "direkte Inhalte"))
                .withStyle(ChatFormatting.DARK_GRAY));
        if (value.limited()) lines.add(Component.literal("Datenlimit erreicht: Bewertung unvollständig")
                .withStyle(ChatFormatting.RED));
    }
}
