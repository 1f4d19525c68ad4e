/*
 * Interactive editor for the job HUD's position, row order and spacing, drawn over a live preview
 * from JobTracker. Buttons cycle the selected row, move it up or down, nudge the HUD by 12 pixels,
 * reset spacing and order, and save; a slider sets the spacing. The mouse has two drag modes.
 * Pressing on a row starts a row drag that reorders rows on release, while pressing elsewhere
 * inside the HUD, such as its header, moves the whole HUD. Row ids come from
 * JobTracker.hudBlocks(), so only visible rows can be selected, highlighted or targeted.
 */
package de.syrebex.helper;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class JobTrackerEditorScreen extends Screen {
    private final Screen parent;
    /**
     * True while the whole HUD follows the mouse.
     */
    private boolean dragging;
    /**
     * Id of the row that the buttons act on; it is highlighted when no row drag is running.
     */
    private String selected = "xp";
    /**
     * Id of the row being dragged, or null when no row drag is active.
     */
    private String draggedRow;
    /**
     * Cursor offset from the HUD's top-left corner at press time, so the HUD doesn't jump under
     * the cursor.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private Button selectionButton;

    public JobTrackerEditorScreen(Screen parent) {
        super(UiText.literal("OP-Helper · Job-Tracker anpassen"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int start = width / 2 - 116;
        selectionButton = addRenderableWidget(Button.builder(UiText
                .literal("Element: " + JobTracker.hudBlockLabel(selected)), button -> {
            List<String> rows = JobTracker.hudBlocks().stream().map(JobHudLayout.Block::id).toList();
            // Steps to the next visible row and wraps at the end. If the selected row is hidden,
            // indexOf gives -1, so the selection moves to the first row.
            if (!rows.isEmpty()) selected = rows.get((rows.indexOf(selected) + 1) % rows.size());
        }).bounds(start, height - 112, 232, 20).build());
        addRenderableWidget(new SpacingSlider(start, height - 88));
        addRenderableWidget(Button.builder(UiText.literal("Element ↑"), button -> reorder(-1))
                .bounds(start, height - 62, 76, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Element ↓"), button -> reorder(1))
                .bounds(start + 78, height - 62, 76, 20).build());
        // Rebuilds the screen so the slider is recreated showing the reset spacing.
        addRenderableWidget(Button.builder(UiText.literal("Standard"), button -> {
            JobTracker.setHudSpacing(0);
            JobTracker.setHudOrder(JobHudLayout.DEFAULT_ORDER);
            rebuildWidgets();
        }).bounds(start + 156, height - 62, 76, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("←"), button -> move(-12, 0))
                .bounds(start, height - 34, 24, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("→"), button -> move(12, 0))
                .bounds(start + 28, height - 34, 24, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("↑"), button -> move(0, -12))
                .bounds(start + 56, height - 34, 24, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("↓"), button -> move(0, 12))
                .bounds(start + 84, height - 34, 24, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Speichern"), button -> {
            // Turns the HUD on before returning to the parent screen.
            JobTracker.setHudEnabled(true);
            Minecraft.getInstance().gui.setScreen(parent);
        }).bounds(start + 112, height - 34, 120, 20).build());
    }

    private final class SpacingSlider extends AbstractSliderButton {
        SpacingSlider(int x, int y) {
            // The slider value is the spacing divided by 100, so spacing 40 starts at 0.4.
            super(x, y, 232, 20, Component.empty(), JobTracker.hudSpacing() / 100.0);
            updateMessage();
        }

        @Override protected void updateMessage() {
            setMessage(UiText.literal("Abstand: " + Math.round(this.value * 100.0) + "% · kompakt ↔ luftig"));
        }

        @Override protected void applyValue() {
            // Maps the value back to 0..100 and rounds it, so 0.437 stores 44.
            JobTracker.setHudSpacing((int) Math.round(this.value * 100.0));
        }
    }

    private void move(int dx, int dy) {
        // Each step is 12 pixels and is saved at once; the screen size is passed along with the
        // offset.
        JobTracker.nudgeHudPosition(dx, dy, width, height);
        JobTracker.saveHudPosition();
    }

    private void reorder(int direction) {
        // Moves the row among visible rows only. With rows [level, xp, money], moving xp down
        // targets money, and moveRow places xp after money. Stepping past either end does nothing.
        List<String> visible = JobTracker.hudBlocks().stream().map(JobHudLayout.Block::id).toList();
        int index = visible.indexOf(selected);
        int target = index + direction;
        if (index >= 0 && target >= 0 && target < visible.size()) {
            JobTracker.setHudOrder(JobHudLayout.moveRow(JobTracker.hudOrder(), selected, visible.get(target)));
        }
    }

    private String rowAt(double mouseX, double mouseY) {
        int x = JobTracker.hudLeft(width);
        int y = JobTracker.hudTop(height);
        // Only x is checked against the HUD width. y is made relative to the HUD, and the header
        // lies in no block, so a point on the header returns null.
        if (mouseX < x || mouseX >= x + JobTracker.hudWidth()) return null;
        for (JobHudLayout.Block block : JobTracker.hudBlocks()) {
            if (block.contains((int) mouseY - y)) return block.id();
        }
        return null;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0x66000000);
        graphics.centeredText(font, title, width / 2, 16, Theme.title());
        graphics.centeredText(font, UiText.literal(
                "Kopfzeile ziehen: ganzes HUD. Zeile ziehen: Reihenfolge ändern."), width / 2, 30, 0xFFE7EAF0);
        int x = JobTracker.hudLeft(width);
        int y = JobTracker.hudTop(height);
        JobTracker.renderHudPreview(graphics, x, y);
        // During a row drag, the highlight follows the drop target under the cursor instead of the
        // selection.
        String target = draggedRow == null ? selected : rowAt(mouseX, mouseY);
        for (JobHudLayout.Block block : JobTracker.hudBlocks()) {
            if (block.id().equals(target)) {
                int top = y + block.y();
                int right = x + JobTracker.hudWidth();
                // Marks the row with one-pixel bars on its left and right edges.
                graphics.fill(x, top, x + 1, top + block.height(), Theme.title());
                graphics.fill(right - 1, top, right, top + block.height(), Theme.title());
            }
        }
        // The label is refreshed every frame because the cycle button changes selected without
        // rebuilding the screen.
        if (selectionButton != null) selectionButton.setMessage(
                UiText.literal("Element: " + JobTracker.hudBlockLabel(selected)));
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so buttons that overlap the HUD still work.
        if (super.mouseClicked(event, doubleClick)) return true;
        if (event.button() != 0) return false;
        String row = rowAt(event.x(), event.y());
        // Pressing on a row selects it and starts a row drag rather than a HUD drag.
        if (row != null) {
            selected = row;
            draggedRow = row;
            return true;
        }
        int x = JobTracker.hudLeft(width);
        int y = JobTracker.hudTop(height);
        // A press inside the HUD but on no row, such as on the header, starts moving the whole
        // HUD.
        if (event.x() >= x && event.x() < x + JobTracker.hudWidth()
                && event.y() >= y && event.y() < y + JobTracker.hudHeight()) {
            dragging = true;
            dragOffsetX = (int) event.x() - x;
            dragOffsetY = (int) event.y() - y;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // A row drag consumes drag events without moving anything until release.
        if (event.button() == 0 && draggedRow != null) return true;
        if (event.button() != 0 || !dragging) return super.mouseDragged(event, deltaX, deltaY);
        JobTracker.setHudPosition((int) event.x() - dragOffsetX, (int) event.y() - dragOffsetY, width, height);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && draggedRow != null) {
            String target = rowAt(event.x(), event.y());
            if (target != null) {
                // Dropping on a row moves the dragged row to it. Dropping it on itself or outside
                // any row leaves the order unchanged.
                JobTracker.setHudOrder(JobHudLayout.moveRow(JobTracker.hudOrder(), draggedRow, target));
            }
            draggedRow = null;
            JobTracker.saveHudPosition();
            return true;
        }
        if (event.button() == 0 && dragging) {
            dragging = false;
            JobTracker.saveHudPosition();
        }
        return super.mouseReleased(event);
    }

    @Override
    public void onClose() {
        // Closing the screen also saves the position before returning to the parent.
        JobTracker.saveHudPosition();
        Minecraft.getInstance().gui.setScreen(parent);
    }
}
