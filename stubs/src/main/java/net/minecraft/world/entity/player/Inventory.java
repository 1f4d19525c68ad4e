// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 main slots (0-8 the hotbar), then feet, legs,
// chest and head (36-39) and the offhand (40), the last five kept in the entity's equipment.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
            EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};
    public final Player player;
    private final ItemStack[] items = new ItemStack[36];
    private final EntityEquipment equipment;
    /**
     * Stays 0 in this stub, which has nothing like Minecraft's setSelectedSlot.
     */
    private int selected;

    public Inventory(Player player, EntityEquipment equipment) {
        this.player = player;
        this.equipment = equipment == null ? new EntityEquipment() : equipment;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public ItemStack getItem(int slot) {
        // A slot past 40 throws here, where Minecraft returns an empty stack.
        return slot < items.length ? items[slot] : equipment.get(EQUIPMENT[slot - items.length]);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < items.length) items[slot] = stack;
        else equipment.set(EQUIPMENT[slot - items.length], stack);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    /** The first empty main slot, or -1 when all 36 hold something. */
    public int getFreeSlot() {
        for (int i = 0; i < items.length; i++) if (items[i].isEmpty()) return i;
        return -1;
    }
}
