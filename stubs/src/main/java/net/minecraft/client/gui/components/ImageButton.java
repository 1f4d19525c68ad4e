// Stand-in for Minecraft's net.minecraft.client.gui.components.ImageButton: a button drawn as a texture, not a label.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class ImageButton extends Button {
    private final Identifier sprite;

    public ImageButton(int x, int y, int width, int height, Identifier sprite, OnPress onPress, Component message) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.sprite = sprite;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The same whole texture in every state, unlike Minecraft, which picks enabled, disabled
        // or focused sprites.
        graphics.blit(RenderPipelines.GUI_TEXTURED, sprite, getX(), getY(), 0, 0, width, height, width, height);
    }
}
