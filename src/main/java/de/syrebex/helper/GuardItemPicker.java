/*
 * Lets the player pick one item from their own inventory and passes a copy back through the
 * onSelect callback. The constructor takes copies of every non-empty stack from the 36 main slots,
 * then the offhand and the four armour slots, so later inventory changes are not shown. init lays
 * out one page of that list as a two-column grid of card controls sized to the window, plus paging
 * and cancel buttons; paging changes page and rebuilds the widgets. Choosing or cancelling returns
 * to the parent screen.
 */
package de.syrebex.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

final class GuardItemPicker extends Screen {
    private final Screen parent;
    private final Consumer<ItemStack> onSelect;
    private final List<ItemStack> items = new ArrayList<>();
    private int page;

    GuardItemPicker(Screen parent, Consumer<ItemStack> onSelect) {
        super(Component.literal("Item auswählen"));
        this.parent = parent;
        this.onSelect = onSelect;
        // Without a player the list stays empty and the screen shows its empty-inventory message.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            for (int i = 0; i < 36; i++) add(player.getInventory().getItem(i));
            for (EquipmentSlot slot :
                    new EquipmentSlot[] {
                        EquipmentSlot.OFFHAND,
                        EquipmentSlot.HEAD,
                        EquipmentSlot.CHEST,
                        EquipmentSlot.LEGS,
                        EquipmentSlot.FEET
                    })
                add(player.getItemBySlot(slot));
        }
    }

    private void add(ItemStack item) {
        if (!item.isEmpty()) items.add(item.copy());
    }

    int itemCount() {
        return items.size();
    }

    /**
     * Indexes outside the list are ignored. A valid pick hands out a fresh copy, so the callback
     * never receives the stored stack itself.
     */
    void choose(int index) {
        if (index >= 0 && index < items.size()) {
            onSelect.accept(items.get(index).copy());
            Minecraft.getInstance().gui.setScreen(parent);
        }
    }

    @Override
    protected void init() {
        int w = Math.min(380, width - 32), x = (width - w) / 2;
        // Rows fill the height left after header and footer, with at least one row. For a height
        // of 300, (300-110)/42 gives 4 rows and 8 items per page.
        int rows = Math.max(1, (height - 110) / 42), count = rows * 2;
        // Keeps page in range when a resize changes the page size. With 17 items and 8 per page,
        // the last page index is 16/8 = 2.
        page = Math.clamp(page, 0, Math.max(0, (items.size() - 1) / count));
        for (int i = page * count; i < Math.min(items.size(), (page + 1) * count); i++) {
            final int index = i;
            ItemStack item = items.get(i);
            int pos = i - page * count;
            // Damageable items show remaining durability: for example, max 250 and damage 40 give
            // Rest: 210 / 250.
            String detail =
                    item.isDamageableItem()
                            ? "Rest: "
                                    + (item.getMaxDamage() - item.getDamageValue())
                                    + " / "
                                    + item.getMaxDamage()
                            : "Aus deinem Inventar";
            // Even positions go in the left column and odd ones in the right, each half minus 2
            // pixels wide with a 4-pixel gap between them. Rows step 42 pixels, leaving 4 pixels
            // between 38-pixel cards, and the captured index makes each card choose its own item.
            addRenderableWidget(
                    new GuardControl(
                                    item.getHoverName().getString(),
                                    x + (pos % 2) * (w / 2 + 2),
                                    48 + (pos / 2) * 42,
                                    w / 2 - 2,
                                    () -> choose(index))
                            .card(detail, item));
        }
        GuardControl prev =
                addRenderableWidget(
                        new GuardControl(
                                "←", x, height - 54, 38, () -> { page--; rebuildWidgets(); }));
        // Inactive controls still render but ignore clicks and keys, so these flags stop paging
        // past either end.
        prev.active = page > 0;
        GuardControl next =
                addRenderableWidget(
                        new GuardControl(
                                "→", x + w - 38, height - 54, 38, () -> { page++; rebuildWidgets(); }));
        next.active = (page + 1) * count < items.size();
        addRenderableWidget(new GuardControl("Abbrechen", x, height - 28, w, this::onClose));
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor g, int mx, int my, float tick) {
        int w = Math.min(400, width - 12);
        GuardControl.panel(g, (width - w) / 2, 5, w, height - 10, 0xF0151C2B);
        g.centeredText(font, "ITEM AUSWÄHLEN", width / 2, 16, Theme.title());
        g.centeredText(
                font, "Anklicken · Inventar, Rüstung und Nebenhand", width / 2, 31, 0xFFAAB8CE);
        if (items.isEmpty())
            g.centeredText(font, "Dein Inventar ist leer.", width / 2, 72, Theme.label());
        g.centeredText(font, "Seite " + (page + 1), width / 2, height - 48, Theme.label());
        // The backdrop and texts are drawn before super draws the widgets, so the controls appear
        // on top.
        super.extractRenderState(g, mx, my, tick);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }
}
