package de.syrebex.helper;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Local reminder after a configurable number of minutes without a job action;
 * warns once per last action and can be disabled in the configuration.
 */
public final class AfkWarning {
    private static long warnedForActionAt;

    private AfkWarning() {}

    public static void tick(Minecraft minecraft) {
        if (!HelperConfig.isAfkWarningEnabled() || minecraft.player == null) return;
        long lastActionAt = JobTracker.lastActionAt();
        // 0 means no action yet; an equal timestamp means this action was already warned about, so
        // the next warning waits for a new action.
        if (lastActionAt == 0L || lastActionAt == warnedForActionAt) return;
        // Minutes become milliseconds, so 5 gives 300000.
        if (System.currentTimeMillis() - lastActionAt < HelperConfig.afkMinutes() * 60_000L) return;

        warnedForActionAt = lastActionAt;
        LocalWarnings.show(minecraft, Component.literal(
                "Seit " + HelperConfig.afkMinutes() + " Minuten keine Job-Aktion – bist du AFK?")
                .withStyle(ChatFormatting.YELLOW));
    }
}
