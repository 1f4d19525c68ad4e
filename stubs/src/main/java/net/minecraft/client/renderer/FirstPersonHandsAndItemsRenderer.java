// Stand-in for Minecraft's net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer: places each first-person
// arm with its held item and hands it to the frame's collector. A newly held item is swapped in by lowering the hand
// and raising it again (equip 0: raised, 1: lowered), 0.4 per tick.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class FirstPersonHandsAndItemsRenderer {
    private final ItemStack[] shown = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final float[] height = {1, 1}, lastHeight = {1, 1};

    /** Lowers a hand whose item changed; once down it shows the new item and rises. */
    public void tick(LocalPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            int i = hand.ordinal();
            ItemStack held = player.getItemInHand(hand);
            lastHeight[i] = height[i];
            height[i] += Math.clamp((ItemStack.isSameItemSameComponents(shown[i], held) ? 1 : 0) - height[i], -0.4F, 0.4F);
            if (height[i] < 0.1F) shown[i] = held.copy();
        }
    }

    /** The main hand (the bare arm when empty) and the off hand when it holds something. */
    public void extract(PlayerRenderState player, float partialTick, SubmitNodeCollector collector) {
        for (InteractionHand hand : InteractionHand.values()) {
            int i = hand.ordinal();
            if (hand == InteractionHand.OFF_HAND && shown[i].isEmpty()) continue;
            float equip = 1 - (lastHeight[i] + (height[i] - lastHeight[i]) * partialTick);
            // Always full-bright light and no swing here, where Minecraft passes the light at the
            // player and the attack swing.
            submitArmWithItem(player, new FirstPersonHandsAndItemsRenderState(), partialTick, 0, hand, 0, shown[i], equip,
                    new PoseStack(), collector, 0xF000F0);
        }
    }

    /** The arm on its side of the view, lowered while the item is being equipped and pushed forward by the swing. */
    public void submitArmWithItem(PlayerRenderState player, FirstPersonHandsAndItemsRenderState hands, float partialTick, float pitch,
            InteractionHand hand, float swing, ItemStack stack, float equip, PoseStack pose, SubmitNodeCollector collector, int light) {
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.avatarRenderState.mainArm : player.avatarRenderState.mainArm.getOpposite();
        pose.pushPose();
        pose.translate((arm == HumanoidArm.RIGHT ? 0.56F : -0.56F), -0.52F - equip * 0.6F, -0.72F - swing * 0.2F);
        // The light argument goes unused; Minecraft renders the arm and item with it.
        collector.submitHand(pose, arm, stack);
        pose.popPose();
    }
}
