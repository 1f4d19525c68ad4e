// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a one-line text field with a cursor, a maximum
// length and a hint; every change of the text goes to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, cursor;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component narration) {
        super(x, y, width, height, narration);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the maximum length) and puts the cursor at its end. */
    public void setValue(String text) {
        change(text.length() > maxLength ? text.substring(0, maxLength) : text, Math.min(text.length(), maxLength));
    }

    private void change(String text, int cursor) {
        value = text;
        this.cursor = cursor;
        if (responder != null) responder.accept(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    private boolean canConsumeInput() {
        return visible && active && isFocused();
    }

    /** Inserts the typed character at the cursor; control characters and § are not typed. */
    @Override
    public boolean charTyped(CharacterEvent event) {
        int c = event.codepoint();
        if (!canConsumeInput() || c < 32 || c == 127 || c == '§') return false;
        String typed = Character.toString(c);
        if (value.length() + typed.length() <= maxLength)
            change(value.substring(0, cursor) + typed + value.substring(cursor), cursor + typed.length());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        // Only single-character deletes and cursor moves are handled, unlike Minecraft's EditBox,
        // which also has a selection, Ctrl word moves and deletes, and copy, cut and paste.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) change(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) change(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Puts the cursor where the text was clicked. */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Measures from the first character even when the view has scrolled, unlike Minecraft,
        // which measures from the first character shown.
        cursor = font.plainSubstrByWidth(value, (int) event.x() - getX() - 4).length();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), textY = y + (height - 8) / 2;
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, font.plainSubstrByWidth(hint.getString(), width - 8), x + 4, textY, 0xFF707070);
            return;
        }
        // The end of the text up to the cursor stays in view.
        String before = value.substring(0, cursor);
        int start = 0;
        while (font.width(before.substring(start)) > width - 8) start++;
        graphics.text(font, font.plainSubstrByWidth(value.substring(start), width - 8), x + 4, textY, active ? 0xFFE0E0E0 : 0xFF707070);
        if (isFocused()) {
            int cursorX = x + 4 + font.width(before.substring(start));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
