// Stand-in for Minecraft's net.minecraft.client.gui.Gui: the open screen (setScreen prints "[SCREEN] <title> | <label>
// | ..." or "[SCREEN] closed"), the loading overlay and the HUD.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public class Gui {
    private final Minecraft minecraft;
    public final Hud hud;
    private Screen screen;
    /** A loading overlay over everything; none, as this client loads no resource packs. */
    private Overlay overlay;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        hud = new Hud(minecraft);
    }

    public Screen screen() {
        return screen;
    }

    public Overlay overlay() {
        return overlay;
    }

    /**
     * Closes the open screen (removed()) and opens the next one (init, which fires AFTER_INIT), or none for null. A
     * container screen's menu becomes the player's open menu.
     */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null) old.removed();
        screen = next;
        if (minecraft.player != null) minecraft.player.containerMenu =
                next instanceof AbstractContainerScreen<?> container ? container.getMenu() : minecraft.player.inventoryMenu;
        if (next == null) {
            if (old != null) System.out.println("[SCREEN] closed");
            return;
        }
        int width = minecraft.getWindow().getGuiScaledWidth(), height = minecraft.getWindow().getGuiScaledHeight();
        next.init(width, height);
        StringBuilder line = new StringBuilder("[SCREEN] ").append(next.getTitle().getString());
        for (GuiEventListener child : next.children())
            if (child instanceof AbstractWidget widget) line.append(" | ").append(widget.getMessage().getString());
        System.out.println(line);
    }
}
