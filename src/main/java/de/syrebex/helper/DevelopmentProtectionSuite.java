/*
 * Runs a one-shot self-test of the item protection logic, the quick preset, the item picker and
 * the layout of the protection menus. It saves every settings field it touches and the main-hand
 * stack first. It then runs assertions in order: some steps reuse the rule and held item left by
 * the step before. A failed check throws AssertionError, and the finally block restores the saved
 * state either way.
 */
package de.syrebex.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class DevelopmentProtectionSuite {
    static void run() {
        ToolGuardConfig.Settings s = ToolGuardConfig.get();
        // Snapshot of each field the finally block writes back.
        boolean enabled = s.enabled; boolean custom = s.protectCustomItems; boolean storage = s.lockStorage;
        List<ToolGuardConfig.Rule> rules = s.rules; long drops = s.preventedDrops; ToolGuardConfig.Widget widget = s.inventoryWidget;
        Minecraft client = Minecraft.getInstance();
        ItemStack held = client.player.getMainHandItem().copy();
        try {
            // A fresh rule list keeps the user's rules out of the results; the original list is
            // kept in rules.
            s.enabled = true; s.protectCustomItems = true; s.rules = new ArrayList<>();
            ItemStack vanilla = new ItemStack(Items.DIRT); ItemStack named = vanilla.copy();
            named.set(DataComponents.CUSTOM_NAME, Component.literal("Geschützter Block"));
            // With custom-item protection on, plain dirt must pass while the custom-named copy is
            // blocked for both drop and placement.
            if (ToolGuard.dropBlocked(vanilla) || ToolGuard.placementBlocked(vanilla) || !ToolGuard.dropBlocked(named) || !ToolGuard.placementBlocked(named)) throw new AssertionError("Custom item protection scope");

            s.protectCustomItems = false;
            // The rule targets the material of the named stack (dirt) and blocks placement only
            // for enchanted stacks, so unenchanted plain dirt must still be placeable.
            ToolGuardConfig.Rule rule = new ToolGuardConfig.Rule(); rule.material = ToolGuard.material(named);
            rule.blockPlace = true; rule.enchantedOnly = true; s.rules.add(rule);
            if (ToolGuard.placementBlocked(vanilla)) throw new AssertionError("Enchanted-only ignores ordinary items");
            // Clearing enchantedOnly lets the rule match any dirt, so the disabled check below has
            // an active rule to override.
            rule.enchantedOnly = false;

            s.lockStorage = true;
            if (!ToolGuard.storageBlocked(vanilla)) throw new AssertionError("Storage protection");
            s.enabled = false;
            // With enabled false, no route may block the named stack, even with the placement rule
            // and storage lock in place.
            if (ToolGuard.dropBlocked(named) || ToolGuard.placementBlocked(named) || ToolGuard.storageBlocked(named)) throw new AssertionError("Disabled advanced protection");

            // Each screen is laid out at 320×240 and inside() checks that its widgets fit.
            ToolGuardScreen quick = new ToolGuardScreen(null); quick.init(320, 240); inside(quick);
            client.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
            // Starting from no rules with a diamond pickaxe held, quickApply(true) must enable
            // protection and add one durability rule with limit 10 and an empty onLow.
            s.rules = new ArrayList<>(); quick.quickApply(true);
            if (!s.enabled || s.rules.size() != 1 || !s.rules.getFirst().durability || s.rules.getFirst().limit != 10 || !s.rules.getFirst().onLow.isEmpty()) throw new AssertionError("Safe beginner preset");
            ToolGuardConfig.Rule existing = s.rules.getFirst(); existing.limit = 23; existing.onLow = "spawn"; s.enabled = false;
            // With a rule already present, quickApply(false) must leave protection off and must
            // neither add a rule nor overwrite limit 23 or onLow "spawn".
            quick.quickApply(false);
            if (s.enabled || s.rules.size() != 1 || existing.limit != 23 || !existing.onLow.equals("spawn")) throw new AssertionError("Preset changed an existing rule");
            // With an iron pickaxe held, quickApply(true) must still leave protection off and the
            // rule count at 1.
            client.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE)); quick.quickApply(true);
            if (s.enabled || s.rules.size() != 1) throw new AssertionError("Preset enabled dormant commands");

            GuardItemPicker picker = new GuardItemPicker(null, item -> {}); picker.init(320, 240); inside(picker);
            // The iron pickaxe in the main hand means the list must not be empty.
            if (picker.itemCount() == 0) throw new AssertionError("Picker omitted held inventory item");
            ItemStack before = client.player.getMainHandItem().copy();
            AtomicReference<ItemStack> chosen = new AtomicReference<>();
            // This second picker is never initialised; choose(0) must still call the callback and
            // leave the main-hand stack with the same item and components.
            picker = new GuardItemPicker(null, chosen::set); picker.choose(0);
            if (chosen.get() == null || !ItemStack.isSameItemSameComponents(before, client.player.getMainHandItem())) throw new AssertionError("Picker moved or changed inventory item");

            // Covers every pairing of 4 sections and 3 tabs, 12 screens, then the 3 tabs of the
            // rule editor.
            for (int section = 0; section < 4; section++) for (int tab = 0; tab < 3; tab++) { ToolGuardScreen screen = new ToolGuardScreen(null, section, tab); screen.init(320, 240); inside(screen); }
            for (int tab = 0; tab < 3; tab++) { ToolGuardScreen screen = new ToolGuardScreen(null, rule, tab); screen.init(320, 240); inside(screen); }

            // A widget near the bottom-right corner at double scale is the case most likely to
            // overflow; its bounds must stay on screen at each of the 9 sizes from 100×90 to
            // 960×640.
            s.inventoryWidget = new ToolGuardConfig.Widget(0.90, 0.90); s.inventoryWidget.scale = 2.0;
            for (int width : new int[]{100, 320, 960}) for (int height : new int[]{90, 240, 640}) {
                HudPlacement.Box box = ProtectionWidgets.bounds(2, width, height);
                if (box.x() < 0 || box.y() < 0 || box.x() + box.width() > width || box.y() + box.height() > height) throw new AssertionError("Scaled widget bounds");
            }
            System.out.println("OP-HELPER ORIGINAL PRESENTATION CHECK PASSED: protection routes, custom/enchantment filters, menu pages, scaled widget bounds");
        } finally {
            // Runs after a failed assertion too, so the held item and settings come back even when
            // a check fails.
            client.player.setItemInHand(InteractionHand.MAIN_HAND, held);
            s.enabled = enabled; s.protectCustomItems = custom; s.lockStorage = storage; s.rules = rules; s.preventedDrops = drops; s.inventoryWidget = widget;
            ToolGuard.reset();
        }
    }

    /**
     * Checks only AbstractWidget children against the fixed 320×240 area used by every init call
     * above; other listeners are skipped.
     */
    private static void inside(Screen screen) {
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget w
                    && (w.getX() < 0 || w.getY() < 0 || w.getX() + w.getWidth() > 320 || w.getY() + w.getHeight() > 240)) {
                throw new AssertionError("Protection menu outside small GUI: " + w.getMessage().getString());
            }
        }
    }
}
