// Stand-in for Minecraft's net.minecraft.client.gui.components.ChatComponent: the chat lines above the hotbar (each
// printed as "[CHAT] <text>") and the unsent draft the chat screen keeps.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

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

    /** The style of the character at GUI x/y among the recent lines as Hud draws them (from x 2, the newest with its top
     *  40 above the bottom, 9 high each); null where there is none. */
    public Style getClickedComponentStyleAt(double x, double y) {
        Minecraft minecraft = Minecraft.getInstance();
        List<Component> recent = getRecentChat();
        // Each recent message counts as one 9-high line at a fixed scale here, unlike Minecraft,
        // which wraps messages to the chat width and scales them by the chat settings.
        int line = Math.floorDiv(minecraft.getWindow().getGuiScaledHeight() - 32 - (int) Math.floor(y), 9);
        if (line < 0 || line >= Math.min(10, recent.size())) return null;
        float[] right = {2};
        Style[] found = {null};
        recent.get(line).getVisualOrderText().accept((index, style, codePoint) -> {
            right[0] += minecraft.font.width(FormattedCharSequence.forward(Character.toString(codePoint), style));
            if (x >= 2 && x < right[0]) found[0] = style;
            return found[0] == null;
        });
        return found[0];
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
