// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: what a frame draws, kept in draw order in
// `drawn` (fills, texts in runs of one colour, items by id, textures) for Screenshot and tests. Positions go through
// pose(); what lies outside the scissor area is left out; tooltips are drawn last, by extractDeferredElements().
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.Window;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.FormattedCharSink;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    public sealed interface Drawn permits Fill, Text, Item, Blit {}
    public record Fill(int x1, int y1, int x2, int y2, int color) implements Drawn {}
    public record Text(String text, int x, int y, int color) implements Drawn {}
    public record Item(String id, int x, int y) implements Drawn {}
    public record Blit(Identifier texture, int x, int y, int width, int height, float u, float v,
                       int regionWidth, int regionHeight, int textureWidth, int textureHeight) implements Drawn {}

    public final List<Drawn> drawn = new ArrayList<>();
    public final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissor = new ArrayDeque<>();
    private Runnable tooltip;

    /** A frame the size of the window's GUI. */
    public GuiGraphicsExtractor() {
        Window window = Minecraft.getInstance().getWindow();
        width = window.getGuiScaledWidth();
        height = window.getGuiScaledHeight();
    }

    public <T extends Drawn> List<T> drawn(Class<T> type) {
        return drawn.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private Vector2f at(float x, float y) {
        return pose.transformPosition(new Vector2f(x, y));
    }

    /** The rectangle through the pose, cut to the scissor area; null when nothing is left. */
    private int[] area(int x1, int y1, int x2, int y2) {
        Vector2f a = at(x1, y1), b = at(x2, y2);
        int[] r = {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)), Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
        int[] clip = scissor.peek();
        if (clip != null) r = new int[] {Math.max(r[0], clip[0]), Math.max(r[1], clip[1]), Math.min(r[2], clip[2]), Math.min(r[3], clip[3])};
        return r[0] < r[2] && r[1] < r[3] ? r : null;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int[] r = area(x1, y1, x2, y2);
        if (r != null && color >>> 24 != 0) drawn.add(new Fill(r[0], r[1], r[2], r[3], color));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] r = area(x1, y1, x2, y2);
        scissor.push(r == null ? new int[] {0, 0, 0, 0} : r);
    }

    public void disableScissor() {
        // An unmatched call throws NoSuchElementException from the deque here, where the game
        // reports a scissor stack underflow as an IllegalStateException.
        scissor.pop();
    }

    private void record(Font font, String text, int x, int y, int color) {
        if (area(x, y, x + font.width(text), y + font.lineHeight) != null) {
            Vector2f p = at(x, y);
            drawn.add(new Text(text, Math.round(p.x), Math.round(p.y), color));
        }
    }

    /** Text without alpha is not drawn, as in the game; "§x" codes are left out. */
    public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // The dropShadow flag is ignored and one Text is recorded, while the game also draws a
        // shadow copy when it is set.
        if (text != null && !text.isEmpty() && color >>> 24 != 0) record(font, ChatFormatting.stripFormatting(text), x, y, color);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    /** Drawn in runs of one style: a styled colour replaces the given one (keeping its alpha). */
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        if (color >>> 24 == 0) return;
        Runs runs = new Runs(font, x, y, color);
        text.accept(runs);
        runs.flush();
    }

    public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        text(font, text.getVisualOrderText(), x, y, color, dropShadow);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getVisualOrderText(), x, y, color, true);
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        FormattedCharSequence sequence = text.getVisualOrderText();
        text(font, sequence, centerX - font.width(sequence) / 2, y, color, true);
    }

    private final class Runs implements FormattedCharSink {
        private final Font font;
        private final int y, color;
        private final StringBuilder run = new StringBuilder();
        private float start, end;
        private Style style;

        Runs(Font font, int x, int y, int color) {
            this.font = font;
            this.y = y;
            this.color = color;
            start = end = x;
        }

        @Override
        public boolean accept(int index, Style style, int codepoint) {
            if (!style.equals(this.style)) flush();
            this.style = style;
            run.appendCodePoint(codepoint);
            end += font.advance(style, codepoint);
            return true;
        }

        void flush() {
            if (!run.isEmpty()) {
                TextColor own = style.getColor();
                record(font, run.toString(), Math.round(start), y, own == null ? color : color & 0xFF000000 | own.getValue());
            }
            run.setLength(0);
            start = end;
        }
    }

    /** Widget labels: centred in the box, cut to its width. */
    public class RenderingTextCollector {
        public void accept(Font font, Component text, int left, int top, int right, int bottom, int color) {
            int x = (left + right) / 2, y = (top + bottom - font.lineHeight) / 2 + 1;
            // A label wider than the box is cut to its start here, while the game scrolls it back
            // and forth within the box.
            if (font.width(text.getVisualOrderText()) <= right - left) centeredText(font, text, x, y, color);
            else centeredText(font, font.plainSubstrByWidth(text.getString(), right - left), x, y, color);
        }
    }

    public RenderingTextCollector textRenderer() {
        return new RenderingTextCollector();
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && area(x, y, x + 16, y + 16) != null) {
            Vector2f p = at(x, y);
            drawn.add(new Item(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), Math.round(p.x), Math.round(p.y)));
        }
    }

    /** The count (when not 1) and the durability bar of a damaged item. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        if (stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
        if (stack.getDamageValue() > 0) {
            float left = 1 - (float) stack.getDamageValue() / stack.getMaxDamage();
            fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            fill(x + 2, y + 13, x + 2 + Math.round(13 * left), y + 14, 0xFF000000 | java.awt.Color.HSBtoRGB(left / 3, 1, 1));
        }
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        int[] r = area(x, y, x + width, y + height);
        if (r != null) drawn.add(new Blit(texture, r[0], r[1], r[2] - r[0], r[3] - r[1], u, v, regionWidth, regionHeight, textureWidth, textureHeight));
    }

    /** Shown at the end of the frame near the mouse: the lines, with the image (if any) after the first. */
    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        List<ClientTooltipComponent> parts = new ArrayList<>();
        for (Component line : lines) parts.add(ClientTooltipComponent.create(line.getVisualOrderText()));
        image.ifPresent(data -> parts.add(Math.min(1, parts.size()), ClientTooltipComponent.create(data)));
        tooltip = () -> extractTooltip(font, parts, x, y);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        setTooltipForNextFrame(font, lines, Optional.empty(), x, y);
    }

    /** Draws what was put off to the end of the frame (the tooltip). */
    public void extractDeferredElements() {
        Runnable deferred = tooltip;
        tooltip = null;
        if (deferred != null) deferred.run();
    }

    private void extractTooltip(Font font, List<ClientTooltipComponent> parts, int mouseX, int mouseY) {
        if (parts.isEmpty()) return;
        int w = 0, h = parts.size() == 1 ? -2 : 0;
        for (ClientTooltipComponent part : parts) {
            w = Math.max(w, part.getWidth(font));
            h += part.getHeight(font);
        }
        int x = mouseX + 12 + w > width ? Math.max(4, mouseX - 16 - w) : mouseX + 12;
        int y = Math.clamp(mouseY - 12, 4, Math.max(4, height - h - 4));
        fill(x - 3, y - 4, x + w + 3, y + h + 4, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y - 2, 0x505000FF);
        fill(x - 3, y + h + 2, x + w + 3, y + h + 3, 0x5028007F);
        for (int i = 0; i < parts.size(); i++) {
            ClientTooltipComponent part = parts.get(i);
            part.extractText(this, font, x, y);
            part.extractImage(font, x, y, w, h, this);
            y += part.getHeight(font) + (i == 0 ? 2 : 0);
        }
    }
}
