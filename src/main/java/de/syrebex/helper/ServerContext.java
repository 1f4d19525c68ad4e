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
        int port = host.lastIndexOf(':');
        if (port >= 0) {
            String number = host.substring(port + 1);
            if (!number.matches("[0-9]{1,5}")) return false;
            int value = Integer.parseInt(number);
            if (value < 1 || value > 65535) return false;
            host = host.substring(0, port);
        }
        if (host.endsWith(".")) host = host.substring(0, host.length() - 1);
        return host.equals("syrebex.net") || host.endsWith(".syrebex.net");
    }

    /**
     * Format is host/uuid/shard, e.g. "singleplayer/<uuid>/unknown". It is "disconnected" without
     * a player.
     */
    public static String key() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return "disconnected";
        ServerData server = client.getCurrentServer();
        String host = server == null ? "singleplayer" : server.ip.toLowerCase(Locale.ROOT);
        String shard = AutoFly.currentServer(client);
        return host + "/" + client.player.getUUID() + "/"
                + (shard.isBlank() ? "unknown" : shard);
    }
}
