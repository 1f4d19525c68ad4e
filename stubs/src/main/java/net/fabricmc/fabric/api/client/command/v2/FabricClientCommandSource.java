// Stand-in for Fabric API's FabricClientCommandSource: the source of a client-side command; feedback goes to chat.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface FabricClientCommandSource {
    /**
     * This stub has only sendFeedback; Fabric API's source also has sendError, getClient and
     * getPlayer.
     */
    void sendFeedback(Component message);
}
