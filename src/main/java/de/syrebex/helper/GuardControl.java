/*
 * Provides the button widget used by the helper's screens: either a plain 20-pixel-high button or,
 * after card is called, a 38-pixel card with an item icon, a title and a detail line. A mouse
 * click runs the action only while active is set, and so do Enter, keypad Enter and space, which
 * also need focus. Rendering draws a rounded panel through the static panel helper. The panel is
 * lighter when hovered, focused or marked selected, and then gets an accent underline from Theme.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

final class GuardControl extends AbstractWidget {
    private final Runnable action;
    private String detail;
    private boolean selected;
    private ItemStack icon = ItemStack.EMPTY;

    GuardControl(String text, int x, int y, int width, Runnable action) {
        super(x, y, width, 20, Component.literal(text));
        this.action = action;
    }

    /**
     * Switches the control into card mode. A non-null detail is what selects the card layout when
     * rendering, and it is also added as a narration hint. Returns this so it can be chained after
     * the constructor.
     */
    GuardControl card(String detail, ItemStack icon) {
        this.detail = detail;
        this.icon = icon;
        setHeight(38);
        return this;
    }

    GuardControl selected(boolean selected) {
        this.selected = selected;
        return this;
    }

    /**
     * Three overlapping fills give a rectangle with stepped corners. The first spans the full
     * height but stays 4 pixels in from each side, the third spans the full width but trims 4
     * pixels top and bottom, and the second fills the step between them.
     */
    static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x + 4, y, x + w - 4, y + h, color);
        g.fill(x + 2, y + 1, x + w - 2, y + h - 1, color);
        g.fill(x, y + 4, x + w, y + h - 4, color);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        if (active) action.run();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter, keypad Enter and space. Only a focused, active control reacts; other keys return
        // false so they can be handled elsewhere.
        if (active && isFocused() && (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER || event.key() == GLFW.GLFW_KEY_SPACE)) {
            action.run();
            return true;
        }
        return false;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
        if (detail != null) output.add(NarratedElementType.HINT, Component.literal(detail));
    }

    @Override
    protected void extractWidgetRenderState(
            GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tick) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        // Selected keeps the highlight even without hover or focus, so a chosen option stays
        // marked.
        boolean highlighted = isHoveredOrFocused() || selected;
        panel(graphics, x, y, w, h, highlighted ? 0xFF334561 : 0xFF243147);
        if (highlighted) graphics.fill(x + 7, y + h - 2, x + w - 7, y + h - 1, Theme.bar());
        Font font = HelperFonts.menu(Minecraft.getInstance().font);
        if (detail == null) {
            // Labels are cut to fit with 5 pixels of padding per side, and y+(h-8)/2 centres the
            // 8-pixel text line, which gives y+6 for a 20-pixel button.
            graphics.centeredText(
                    font,
                    font.plainSubstrByWidth(getMessage().getString(), w - 10),
                    x + w / 2,
                    y + (h - 8) / 2,
                    active ? 0xFFE7ECF4 : 0xFF738096);
        } else {
            // In a 38-pixel card the 16-pixel item sits at y+11, leaving 11 pixels above and
            // below. Text starts at x+34, right of the icon, and is cut to w-43 to keep a 9-pixel
            // right margin.
            graphics.item(icon, x + 9, y + 11);
            graphics.text(
                    font,
                    font.plainSubstrByWidth(getMessage().getString(), w - 43),
                    x + 34,
                    y + 7,
                    0xFFF1F5FC);
            graphics.text(
                    font,
                    font.plainSubstrByWidth(detail, w - 43),
                    x + 34,
                    y + 22,
                    0xFFAAB8CE);
        }
    }
}
