// Stand-in for Fabric API's ClientCommands: builders for client-side commands, and the client's dispatcher that runs them.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public final class ClientCommands {
    /** The source client commands run with: feedback is a client message in chat. */
    public static final FabricClientCommandSource SOURCE =
            message -> Minecraft.getInstance().gui.hud.getChat().addClientSystemMessage(message);
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    private ClientCommands() {}

    public static ArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return new ArgumentBuilder<>(name, null);
    }

    public static <T> ArgumentBuilder<FabricClientCommandSource> argument(String name, ArgumentType<T> type) {
        return new ArgumentBuilder<>(name, type);
    }

    /** The client's command tree, built on first use by firing ClientCommandRegistrationCallback. */
    public static synchronized CommandDispatcher<FabricClientCommandSource> getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker()
                    .register(dispatcher, RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        }
        return dispatcher;
    }

    /**
     * Runs a typed command (leading slash optional) on the client when its first word is a client command; a
     * syntax error is shown in chat. Returns false when it is no client command, so it goes to the server.
     */
    public static boolean execute(String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        if (getDispatcher().getRoot().getChild(line.split(" ", 2)[0]) == null) return false;
        try {
            dispatcher.execute(line, SOURCE);
        } catch (CommandSyntaxException e) {
            SOURCE.sendFeedback(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
        }
        return true;
    }
}
