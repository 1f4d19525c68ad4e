// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the player this client controls.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(UUID uuid, GameType gameType, ClientPacketListener connection) {
        super(uuid, gameType);
        this.connection = connection;
    }

    /** A stack thrown out of the creative inventory. */
    public void handleCreativeModeItemDrop(ItemStack stack) {
        drop(stack);
    }
}
