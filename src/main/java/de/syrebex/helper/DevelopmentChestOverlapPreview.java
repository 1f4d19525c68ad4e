/*
 * Preview screen that wraps a chest screen with a named diamond stack and two lore lines in slot
 * 4. It always renders that screen with the mouse placed on the slot's centre, so the item tooltip
 * is drawn over whatever the chest screen adds around it. The wrapped container is built once with
 * a detached inventory and is re-initialised to this screen's size on every init.
 */
package de.syrebex.helper;

import de.syrebex.helper.mixin.AbstractContainerScreenAccessor;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

final class DevelopmentChestOverlapPreview extends Screen {
	private final ContainerScreen container;

	DevelopmentChestOverlapPreview() {
		super(Component.literal("Tooltip über Preisliste · Test"));
		// A standalone inventory lets the menu be built without taking the player's own inventory.
		Inventory inventory = new Inventory(null, null);
		container = new ContainerScreen(ChestMenu.threeRows(1, inventory), inventory, Component.translatable("container.chest"));
		ItemStack stack = new ItemStack(Items.DIAMOND, 2);
		stack.set(DataComponents.CUSTOM_NAME, Component.literal("Item-Informationen"));
		stack.set(DataComponents.LORE, new ItemLore(List.of(
				Component.literal("Diese Infos bleiben sichtbar."),
				Component.literal("Auch über der Kistenliste."))));
		container.getMenu().slots.get(4).set(stack);
	}

	@Override
	protected void init() {
		// The container is never opened as the client's screen, so its layout only follows this
		// screen's size through this call.
		container.init(width, height);
	}

	/**
	 * Left empty so the preview adds no backdrop behind the container.
	 */
	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
		AbstractContainerScreenAccessor accessor = (AbstractContainerScreenAccessor) container;
		Slot slot = container.getMenu().slots.get(4);
		// Slot coordinates are relative to the container image, so leftPos and topPos are added,
		// and +8 reaches the middle of the 16-pixel slot. For example, slot x 80 at leftPos 100
		// gives a mouse x of 188. The real mouse position is ignored.
		container.extractRenderStateWithTooltipAndSubtitles(graphics,
				accessor.syrebexHelper$getLeftPos() + slot.x + 8,
				accessor.syrebexHelper$getTopPos() + slot.y + 8, tickDelta);
	}
}
