/*
 * Exercises ToolGuard against real item stacks in the local player's hands: a diamond pickaxe ten
 * points from breaking, a fully repaired copy and an iron pickaxe. run saves the config switch,
 * rules, counters, both held items and the open screen. It then walks a scripted sequence in which
 * each assertion depends on the episode state left by the steps before it, throwing AssertionError
 * at the first mismatch. A player must be present, and the finally block puts every saved value
 * back.
 */
package de.syrebex.helper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class DevelopmentToolGuardChecks {
    static void run() {
        Minecraft client = Minecraft.getInstance();
        ToolGuardConfig.Settings config = ToolGuardConfig.get();
        boolean enabled = config.enabled;
        List<ToolGuardConfig.Rule> rules = config.rules;
        long uses = config.preventedUses;
        long drops = config.preventedDrops;
        // Copies are saved because the test replaces both hands with its own stacks.
        ItemStack main = client.player.getMainHandItem().copy();
        ItemStack off = client.player.getOffhandItem().copy();
        Screen previousScreen = client.gui.screen();
        try {
            config.enabled = true;
            // A fresh list keeps the user's rules out of the checks; the original list object is
            // put back in finally.
            config.rules = new ArrayList<>();
            ToolGuard.tick(client);
            ItemStack item = new ItemStack(Items.DIAMOND_PICKAXE);
            // Leaves exactly 10 durability points; for a diamond pickaxe that is damage 1551 of
            // 1561.
            item.setDamageValue(item.getMaxDamage() - 10);
            ToolGuardConfig.Rule rule = new ToolGuardConfig.Rule();
            // The rule is bound to this stack's identity with sameType off, and limit 10 with
            // percent off is an absolute point threshold, so the 10 remaining points count as low.
            rule.material = ToolGuard.material(item);
            rule.fingerprint = ToolGuard.identity(item);
            rule.sameType = false;
            rule.limit = 10;
            rule.percent = false;
            config.rules.add(rule);

            // The identity match, the low threshold at exactly the limit and the rename block must
            // all hold for the damaged item.
            if (!ToolGuard.matches(rule, item) || !ToolGuard.low(rule, item) || !ToolGuard.renameBlocked(item)) {
                throw new AssertionError("Guard identity/point limit/rename");
            }
            if (!ToolGuard.dropBlocked(item)) {
                throw new AssertionError("Protected drop allowed");
            }
            rule.blockDrop = false;
            if (ToolGuard.dropBlocked(item)) {
                throw new AssertionError("Disabled drop guard");
            }
            rule.blockDrop = true;
            // The copy at damage 0 must still match the same rule, showing that identity ignores
            // damage, yet must not be low; a different material must not match.
            ItemStack repaired = item.copy();
            repaired.setDamageValue(0);
            if (!ToolGuard.matches(rule, repaired) || ToolGuard.low(rule, repaired)
                    || ToolGuard.matches(rule, new ItemStack(Items.IRON_PICKAXE))) {
                throw new AssertionError("Guard repair/material identity");
            }

            client.player.setItemInHand(InteractionHand.MAIN_HAND, item);
            client.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            // The false and true arguments select the two use paths; both calls on the same held
            // tool must leave only one active episode.
            if (!ToolGuard.block(false) || !ToolGuard.block(true)) {
                throw new AssertionError("Attack/use guard");
            }
            if (ToolGuard.activeEpisodes() != 1) {
                throw new AssertionError("Repeated episode on held use");
            }
            client.player.setItemInHand(InteractionHand.MAIN_HAND, repaired);
            if (ToolGuard.block(false)) {
                throw new AssertionError("Repaired item still blocked");
            }
            // With a menu open, a tick must keep the episode even though the held item is
            // repaired; only the tick after closing resolves it.
            client.gui.setScreen(new ToolGuardScreen(null));
            ToolGuard.tick(client);
            if (ToolGuard.activeEpisodes() != 1) {
                throw new AssertionError("Repair action must wait while a menu is open");
            }
            client.gui.setScreen(null);
            ToolGuard.tick(client);
            if (ToolGuard.activeEpisodes() != 0) {
                throw new AssertionError("Full repair did not resolve after closing menu");
            }
            // The spawn low action must not trigger while the menu is open, and must trigger
            // exactly once after it closes, after two ticks and without any block calls.
            rule.onLow = "spawn";
            client.player.setItemInHand(InteractionHand.MAIN_HAND, item);
            client.gui.setScreen(new ToolGuardScreen(null));
            ToolGuard.tick(client);
            if (ToolGuard.activeEpisodes() != 0) {
                throw new AssertionError("Automatic low action fired inside a menu");
            }
            client.gui.setScreen(null);
            ToolGuard.tick(client);
            ToolGuard.tick(client);
            if (ToolGuard.activeEpisodes() != 1) {
                throw new AssertionError("Automatic low action must trigger once without clicks");
            }
            // Simulates three transfers: a disconnect, a tick with no player as in a loading gap,
            // then a tick and a block call with the player back; the unrepaired tool must keep its
            // single episode throughout.
            for (int transfer = 0; transfer < 3; transfer++) {
                ToolGuard.disconnect();
                LocalPlayer player = client.player;
                if (ToolGuard.activeEpisodes() != 1) {
                    throw new AssertionError("Disconnect cleared the triggered episode");
                }
                try {
                    client.player = null;
                    ToolGuard.tick(client);
                    if (ToolGuard.activeEpisodes() != 1) {
                        throw new AssertionError("Transfer loading gap cleared the triggered episode");
                    }
                } finally {
                    // Restored in finally so that an assertion inside the gap does not leave the
                    // client without a player for the outer cleanup.
                    client.player = player;
                }
                ToolGuard.tick(client);
                ToolGuard.block(false);
                if (ToolGuard.activeEpisodes() != 1) {
                    throw new AssertionError("CB transfer rearmed an unrepaired tool");
                }
            }
            // Repairing clears the episode, and holding the damaged item again must open a new
            // one.
            client.player.setItemInHand(InteractionHand.MAIN_HAND, repaired);
            ToolGuard.tick(client);
            if (ToolGuard.activeEpisodes() != 0) {
                throw new AssertionError("Automatic low action repair reset");
            }
            client.player.setItemInHand(InteractionHand.MAIN_HAND, item);
            ToolGuard.tick(client);
            if (ToolGuard.activeEpisodes() != 1) {
                throw new AssertionError("Repaired tool did not rearm for a new low episode");
            }
            // Ends the episode with the repaired item before switching rules, so the next check
            // sees blockUse alone blocking an item that is not low.
            client.player.setItemInHand(InteractionHand.MAIN_HAND, repaired);
            ToolGuard.tick(client);
            rule.onLow = "";
            rule.blockUse = true;
            if (!ToolGuard.block(false)) {
                throw new AssertionError("Permanent use block");
            }
            // Turning the global switch off must disable both blocking and the rename check.
            config.enabled = false;
            if (ToolGuard.block(false) || ToolGuard.renameBlocked(repaired)) {
                throw new AssertionError("Disabled guard");
            }
            // A Gson round trip of the rule must keep the fingerprint, limit and blockUse fields.
            String json = new Gson().toJson(rule);
            ToolGuardConfig.Rule roundTrip = new Gson().fromJson(json, ToolGuardConfig.Rule.class);
            if (!roundTrip.fingerprint.equals(rule.fingerprint) || roundTrip.limit != 10 || !roundTrip.blockUse) {
                throw new AssertionError("Guard persistence fields");
            }
            // Lays out the editor for both values of the commands flag at 320 by 240, failing if
            // any widget extends past an edge.
            for (boolean commands : new boolean[]{false, true}) {
                ToolGuardScreen screen = new ToolGuardScreen(null, rule, commands);
                screen.init(320, 240);
                for (GuiEventListener child : screen.children()) {
                    if (child instanceof AbstractWidget widget && (widget.getX() < 0 || widget.getY() < 0
                            || widget.getX() + widget.getWidth() > 320
                            || widget.getY() + widget.getHeight() > 240)) {
                        throw new AssertionError("Tool guard editor outside small screen");
                    }
                }
            }
            System.out.println("OP-HELPER TOOL GUARD CHECK PASSED: real items, damage-stable identity, both use paths, repaired item, rename and disabled switch");
        } finally {
            // Runs whether the checks pass or throw, putting back the saved switch, rules,
            // counters, held items and screen.
            config.enabled = enabled;
            config.rules = rules;
            ToolGuard.reset();
            config.preventedUses = uses;
            config.preventedDrops = drops;
            client.player.setItemInHand(InteractionHand.MAIN_HAND, main);
            client.player.setItemInHand(InteractionHand.OFF_HAND, off);
            client.gui.setScreen(previousScreen);
        }
    }
}
