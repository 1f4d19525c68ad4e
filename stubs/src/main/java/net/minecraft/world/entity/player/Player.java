// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a player with an inventory, hands, worn equipment,
// abilities, attributes and the menu it has open.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.GameType;

public abstract class Player extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    private final Inventory inventory = new Inventory(this, equipment);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public GameType gameType;

    protected Player(UUID uuid, GameType gameType) {
        super(uuid);
        this.gameType = gameType;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    public ItemStack getOffhandItem() {
        return equipment.get(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else equipment.set(EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? getMainHandItem() : equipment.get(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) setItemInHand(InteractionHand.MAIN_HAND, stack);
        else equipment.set(slot, stack);
    }

    /** The attribute's default, changed by the modifiers of what the player holds and wears, in the slots they apply to. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Built fresh on every call from current equipment, so modifiers added to it do not last;
        // Minecraft keeps one instance per attribute and updates equipment modifiers as items
        // change.
        AttributeInstance instance = new AttributeInstance(attribute);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemAttributeModifiers modifiers = getItemBySlot(slot).get(DataComponents.ATTRIBUTE_MODIFIERS);
            if (modifiers != null)
                for (ItemAttributeModifiers.Entry entry : modifiers.modifiers())
                    if (entry.attribute().equals(attribute) && switch (entry.slot()) {
                        case ANY -> true;
                        case HAND -> slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND;
                        case ARMOR -> slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND;
                        default -> entry.slot().name().equals(slot.name());
                    }) instance.addTransientModifier(entry.modifier());
        }
        return instance;
    }

    /** Throws a stack out into the world: printed as "[DROP] <count> <name>". */
    public void drop(ItemStack stack) {
        // Only prints the stack, where Minecraft spawns an item entity in the world.
        if (!stack.isEmpty()) System.out.println("[DROP] " + stack.getCount() + " " + stack.getHoverName().getString());
    }
}
