/*
 * Tracks which sub-server the client is on by reading the sidebar scoreboard, and sends the fly
 * command 20 ticks after a switch between two recognised sub-servers on an SYREBEX connection.
 * tick runs the countdown held in pendingTicks, and schedule can also start it. Both fields reset
 * whenever the client is not on such a connection with a level and player.
 */
package de.syrebex.helper;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;

/**
 * Sends /fly after moving between sub-servers on an SYREBEX connection, after a short delay.
 */
public final class AutoFly {
    /**
     * −1 means nothing is scheduled; otherwise it holds the ticks left before the command is sent.
     */
    private static int pendingTicks = -1;
    /**
     * Empty until a server name is recognised, so the first detection after joining only records
     * the name and sends nothing.
     */
    private static String lastServer = "";

    private AutoFly() {
    }

    public static void schedule() {
        if (HelperConfig.isAutoFlyEnabled()) {
            pendingTicks = 20;
        }
    }

    public static void tick(final Minecraft minecraft) {
        final ServerData connection = minecraft.getCurrentServer();
        if (minecraft.level == null || minecraft.player == null || connection == null
                || !ServerContext.isSyrebexAddress(connection.ip)) {
            lastServer     = "";
            pendingTicks   = -1;
            return;
        }

        final String server = currentServer(minecraft);
        if (!server.isEmpty() && !server.equals(lastServer)) {
            if (!lastServer.isEmpty()) {
                schedule();
            }
            lastServer = server;
        }

        if (pendingTicks < 0) {
            return;
        }

        // The count also drops in the tick that scheduled it, so a value of 20 fires on the 20th
        // call, counting that one.
        pendingTicks--;
        if (pendingTicks > 0) {
            return;
        }
        pendingTicks = -1;

        // These are checked again when the countdown ends because the setting, player or
        // connection may have changed while waiting; a player who is already flying gets no
        // command.
        if (!HelperConfig.isAutoFlyEnabled()
                || minecraft.player == null
                || minecraft.getCurrentServer() == null
                || minecraft.player.getAbilities().flying) {
            return;
        }

        minecraft.player.connection.sendCommand("fly");
    }

    public static String currentServer(final Minecraft minecraft) {
        if (minecraft.level == null) {
            return "";
        }

        final Scoreboard scoreboard = minecraft.level.getScoreboard();
        final Objective sidebar = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (sidebar == null) {
            return "";
        }

        for (final ScoreHolder holder : scoreboard.getTrackedPlayers()) {
            if (scoreboard.getPlayerScoreInfo(holder, sidebar) == null) {
                continue;
            }

            // The displayed sidebar line is rebuilt from the team prefix and suffix around the
            // holder's name.
            String text = holder.getScoreboardName();
            final PlayerTeam team = scoreboard.getPlayersTeam(text);
            if (team != null) {
                text = team.getPlayerPrefix().getString() + text + team.getPlayerSuffix().getString();
            }
            text = ChatFormatting.stripFormatting(text);
            if (text == null) {
                continue;
            }

            final String normalized = text.trim().toUpperCase(Locale.ROOT);
            // CB needs digits, while REDSTONE, FARMWELT and LOBBY take optional digits; spaces are
            // removed, so "» CB 12" gives "CB12".
            final Matcher matcher = Pattern.compile("(?:CB\\s*\\d+|REDSTONE\\s*\\d*|FARMWELT\\s*\\d*|LOBBY\\s*\\d*)")
                    .matcher(normalized);
            if (matcher.find()) {
                return matcher.group().replace(" ", "");
            }
        }

        return "";
    }
}
