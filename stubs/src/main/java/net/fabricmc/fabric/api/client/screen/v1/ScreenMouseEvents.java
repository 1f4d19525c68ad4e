// Stand-in for Fabric API's ScreenMouseEvents: per-screen mouse events.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {}

    /** Before the screen handles a scroll; the first false consumes it. */
    public static Event<AllowMouseScroll> allowMouseScroll(Screen screen) {
        return ScreenEvents.of(screen, AllowMouseScroll.class, listeners -> (s, mouseX, mouseY, horizontal, vertical) -> {
            for (AllowMouseScroll l : listeners) if (!l.allowMouseScroll(s, mouseX, mouseY, horizontal, vertical)) return false;
            return true;
        });
    }

    @FunctionalInterface
    public interface AllowMouseScroll {
        boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }
}
