// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's end of the connection.
// What the client sends is printed ("[TO SERVER] /<command>", "[TO SERVER] <message>") and kept in sent; what the
// server sends comes in through the handlers.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

public class ClientPacketListener {
    private final Minecraft minecraft;
    /** Everything sent to the server, in order: commands with their slash, chat messages as typed. */
    public final List<String> sent = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A command without its slash: client commands run here; any other goes to the server unless a listener vetoes it. */
    public void sendCommand(String command) {
        if (ClientCommands.execute(command) || !ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) return;
        command = ClientSendMessageEvents.MODIFY_COMMAND.invoker().modifySendCommandMessage(command);
        ClientSendMessageEvents.COMMAND.invoker().onSendCommandMessage(command);
        send("/" + command);
    }

    public void sendChat(String message) {
        // No ClientSendMessageEvents chat hooks run here, unlike sendCommand, where Fabric would
        // let listeners allow, modify and observe the chat message.
        send(message);
    }

    private void send(String line) {
        sent.add(line);
        System.out.println("[TO SERVER] " + line);
    }

    /** The server's action-bar packet: shown above the hotbar. */
    public void setActionBarText(ClientboundSetActionBarTextPacket packet) {
        minecraft.gui.hud.setOverlayMessage(packet.text(), false);
    }

    /** A system message from the server, for chat or (overlay) the action bar; listeners may drop it first. */
    public void handleSystemChat(Component message, boolean overlay) {
        if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, overlay)) return;
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
        if (overlay) minecraft.gui.hud.setOverlayMessage(message, false);
        else minecraft.gui.hud.getChat().addMessage(message);
    }

    /** The server opens a container (type chest (3 rows), chest1..chest6, shulker or anvil) under that title; its slots start empty. */
    public void handleOpenScreen(int containerId, String type, Component title) {
        Inventory inventory = minecraft.player.getInventory();
        minecraft.gui.setScreen(switch (type) {
            case "anvil" -> new AnvilScreen(new AnvilMenu(containerId, inventory), inventory, title);
            // Minecraft opens a ShulkerBoxMenu here; this stub gives a plain three-row chest menu
            // instead.
            case "shulker" -> new ShulkerBoxScreen(ChestMenu.threeRows(containerId, inventory), inventory, title);
            default -> {
                if (!type.matches("chest[1-6]?")) throw new IllegalArgumentException("no container type " + type);
                int rows = type.length() > 5 ? type.charAt(5) - '0' : 3;
                yield new ContainerScreen(new ChestMenu(containerId, inventory, new SimpleContainer(rows * 9), rows), inventory, title);
            }
        });
    }

    /** The server sets one slot of the open menu; the anvil screen hears of it, as it listens to its menu. */
    public void handleContainerSetSlot(int containerId, int slot, ItemStack stack) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        if (menu.containerId != containerId || slot < 0 || slot >= menu.slots.size()) return;
        menu.getSlot(slot).set(stack);
        if (minecraft.gui.screen() instanceof AnvilScreen anvil && anvil.getMenu() == menu) anvil.slotChanged(menu, slot, stack);
    }
}
