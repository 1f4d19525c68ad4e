/*
 * Applies per-item hand offsets, rotations, scale and an equip-driven motion to the first-person
 * arm-and-item render. The HEAD hook reads ToolGuardConfig and picks a hand profile for the held
 * material. It then pushes a pose and transforms it. The RETURN hook pops that pose only when the
 * HEAD hook pushed one, and the shared pushed flag links the two hooks for a single call.
 */
package de.syrebex.helper.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.syrebex.helper.HandMotion;
import de.syrebex.helper.ToolGuard;
import de.syrebex.helper.ToolGuardConfig;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
public abstract class HelperHandMotionMixin {
    /**
     * Set only right after pushPose, so the RETURN hook pops exactly once for each push made by
     * the HEAD hook of the same call.
     */
    @Unique
    private boolean syrebexHelper$pushed;

    @Inject(method = "submitArmWithItem", at = @At("HEAD"))
    private void syrebexHelper$pose(PlayerRenderState player, FirstPersonHandsAndItemsRenderState hands, float partialTick,
                                    float pitch, InteractionHand hand, float swing, ItemStack stack, float equip,
                                    PoseStack pose, SubmitNodeCollector collector, int light, CallbackInfo ignored) {
        ToolGuardConfig.Settings settings = ToolGuardConfig.get();
        // Reset first so that a flag left from an earlier call cannot cause a pop when this call
        // returns early.
        syrebexHelper$pushed = false;
        // Leaves the pose alone in these cases: animations are off, a mod with the given id is
        // loaded, the hand is empty, it holds a filled map or spyglass, or registered-only mode is
        // on and no rule's material matches the stack's.
        if (!settings.animationsEnabled ||
                FabricLoader.getInstance().isModLoaded("opbreak") ||
                stack.isEmpty() || stack.is(Items.FILLED_MAP) || stack.is(Items.SPYGLASS) ||
                (settings.animateRegisteredOnly && settings.rules.stream()
                        .noneMatch(rule -> rule.material.equals(ToolGuard.material(stack))))) return;

        // A per-material profile takes priority and the global hand profile is the fallback; a
        // null result means there is nothing to apply.
        ToolGuardConfig.HandProfile profile = settings.itemHands.getOrDefault(
                ToolGuard.material(stack), settings.hand);
        if (profile == null) return;
        // The value is +1 when the arm drawing this hand is the right one and -1 for the left. The
        // main hand uses mainArm and the off hand uses its opposite, so the x offset, yaw and roll
        // mirror for left arms.
        int direction = (hand == InteractionHand.MAIN_HAND ? player.avatarRenderState.mainArm
                : player.avatarRenderState.mainArm.getOpposite()) == HumanoidArm.RIGHT ? 1 : -1;
        // Lift is added to the y offset, depth to z and angle to roll.
        var motion = HandMotion.sample(profile.animation, equip, profile.intensity);
        pose.pushPose();
        syrebexHelper$pushed = true;
        // Translation comes first, then rotation about X, Y and Z, then scale; each step acts in
        // the frame left by the one before, so reordering changes the result.
        pose.translate(
                direction * HandMotion.bounded(profile.x, -1.5, 1.5, 0),
                HandMotion.bounded(profile.y, -1.5, 1.5, 0) + motion.lift(),
                HandMotion.bounded(profile.z, -1.5, 1.5, 0) + motion.depth());
        pose.rotate(Axis.XP.rotationDegrees((float) HandMotion.bounded(profile.pitch, -180, 180, 0)));
        pose.rotate(Axis.YP.rotationDegrees(direction * (float) HandMotion.bounded(profile.yaw, -180, 180, 0)));
        pose.rotate(Axis.ZP.rotationDegrees(direction * (float) (HandMotion.bounded(profile.roll, -180, 180, 0) + motion.angle())));
        float size = (float) HandMotion.bounded(profile.scale, 0.35, 2.0, 1.0);
        pose.scale(size, size, size);
    }

    @Inject(method = "submitArmWithItem", at = @At("RETURN"))
    private void syrebexHelper$restore(PlayerRenderState player, FirstPersonHandsAndItemsRenderState hands, float partialTick,
                                       float pitch, InteractionHand hand, float swing, ItemStack stack, float equip,
                                       PoseStack pose, SubmitNodeCollector collector, int light, CallbackInfo ignored) {
        // Popping without a matching push would unbalance the pose stack shared with the rest of
        // the render.
        if (syrebexHelper$pushed) {
            pose.popPose();
            syrebexHelper$pushed = false;
        }
    }
}
