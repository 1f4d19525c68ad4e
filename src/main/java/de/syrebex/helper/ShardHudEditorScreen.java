/*
 * Lets the player move the shard rate HUD by dragging a live preview or nudging it with arrow
 * buttons, writing the position through ShardRatesHud and saving ModuleConfig when a drag ends and
 * on close. mouseClicked starts a drag only on the preview box and stores the cursor offset;
 * mouseDragged then follows the cursor until mouseReleased.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ShardHudEditorScreen extends Screen {
    private final Screen parent;
    private boolean dragging;
    private int offsetX;
    private int offsetY;

    public ShardHudEditorScreen(Screen parent) {
        super(UiText.literal("Shard-Kurs-HUD frei positionieren"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The button row is 244 px wide and centred: four 24 px arrows at 28 px steps, Ecke at
        // +112 and Speichern from +168 to +244.
        int x = width / 2 - 122;
        // Clears the custom-position flag without saving; onClose or the next finished drag
        // persists it.
        addRenderableWidget(Button.builder(
                        UiText.literal("Ecke"),
                        b -> ModuleConfig.get().shardRateCustomPosition = false)
                .bounds(x + 112, height - 34, 52, 20).build());
        String[] labels = {"←", "→", "↑", "↓"};
        int[] dx = {-6, 6, 0, 0};
        int[] dy = {0, 0, -6, 6};
        for (int i = 0; i < 4; i++) {
            // Copies the loop variable for the lambda; each arrow moves the HUD 6 px.
            int index = i;
            addRenderableWidget(Button.builder(
                            UiText.literal(labels[i]),
                            b -> ShardRatesHud.nudge(dx[index], dy[index], width, height))
                    .bounds(x + i * 28, height - 34, 24, 20).build());
        }
        addRenderableWidget(Button.builder(UiText.literal("Speichern"), b -> onClose())
                .bounds(x + 168, height - 34, 76, 20).build());
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta
    ) {
        graphics.fill(0, 0, width, height, 0x66000000);
        graphics.centeredText(font, title, width / 2, 16, Theme.title());
        graphics.centeredText(
                font,
                font.plainSubstrByWidth(
                        "HUD ziehen oder Pfeile nutzen. Position wird gespeichert.",
                        width - 16
                ),
                width / 2,
                30,
                0xFFE7EAF0
        );
        // Draws the HUD at its current position before super renders the buttons over it.
        ShardRatesHud.draw(graphics, width, height, true);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so a button lying over the HUD is not turned into a drag.
        if (super.mouseClicked(event, doubleClick)) return true;
        HudPlacement.Box box = ShardRatesHud.bounds(width, height);
        if (event.button() == 0 && box.contains(event.x(), event.y())) {
            dragging = true;
            // Keeping the grab offset makes the box move with the cursor instead of snapping its
            // corner to it.
            offsetX = (int) event.x() - box.x();
            offsetY = (int) event.y() - box.y();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging && event.button() == 0) {
            ShardRatesHud.setPosition((int) event.x() - offsetX, (int) event.y() - offsetY, width, height);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && dragging) {
            dragging = false;
            ModuleConfig.save();
        }
        return super.mouseReleased(event);
    }

    @Override
    public void onClose() {
        // Saving again here persists arrow and Ecke changes, which do not save on their own.
        ModuleConfig.save();
        Minecraft.getInstance().gui.setScreen(parent);
    }
}
