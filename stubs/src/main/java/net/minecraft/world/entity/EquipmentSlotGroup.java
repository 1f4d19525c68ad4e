// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlotGroup: the slots an attribute modifier applies in.
package net.minecraft.world.entity;

import java.util.Locale;

/**
 * Lacks Minecraft's BODY and SADDLE groups.
 */
public enum EquipmentSlotGroup {
    ANY, MAINHAND, OFFHAND, HAND, FEET, LEGS, CHEST, HEAD, ARMOR;

    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
