/*
 * Reads a usage counter (current and max) from an item's custom data under IWCustomItems.usage.
 * tick records the counters of both hands each game tick and stamps the time whenever either one
 * changes. render draws them above the hotbar for two seconds after a change, or permanently when
 * always-active is set. read is also used by the item tooltip.
 */
package de.syrebex.helper;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class ItemUsageHud {
    /**
     * Record equality lets tick spot a change with Objects.equals.
     */
    public record Usage(int current, int max) {}

    private static Usage lastMain;
    private static Usage lastOff;
    /**
     * A value of 0 at startup or after leaving the world hides the overlay until the first change,
     * unless it is always active.
     */
    private static long changedAt;

    private ItemUsageHud() {
    }

    /**
     * Returns null when custom data is missing, when either field is absent, when max is zero or
     * less, or when current is negative. A current above max is accepted.
     */
    public static Usage read(ItemStack stack) {

        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return null;
        }

        // getCompoundOrEmpty turns missing nested tags into empty compounds, so absence surfaces
        // as empty Optionals rather than errors.
        CompoundTag usage = data.copyTag()
            .getCompoundOrEmpty("IWCustomItems")
            .getCompoundOrEmpty("usage");

        Optional<Integer> current = usage.getInt("current");
        Optional<Integer> max = usage.getInt("max");

        if (current.isEmpty() || max.isEmpty() || max.get() <= 0 || current.get() < 0) {
            return null;
        }

        return new Usage(current.get(), max.get());
    }

    public static void tick(Minecraft client) {

        if (client.player == null) {
            lastMain = null;
            lastOff = null;
            changedAt = 0;
            return;
        }

        Usage main = read(client.player.getMainHandItem());
        Usage off = read(client.player.getOffhandItem());

        // A hand going from no counter to a counter counts as a change. Two different items
        // carrying equal counters do not.
        if (!Objects.equals(main, lastMain) || !Objects.equals(off, lastOff)) {
            changedAt = System.currentTimeMillis();
        }

        lastMain = main;
        lastOff = off;
    }

    private static String format(Usage usage) {

        // The alternative format is a percentage with one decimal and a German comma, e.g. 37/50
        // gives "74,0%". max is positive by read's checks.
        return ModuleConfig.get().itemUsageAlternativeFormat
            ? String.format(Locale.GERMANY, "%.1f%%", usage.current() * 100d / usage.max())
            : usage.current() + "/" + usage.max();
    }

    public static void render(GuiGraphicsExtractor graphics) {

        Minecraft client = Minecraft.getInstance();
        ModuleConfig.Settings config = ModuleConfig.get();

        if (!config.itemUsageOverlay
            || client.player == null
            || client.gui.hud.isHidden()) {

            return;
        }

        // Without always-active, the text disappears 2000 ms after the last change.
        if (!config.itemUsageAlwaysActive
            && System.currentTimeMillis() - changedAt > 2000) {

            return;
        }

        int center = client.getWindow().getGuiScaledWidth() / 2;
        int y = client.getWindow().getGuiScaledHeight() - 82;

        if (lastMain != null) {

            graphics.centeredText(
                client.font,
                Component.literal("Nutzung Haupt-Hand: " + format(lastMain)),
                center,
                y,
                Theme.title()
            );
        }

        if (lastOff != null) {

            graphics.centeredText(
                client.font,
                Component.literal("Nutzung Neben-Hand: " + format(lastOff)),
                center,
                y - 12,
                Theme.title()
            );
        }
    }
}
