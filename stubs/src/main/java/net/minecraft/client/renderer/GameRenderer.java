// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: draws each frame (in a world the first-person
// hands, the signs of the loaded chunks in sight, then the HUD; then the open screen) into what the main render target
// keeps for screenshots and tests.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.blockentity.SignRenderer;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class GameRenderer {
    private final Minecraft minecraft;
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final FirstPersonHandsAndItemsRenderer hands = new FirstPersonHandsAndItemsRenderer();
    private final SignRenderer signs = new SignRenderer();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public void tick() {
        if (minecraft.player != null) hands.tick(minecraft.player);
    }

    /** Every sign in the loaded chunks within the render distance. */
    private void extractSigns(SubmitNodeCollector world) {
        ChunkPos center = minecraft.player.chunkPosition();
        int radius = minecraft.options.renderDistance().get();
        for (int x = center.x() - radius; x <= center.x() + radius; x++)
            for (int z = center.z() - radius; z <= center.z() + radius; z++) {
                LevelChunk chunk = minecraft.level.getChunkSource().getChunk(x, z, ChunkStatus.FULL, false);
                if (chunk != null)
                    for (BlockEntity entity : chunk.getBlockEntities().values()) if (entity instanceof SignBlockEntity sign) signs.submit(sign, world);
            }
    }

    public void render(DeltaTracker delta, int mouseX, int mouseY) {
        SubmitNodeCollector world = null;
        // A fresh PlayerRenderState each frame, not one filled from the player as in Minecraft, so
        // the side of the main arm does not follow the player.
        if (minecraft.player != null) hands.extract(new PlayerRenderState(), delta.getGameTimeDeltaPartialTick(false), world = new SubmitNodeCollector());
        if (world != null && minecraft.level != null) extractSigns(world);
        mainRenderTarget.world = world;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (minecraft.level != null) minecraft.gui.hud.extract(graphics, delta);
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, delta.getGameTimeDeltaPartialTick(false));
        mainRenderTarget.frame = graphics;
    }
}
