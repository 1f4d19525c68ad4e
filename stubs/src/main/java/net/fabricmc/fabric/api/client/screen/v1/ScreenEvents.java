// Stand-in for Fabric API's ScreenEvents: AFTER_INIT for every screen, and events kept per screen instance.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/**
 * This stub lacks BEFORE_INIT, remove and the per-screen before-events such as beforeTick that
 * Fabric API's ScreenEvents has.
 */
public final class ScreenEvents {
    private static final Map<Screen, Map<Class<?>, Event<?>>> PER_SCREEN = new WeakHashMap<>();

    private ScreenEvents() {}

    /** Fired after a screen's init(width, height); a (re)init starts the screen's own events afresh. */
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
            listeners -> (client, screen, width, height) -> {
                synchronized (ScreenEvents.class) {
                    PER_SCREEN.remove(screen);
                }
                for (AfterInit l : listeners) l.afterInit(client, screen, width, height);
            });

    /** After the screen's own tick. */
    public static Event<AfterTick> afterTick(Screen screen) {
        return of(screen, AfterTick.class, listeners -> s -> {
            for (AfterTick l : listeners) l.afterTick(s);
        });
    }

    /** After the screen drew its background, before its widgets. */
    public static Event<AfterBackground> afterBackground(Screen screen) {
        return of(screen, AfterBackground.class, listeners -> (s, g, mouseX, mouseY, tickDelta) -> {
            for (AfterBackground l : listeners) l.afterBackground(s, g, mouseX, mouseY, tickDelta);
        });
    }

    /** After the screen drew everything. */
    public static Event<AfterExtract> afterExtract(Screen screen) {
        return of(screen, AfterExtract.class, listeners -> (s, g, mouseX, mouseY, tickDelta) -> {
            for (AfterExtract l : listeners) l.afterExtract(s, g, mouseX, mouseY, tickDelta);
        });
    }

    /** The event of the given listener type that belongs to this screen, created on first use. */
    @SuppressWarnings("unchecked")
    static synchronized <T> Event<T> of(Screen screen, Class<T> type, Function<T[], T> invokerFactory) {
        return (Event<T>) PER_SCREEN.computeIfAbsent(screen, s -> new HashMap<>())
                .computeIfAbsent(type, t -> EventFactory.createArrayBacked(type, invokerFactory));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterTick {
        void afterTick(Screen screen);
    }

    @FunctionalInterface
    public interface AfterBackground {
        void afterBackground(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
