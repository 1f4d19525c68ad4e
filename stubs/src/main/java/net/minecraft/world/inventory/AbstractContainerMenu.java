// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: the slots of an open container, the stack
// on the cursor, and what a click on a slot does (pick up/place, shift-move, hotbar swap, throw).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    /** Slots before the player's 36 and how many of them take shift-moved items. */
    private final int ownSlots, ownInputs;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId, int ownSlots, int ownInputs) {
        this.containerId = containerId;
        this.ownSlots = ownSlots;
        this.ownInputs = ownInputs;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The 27 main slots in three rows from top, then the hotbar 58 px lower. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, 9 + row * 9 + col, left + col * 18, top + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, left + col * 18, top + 58));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    /** A click on slot slotId (-999: outside the window) with mouse button or hotbar number button. */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        Slot slot = slotId >= 0 && slotId < slots.size() ? slots.get(slotId) : null;
        switch (input) {
            case PICKUP -> {
                if (slot == null) {
                    if (slotId != -999 || carried.isEmpty()) return;
                    int count = button == 0 ? carried.getCount() : 1;
                    player.drop(carried.copyWithCount(count));
                    carried = rest(carried, count);
                    return;
                }
                ItemStack here = slot.getItem();
                if (carried.isEmpty()) {
                    if (here.isEmpty()) return;
                    int take = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
                    carried = here.copyWithCount(take);
                    slot.set(rest(here, take));
                } else if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, carried)) {
                    // Caps by the item's default stack size, ignoring the slot limit and any
                    // max_stack_size component that Minecraft applies.
                    int put = Math.min(button == 0 ? carried.getCount() : 1, carried.getItem().getDefaultMaxStackSize() - here.getCount());
                    if (put <= 0) return;
                    slot.set(carried.copyWithCount(here.getCount() + put));
                    carried = rest(carried, put);
                } else {
                    slot.set(carried);
                    carried = here;
                }
            }
            case QUICK_MOVE -> {
                if (slot == null || !slot.hasItem()) return;
                int main = ownSlots, hotbar = ownSlots + 27, end = ownSlots + 36;
                // Shift-click routing is fixed here, where in Minecraft each menu's quickMoveStack
                // decides it.
                if (slotId < ownSlots) moveTo(slot, main, end, true);
                else if (ownInputs > 0) moveTo(slot, 0, ownInputs, false);
                else if (slotId < hotbar) moveTo(slot, hotbar, end, false);
                else moveTo(slot, main, hotbar, false);
            }
            case SWAP -> {
                if (slot == null) return;
                // Swaps without the mayPlace and stack-size checks Minecraft makes.
                ItemStack other = player.getInventory().getItem(button);
                player.getInventory().setItem(button, slot.getItem());
                slot.set(other);
            }
            case THROW -> {
                if (slot == null || !carried.isEmpty() || !slot.hasItem()) return;
                ItemStack here = slot.getItem();
                int count = button == 0 ? 1 : here.getCount();
                player.drop(here.copyWithCount(count));
                slot.set(rest(here, count));
            }
        }
    }

    /** Merges the slot's stack into matching stacks of slots start..end-1, then into empty ones. */
    private void moveTo(Slot from, int start, int end, boolean reverse) {
        ItemStack stack = from.getItem();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++)
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot to = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack there = to.getItem();
                if (to == from || (pass == 0 ? there.isEmpty() || !ItemStack.isSameItemSameComponents(there, stack) : !there.isEmpty()))
                    continue;
                int move = Math.min(stack.getCount(), stack.getItem().getDefaultMaxStackSize() - there.getCount());
                if (move <= 0) continue;
                to.set(stack.copyWithCount(there.getCount() + move));
                stack = rest(stack, move);
            }
        from.set(stack);
    }

    private static ItemStack rest(ItemStack stack, int taken) {
        return stack.getCount() > taken ? stack.copyWithCount(stack.getCount() - taken) : ItemStack.EMPTY;
    }
}
