/*
 * Button that draws a 20x20 icon centred in its bounds instead of label text. The icon comes
 * either from a texture identifier or from an item stack. The given Component serves as both the
 * button message (used for narration) and the hover tooltip.
 */
package de.syrebex.helper;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class IconButton extends Button {

    /**
     * Set only by the texture constructor. It is null when an item icon is used.
     */
    private final Identifier icon;

    /**
     * Set to ItemStack.EMPTY for texture buttons, and that emptiness decides which render branch
     * runs.
     */
    private final ItemStack itemIcon;

    public IconButton(int x, int y, int width, int height,
                      Identifier icon, Component tooltip, OnPress onPress) {
        super(x, y, width, height, tooltip, onPress, DEFAULT_NARRATION);
        this.icon = icon;
        this.itemIcon = ItemStack.EMPTY;
        setTooltip(Tooltip.create(tooltip));
    }

    public IconButton(int x, int y, int width, int height,
                      ItemStack icon, Component tooltip, OnPress onPress) {
        super(x, y, width, height, tooltip, onPress, DEFAULT_NARRATION);
        this.icon = null;
        this.itemIcon = icon;
        setTooltip(Tooltip.create(tooltip));
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Centering uses integer division, so a 21-pixel button places the icon at offset
        // (21-20)/2 = 0.
        int iconSize = 20;
        int x = getX() + (getWidth() - iconSize) / 2;
        int y = getY() + (getHeight() - iconSize) / 2;
        if (!itemIcon.isEmpty()) {
            graphics.item(itemIcon, x, y);
        } else {
            // Draws the top-left 20x20 region at texture coordinates 0,0 of the identifier,
            // treating the texture as 32x32.
            graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                icon,
                x, y,
                0f, 0f,
                iconSize, iconSize,
                32, 32
            );
        }
    }
}
