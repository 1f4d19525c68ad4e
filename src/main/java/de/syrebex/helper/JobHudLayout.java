/*
 * Computes the width, height and row layout of the job HUD card from measured text widths, and
 * keeps the user's row order valid. sanitizeOrder normalizes any saved order and moveRow reorders
 * it. layout stacks the rows below the header in the sanitized order and skips rows that would be
 * empty. The returned Card records each row's position relative to the card's top edge, and
 * progressPixels turns a percent into a bar length in pixels.
 */
package de.syrebex.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

public final class JobHudLayout {
    public static final int MIN_WIDTH = 196;
    public static final int PADDING = 5;
    public static final int HEADER = 18;
    public static final int ROW = 10;
    public static final int BAR = 7;
    public static final int BOTTOM = 3;
    public static final int GAP = 8;
    public static final List<String> DEFAULT_ORDER = List.of("level", "xp", "money", "time");

    private JobHudLayout() {}

    public record Metric(String label, String value, int color) {}

    public record Input(String title, String status, boolean paused, String level, String progress,
                        double percent, List<Metric> metrics, String eta, String tracking) {
        public Input {
            metrics = List.copyOf(metrics);
        }

        public boolean hasLevelRow() {
            // The level row exists when either the level text or the progress text is non-empty.
            return !level.isEmpty() || !progress.isEmpty();
        }
    }

    public record Block(String id, int y, int height) {
        public boolean contains(int localY) {
            // The range is half-open: a block at y 18 with height 17 covers 18 through 34, so two
            // adjacent blocks never claim the same pixel row.
            return localY >= y && localY < y + height;
        }
    }

    public record Card(Input data, int width, int height, int footerRows,
                       int rowHeight, int headerHeight, List<Block> blocks) {
        public Card {
            blocks = List.copyOf(blocks);
        }
    }

    /** Ergänzt alte oder manuelle Einträge, ohne bereits einsortierte Zeilen zu verlieren. */
    public static List<String> sanitizeOrder(List<String> saved) {
        // Keeps known ids in their saved order and drops null, unknown and repeated ones, then
        // appends any missing defaults. For example, ["time","foo","time"] becomes [time, level,
        // xp, money].
        ArrayList<String> result = new ArrayList<>();
        if (saved != null) {
            for (String id : saved) {
                if (id != null && DEFAULT_ORDER.contains(id) && !result.contains(id)) result.add(id);
            }
        }
        for (String id : DEFAULT_ORDER) if (!result.contains(id)) result.add(id);
        return List.copyOf(result);
    }

    public static List<String> moveRow(List<String> saved, String source, String target) {
        ArrayList<String> order = new ArrayList<>(sanitizeOrder(saved));
        // An unknown id, or a move of a row onto itself, returns the sanitized order unchanged.
        if (!order.contains(source) || !order.contains(target) || source.equals(target)) return List.copyOf(order);
        // The target index is read before the source is removed. The source therefore lands after
        // the target when moving down and before it when moving up. Moving level onto money in the
        // default order gives [xp, money, level, time].
        int to = order.indexOf(target);
        order.remove(source);
        order.add(to, source);
        return List.copyOf(order);
    }

    public static Card layout(Input data, ToIntFunction<String> measure) {
        return layout(data, measure, 0, DEFAULT_ORDER);
    }

    public static Card layout(Input data, ToIntFunction<String> measure, int spacing,
                              List<String> order) {
        // Spacing is clamped to 0..100 and adds 0..8 pixels to each row and to the header. Spacing
        // 50 adds 4, giving rows of 14 and a header of 22.
        int extra = (int) Math.round(Math.clamp(spacing, 0, 100) * 0.08);
        int row = ROW + extra;
        int header = HEADER + extra;
        // The width is the largest of these: the minimum width, the title plus status, each
        // label/value pair with gap and padding, and the wider footer text with padding.
        int width = Math.max(MIN_WIDTH, measure.applyAsInt(data.title())
                + measure.applyAsInt(data.status()) + 24);
        if (data.hasLevelRow()) {
            width = Math.max(width, measure.applyAsInt(data.level()) + measure.applyAsInt(data.progress()) + GAP + PADDING * 2);
        }
        for (Metric metric : data.metrics()) {
            width = Math.max(width, measure.applyAsInt(metric.label()) + measure.applyAsInt(metric.value()) + GAP + PADDING * 2);
        }
        width = Math.max(width, Math.max(measure.applyAsInt(data.eta()), measure.applyAsInt(data.tracking())) + PADDING * 2);
        // The footer takes no row when both texts are empty and one row otherwise. It takes two
        // rows when both texts exist but don't fit on one line: at width 196, eta 100 plus
        // tracking 90 plus gap 8 is 198, which exceeds 186, so the footer uses 2 rows.
        int footer = data.eta().isEmpty() && data.tracking().isEmpty() ? 0 : 1;
        if (!data.eta().isEmpty() && !data.tracking().isEmpty()
                && measure.applyAsInt(data.eta()) + measure.applyAsInt(data.tracking()) + GAP > width - PADDING * 2) {
            footer = 2;
        }

        ArrayList<Block> blocks = new ArrayList<>();
        int top = header;
        for (String id : sanitizeOrder(order)) {
            int size = switch (id) {
                // The level block is one text row when level or progress text exists, plus a
                // 7-pixel bar only when progress text exists.
                case "level" -> (data.hasLevelRow() ? row : 0) + (data.progress().isEmpty() ? 0 : BAR);
                // The xp and money blocks appear only when a metric's label is exactly "XP" or
                // "Geld".
                case "xp" -> data.metrics().stream().anyMatch(m -> m.label().equals("XP")) ? row : 0;
                case "money" -> data.metrics().stream().anyMatch(m -> m.label().equals("Geld")) ? row : 0;
                case "time" -> footer * row;
                default -> 0;
            };
            // Zero-height blocks get no Block and take no space. With default spacing, every row
            // present and a one-row footer, level covers 18–35, xp 35–45, money 45–55 and time
            // 55–65, for a card height of 68.
            if (size > 0) {
                blocks.add(new Block(id, top, size));
                top += size;
            }
        }
        return new Card(data, width, top + BOTTOM, footer, row, header, blocks);
    }

    public static int progressPixels(double percent, int width) {
        // A non-finite percent or a non-positive width gives 0. Otherwise the percent is clamped
        // to 0..100, so 37.5 percent of 186 is 69.75, which rounds to 70.
        if (!Double.isFinite(percent) || width <= 0) return 0;
        return (int) Math.round(Math.clamp(percent, 0.0D, 100.0D) * width / 100.0D);
    }
}
