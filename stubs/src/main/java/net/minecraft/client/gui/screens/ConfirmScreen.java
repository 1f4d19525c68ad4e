// Stand-in for Minecraft's net.minecraft.client.gui.screens.ConfirmScreen: a question with yes and no buttons that
// answer the callback; closing the screen answers no.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final BooleanConsumer callback;
    private final Component message, yes, no;
    protected Button yesButton;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        this(callback, title, message, Component.literal("Yes"), Component.literal("No"));
    }

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yes, Component no) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yes = yes;
        this.no = no;
    }

    @Override
    public Component getNarrationMessage() {
        return super.getNarrationMessage().copy().append(". ").append(message);
    }

    @Override
    protected void init() {
        yesButton = addRenderableWidget(Button.builder(yes, button -> callback.accept(true)).bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(no, button -> callback.accept(false)).bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }

    /** The title, and the message wrapped to the window's width. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 70, 0xFFFFFFFF);
        int y = 90;
        for (String rest = message.getString(); !rest.isEmpty(); y += font.lineHeight) {
            // Cuts at the pixel width even in the middle of a word, unlike Minecraft's
            // MultiLineLabel, which breaks at spaces.
            String line = font.plainSubstrByWidth(rest, width - 50);
            if (line.isEmpty()) line = rest.substring(0, 1);
            graphics.centeredText(font, line, width / 2, y, 0xFFFFFFFF);
            rest = rest.substring(line.length());
        }
    }

    @Override
    public void onClose() {
        callback.accept(false);
    }
}
