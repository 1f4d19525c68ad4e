// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: the player's actions that the server
// must hear of: mining ("[BREAK] x y z"), placing ("[PLACE] <item> x y z"), using items ("[USE] <item>"), clicks in
// menus ("[CLICK] <container> <slot> <button> <input>") and dropping items.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    /** Blocks break at the first hit here, so no mining is ever left in progress to stop. */
    public void stopDestroyBlock() {
    }

    /**
     * Hitting a block: Fabric's AttackBlockCallback may refuse it (any result but PASS); else the hit chips particles
     * off the face, the block breaks at once and a damageable item in the main hand wears by one point, breaking at its last.
     */
    public void startDestroyBlock(BlockPos pos, Direction side) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        BlockState state = level.getBlockState(pos);
        if (state.is(Blocks.AIR)
                || AttackBlockCallback.EVENT.invoker().interact(minecraft.player, level, InteractionHand.MAIN_HAND, pos, side) != InteractionResult.PASS)
            return;
        level.addBreakingBlockEffects(pos, side, false);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addDestroyBlockEffect(pos, state);
        System.out.println("[BREAK] " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        ItemStack tool = minecraft.player.getMainHandItem();
        if (tool.isDamageableItem()) {
            tool.setDamageValue(tool.getDamageValue() + 1);
            if (tool.getDamageValue() >= tool.getMaxDamage()) minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    /** Using a hand on a block face: Fabric's UseBlockCallback first; on PASS a block item places its block against it. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ClientLevel level = Minecraft.getInstance().level;
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        ItemStack stack = player.getItemInHand(hand);
        BlockPos pos = hit.blockPos().relative(hit.direction());
        if (result != InteractionResult.PASS || !(stack.getItem() instanceof BlockItem item) || !level.getBlockState(pos).is(Blocks.AIR))
            return result;
        // Always the block's default state, and only air counts as room; Minecraft sets facing and
        // other placement properties and lets replaceable blocks be built over.
        level.setBlock(pos, item.getBlock().defaultBlockState(), 3);
        System.out.println("[PLACE] " + stack.getHoverName().getString() + " " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        // Shrinks in every game mode, while in Minecraft creative placement leaves the stack
        // whole.
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /** Using the item in a hand: Fabric's UseItemCallback first; on PASS the item is used. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, Minecraft.getInstance().level, hand);
        if (result != InteractionResult.PASS) return result;
        // No behaviour of the item runs; Minecraft would call the item's own use and return its
        // result.
        System.out.println("[USE] " + player.getItemInHand(hand).getHoverName().getString());
        return InteractionResult.SUCCESS;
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
