// Stand-in for Minecraft's net.minecraft.client.gui.screens.ChatScreen: the chat input line. Enter sends its text (a
// line starting with "/" as a command) and closes the screen; closing it otherwise keeps the text as a draft. A click on
// a link in the chat lines opens it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import org.lwjgl.glfw.GLFW;

public class ChatScreen extends Screen {
    protected EditBox input;
    protected String initial;
    private boolean sent;

    /** isDraft: the initial text is the draft kept when chat was last closed; it is edited and sent the same way. */
    public ChatScreen(String initial, boolean isDraft) {
        super(Component.literal("Chat screen"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.literal("Chat"));
        input.setMaxLength(256);
        input.setValue(initial);
        addRenderableWidget(input);
        setFocused(input);
    }

    @Override
    public void removed() {
        if (!sent && input != null) minecraft.gui.hud.getChat().saveAsDraft(input.getValue());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Minecraft's Up/Down history of sent lines and its Tab command suggestions are absent
        // here.
        if (event.key() != GLFW.GLFW_KEY_ENTER && event.key() != GLFW.GLFW_KEY_KP_ENTER) return super.keyPressed(event);
        handleChatInput(input.getValue(), true);
        sent = true;
        if (minecraft.gui.screen() == this) minecraft.gui.setScreen(null);
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        Style style = minecraft.gui.hud.getChat().getClickedComponentStyleAt(event.x(), event.y());
        if (event.button() == 0 && style != null && style.getClickEvent() instanceof ClickEvent.OpenUrl link)
            return clickUrlAction(minecraft, this, link.uri());
        return super.mouseClicked(event, doubleClick);
    }

    /** Sends the trimmed message over the connection, if there is one. */
    public void handleChatInput(String message, boolean addToHistory) {
        // Only the ends are stripped and addToHistory is ignored, unlike Minecraft, which also
        // collapses inner runs of whitespace and, when asked, records the line in the history of
        // sent lines.
        message = message.strip();
        ClientPacketListener connection = minecraft.getConnection();
        if (message.isEmpty() || connection == null) return;
        if (message.startsWith("/")) connection.sendCommand(message.substring(1));
        else connection.sendChat(message);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
