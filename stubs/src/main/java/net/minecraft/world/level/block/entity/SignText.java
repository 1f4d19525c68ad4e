// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SignText: the four lines on one face of a sign.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;

public class SignText {
    private final List<Component> messages;

    public SignText() { this(Collections.nCopies(4, Component.empty())); }

    private SignText(List<Component> messages) { this.messages = List.copyOf(messages); }

    /** A copy with one line replaced; sign texts never change in place. */
    public SignText setMessage(int line, Component message) {
        List<Component> lines = new ArrayList<>(messages);
        lines.set(line, message);
        return new SignText(lines);
    }

    /** The four lines; no filtered variant is kept, so both views are the same. */
    public List<Component> getMessages(boolean filtered) { return messages; }
}
