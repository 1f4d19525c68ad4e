// Stand-in for Fabric API's ClientSendMessageEvents: commands the client is about to send to the server.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * This stub has only the command events; Fabric API also has ALLOW_CHAT, MODIFY_CHAT, CHAT and the
 * CHAT_CANCELED and COMMAND_CANCELED events.
 */
public final class ClientSendMessageEvents {
    private ClientSendMessageEvents() {}

    /** Every listener must allow; the first false cancels the command. */
    public static final Event<AllowCommand> ALLOW_COMMAND = EventFactory.createArrayBacked(AllowCommand.class,
            listeners -> command -> {
                for (AllowCommand l : listeners) if (!l.allowSendCommandMessage(command)) return false;
                return true;
            });
    /** Each listener gets the command as the previous one returned it. */
    public static final Event<ModifyCommand> MODIFY_COMMAND = EventFactory.createArrayBacked(ModifyCommand.class,
            listeners -> command -> {
                for (ModifyCommand l : listeners) command = l.modifySendCommandMessage(command);
                return command;
            });
    public static final Event<Command> COMMAND = EventFactory.createArrayBacked(Command.class,
            listeners -> command -> {
                for (Command l : listeners) l.onSendCommandMessage(command);
            });

    @FunctionalInterface
    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }

    @FunctionalInterface
    public interface ModifyCommand {
        String modifySendCommandMessage(String command);
    }

    @FunctionalInterface
    public interface Command {
        void onSendCommandMessage(String command);
    }
}
