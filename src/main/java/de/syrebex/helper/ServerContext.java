/*
 * Recognises the server's host names and builds the context key that RtpTracker and
 * ServerMenuSnapshots put in front of their stored data, so changing the key format orphans what
 * they have saved.
 */
package de.syrebex.helper;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

public final class ServerContext {
    private ServerContext() {}

    /**
     * Accepts "host" or "host:port" with a port from 1 to 65535, and a trailing dot. "syrebex.net"
     * and its subdomains pass, but "xopsucht.net" does not.
     */
    public static boolean isSyrebexAddress(String address) {
        if (address == null) return false;
        String host = address.trim().toLowerCase(Locale.ROOT);
        // The last colon splits off the port, so an empty port, ':0' and ':70000' are all
        // rejected.
        int colon = host.lastIndexOf(':');
        if (colon >= 0) {
            String portText = host.substring(colon + 1);
            if (!portText.matches("[0-9]{1,5}")) return false;
            int port = Integer.parseInt(portText);
            if (port < 1 || port > 65535) return false;
            host = host.substring(0, colon);
        }
        if (host.endsWith(".")) host = host.substring(0, host.length() - 1);
        return host.equals("syrebex.net") || host.endsWith(".syrebex.net");
    }

    public static String key() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return "disconnected";
        ServerData server = client.getCurrentServer();
        // The key is the server entry's address lowercased with any port, the player UUID and the
        // shard name, e.g. singleplayer/<uuid>/unknown when no server entry or shard is reported.
        String host = server == null ? "singleplayer" : server.ip.toLowerCase(Locale.ROOT);
        String shard = AutoFly.currentServer(client);
        return host + "/" + client.player.getUUID() + "/"
                + (shard.isBlank() ? "unknown" : shard);
    }
}
