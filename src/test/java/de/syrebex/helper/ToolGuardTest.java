/*
 * Checks the tool guard against a player in a joined world. Each test adds rules for an item type,
 * puts stacks in the inventory and drives input through the Game harness. It then reads what was
 * printed, what was sent to the server and what the guard counted. joinWithGuardOn saves the
 * current tool-guard file, keeps its text, and switches the guard on with an empty rule list.
 * restore writes that text back, reloads it and resets ToolGuard, so rules and counters do not
 * leak between tests. DROP and USE are the chat lines the guard prints when it refuses an action.
 */
package de.syrebex.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.stream.IntStream;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J60-J67: the tool guard on a player who joined syrebex.net, with the guard switched on and no rules yet. */
class ToolGuardTest {
    /**
     * The tool-guard settings file, which restore() puts back from saved after each test.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-tool-guard.json");
    private static final String DROP = "[CHAT] [OP-Helper] Ablegen dieses Items ist gesperrt.";
    private static final String USE = "[CHAT] [OP-Helper] Nutzung durch Werkzeugschutz gesperrt.";
    private String saved;
    private ToolGuardConfig.Settings s;
    private Minecraft mc;
    private Inventory inventory;

    @BeforeEach
    void joinWithGuardOn() throws IOException {
        Game.join("syrebex.net");
        mc = Game.client();
        inventory = mc.player.getInventory();
        // Saving first makes the copied text match the settings currently in memory.
        ToolGuardConfig.savePresentation();
        saved = Files.readString(FILE);
        s = ToolGuardConfig.get();
        s.enabled = true;
        s.rules = new ArrayList<>();
        // Drains the output from joining, so each test sees only its own lines.
        Game.printed();
    }

    @AfterEach
    void restore() throws IOException {
        mc.gui.setScreen(null);
        mc.disconnect();
        Files.writeString(FILE, saved);
        ToolGuardConfig.load();
        // Resets the guard itself after its settings are reloaded.
        ToolGuard.reset();
        Game.printed();
    }

    private static ItemStack worn(Item item, int left) {
        ItemStack stack = new ItemStack(item);
        // Leaves exactly the given durability: a diamond pickaxe with 500 left has 1561 - 500 =
        // 1061 damage.
        stack.setDamageValue(stack.getMaxDamage() - left);
        return stack;
    }

    private ToolGuardConfig.Rule rule(Item item) {
        ToolGuardConfig.Rule rule = new ToolGuardConfig.Rule();
        // The material comes from ToolGuard.material on a plain stack of the item, the same key
        // the matching uses.
        rule.material = ToolGuard.material(new ItemStack(item));
        s.rules.add(rule);
        return rule;
    }

    private static String frame() {
        // The text lines drawn in one frame, joined so a single contains can search them all.
        return String.join("\n", Game.frame());
    }

    @Test
    void rulesScreenPicksAnItemSavesItsRuleAndMatchesByItemOrItemData() throws IOException {
        inventory.setItem(0, worn(Items.DIAMOND_PICKAXE, 500));
        inventory.setItem(5, new ItemStack(Items.IRON_PICKAXE));
        mc.gui.setScreen(new ToolGuardScreen(null));
        // The screen offers the tool from slot 0; clicking it opens the picker, where the iron
        // pickaxe from slot 5 is chosen instead.
        Game.input("click Diamond Pickaxe");
        assertInstanceOf(GuardItemPicker.class, Game.screen());
        Game.input("click Iron Pickaxe");
        Game.input("click Werkzeug schützen");
        assertTrue(frame().contains("Gespeichert · dieser Itemtyp ist jetzt geschützt."));
        ToolGuardConfig.Rule rule = s.rules.getFirst();
        assertEquals("minecraft:iron_pickaxe", rule.material);
        // A rule made on the screen defaults to matching by type, guarding durability, and a limit
        // of 10.
        assertTrue(s.enabled && rule.sameType && rule.durability && rule.limit == 10);
        assertTrue(Files.readString(FILE).contains("\"material\": \"minecraft:iron_pickaxe\""));

        ItemStack named = new ItemStack(Items.IRON_PICKAXE);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Erbstück"));
        // Matching by type ignores the custom name, and a diamond pickaxe is a different type.
        assertTrue(ToolGuard.matches(rule, named), "the whole item type");
        assertFalse(ToolGuard.matches(rule, inventory.getItem(0)));

        Game.input("click Erweitert");
        Game.input("click Iron Pickaxe");
        // Zuordnung switches the rule from the whole type to the item's data.
        Game.input("click Zuordnung");
        Game.input("click Speichern");
        rule = s.rules.getFirst();
        assertFalse(rule.sameType);
        assertTrue(Files.readString(FILE).contains("\"sameType\": false"));
        // Data matching ignores wear: a pickaxe with 3 durability left still matches, but one with
        // a custom name does not.
        assertTrue(ToolGuard.matches(rule, worn(Items.IRON_PICKAXE, 3)), "same item data, worn or not");
        assertFalse(ToolGuard.matches(rule, named));

        DevelopmentProtectionSuite.run();
    }

    @Test
    void rulesScreenRefusesABadLimitAndTheFileDropsARuleWithNoItem() throws IOException {
        inventory.setItem(0, new ItemStack(Items.DIAMOND_PICKAXE));
        mc.gui.setScreen(new ToolGuardScreen(null));
        Game.input("click Haltbarkeit & Teleport einstellen");
        Game.input("click Verbleibende Haltbarkeit");
        // x is not a number, so saving is refused and no rule is added.
        Game.input("type x");
        Game.input("click Speichern");
        assertTrue(frame().contains("Ungültige Haltbarkeitsgrenze."));
        assertTrue(s.rules.isEmpty());

        // Three rules: one with an empty material, and two that share the id a.
        Files.writeString(FILE, "{\"enabled\": true, \"rules\": [{\"material\": \"\"}, {\"id\": \"a\", \"material\": \"minecraft:dirt\"},"
                + " {\"id\": \"a\", \"material\": \"minecraft:sand\", \"limit\": 500}]}");
        ToolGuardConfig.load();
        var rules = ToolGuardConfig.get().rules;
        // The empty-material rule is dropped, the duplicate id is replaced, and the limit of 500
        // is cut to 100.
        assertEquals(2, rules.size());
        assertFalse(rules.get(0).id.equals(rules.get(1).id));
        assertEquals(100, rules.get(1).limit);
    }

    @Test
    void protectedItemIsNotDroppedByKeyThrowOrCreativeInventory() {
        rule(Items.DIAMOND_PICKAXE);
        inventory.setItem(0, new ItemStack(Items.DIAMOND_PICKAXE));
        // Q would drop the held stack; the guard cancels it, so no DROP line is printed and slot 0
        // keeps the pickaxe.
        Game.input("key q");
        String printed = Game.printed();
        assertTrue(printed.contains(DROP), printed);
        assertFalse(printed.contains("[DROP]"));
        assertFalse(inventory.getItem(0).isEmpty());

        Game.input("key e");
        // In the inventory screen, 141 187 picks up the pickaxe from slot 0, and clicking 5 5
        // outside the window would throw it.
        Game.input("click 141 187");
        Game.input("click 5 5");
        assertFalse(Game.printed().contains("[DROP]"));
        assertFalse(mc.player.containerMenu.getCarried().isEmpty());
        // Puts the carried stack back before closing the screen.
        Game.input("click 141 187");
        Game.input("esc");
        // The creative drop path is guarded too, making three refusals in all.
        mc.player.handleCreativeModeItemDrop(inventory.getItem(0).copy());
        assertFalse(Game.printed().contains("[DROP]"));
        assertEquals(3, s.preventedDrops);
    }

    @Test
    void unprotectedItemsAndASwitchedOffGuardLetDropsPass() {
        rule(Items.DIAMOND_PICKAXE);
        inventory.setItem(0, new ItemStack(Items.DIRT, 2));
        Game.input("key q");
        // Dirt has no rule, so one item drops per Q press.
        assertTrue(Game.printed().contains("[DROP] 1 Dirt"));
        inventory.setItem(0, new ItemStack(Items.DIAMOND_PICKAXE));
        // With the guard off, even the pickaxe with a rule drops, and nothing is counted.
        s.enabled = false;
        Game.input("key q");
        String printed = Game.printed();
        assertTrue(printed.contains("[DROP] 1 Diamond Pickaxe"), printed);
        assertFalse(printed.contains(DROP));
        assertEquals(0, s.preventedDrops);
    }

    @Test
    void protectedItemStaysOutOfAContainerWhileOthersGoIn() {
        s.lockStorage = true;
        rule(Items.DIAMOND_PICKAXE);
        inventory.setItem(0, new ItemStack(Items.DIAMOND_PICKAXE));
        inventory.setItem(1, new ItemStack(Items.DIRT, 5));
        Game.input("server open chest Kiste");
        // Shift-clicking the pickaxe would move it into the chest, and the guard stops it. The
        // next two clicks pick it up and try to place it in a chest slot.
        Game.input("click shift+141 187");
        Game.input("click 141 187");
        Game.input("click 141 62");
        // All 27 chest slots stay empty, and the pickaxe is still on the cursor.
        for (int i = 0; i < 27; i++) assertTrue(mc.player.containerMenu.getSlot(i).getItem().isEmpty(), "chest slot " + i);
        assertTrue(mc.player.containerMenu.getCarried().is(Items.DIAMOND_PICKAXE));
        Game.input("click 141 187");

        // 159 187 is the next slot, 18 pixels right, holding the dirt; shift-click moves it into
        // chest slot 0.
        Game.input("click shift+159 187");
        assertTrue(mc.player.containerMenu.getSlot(0).getItem().is(Items.DIRT), "an unprotected item goes in");
        assertTrue(inventory.getItem(1).isEmpty());
    }

    @Test
    void protectedBlockIsNotPlacedButAnOrdinaryOneIs() {
        // No rule here: protectCustomItems alone guards a stack with a custom name.
        s.protectCustomItems = true;
        ItemStack named = new ItemStack(Items.DIRT, 4);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Mein Block"));
        inventory.setItem(0, named);
        // Uses the held block on 0 63 1, which would place it at 0 64 1.
        Game.input("use 0 63 1");
        assertFalse(Game.printed().contains("[PLACE]"));
        assertTrue(mc.level.getBlockState(new BlockPos(0, 64, 1)).is(Blocks.AIR));
        assertEquals(4, inventory.getItem(0).getCount());

        inventory.setItem(0, new ItemStack(Items.DIRT, 4));
        Game.input("use 0 63 1");
        assertTrue(Game.printed().contains("[PLACE] Dirt 0 64 1"));
        assertFalse(mc.level.getBlockState(new BlockPos(0, 64, 1)).is(Blocks.AIR));
        // An ordinary stack places normally and loses one item.
        assertEquals(3, inventory.getItem(0).getCount());
    }

    @Test
    void protectedItemIsNotRenamedButAnUnprotectedOneGoesToConfirmation() {
        rule(Items.DIAMOND_PICKAXE);
        inventory.setItem(0, new ItemStack(Items.DIAMOND_PICKAXE));
        // The rename command is stopped on the client for a protected item and never sent.
        Game.input("/rename Schatz");
        String printed = Game.printed();
        assertTrue(printed.contains("[CHAT] [OP-Helper] Umbenennen für dieses Item im Werkzeugschutz gesperrt."), printed);
        assertFalse(printed.contains("[TO SERVER]"));

        inventory.setItem(0, new ItemStack(Items.IRON_PICKAXE));
        Game.input("/rename Schatz");
        printed = Game.printed();
        assertFalse(printed.contains("Werkzeugschutz gesperrt"), printed);
        // An unprotected item is not stopped by the guard and goes on to ask for confirmation.
        assertTrue(printed.contains("Bestätigung erforderlich"), printed);
    }

    @Test
    void wornToolCannotMineOrBeUsedAndEachRefusalCounts() {
        DevelopmentToolGuardChecks.run();
        rule(Items.DIAMOND_PICKAXE);
        // With only 100 durability left, both mining and using are refused.
        inventory.setItem(0, worn(Items.DIAMOND_PICKAXE, 100));
        Game.input("mine 0 63 1");
        String printed = Game.printed();
        assertTrue(printed.contains(USE), printed);
        assertFalse(printed.contains("[BREAK]"));
        assertTrue(mc.level.getBlockState(new BlockPos(0, 63, 1)).is(Blocks.STONE));
        Game.input("use");
        assertFalse(Game.printed().contains("[USE]"));
        // Each refused action counts once: one mine and one use.
        assertEquals(2, s.preventedUses);

        inventory.setItem(0, new ItemStack(Items.DIAMOND_PICKAXE));
        Game.input("mine 0 63 1");
        assertTrue(Game.printed().contains("[BREAK] 0 63 1"));
        assertTrue(mc.level.getBlockState(new BlockPos(0, 63, 1)).is(Blocks.AIR));
        // A fresh pickaxe mines normally and takes one point of damage.
        assertEquals(1, inventory.getItem(0).getDamageValue(), "mining wears the tool");
        // blockUse refuses use regardless of wear, adding a third refusal.
        s.rules.getFirst().blockUse = true;
        Game.input("use");
        assertFalse(Game.printed().contains("[USE]"));
        assertEquals(3, s.preventedUses);
    }

    @Test
    void spectatorIsNotStopped() {
        rule(Items.DIAMOND_PICKAXE).blockUse = true;
        inventory.setItem(0, new ItemStack(Items.DIAMOND_PICKAXE));
        // A spectator passes through the guard even with blockUse set.
        mc.player.gameType = GameType.SPECTATOR;
        Game.input("use");
        assertTrue(Game.printed().contains("[USE] Diamond Pickaxe"));
        assertEquals(0, s.preventedUses);
    }

    @Test
    void lowToolSendsItsCommandOnceAndTheRepairCommandAfterRepair() {
        ToolGuardConfig.Rule rule = rule(Items.DIAMOND_PICKAXE);
        rule.onLow = "spawn";
        rule.onRepair = "home reparatur";
        inventory.setItem(0, worn(Items.DIAMOND_PICKAXE, 50));
        // Ticking with the tool low triggers onLow, and further ticks and mining must not send it
        // again.
        Game.ticks(3);
        Game.input("mine 0 63 1");
        Game.ticks(3);
        String printed = Game.printed();
        // Splitting with limit -1 and subtracting one gives the number of /spawn commands sent,
        // which must be exactly one.
        assertEquals(1, printed.split("\\[TO SERVER] /spawn", -1).length - 1, printed);
        assertTrue(printed.contains("[CHAT] [OP-Helper] Werkzeugschutz: /spawn"));

        // Damage 0 counts as fully repaired and triggers onRepair.
        inventory.getItem(0).setDamageValue(0);
        Game.ticks(3);
        printed = Game.printed();
        assertTrue(printed.contains("[TO SERVER] /home reparatur"), printed);
        assertTrue(printed.contains("[CHAT] [OP-Helper] Werkzeug vollständig repariert."));
    }

    @Test
    void lowToolSendsNothingOffSyrebex() {
        // After rejoining a different server, a low tool sends nothing.
        Game.join("play.example.org");
        rule(Items.DIAMOND_PICKAXE).onLow = "spawn";
        mc.player.getInventory().setItem(0, worn(Items.DIAMOND_PICKAXE, 50));
        Game.ticks(3);
        assertFalse(Game.printed().contains("[TO SERVER]"));
    }

    @Test
    void lowArmourWarnsOnceAndIsTakenOffUnlessAMenuIsOpen() {
        s.armorWarning = true;
        s.armorAutoRemove = true;
        rule(Items.DIAMOND_HELMET);
        mc.player.setItemSlot(EquipmentSlot.HEAD, worn(Items.DIAMOND_HELMET, 10));
        // An open screen holds back the automatic removal.
        mc.gui.setScreen(new ToolGuardScreen(null));
        Game.ticks(2);
        String printed = Game.printed();
        assertTrue(printed.contains("[CHAT] [OP-Helper] Rüstung fast kaputt: Diamond Helmet"), printed);
        // The guard explains that removal waits for a closed menu and a free inventory slot.
        assertTrue(printed.contains("Rüstung gefährdet: Ausziehen wartet auf geschlossenes Menü und freien Inventarplatz."));
        assertFalse(mc.player.getItemBySlot(EquipmentSlot.HEAD).isEmpty());

        mc.gui.setScreen(null);
        Game.ticks(2);
        printed = Game.printed();
        // The warning is given once per low state, not on every tick.
        assertFalse(printed.contains("Rüstung fast kaputt"), "one warning per low state");
        // With the menu closed, the helmet is quick-moved out of armour slot 5 of the inventory
        // menu.
        assertTrue(printed.contains("[CLICK] 0 5 0 QUICK_MOVE"), printed);
        assertTrue(mc.player.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        // The helmet ends up in one of the 36 main inventory slots.
        assertTrue(IntStream.range(0, 36).anyMatch(i -> inventory.getItem(i).is(Items.DIAMOND_HELMET)));
    }
}
