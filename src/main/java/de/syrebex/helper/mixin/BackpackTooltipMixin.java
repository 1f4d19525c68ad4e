package de.syrebex.helper.mixin;

import de.syrebex.helper.BackpackTooltip;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(GuiGraphicsExtractor.class)
public abstract class BackpackTooltipMixin {
    /** A text-only tooltip of a remembered backpack gets its image back. */
    @ModifyVariable(method = "setTooltipForNextFrame", at = @At("HEAD"), argsOnly = true)
    private Optional<TooltipComponent> syrebexHelper$restoreBackpack(Optional<TooltipComponent> image, Font font, List<Component> lines) {
        return BackpackTooltip.restore(lines, image);
    }

    /** The built tooltip parts, with backpack grids moved to the bottom. */
    @ModifyVariable(method = "extractTooltip", at = @At("HEAD"), argsOnly = true)
    private List<ClientTooltipComponent> syrebexHelper$backpackAtBottom(List<ClientTooltipComponent> parts) {
        return BackpackTooltip.atBottom(parts);
    }
}
