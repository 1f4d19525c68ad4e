/*
 * Shows the player's estimated inventory value and movement speed next to the survival inventory
 * window. tick samples the data every 20 ticks while that screen is open and stores it in static
 * fields. render draws only from those fields and only once capturedAt has been set. Valuation
 * reruns only when ValuationRefresh reports changed stacks. Leaving the world clears the cached
 * value, the timestamp and the refresh tracker.
 */
package de.syrebex.helper;

import de.syrebex.helper.mixin.AbstractContainerScreenAccessor;

import java.util.ArrayList;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class InventorySummary {
	/**
	 * Counts only ticks that pass the screen and config checks, so the 20-tick cadence starts over
	 * each time the inventory is opened.
	 */
	private static int ticks;
	private static ValuationEngine.Result value = ValuationEngine.Result.EMPTY;
	private static double speed;
	private static double base;
	/**
	 * A value of 0 means nothing has been sampled yet, and render draws nothing.
	 */
	private static long capturedAt;
	private static final ValuationRefresh REFRESH = new ValuationRefresh();
	private InventorySummary() {}
	public static ValuationEngine.Result value() { return value; }
	public static long capturedAt() { return capturedAt; }
	record Placement(int x, int space) {}
	/**
	 * A side is usable with at least 105 pixels. With preferLeft, the left side wins whenever it
	 * fits or the right does not. Otherwise, the left is used only when the right is too narrow
	 * and the left fits. Example: width 427, left 125, image 176 gives right=309, rightSpace=112
	 * and leftSpace=113, so the box sits at x=309.
	 */
	static Placement layout(int width, int inventoryLeft, int imageWidth, int textWidth, boolean preferLeft) {
		int right = inventoryLeft + imageWidth + 8;
		int leftSpace = inventoryLeft - 12;
		int rightSpace = width - right - 6;
		boolean useLeft = preferLeft
			? leftSpace >= 105 || rightSpace < 105
			: rightSpace < 105 && leftSpace >= 105;
		int space = useLeft ? leftSpace : rightSpace;
		// On the left, the box is right-aligned 8 pixels before the window edge, with its width
		// capped by the space available.
		return new Placement(useLeft ? inventoryLeft - 8 - Math.min(space, textWidth) : right, space);
	}
	public static String speedText() {
		if (!Double.isFinite(speed)) return "unbekannt";
		// The change against the base value uses German formatting. Example: speed 0.13 over base
		// 0.1 gives "+30,0%". The bracket is omitted when base is not positive or not finite.
		return JobTracker.fmt(speed) + (base > 0 && Double.isFinite(base)
			? " (" + String.format(Locale.GERMANY, "%+.1f%%", (speed/base-1)*100) + ")"
			: "");
	}
	public static void tick(Minecraft client) {
		// Resetting here keeps values from a previous world off screen until a fresh sample is
		// taken.
		if (client.player == null) { value = ValuationEngine.Result.EMPTY; capturedAt = 0; REFRESH.clear(); return; }
		ModuleConfig.Settings config = ModuleConfig.get();
		if (!config.inventoryValueDisplay && !config.inventorySpeedDisplay) return;
		if (!(client.gui.screen() instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen)) return;
		if (++ticks % 20 != 0) return;
		if (config.inventoryValueDisplay) {
			ArrayList<net.minecraft.world.item.ItemStack> stacks = new ArrayList<>();
			// Collects 36 main slots plus head, chest, legs, feet and offhand, so 41 stacks go to
			// the valuation.
			for (int slot = 0; slot < 36; slot++) stacks.add(client.player.getInventory().getItem(slot));
			for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[]{net.minecraft.world.entity.EquipmentSlot.HEAD,net.minecraft.world.entity.EquipmentSlot.CHEST,net.minecraft.world.entity.EquipmentSlot.LEGS,net.minecraft.world.entity.EquipmentSlot.FEET,net.minecraft.world.entity.EquipmentSlot.OFFHAND}) stacks.add(client.player.getItemBySlot(slot));
			if (REFRESH.changed(stacks, ticks)) value = ItemValueResolver.inventoryValue(stacks);
		}
		var movement = client.player.getAttribute(Attributes.MOVEMENT_SPEED);
		// Speed is sampled on every refresh, even when only the value display is on. A missing
		// attribute yields NaN, which speedText shows as "unbekannt".
		speed = movement == null ? Double.NaN : movement.getValue();
		base = movement == null ? Double.NaN : movement.getBaseValue();
		capturedAt = System.currentTimeMillis();
	}
	public static void render(
		InventoryScreen screen,
		GuiGraphicsExtractor graphics
	) {
		ModuleConfig.Settings config = ModuleConfig.get();
		if (!config.inventoryValueDisplay && !config.inventorySpeedDisplay
			|| capturedAt == 0) return;
		Minecraft client = Minecraft.getInstance();
		ArrayList<String> lines = new ArrayList<>();
		if (config.inventoryValueDisplay) {
			// The value reads "unbekannt" only when no item had a price and at least one lacked
			// one, so an empty inventory shows 0.
			lines.add(value.pricedItems() == 0 && value.unknownItems() > 0
				? "Inventarwert: unbekannt"
				: (config.valueSource.equals("abc") ? "Inventar (ABC-Verkauf) ≈ " : "Inventar ≈ ") + JobTracker.fmtCompact(value.value()) + " $");
			lines.add(value.unknownItems() + " Items ohne Preis"
				+ (value.limited() ? " · Datenlimit" : ""));
		}
		if (config.inventorySpeedDisplay) lines.add("Speed " + speedText());
		AbstractContainerScreenAccessor access =
			(AbstractContainerScreenAccessor) screen;
		int requestedWidth = lines.stream()
			.mapToInt(client.font::width)
			.max()
			.orElse(0);
		Placement placement = layout(screen.width, access.syrebexHelper$getLeftPos(),
			access.syrebexHelper$getImageWidth(), requestedWidth, config.inventoryValuesLeft);
		int space = placement.space();
		int left = placement.x();
		// Uses the same 105-pixel threshold as layout. Below it, the summary falls back to one
		// compact line centred at y=2.
		if (space >= 105) {
			int top = access.syrebexHelper$getTopPos();
			int textWidth = Math.min(space, requestedWidth);
			// The background is 12 pixels per line plus 6 of padding, with the text starting 4
			// pixels below the top.
			graphics.fill(left - 3, top, left + textWidth + 3, top + 12 * lines.size() + 6, 0xC010141B);
			for (int i = 0; i < lines.size(); i++)
				graphics.text(client.font,
					client.font.plainSubstrByWidth(lines.get(i), textWidth),
					left, top + 4 + i * 12,
					i == 0 ? Theme.title() : 0xFFB8C2D0);
		} else {
			String compact = (config.inventoryValueDisplay
				? "$≈" + JobTracker.fmtCompact(value.value()) + " (" + value.unknownItems() + "?) " : "")
				+ (config.inventorySpeedDisplay ? "· Speed " + speedText() : "");
			graphics.centeredText(client.font,
				Component.literal(client.font.plainSubstrByWidth(
					compact,
					screen.width - 12)),
				screen.width / 2, 2,
				Theme.title());
		}
	}
}
