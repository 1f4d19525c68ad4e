/*
 * Lets the user place and style three HUD widgets, indexed 0 to 2, whose positions and settings
 * live in ProtectionWidgets. selected is the widget that the bottom controls, the scroll wheel and
 * right-clicks act on. dragging holds the index being moved, or -1 when no drag is active. offsetX
 * and offsetY keep the cursor's grab point inside the widget during a drag. Settings objects are
 * changed in place and saved through ToolGuardConfig.savePresentation on every mouse release and
 * on close.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class ProtectionWidgetEditor extends Screen {
    private final Screen parent;
    /**
     * Starts at 0, so the first widget is the target until another is clicked.
     */
    private int selected;
    private int dragging = -1;
    private int offsetX;
    private int offsetY;

    public ProtectionWidgetEditor(Screen parent) {
        super(Component.literal("HUD frei anordnen"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The three 90-pixel controls sit 96 apart, covering 282 pixels from width / 2 - 142, 30
        // pixels above the bottom edge.
        int x = width / 2 - 142;
        addRenderableWidget(new GuardControl("Deckkraft", x, height - 30, 90,
                () -> {
                    var settings = ProtectionWidgets.setting(selected);
                    // Cycles 25, 50, 75, 100 and back to 25; any value at or above 100 wraps to
                    // 25, and other values climb in steps of 25 (for example 90, then 115, then
                    // 25).
                    settings.opacity = settings.opacity >= 100 ? 25 : settings.opacity + 25;
                }));
        addRenderableWidget(new GuardControl("Stil wechseln", x + 96, height - 30, 90,
                () -> {
                    var settings = ProtectionWidgets.setting(selected);
                    // Cycles the style through 0, 1 and 2, the same step a right-click on a widget
                    // performs.
                    settings.style = (settings.style + 1) % 3;
                }));
        addRenderableWidget(new GuardControl("Speichern", x + 192, height - 30, 90,
                this::onClose));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float tickDelta) {
        context.fill(0, 0, width, height, 0x880B101A);
        context.centeredText(font, title, width / 2, 10, Theme.title());
        context.centeredText(font,
                "Ziehen · Mausrad: Größe · Rechtsklick: Stil",
                width / 2, 25, Theme.label());
        // Draws each widget, then a 1-pixel line along its top edge, using the accent bar colour
        // for the selected widget.
        for (int index = 0; index < 3; index++) {
            ProtectionWidgets.draw(context, index, width, height);
            var bounds = ProtectionWidgets.bounds(index, width, height);
            int color = index == selected ? Theme.bar() : 0xFF56657C;
            context.fill(bounds.x(), bounds.y() - 1, bounds.x() + bounds.width(), bounds.y(), color);
        }
        super.extractRenderState(context, mouseX, mouseY, tickDelta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // Control buttons get the click first, so pressing one does not also select or start
        // dragging a widget behind it.
        if (super.mouseClicked(click, doubleClick)) return true;
        // Checks from index 2 down to 0, so where bounds overlap the widget drawn last, which is
        // on top, wins.
        for (int index = 2; index >= 0; index--) {
            var bounds = ProtectionWidgets.bounds(index, width, height);
            if (!bounds.contains(click.x(), click.y())) continue;
            selected = index;
            // A right-click selects the widget and cycles its style without starting a drag.
            if (click.button() == 1) {
                var settings = ProtectionWidgets.setting(index);
                settings.style = (settings.style + 1) % 3;
                return true;
            }
            // A left-click starts a drag. For any other button the loop continues, so an
            // overlapping lower widget can end up selected, and the method returns false.
            if (click.button() == 0) {
                dragging = index;
                offsetX = (int) click.x() - bounds.x();
                offsetY = (int) click.y() - bounds.y();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        if (dragging >= 0) {
            // The new top-left corner is the cursor minus the stored grab offset, so the widget
            // moves without jumping; the screen size is passed along with it.
            ProtectionWidgets.position(dragging, (int) click.x() - this.offsetX,
                    (int) click.y() - this.offsetY, width, height);
            return true;
        }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Every release clears the drag and saves, even when no drag was active.
        dragging = -1;
        ToolGuardConfig.savePresentation();
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        var settings = ProtectionWidgets.setting(selected);
        // Each scroll notch moves the scale by 0.1 in its direction, because signum ignores the
        // magnitude; the result is bounded to 0.5..2.0, with 1.0 as the fourth argument. Returning
        // true consumes the scroll even when the cursor is away from any widget.
        settings.scale = HandMotion.bounded(settings.scale + Math.signum(vertical) * 0.1, 0.5, 2.0, 1.0);
        return true;
    }

    @Override
    public void onClose() {
        // Saving here covers every way of leaving, both the Speichern control and Escape.
        ToolGuardConfig.savePresentation();
        Minecraft.getInstance().gui.setScreen(parent);
    }
}
