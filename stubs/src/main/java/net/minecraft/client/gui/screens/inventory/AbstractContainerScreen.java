// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a menu's slots drawn in
// a centred panel (leftPos/topPos, imageWidth x imageHeight). Clicks on slots (or outside the panel: slot -999) and
// the hotbar, offhand and drop keys over a slot go to slotClicked, which hands them to the game mode.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int imageWidth = 176, imageHeight = 166;
    protected int leftPos, topPos;
    protected int titleLabelX = 8, titleLabelY = 6, inventoryLabelX = 8, inventoryLabelY = imageHeight - 94;
    protected Slot hoveredSlot;
    protected final T menu;
    protected final Component playerInventoryTitle = Component.literal("Inventory");

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void tick() {
        containerTick();
    }

    protected void containerTick() {
    }

    /** The world darkened, then the panel with its slots' backgrounds. */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Flat grey fills take the place of the panel and slot textures that each of the game's
        // screens draws.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        for (Slot slot : menu.slots)
            if (slot.isActive()) graphics.fill(leftPos + slot.x, topPos + slot.y, leftPos + slot.x + 16, topPos + slot.y + 16, 0xFF8B8B8B);
    }

    /** Widgets, then the slots and labels in panel coordinates, then the hovered item's tooltip. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        hoveredSlot = slotAt(mouseX, mouseY);
        for (Slot slot : menu.slots)
            if (slot.isActive()) {
                extractSlot(graphics, slot, mouseX, mouseY);
                if (slot == hoveredSlot) graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
            }
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
        graphics.pose().popMatrix();
        if (hoveredSlot != null && hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            ItemStack stack = hoveredSlot.getItem();
            graphics.setTooltipForNextFrame(font, stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL),
                    stack.getTooltipImage(), mouseX, mouseY);
        }
    }

    /** One slot at its position in the panel: its item and count (its background is the container's, drawn before). */
    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY) {
        graphics.item(slot.getItem(), slot.x, slot.y);
        graphics.itemDecorations(font, slot.getItem(), slot.x, slot.y);
    }

    private Slot slotAt(double x, double y) {
        for (Slot slot : menu.slots)
            if (slot.isActive() && x >= leftPos + slot.x - 1 && x < leftPos + slot.x + 17 && y >= topPos + slot.y - 1 && y < topPos + slot.y + 17)
                return slot;
        return null;
    }

    /** A click on a slot (shift: move the stack across) or outside the panel (slot id -999: drop what the cursor holds). */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        // Unlike the game, a double click here gathers no matching items, a held drag across slots
        // does not spread a stack, and a middle click clones nothing in creative mode, so every
        // click is either a pickup or a shift quick-move.
        Slot slot = slotAt(event.x(), event.y());
        boolean outside = event.x() < leftPos || event.y() < topPos || event.x() >= leftPos + imageWidth || event.y() >= topPos + imageHeight;
        if (slot == null && !outside) return false;
        boolean shift = (event.buttonInfo().modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
        slotClicked(slot, slot == null ? -999 : slot.index, event.button(), slot != null && shift ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
        return true;
    }

    /** E closes; over a slot 1-9 swap with the hotbar, F with the offhand, Q drops one (Ctrl: the stack). */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        int key = event.key();
        // These keys are fixed GLFW codes (E, 1-9, F and Q). The game instead matches the player's
        // inventory, hotbar, swap-offhand and drop bindings, which the player can rebind.
        if (key == GLFW.GLFW_KEY_E) onClose();
        else if (hoveredSlot == null) return false;
        else if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) slotClicked(hoveredSlot, hoveredSlot.index, key - GLFW.GLFW_KEY_1, ContainerInput.SWAP);
        else if (key == GLFW.GLFW_KEY_F) slotClicked(hoveredSlot, hoveredSlot.index, 40, ContainerInput.SWAP);
        else if (key == GLFW.GLFW_KEY_Q)
            slotClicked(hoveredSlot, hoveredSlot.index, (event.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0 ? 1 : 0, ContainerInput.THROW);
        else return false;
        return true;
    }

    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        if (minecraft.gameMode != null && minecraft.player != null)
            minecraft.gameMode.handleContainerInput(menu.containerId, slot == null ? slotId : slot.index, button, input, minecraft.player);
    }
}
