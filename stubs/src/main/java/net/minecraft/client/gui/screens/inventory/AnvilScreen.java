// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AnvilScreen: the anvil with its name field. The
// field shows the input item's name when that slot changes; editing it names the result after the input item.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class AnvilScreen extends AbstractContainerScreen<AnvilMenu> {
    private EditBox name;

    public AnvilScreen(AnvilMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        titleLabelX = 60;
    }

    @Override
    protected void init() {
        super.init();
        subInit();
    }

    protected void subInit() {
        name = new EditBox(font, leftPos + 62, topPos + 24, 103, 12, Component.literal("Repair & Name"));
        name.setMaxLength(50);
        name.setResponder(this::onNameChanged);
        name.setValue("");
        addRenderableWidget(name);
        setFocused(name);
    }

    /** The anvil has nothing of its own to update each tick. */
    @Override
    protected void containerTick() {
    }

    /** A new name for the input item: the result is the input item under that name (or as it is, for no name). */
    private void onNameChanged(String value) {
        Slot input = menu.getSlot(0);
        if (!input.hasItem()) return;
        ItemStack result = input.getItem().copy();
        if (!value.isBlank()) result.set(DataComponents.CUSTOM_NAME, Component.literal(value));
        // Here the client fills the result slot itself, with no level cost. In the game the new
        // name goes to the server, which works out the result.
        menu.getSlot(2).set(result);
    }

    /** The input slot changed: the field shows the new item's name. */
    public void slotChanged(AbstractContainerMenu menu, int slot, ItemStack stack) {
        if (slot != 0 || name == null) return;
        name.setValue(stack.isEmpty() ? "" : stack.getHoverName().getString());
        setFocused(name);
    }
}
