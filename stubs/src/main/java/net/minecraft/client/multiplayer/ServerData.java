// Stand-in for Minecraft's net.minecraft.client.multiplayer.ServerData: the server entry the client joined.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
