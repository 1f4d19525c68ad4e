// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector: where world renderers hand in what they
// draw. This client draws no world; it keeps each first-person arm or item with the pose it was handed in with, each
// text placed at a block (a sign's lines) and each block outline.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class SubmitNodeCollector {
    /** An arm on its side of the view, holding the stack (empty: the bare arm), placed by the pose. */
    public record Hand(HumanoidArm arm, ItemStack stack, Matrix4f pose) {}

    public record Text(BlockPos pos, String text, int color) {}
    public record Outline(BlockPos pos, int color) {}

    public final List<Hand> hands = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<Outline> outlines = new ArrayList<>();

    public void submitHand(PoseStack pose, HumanoidArm arm, ItemStack stack) {
        hands.add(new Hand(arm, stack.copy(), pose.pose()));
    }

    public void submitText(BlockPos pos, Component text, int color) {
        texts.add(new Text(pos, text.getString(), color));
    }

    public void submitBlockOutline(BlockPos pos, int color) {
        outlines.add(new Outline(pos, color));
    }
}
