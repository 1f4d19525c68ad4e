// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: the component tree node that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;
    private FormattedCharSequence visual;

    private MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    public static MutableComponent create(ComponentContents contents) {
        return new MutableComponent(contents);
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        visual = null;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style result = style;
        for (ChatFormatting format : formats) result = result.applyFormat(format);
        return setStyle(result);
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        visual = null;
        return this;
    }

    /** Built once and kept until this component is changed, so callers may compare it by identity. */
    @Override
    public FormattedCharSequence getVisualOrderText() {
        // The cache is cleared by setStyle and append and rebuilt on the next call; Minecraft
        // caches the visual order per language and does not rebuild it when the component changes.
        if (visual == null) {
            List<FormattedCharSequence> parts = new ArrayList<>();
            flatten(this, Style.EMPTY, parts);
            visual = FormattedCharSequence.composite(parts);
        }
        return visual;
    }

    private static void flatten(Component component, Style parent, List<FormattedCharSequence> parts) {
        Style style = component.getStyle().applyTo(parent);
        parts.add(FormattedCharSequence.forward(component.getContents().text(), style));
        for (Component sibling : component.getSiblings()) flatten(sibling, style, parts);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent c && contents.equals(c.contents) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
