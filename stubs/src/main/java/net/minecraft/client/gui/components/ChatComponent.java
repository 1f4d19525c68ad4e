// Stand-in for Minecraft's net.minecraft.client.gui.components.ChatComponent: the chat lines above the hotbar (each
// printed as "[CHAT] <text>") and the unsent draft the chat screen keeps.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** Newest first, at most 100. */
    private final List<Component> messages = new ArrayList<>();
    private String draft = "";

    public void addMessage(Component message) {
        messages.addFirst(message);
        if (messages.size() > 100) messages.removeLast();
        System.out.println("[CHAT] " + message.getString());
    }

    /** A message from the client itself, not the server. */
    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }

    public List<Component> getRecentChat() {
        return messages;
    }

    public void saveAsDraft(String text) {
        draft = text;
    }

    public void discardDraft() {
        draft = "";
    }
}
