// Stand-in for Minecraft's net.minecraft.network.chat.Component: a text tree of contents, style and siblings.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.List;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    static MutableComponent literal(String text) {
        return MutableComponent.create(new PlainTextContents(text));
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, Arrays.asList(args)));
    }

    ComponentContents getContents();

    List<Component> getSiblings();

    Style getStyle();

    FormattedCharSequence getVisualOrderText();

    /** The plain text of this component followed by that of its siblings, without styles. */
    default String getString() {
        StringBuilder text = new StringBuilder(getContents().text());
        getSiblings().forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    /** A new component with the same contents, style and (shared) siblings. */
    default MutableComponent copy() {
        MutableComponent copy = MutableComponent.create(getContents()).setStyle(getStyle());
        copy.getSiblings().addAll(getSiblings());
        return copy;
    }
}
