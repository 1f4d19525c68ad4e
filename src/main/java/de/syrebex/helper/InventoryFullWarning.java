/*
 * Shows a local warning while every main inventory slot holds an item, repeating at most once per
 * configured number of seconds.
 */
package de.syrebex.helper;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class InventoryFullWarning {
    private InventoryFullWarning(){}
    /**
     * Epoch milliseconds of the last warning. A value of 0 means the next full inventory warns
     * immediately.
     */
    private static long lastWarningAt;
    public static void tick(Minecraft minecraft){
        if(!HelperConfig.isInventoryWarningEnabled()||minecraft.player==null)return;
        Inventory inventory=minecraft.player.getInventory();
        // Slots 0 to 35 cover the hotbar and main inventory only. Any empty slot resets the timer,
        // so filling up again later warns right away.
        for(int slot=0;slot<36;slot++) if(inventory.getItem(slot).isEmpty()){ lastWarningAt=0L; return; }
        // Example: with 30 seconds configured, the warning repeats every 30000 ms for as long as
        // the inventory stays full.
        if(System.currentTimeMillis()-lastWarningAt<HelperConfig.inventoryWarningSeconds()*1000L)return;
        lastWarningAt=System.currentTimeMillis();
        LocalWarnings.show(minecraft,Component.literal("Alle Inventarplätze belegt (Stapel können noch Platz haben)").withStyle(ChatFormatting.RED));
    }
}
