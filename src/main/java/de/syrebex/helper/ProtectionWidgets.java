/*
 * Draws three HUD panels, one each for the main-hand tool, the four armor slots and the 36-slot
 * inventory, selected by mode 0, 1 and 2. Each mode reads its own widget settings from
 * ToolGuardConfig, which hold position, scale, style, opacity and an enabled flag. bounds combines
 * panel size, scale and stored position into a screen box, and draw translates and scales the pose
 * to that box before painting in unscaled panel units. position does the reverse, writing a
 * dragged pixel position back into the shared settings object.
 */
package de.syrebex.helper;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class ProtectionWidgets {
	private ProtectionWidgets() {
	}

	/**
	 * Mode 0 and 1 pick tool and armor; any other value, including 2, falls to the inventory
	 * widget.
	 */
	public static ToolGuardConfig.Widget setting(int mode) {
		var settings = ToolGuardConfig.get();
		return switch (mode) {
			case 0 -> settings.toolWidget;
			case 1 -> settings.armorWidget;
			default -> settings.inventoryWidget;
		};
	}

	public static String name(int mode) {
		return switch (mode) {
			case 0 -> "Werkzeug";
			case 1 -> "Rüstung";
			default -> "Inventar";
		};
	}

	public static int panelWidth(int mode) {
		// Sizes are in unscaled panel units; the inventory grid needs 6 + 9 * 18 = 168 wide and 18
		// + 4 * 18 = 90 high, which fits 174 by 92.
		return mode == 2 ? 174 : 164;
	}

	public static int panelHeight(int mode) {
		return mode == 2 ? 92 : mode == 1 ? 64 : 48;
	}

	private static double scale(int mode, int screenWidth, int screenHeight) {
		// The configured scale is capped so the scaled panel fits the screen, and Math.max(1, ...)
		// keeps the divisor ratios positive. Example: mode 2 on 320 by 240 with scale 2.0 gives
		// min(2.0, 320 / 174 ≈ 1.84, 240 / 92 ≈ 2.61) ≈ 1.84.
		return Math.min(HandMotion.bounded(setting(mode).scale, 0.5, 2.0, 1.0), Math.min((double) Math.max(1, screenWidth) / panelWidth(mode), (double) Math.max(1, screenHeight) / panelHeight(mode)));
	}

	public static HudPlacement.Box bounds(int mode, int screenWidth, int screenHeight) {
		var settings = setting(mode);
		double scale = scale(mode, screenWidth, screenHeight);
		// Scaled sizes are rounded up so the box never comes out smaller than what draw paints.
		return HudPlacement.free(settings.x, settings.y, screenWidth, screenHeight, (int) Math.ceil(panelWidth(mode) * scale), (int) Math.ceil(panelHeight(mode) * scale));
	}

	public static void position(int mode, int pixelX, int pixelY, int screenWidth, int screenHeight) {
		var box = bounds(mode, screenWidth, screenHeight);
		var settings = setting(mode);
		// Uses the current scaled box size, so the stored coordinates depend on scale and screen
		// size at the time of the call.
		settings.x = HudPlacement.fromPixel(pixelX, screenWidth, box.width());
		settings.y = HudPlacement.fromPixel(pixelY, screenHeight, box.height());
	}

	public static void render(GuiGraphicsExtractor graphics) {
		var client = Minecraft.getInstance();
		if (client.player == null || client.gui.hud.isHidden()) {
			return;
		}
		// Panels are drawn in mode order, so a later panel covers an earlier one where they
		// overlap.
		for (int i = 0; i < 3; i++) {
			if (setting(i).enabled) {
				draw(graphics, i, client.getWindow().getGuiScaledWidth(), client.getWindow().getGuiScaledHeight());
			}
		}
	}

	public static void draw(GuiGraphicsExtractor graphics, int mode, int screenWidth, int screenHeight) {
		var client = Minecraft.getInstance();
		// Checks the player again because draw is public and can be called without going through
		// render.
		if (client.player == null) {
			return;
		}
		var settings = setting(mode);
		var box = bounds(mode, screenWidth, screenHeight);
		int width = panelWidth(mode);
		int height = panelHeight(mode);
		graphics.pose().pushMatrix();
		// The finally block pops the matrix even if drawing throws, keeping the pose stack
		// balanced.
		try {
			graphics.pose().translate(box.x(), box.y());
			float scale = (float) scale(mode, screenWidth, screenHeight);
			graphics.pose().scale(scale, scale);
			// Style 1 draws neither background nor side bar, and style 2 adds a full border.
			// Opacity 50 becomes alpha 50 * 255 / 100 = 127, giving 0x7F111824.
			if (settings.style != 1) {
				graphics.fill(0, 0, width, height, (Math.clamp(settings.opacity, 0, 100) * 255 / 100 << 24) | 0x111824);
			}
			if (settings.style != 1) {
				graphics.fill(0, 0, 2, height, Theme.bar());
			}
			if (settings.style == 2) {
				graphics.fill(0, 0, width, 1, Theme.bar());
				graphics.fill(0, height - 1, width, height, Theme.bar());
				graphics.fill(width - 1, 0, width, height, Theme.bar());
			}
			graphics.text(client.font, name(mode).toUpperCase(Locale.ROOT), 7, 6, Theme.title());
			if (mode == 0) {
				var stack = client.player.getMainHandItem();
				if (stack.isEmpty()) {
					graphics.text(client.font, "Keine Haupthand", 7, 24, Theme.label());
				} else {
					graphics.item(stack, 7, 22);
					// The name is cut to width - 36 = 128 units so it fits to the right of the
					// icon.
					graphics.text(client.font, client.font.plainSubstrByWidth(stack.getHoverName().getString(), width - 36), 29, 21, 0xFFE7EAF0);
					graphics.text(client.font, durability(stack), 29, 33, healthColor(stack));
				}
			} else if (mode == 1) {
				EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
				for (int i = 0; i < 4; i++) {
					var stack = client.player.getItemBySlot(slots[i]);
					graphics.item(stack, 8 + i * 39, 22);
					graphics.text(client.font, stack.isEmpty() ? "—" : (stack.isDamageableItem() ? remainingPercent(stack) + "%" : "OK"), 7 + i * 39, 46, healthColor(stack));
				}
			} else {
				for (int i = 0; i < 36; i++) {
					// Grid rows 0 to 2 show slots 9 to 35 and the last row shows slots 0 to 8; for
					// example, i = 27 maps to slot 0.
					int slot = i < 27 ? i + 9 : i - 27;
					var stack = client.player.getInventory().getItem(slot);
					int x = 6 + i % 9 * 18;
					int y = 18 + i / 9 * 18;
					graphics.item(stack, x, y);
					graphics.itemDecorations(client.font, stack, x, y);
				}
			}
		} finally {
			graphics.pose().popMatrix();
		}
	}

	static int remainingPercent(ItemStack stack) {
		// A max damage of zero or less reports 100 instead of dividing by zero; otherwise it is
		// long math rounded down and floored at 0. For example, max 250 and damage 200 gives 100 *
		// 50 / 250 = 20.
		return stack.getMaxDamage() <= 0 ? 100 : (int) Math.max(0L, 100L * (stack.getMaxDamage() - stack.getDamageValue()) / stack.getMaxDamage());
	}

	static String durability(ItemStack stack) {
		return stack.isDamageableItem() ? (stack.getMaxDamage() - stack.getDamageValue()) + " / " + stack.getMaxDamage() + " · " + remainingPercent(stack) + "%" : "Nicht abnutzbar";
	}

	static int healthColor(ItemStack stack) {
		int percent = remainingPercent(stack);
		// At or below 10 percent is red, at or below 25 is yellow, and anything higher is green.
		return percent <= 10 ? 0xFFFF8A80 : (percent <= 25 ? 0xFFFFD166 : 0xFF72DFB4);
	}
}
