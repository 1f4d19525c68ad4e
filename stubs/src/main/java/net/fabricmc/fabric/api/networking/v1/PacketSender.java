// Stand-in for Fabric API's PacketSender: handed to JOIN listeners; the mod sends no custom packets, so it has no members.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
