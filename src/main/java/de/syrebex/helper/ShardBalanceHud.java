/*
 * Reads the sidebar scoreboard on every 20th enabled tick, rebuilds its visible lines and lets
 * CurrencyBalanceParser extract a shard balance, which render shows centred at the top of the HUD.
 * balance is the only state shared by the two and is cleared when the overlay is off, no player or
 * world is loaded, or no sidebar is shown.
 */
package de.syrebex.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.ReadOnlyScoreInfo;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;

public final class ShardBalanceHud {
    private record Row(int score, String text) {}

    private static OptionalDouble balance = OptionalDouble.empty();
    private static int ticks;

    private ShardBalanceHud() {}

    public static void tick(Minecraft client) {
        if (!ModuleConfig.get().shardBalanceOverlay
                || client.level == null
                || client.player == null) {
            balance = OptionalDouble.empty();
            return;
        }
        // Disabled or out-of-world calls return before this, so the counter only advances while
        // sampling is possible.
        if (++ticks % 20 != 0) return;
        Scoreboard scoreboard = client.level.getScoreboard();
        Objective objective = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            balance = OptionalDouble.empty();
            return;
        }
        ArrayList<Row> rows = new ArrayList<>();
        for (ScoreHolder holder : scoreboard.getTrackedPlayers()) {
            ReadOnlyScoreInfo score = scoreboard.getPlayerScoreInfo(holder, objective);
            if (score == null) continue;
            Component display = holder.getDisplayName();
            String text;
            // Uses the holder's own display name if set, otherwise team prefix, name and suffix,
            // the way sidebar line text is composed.
            if (display != null) {
                text = display.getString();
            } else {
                String name = holder.getScoreboardName();
                PlayerTeam team = scoreboard.getPlayersTeam(name);
                text = team == null ? name
                        : team.getPlayerPrefix().getString() + name
                                + team.getPlayerSuffix().getString();
            }
            rows.add(new Row(score.value(), text));
        }
        // Highest score first, ties broken alphabetically, and only the top 15 rows kept, matching
        // the order and limit of the sidebar.
        rows.sort(Comparator.comparingInt(Row::score).reversed().thenComparing(Row::text));
        balance = CurrencyBalanceParser.shards(rows.stream().limit(15L).map(Row::text).toList());
    }

    public static void render(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        if (!ModuleConfig.get().shardBalanceOverlay
                || client.player == null
                || client.gui.hud.isHidden()) return;
        // 'nicht erkannt' is shown until a sidebar yields a balance.
        String label = "OP-Shards: "
                + (balance.isPresent() ? JobTracker.fmt(balance.getAsDouble()) : "nicht erkannt");
        graphics.centeredText(client.font, Component.literal(label),
                client.getWindow().getGuiScaledWidth() / 2, 8, Theme.title());
    }
}
