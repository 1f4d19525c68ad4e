/*
 * Front end for SignSearch: the edit box is prefilled with the current query, and the search
 * button passes its text to SignSearch.setQuery. Results appear once SignSearch.tick has scanned,
 * and this screen reads SignSearch.hits() again every frame. The stop button clears both the
 * stored query, which empties the hits, and the text field.
 */
package de.syrebex.helper;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;

/** Lists sign hits found in loaded chunks. */
public final class SignSearchScreen extends Screen {
    private final Screen parent; private EditBox search; private int scroll;
    public SignSearchScreen(Screen parent) { super(UiText.literal("Schildsuche")); this.parent = parent; }

    @Override protected void init() {
        search = new EditBox(font, 12, 34, Math.max(80, width - 148), 20, UiText.literal("Schildtext"));
        search.setValue(SignSearch.query()); addRenderableWidget(search);
        // The scroll resets so that a new result list starts at its first hit.
        addRenderableWidget(Button.builder(UiText.literal("Suchen"), button -> { SignSearch.setQuery(search.getValue()); scroll = 0; })
                .bounds(width - 128, 34, 116, 20).build());
        // An empty query makes setQuery clear the hits at once, and the field is emptied to match.
        addRenderableWidget(Button.builder(UiText.literal("Suche beenden"), button -> { SignSearch.setQuery(""); search.setValue(""); })
                .bounds(width / 2 - 120, height - 52, 240, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Zurück"), button -> onClose()).bounds(width / 2 - 120, height - 28, 240, 20).build());
    }
    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float tick) {
        graphics.centeredText(font, UiText.literal("Schildsuche · " + SignSearch.hits().size() + " Treffer in geladenen Chunks"), width / 2, 12, Theme.title());
        // Each hit takes 24 px: one line for coordinates and one for text. With height 250 there
        // are (250-130)/24 = 5 rows, and at least 1 is always shown.
        int count = Math.max(1, (height - 130) / 24); List<SignSearch.Hit> hits = SignSearch.hits();
        // Scroll is kept within 0..size-count. The hit list can shrink between frames after a
        // rescan, so clamping happens on every render.
        scroll = Math.clamp(scroll, 0, Math.max(0, hits.size() - count));
        graphics.enableScissor(10, 66, width - 10, height - 58);
        for (int i = scroll; i < Math.min(hits.size(), scroll + count); i++) {
            SignSearch.Hit hit = hits.get(i); BlockPos p = hit.position(); int top = 66 + (i - scroll) * 24;
            graphics.text(font, "X " + p.getX() + " · Y " + p.getY() + " · Z " + p.getZ(), 12, top, Theme.label());
            // Long sign text is cut to the row width, not wrapped.
            graphics.text(font, font.plainSubstrByWidth(hit.text(), width - 24), 12, top + 12, 0xFFE7EAF0);
        }
        graphics.disableScissor(); super.extractRenderState(graphics, x, y, tick);
    }
    /**
     * One row per wheel event, where up lowers the offset. The render clamp keeps the value in
     * range.
     */
    @Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) { scroll -= (int) Math.signum(vertical); return true; }
    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
}
