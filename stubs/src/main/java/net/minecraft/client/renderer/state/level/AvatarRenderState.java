// Stand-in for Minecraft's AvatarRenderState: what is drawn of a player's body, here the side of the main arm.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.entity.HumanoidArm;

public class AvatarRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
}
