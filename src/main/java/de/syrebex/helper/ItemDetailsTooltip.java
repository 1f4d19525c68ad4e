/*
 * Adds OP-Helper lines to an item tooltip. The first section is the usage counter that
 * ItemUsageHud reads from the item. The second lists each movement-speed attribute modifier with
 * its slot, operation and amount. Each section has its own config switch.
 */
package de.syrebex.helper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class ItemDetailsTooltip {
	private ItemDetailsTooltip() {}

	public static void append(ItemStack item, List<Component> lines) {
		ItemUsageHud.Usage usage = ItemUsageHud.read(item);
		if (ModuleConfig.get().itemUsageTooltip && usage != null) {
			lines.add(Component.empty());
			lines.add(Theme.heading("OP-Helper · Nutzungszähler"));
			lines.add(Component.literal(usage.current() + " / " + usage.max())
				.withStyle(ChatFormatting.GRAY));
		}
		// This early return skips only the speed section. The usage section above has already been
		// added.
		if (!ModuleConfig.get().showSpeedData) return;
		ItemAttributeModifiers modifiers =
			item.get(DataComponents.ATTRIBUTE_MODIFIERS);
		if (modifiers == null) return;
		List<ItemAttributeModifiers.Entry> speed = modifiers.modifiers().stream()
			.filter(entry -> entry.attribute()
				.equals(Attributes.MOVEMENT_SPEED)).toList();
		// No heading is added when the item has modifiers but none affect movement speed.
		if (speed.isEmpty()) return;
		lines.add(Component.empty());
		lines.add(Theme.heading("OP-Helper · Geschwindigkeit"));
		for (ItemAttributeModifiers.Entry entry : speed) {
			AttributeModifier modifier = entry.modifier();
			boolean layer = ModuleConfig.get().speedLayerLabels;
			// The label is either a short layer name or a longer German description, depending on
			// speedLayerLabels.
			String operation = switch (modifier.operation()) {
				case ADD_VALUE -> layer
					? "Layer A"
					: "additiver Attributwert";
				case ADD_MULTIPLIED_BASE -> layer
					? "Layer B" : "Anteil am Basiswert";
				case ADD_MULTIPLIED_TOTAL -> layer
					? "Layer C"
					: "Multiplikator des Gesamtwerts";
			};
			boolean percent = modifier.operation()
				!= AttributeModifier.Operation.ADD_VALUE;
			// Multiplicative operations store fractions, so they are shown as percent: amount 0.15
			// with ADD_MULTIPLIED_BASE prints "+15%". ADD_VALUE amounts are shown unscaled. The
			// explicit "+" is added only for zero or positive values.
			double value = modifier.amount() * (percent ? 100 : 1);
			lines.add(Component.literal(entry.slot().getSerializedName()
				+ " · " + operation + ": "
				+ (value >= 0 ? "+" : "") + JobTracker.fmt(value)
				+ (percent ? "%" : "")).withStyle(ChatFormatting.GRAY));
		}
	}
}
