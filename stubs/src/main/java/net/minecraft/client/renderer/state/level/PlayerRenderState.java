// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.PlayerRenderState: the local player as the frame draws it.
package net.minecraft.client.renderer.state.level;

public class PlayerRenderState {
    public final AvatarRenderState avatarRenderState = new AvatarRenderState();
}
