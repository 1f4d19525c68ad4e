package de.syrebex.helper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/// Colors the name line of tooltips based on the server rarity read from the item lore,
/// falling back to the vanilla rarity color.
public final class RarityHighlighter {
	private RarityHighlighter() {
	}

	private static final ComponentMemo<ItemLore, Integer> COLORS = new ComponentMemo<>();

	/// Highlights the name of a tooltip if rarity highlighting or bold tooltips are enabled. The name text remains untouched.
	public static void apply(ItemStack stack, List<Component> lines) {
		if (stack.isEmpty() || lines.isEmpty() || (!HelperConfig.isRarityHighlightEnabled() && !HelperConfig.isBoldTooltipsEnabled())) {
			return;
		}
		var name = lines.getFirst();
		// Works on a copy so the original name component is only replaced, never modified in
		// place.
		MutableComponent marked = name.copy();
		if (HelperConfig.isRarityHighlightEnabled()) {
			Integer original = serverColor(stack);
			// The server color goes through Accessibility.rarityColor. A null result leaves the
			// name color unchanged, but bold can still apply.
			Integer color = original == null ? null : Accessibility.rarityColor(original);
			if (color != null) {
				marked = marked.withStyle(style -> style.withColor(color));
			}
		}
		if (HelperConfig.isBoldTooltipsEnabled()) {
			marked = marked.withStyle(ChatFormatting.BOLD);
		}
		lines.set(0, marked);
	}

	/// Returns the formatting whose color matches the server rarity color.
	/// If there is no such match, the vanilla rarity is used.
	public static ChatFormatting serverRarity(ItemStack stack) {
		Integer rgb = serverColor(stack);
		if (rgb != null) {
			// Needs an exact RGB match, and the first formatting in enum order wins. Lore colors
			// such as 0x850000 match none and fall back to the vanilla rarity.
			for (ChatFormatting candidate : ChatFormatting.values()) {
				var textColor = TextColor.fromLegacyFormat(candidate);
				if (textColor != null && rgb.equals(textColor.getValue())) {
					return candidate;
				}
			}
		}
		return stack.getRarity().color();
	}

	/// Returns the RGB color of the server rarity, or null if there is none (vanilla WHITE does not count).
	public static Integer serverColor(ItemStack stack) {
		var lore = stack.get(DataComponents.LORE);
		if (lore != null) {
			// A rarity label in the lore takes precedence over the vanilla rarity. Only the first
			// matching lore line counts.
			Integer loreColor = COLORS.get(lore, RarityHighlighter::loreRarityColor);
			if (loreColor != null) {
				return loreColor;
			}
		}
		var fallback = stack.getRarity().color();
		var fallbackText = TextColor.fromLegacyFormat(fallback);
		// WHITE yields null, so common vanilla items get no recoloring.
		return fallback == ChatFormatting.WHITE || fallbackText == null ? null : fallbackText.getValue();
	}

	private static Integer loreRarityColor(ItemLore lore) {
		for (var line : lore.lines()) {
			Integer color = RarityLabels.color(line.getString());
			if (color != null) {
				return color;
			}
		}
		return null;
	}
}
