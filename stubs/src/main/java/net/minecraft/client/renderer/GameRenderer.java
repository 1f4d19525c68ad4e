// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: draws each frame (the HUD when in a world, then
// the open screen) into a GuiGraphicsExtractor that the main render target keeps for screenshots.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public class GameRenderer {
    private final Minecraft minecraft;
    private final RenderTarget mainRenderTarget = new RenderTarget();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public void render(DeltaTracker delta, int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (minecraft.level != null) minecraft.gui.hud.extract(graphics, delta);
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, delta.getGameTimeDeltaPartialTick(false));
        mainRenderTarget.frame = graphics;
    }
}
