// Stand-in for Fabric API's ScreenKeyboardEvents: per-screen keyboard events.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

/**
 * This stub has only allowKeyPress; Fabric API also has before and after key-press events and the
 * key-release events.
 */
public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {}

    /** Before the screen handles a key press; the first false consumes it. */
    public static Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return ScreenEvents.of(screen, AllowKeyPress.class, listeners -> (s, event) -> {
            for (AllowKeyPress l : listeners) if (!l.allowKeyPress(s, event)) return false;
            return true;
        });
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(Screen screen, KeyEvent event);
    }
}
