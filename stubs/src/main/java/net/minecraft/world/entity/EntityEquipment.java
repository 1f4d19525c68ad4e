// Stand-in for Minecraft's net.minecraft.world.entity.EntityEquipment: what an entity wears and holds in its offhand.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.item.ItemStack;

public class EntityEquipment {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public ItemStack get(EquipmentSlot slot) {
        return items.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void set(EquipmentSlot slot, ItemStack stack) {
        items.put(slot, stack);
    }
}
