/*
 * Decodes a backpack's contents from an item's custom data and shows them as an item grid inside
 * its tooltip. read turns the "IWAbilityBundle" compound into Data through decode; results are
 * memoised per CustomData value, and the memo is cleared whenever the client level object changes.
 * remember links that Data to the identity of a fresh copy of a tooltip's first line, and restore
 * returns it as the tooltip image when none is set. atBottom works on client components: it either
 * appends a missing grid by matching the first line's text object or moves existing grids to the
 * end. Previews are held weakly and capped at 16.
 */
package de.syrebex.helper;

import de.syrebex.helper.mixin.TooltipTextAccessor;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class BackpackTooltip {
    /**
     * Title and text are weak references, so a preview is dropped once its tooltip lines are gone;
     * matching uses object identity, not content.
     */
    private record Preview(WeakReference<Component> title, WeakReference<FormattedCharSequence> text, Data data) {
    }

    private static final ArrayDeque<Preview> previews = new ArrayDeque<>();
    private static final ComponentMemo<CustomData, Data> CACHE = new ComponentMemo<>(32);
    private static WeakReference<ClientLevel> cachedLevel = new WeakReference<>(null);

    public record Data(List<ItemStack> items, int slots, int maxSlots, int unreadable) implements TooltipComponent {
        /**
         * Each stack is copied into an unmodifiable list, so later changes to the source stacks
         * cannot alter a stored preview.
         */
        public Data {
            items = items.stream().map(ItemStack::copy).toList();
        }
    }

    private BackpackTooltip() {
    }

    public static void remember(final ItemStack stack, final List<Component> lines) {
        if (lines.isEmpty()) {
            return;
        }
        // Removes collected previews and any earlier entry for this same first line before that
        // line is replaced by a copy.
        previews.removeIf(preview -> preview.title().get() == null || preview.title().get() == lines.getFirst());
        read(stack).ifPresent(data -> {
            // A fresh copy of the title gives this tooltip a unique identity to match against later.
            lines.set(0, lines.getFirst().copy());
            while (previews.size() >= 16) previews.removeFirst();
            // The oldest previews are evicted first so that at most 16 remain. The visual-order
            // text is kept because atBottom sees only client components and matches on that
            // sequence object.
            previews.addLast(new Preview(
                    new WeakReference<>(lines.getFirst()),
                    new WeakReference<>(lines.getFirst().getVisualOrderText()),
                    data));
        });
    }

    public static Optional<TooltipComponent> restore(final List<Component> lines, final Optional<TooltipComponent> image) {
        // An image that is already present always wins; the lookup fills only an empty image slot.
        if (!ModuleConfig.get().backpackIcons || image.isPresent() || lines.isEmpty()) {
            return image;
        }
        for (final Preview preview : previews) {
            if (preview.title().get() == lines.getFirst()) {
                return Optional.of(preview.data());
            }
        }
        return image;
    }

    public static Optional<Data> read(final ItemStack stack) {
        if (!ModuleConfig.get().backpackIcons) {
            return Optional.empty();
        }
        final CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return Optional.empty();
        }

        final ClientLevel level = Minecraft.getInstance().level;
        // Decoded stacks depend on the level's registries, so a different level clears both the
        // memo and the previews.
        if (BackpackTooltip.cachedLevel.get() != level) {
            CACHE.clear();
            previews.clear();
            BackpackTooltip.cachedLevel = new WeakReference<>(level);
        }

        return Optional.ofNullable(CACHE.get(data, BackpackTooltip::decode));
    }

    private static Data decode(final CustomData data) {
        final CompoundTag root = data.copyTag();
        // Data larger than 262144 bytes by sizeInBytes is rejected before any parsing.
        if (root.sizeInBytes() > 262144) {
            return null;
        }

        final Optional<CompoundTag> bundle = root.getCompound("IWAbilityBundle");
        if (bundle.isEmpty()) {
            return null;
        }

        final CompoundTag tag = bundle.get();
        // A missing count becomes −1, which label treats as unknown; any value outside −1..4096
        // rejects the whole bundle.
        final int slots = tag.getInt("slots").orElse(-1);
        final int max = tag.getInt("maxSlots").orElse(-1);
        if (slots < -1 || slots > 4_096 || max < -1 || max > 4_096) {
            return null;
        }

        Tag raw = tag.get("items");
        final List<Tag> entries = new ArrayList<>();
        int unreadable = 0;
        // Items may sit one level deeper, in an inventory compound with its own size; that size
        // must be 0..128, and only the inner items are read.
        if (raw instanceof final CompoundTag inventory && inventory.contains("items")) {
            final int declared = inventory.getInt("size").orElse(0);
            if (declared < 0 || declared > 128) {
                return null;
            }
            raw = inventory.get("items");
        }

        if (raw instanceof final CompoundTag items) {
            // Allows at most 128 slot keys plus the "size" key.
            if (items.size() > 129) {
                return null;
            }
            final int declared = items.getInt("size").orElse(0);
            if (declared < 0 || declared > 128) {
                return null;
            }
            // A declared size above zero means "size" is present, so a single key must be "size"
            // itself; every declared slot then counts as unreadable, and {size:5} gives 5.
            if (declared > 0 && items.size() == 1) {
                unreadable += declared;
            }
            // Entries are sorted by numeric slot, with negative or non-numeric keys last and ties
            // broken by the key text, so "10", "2", "x" become "2", "10", "x".
            items.entrySet().stream()
                    .filter(entry -> !entry.getKey().equals("size"))
                    .sorted(Comparator.<Map.Entry<String, Tag>>comparingInt(entry -> slotIndex(entry.getKey()))
                            .thenComparing(Map.Entry::getKey))
                    .forEach(entry -> entries.add(entry.getValue()));
        } else if (raw instanceof final ListTag listItems && listItems.size() <= 128) {
            listItems.forEach(entries::add);
        } else {
            // A missing items tag, a list of more than 128 entries, or any other tag type counts
            // as one unreadable entry.
            unreadable++;
        }

        final Minecraft client = Minecraft.getInstance();
        // Uses the current level's registries while in a world and the built-in registry root
        // otherwise.
        final RegistryOps<Tag> ops = (client.level == null
                ? RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY)
                : client.level.registryAccess()).createSerializationContext(NbtOps.INSTANCE);
        final List<ItemStack> contents = new ArrayList<>();
        for (final Tag item : entries) {
            // An entry that is not a compound, is oversized, fails the depth check or parsing, or
            // parses to an empty stack adds one to unreadable instead of dropping the whole
            // preview.
            if (!(item instanceof final CompoundTag compound)
                    || compound.sizeInBytes() > 262144) {
                unreadable++;
                continue;
            }
            try {
                CatalogParser.validateSnbtDepth(compound.toString());
                final Optional<ItemStack> parsed = ItemStack.CODEC.parse(ops, item).result();
                if (parsed.isPresent() && !parsed.get().isEmpty()) {
                    contents.add(parsed.get());
                } else {
                    unreadable++;
                }
            } catch (final Exception invalid) {
                unreadable++;
            }
        }
        return new Data(contents, slots, max, unreadable);
    }

    private static int slotIndex(final String key) {
        try {
            final int slot = Integer.parseInt(key);
            return slot >= 0 ? slot : Integer.MAX_VALUE;
        } catch (final NumberFormatException ignored) {
            return Integer.MAX_VALUE;
        }
    }

    public static final class Image implements ClientTooltipComponent {
        private final Data data;
        private final int columns;
        private final int rows;

        public Image(final Data data) {
            this.data = data;
            // Uses at most 9 columns and at least 1, and rows cover at most 54 items. For example,
            // 20 items give 9 columns and 3 rows, 3 items give 3 columns and 1 row, and none give
            // 1 column and 0 rows.
            this.columns = Math.min(9, Math.max(1, data.items().size()));
            this.rows = (Math.min(54, data.items().size()) + columns - 1) / columns;
        }

        private String label() {
            // Counts of −1 are left out; slots 5, maxSlots 9 and 2 items give "Rucksack: 2
            // Einträge · Plätze 5/9".
            final String slots = data.slots() < 0
                    ? ""
                    : " · Plätze " + data.slots() + (data.maxSlots() < 0 ? "" : "/" + data.maxSlots());
            return (data.items().isEmpty() ? data.unreadable() > 0 ? "Inhalt nicht lesbar" : "Rucksack leer"
                    : "Rucksack: " + data.items().size() + " Einträge") + slots;
        }

        @Override
        public int getHeight(final Font font) {
            // 14 pixels for the label, 18 per grid row, and 12 more for the footer when items were
            // unreadable or more than 54 exist.
            return 14 + rows * 18 + (data.unreadable() > 0 || data.items().size() > 54 ? 12 : 0);
        }

        @Override
        public int getWidth(final Font font) {
            // The label's share of the width is capped at 260, and extractImage cuts the label
            // down to the resulting width.
            return Math.max(columns * 18, Math.min(260, font.width(label())));
        }

        @Override
        public void extractImage(final Font font, final int x, final int y, final int width, final int height,
                final GuiGraphicsExtractor graphics) {
            graphics.text(font, font.plainSubstrByWidth(label(), getWidth(font)), x, y + 2, 0xFF85C7FA);
            for (int i = 0; i < Math.min(54, data.items().size()); i++) {
                final int sx = x + (i % columns) * 18;
                final int sy = y + 14 + (i / columns) * 18;
                graphics.fill(sx, sy, sx + 17, sy + 17, 0xFF30343D);
                graphics.item(data.items().get(i), sx, sy);
                graphics.itemDecorations(font, data.items().get(i), sx, sy);
            }
            if (data.unreadable() > 0 || data.items().size() > 54) {
                // With 60 items and 2 unreadable, the footer reads "+6 weitere · 2 nicht lesbar".
                graphics.text(font, (data.items().size() > 54
                        ? "+" + (data.items().size() - 54) + " weitere · " : "") + data.unreadable() + " nicht lesbar",
                        x, y + 14 + rows * 18, 0xFFB8C2D0);
            }
        }
    }

    public static List<ClientTooltipComponent> atBottom(final List<ClientTooltipComponent> components) {
        // With no grid present yet, one is appended only when the first component's text is the
        // same object that remember stored.
        if (components.stream().noneMatch(Image.class::isInstance)) {
            if (!ModuleConfig.get().backpackIcons || components.isEmpty()
                    || !(components.getFirst() instanceof final TooltipTextAccessor text)) {
                return components;
            }
            for (final Preview preview : previews) {
                if (preview.text().get() == text.syrebexHelper$getText()) {
                    final List<ClientTooltipComponent> restored = new ArrayList<>(components);
                    restored.add(new Image(preview.data()));
                    return restored;
                }
            }
            return components;
        }

        // Move backpack images below all other tooltip parts.
        final List<ClientTooltipComponent> sorted = new ArrayList<>();
        // Images move last, and each group keeps its original order.
        components.stream().filter(component -> !(component instanceof Image)).forEach(sorted::add);
        components.stream().filter(Image.class::isInstance).forEach(sorted::add);
        return sorted;
    }
}
