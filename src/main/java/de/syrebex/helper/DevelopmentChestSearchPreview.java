/*
 * Preview screen that wraps a three- or six-row chest with six items in the even slots 0 to 10,
 * three of them diamond items. The search field is filled with "diamond", or for the empty case
 * with a query that none of them matches. The query is applied after each chest init. When no
 * field is attached, as when the search setting is off, the value is skipped and the chest is
 * shown as is.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Preview fixture with matching and non-matching chest entries for small and large chests. */
final class DevelopmentChestSearchPreview extends Screen {
	private final ContainerScreen chest;
	private final String query;

	DevelopmentChestSearchPreview(boolean sixRows, boolean empty) {
		super(Component.literal("Kistensuche"));
		Inventory inventory = Minecraft.getInstance().player.getInventory();
		chest = new ContainerScreen(sixRows ? ChestMenu.sixRows(90, inventory) : ChestMenu.threeRows(90, inventory), inventory, Component.literal("Kiste"));
		Item[] items = {Items.DIAMOND, Items.DIRT, Items.DIAMOND_PICKAXE, Items.OAK_LOG, Items.IRON_INGOT, Items.DIAMOND_SHOVEL};
		// Fill every other slot so matching and non-matching items alternate.
		for (int index = 0; index < items.length; index++) {
			// Stackable items get 16 and tools get 1, e.g. DIAMOND gives 16 and DIAMOND_PICKAXE
			// gives 1. Slot 10 is the highest used, which fits even a three-row chest.
			chest.getMenu().slots.get(index * 2).set(new ItemStack(items[index], items[index].getDefaultMaxStackSize() > 1 ? 16 : 1));
		}
		query = empty ? "kein treffer" : "diamond";
	}

	@Override
	protected void init() {
		chest.init(width, height);
		EditBox field = ChestSearch.field(chest);
		// Setting the value again after each init keeps the query in place across resizes of the
		// preview.
		if (field != null) field.setValue(query);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
		// The real mouse position is passed on, so hovering shows which items the filter keeps.
		chest.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, tickDelta);
	}
}
