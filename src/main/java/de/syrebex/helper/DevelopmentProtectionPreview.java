/*
 * Shows the three protection HUD widgets with demo gear and restores the player's own state when
 * the screen closes. The constructor saves the player's main-hand stack, the four armor stacks and
 * the shared ToolGuardConfig widget, hand and animation values. It then equips a worn diamond
 * pickaxe and damaged diamond armor and writes fixed demo layout values. extractRenderState draws
 * from those live settings, and removed() writes every saved value back. The constructor
 * dereferences the player, so it needs a loaded player.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class DevelopmentProtectionPreview extends Screen {
    private final ItemStack held;
    /**
     * Saved armor, indexed in the same order as slots so removed() puts each stack back into its
     * own slot.
     */
    private final ItemStack[] armor = new ItemStack[4];
    private final EquipmentSlot[] slots = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };
    private final boolean animations;
    private final ToolGuardConfig.HandProfile hand;
    /**
     * Saved widget objects in the order tool, armor, inventory; removed() depends on this order.
     */
    private final ToolGuardConfig.Widget[] widgets;

    DevelopmentProtectionPreview() {
        super(Component.literal("OP-Helper · eigene HUDs / Handdarstellung"));
        Minecraft c = Minecraft.getInstance();
        ToolGuardConfig.Settings s = ToolGuardConfig.get();
        held = c.player.getMainHandItem().copy();
        animations = s.animationsEnabled;
        hand = s.hand;
        widgets = new ToolGuardConfig.Widget[]{s.toolWidget, s.armorWidget, s.inventoryWidget};
        ItemStack tool = new ItemStack(Items.DIAMOND_PICKAXE);
        // Leaves exactly 100 uses, e.g. a max damage of 1561 gives a damage value of 1461.
        tool.setDamageValue(tool.getMaxDamage() - 100);
        c.player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        Item[] items = {Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS};
        for (int i = 0; i < 4; i++) {
            armor[i] = c.player.getItemBySlot(slots[i]).copy();
            ItemStack item = new ItemStack(items[i]);
            // Integer division marks about a third as used, e.g. a max of 363 gives 121.
            item.setDamageValue(item.getMaxDamage() / 3);
            c.player.setItemSlot(slots[i], item);
        }
        s.toolWidget = new ToolGuardConfig.Widget(0.04, 0.25);
        s.armorWidget = new ToolGuardConfig.Widget(0.91, 0.25);
        s.inventoryWidget = new ToolGuardConfig.Widget(0.04, 0.85);
        // A new HandProfile replaces the old one rather than editing it, so the saved reference in
        // hand keeps the user's values.
        s.hand = new ToolGuardConfig.HandProfile();
        s.hand.scale = 0.8;
        s.hand.x = -0.1;
        s.hand.animation = 2;
        s.animationsEnabled = true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float tick) {
        graphics.centeredText(font, title, width / 2, 14, Theme.title());
        // Indices 0 to 2 match the three widgets whose settings the constructor replaced, sized to
        // the current screen.
        for (int i = 0; i < 3; i++) ProtectionWidgets.draw(graphics, i, width, height);
    }

    @Override
    public void removed() {
        Minecraft c = Minecraft.getInstance();
        ToolGuardConfig.Settings s = ToolGuardConfig.get();
        s.animationsEnabled = animations;
        s.hand = hand;
        s.toolWidget = widgets[0];
        s.armorWidget = widgets[1];
        s.inventoryWidget = widgets[2];
        // Settings are restored even without a player; the gear swap-back is skipped when the
        // player is already gone.
        if (c.player != null) {
            c.player.setItemInHand(InteractionHand.MAIN_HAND, held);
            for (int i = 0; i < 4; i++) c.player.setItemSlot(slots[i], armor[i]);
        }
    }
}
