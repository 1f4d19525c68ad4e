// Stand-in for Minecraft's net.minecraft.client.gui.components.ChatComponent: the chat lines above the hotbar (each
// printed as "[CHAT] <text>") and the unsent draft the chat screen keeps.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private record Line(Component text, int addedAt) {}

    /** Newest first, at most 100. */
    private final List<Line> lines = new ArrayList<>();
    private String draft = "";
    private int ticks;

    public void addMessage(Component message) {
        lines.addFirst(new Line(message, ticks));
        if (lines.size() > 100) lines.removeLast();
        System.out.println("[CHAT] " + message.getString());
    }

    /** A message from the client itself, not the server. */
    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }

    public void tick() {
        ticks++;
    }

    /** The messages of the last ten seconds (200 ticks), newest first: those shown above the hotbar. */
    public List<Component> getRecentChat() {
        return lines.stream().takeWhile(line -> ticks - line.addedAt < 200).map(Line::text).toList();
    }

    public String getDraft() {
        return draft;
    }

    public void saveAsDraft(String text) {
        draft = text;
    }

    public void discardDraft() {
        draft = "";
    }
}
