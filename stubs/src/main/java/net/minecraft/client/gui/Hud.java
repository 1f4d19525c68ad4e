// Stand-in for Minecraft's net.minecraft.client.gui.Hud: the in-game HUD: hotbar, action bar ("[ACTION BAR] <text>"
// when set), recent chat, then the mods' HUD layers; with the debug overlay (F3) on, the particle count ("P: <n>").
package net.minecraft.client.gui;

import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Hud {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessage;
    private int overlayTicks;
    /** Whether the debug overlay (F3) is shown. */
    public boolean debugOverlay;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public boolean isHidden() {
        return minecraft.options.hideGui;
    }

    /** Shows text above the hotbar for three seconds. */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayTicks = 60;
        System.out.println("[ACTION BAR] " + message.getString());
    }

    public void tick() {
        if (overlayTicks > 0) overlayTicks--;
        chat.tick();
    }

    public void extract(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        if (isHidden()) return;
        int width = minecraft.getWindow().getGuiScaledWidth(), height = minecraft.getWindow().getGuiScaledHeight();
        Player player = minecraft.player;
        if (player != null) {
            graphics.fill(width / 2 - 91, height - 22, width / 2 + 91, height, 0x90000000);
            int selected = player.getInventory().getSelectedSlot();
            graphics.fill(width / 2 - 92 + selected * 20, height - 23, width / 2 - 68 + selected * 20, height - 21, 0xFFFFFFFF);
            for (int i = 0; i < 9; i++)
                extractSlot(graphics, width / 2 - 88 + i * 20, height - 19, delta, player, player.getInventory().getItem(i), i + 1);
        }
        // The message stays full white for all 60 ticks, while the game fades the action bar out
        // over its last ticks.
        if (overlayTicks > 0) graphics.centeredText(minecraft.font, overlayMessage, width / 2, height - 68, 0xFFFFFFFF);
        List<Component> recent = chat.getRecentChat();
        for (int i = 0; i < Math.min(10, recent.size()); i++)
            graphics.text(minecraft.font, recent.get(i), 2, height - 40 - i * 9, 0xFFFFFFFF);
        HudElementRegistry.extractAll(graphics, delta);
        if (debugOverlay) graphics.text(minecraft.font, "P: " + minecraft.particleEngine.countParticles(), 2, 2, 0xFFE0E0E0);
    }

    /** One hotbar slot: the stack and its count/damage bar. A single return, so code added at its end runs for every slot. */
    private void extractSlot(GuiGraphicsExtractor graphics, int x, int y, DeltaTracker delta, Player player, ItemStack stack, int seed) {
        // delta, player and seed are ignored, so there is no pickup bounce, which the game draws
        // from the stack's pop time.
        if (!stack.isEmpty()) {
            graphics.item(stack, x, y);
            graphics.itemDecorations(minecraft.font, stack, x, y);
        }
    }
}
