// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: a full-window screen with a title and widgets.
// init(width, height) sizes it, clears its widgets, runs init() and fires Fabric's AFTER_INIT. Clicks, drags and
// scrolls go to the widget under the mouse, keys and typed characters to the focused one; Tab moves the focus;
// Escape closes.
package net.minecraft.client.gui.screens;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import com.mojang.blaze3d.Blaze3D;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    /** The widgets, in the order they were added; also the live list behind Fabric's Screens.getWidgets. */
    private final List<AbstractWidget> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
        minecraft = Minecraft.getInstance();
        font = minecraft.font;
    }

    public Component getTitle() {
        return title;
    }

    public Component getNarrationMessage() {
        return getTitle();
    }

    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        children.clear();
        setFocused(null);
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    /** Moves the focus to the listener (or to nothing). */
    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    public void tick() {
    }

    /** The screen is being closed or replaced. */
    public void removed() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    /** Opens a link the user clicked; true when handled. */
    public static boolean clickUrlAction(Minecraft minecraft, Screen screen, URI uri) {
        // Opens at once, unlike Minecraft, which first checks the chat-links option and may ask
        // through a confirmation screen.
        Blaze3D.openUri(uri);
        return true;
    }

    /** The background, then the screen, then what the frame puts off to the end (tooltips); Fabric's events in between. */
    public final void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        ScreenEvents.afterBackground(this).invoker().afterBackground(this, graphics, mouseX, mouseY, partialTick);
        extractRenderState(graphics, mouseX, mouseY, partialTick);
        ScreenEvents.afterExtract(this).invoker().afterExtract(this, graphics, mouseX, mouseY, partialTick);
        graphics.extractDeferredElements();
    }

    /** Darkens the world behind the screen, or covers the window when there is no world. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Flat fills, unlike Minecraft, which blurs the world or draws the panorama and the menu
        // background.
        graphics.fill(0, 0, width, height, minecraft.level == null ? 0xFF1E1F24 : 0xC0101010);
    }

    /** The widgets. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(children)) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** The first widget that takes the click gets the focus. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(children))
            if (widget.mouseClicked(event, doubleClick)) {
                setFocused(widget);
                dragging = event.button() == 0;
                return true;
            }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return dragging && event.button() == 0 && focused != null && focused.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() != 0 || !dragging) return false;
        dragging = false;
        return focused != null && focused.mouseReleased(event);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (AbstractWidget widget : List.copyOf(children))
            if (widget.isMouseOver(mouseX, mouseY)) return widget.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Escape always closes here, unlike Minecraft, which first asks shouldCloseOnEsc().
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(event)) return true;
        if (event.key() != GLFW.GLFW_KEY_TAB) return false;
        // Tab moves the focus to the next active widget, Shift+Tab to the one before.
        List<AbstractWidget> focusable = children.stream().filter(widget -> widget.active && widget.visible).toList();
        if (focusable.isEmpty()) return false;
        int step = (event.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1, at = focusable.indexOf(focused);
        setFocused(focusable.get(Math.floorMod((at < 0 && step < 0 ? 0 : at) + step, focusable.size())));
        return true;
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }
}
