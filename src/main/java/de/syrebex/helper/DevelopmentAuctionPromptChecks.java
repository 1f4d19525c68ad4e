/*
 * A development self-check that builds real anvil screens and throws AssertionError when the
 * auction search prompt misbehaves. For each title, it puts a paper named "Hier eintippen..." into
 * slot 0 through slotChanged. Titles that AuctionSearchPrompt.searchTitle accepts must end with an
 * empty, focused box that keeps a typed query across containerTick; all other titles must keep the
 * placeholder. A final screen checks that a placeholder set after the user has typed survives a
 * tick. A player must exist, since the inventory comes from it.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class DevelopmentAuctionPromptChecks {
    static void run() {
        try {
            var client = Minecraft.getInstance();
            var inv = client.player.getInventory();
            // AnvilScreen's name box and onNameChanged are private, so they are reached by
            // reflection. A missing member ends up as an AssertionError.
            var field = AnvilScreen.class.getDeclaredField("name");
            field.setAccessible(true);
            var onNameChanged = AnvilScreen.class.getDeclaredMethod("onNameChanged", String.class);
            onNameChanged.setAccessible(true);
            for (String title : new String[]{"SYREBEX » Suche","Auktionshaus » Suche","Item suchen","Amboss","Startgebot"}) {
                var menu = new AnvilMenu(88, inv);
                var screen = new AnvilScreen(menu, inv, Component.literal(title));
                screen.init(320, 240);
                var box = (EditBox) field.get(screen);
                // The no-op responder keeps later setValue calls away from the screen's own name
                // handling. Where that path matters, the check calls onNameChanged itself.
                box.setResponder(value -> {});
                var prompt = new ItemStack(Items.PAPER);
                prompt.set(DataComponents.CUSTOM_NAME, Component.literal("Hier eintippen..."));
                screen.slotChanged(menu, 0, prompt);
                boolean search = AuctionSearchPrompt.searchTitle(title);
                // This fails for a search title that still has text, or for any other title whose
                // text is not the placeholder.
                if (search && !box.getValue().isEmpty() || !search && !box.getValue().equals("Hier eintippen...")) {
                    throw new AssertionError("Search placeholder scope: " + title);
                }
                if (search) {
                    if (!box.isFocused()) throw new AssertionError("Search not focused after clearing");
                    onNameChanged.invoke(screen, "diamond");
                    box.setValue("diamond");
                    var tick = AnvilScreen.class.getDeclaredMethod("containerTick");
                    tick.setAccessible(true);
                    tick.invoke(screen);
                    if (!box.getValue().equals("diamond")) throw new AssertionError("Search tick erased typed query");
                }
            }
            var screen = new AnvilScreen(new AnvilMenu(89, inv), inv, Component.literal("SYREBEX » Suche"));
            screen.init(320, 240);
            var box = (EditBox) field.get(screen);
            box.setResponder(value -> {});
            onNameChanged.invoke(screen, "Mein Suchtext");
            box.setValue("Hier eintippen...");
            var tick = AnvilScreen.class.getDeclaredMethod("containerTick");
            tick.setAccessible(true);
            tick.invoke(screen);
            if (!box.getValue().equals("Hier eintippen...")) throw new AssertionError("Late placeholder cleared despite user editing");
            System.out.println("OP-HELPER AUCTION SEARCH PROMPT CHECK PASSED: real slot update, placeholder cleared/focused, query preserved, rename and prices untouched, late edits preserved");
        } catch (ReflectiveOperationException failure) {
            throw new AssertionError("Auction search prompt", failure);
        }
    }
}
