// Stand-in for Minecraft's net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer: places each first-person
// arm with its held item. This client draws no world, so the placed arm is handed to no one.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class FirstPersonHandsAndItemsRenderer {
    /** The arm on its side of the view, lowered while the item is being equipped and pushed forward by the swing. */
    public void submitArmWithItem(PlayerRenderState player, FirstPersonHandsAndItemsRenderState hands, float partialTick, float pitch,
            InteractionHand hand, float swing, ItemStack stack, float equip, PoseStack pose, SubmitNodeCollector collector, int light) {
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.avatarRenderState.mainArm : player.avatarRenderState.mainArm.getOpposite();
        pose.pushPose();
        pose.translate((arm == HumanoidArm.RIGHT ? 0.56F : -0.56F), -0.52F - equip * 0.6F, -0.72F - swing * 0.2F);
        pose.popPose();
    }
}
