// Stand-in for Fabric API's ClientReceiveMessageEvents: game (system) messages the client receives, chat or action bar.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.Component;

/**
 * This stub has only the game-message events; Fabric API also has ALLOW_CHAT, CHAT, MODIFY_GAME
 * and the canceled events.
 */
public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {}

    /** Every listener must allow; the first false drops the message (GAME is then not fired). */
    public static final Event<AllowGame> ALLOW_GAME = EventFactory.createArrayBacked(AllowGame.class,
            listeners -> (message, overlay) -> {
                for (AllowGame l : listeners) if (!l.allowReceiveGameMessage(message, overlay)) return false;
                return true;
            });
    public static final Event<Game> GAME = EventFactory.createArrayBacked(Game.class,
            listeners -> (message, overlay) -> {
                for (Game l : listeners) l.onReceiveGameMessage(message, overlay);
            });

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }
}
