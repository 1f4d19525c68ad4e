// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: the player's actions that the server
// must hear of: mining, clicks in menus ("[CLICK] <container> <slot> <button> <input>") and dropping items.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    /** The block being mined, or null. */
    public BlockPos destroyBlockPos;

    public void stopDestroyBlock() {
        destroyBlockPos = null;
    }

    /** A click in the open menu; a click for a menu that is no longer open is ignored. */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId) return;
        System.out.println("[CLICK] " + containerId + " " + slotId + " " + button + " " + input);
        menu.clicked(slotId, button, input, player);
    }

    /** The drop key: one item of the held stack, or all of it. */
    public void dropItem(LocalPlayer player, boolean all) {
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) return;
        int count = all ? held.getCount() : 1;
        player.drop(held.copyWithCount(count));
        player.setItemInHand(InteractionHand.MAIN_HAND, count < held.getCount() ? held.copyWithCount(held.getCount() - count) : ItemStack.EMPTY);
    }
}
