// Stand-in for Minecraft's net.minecraft.world.item.Item: a kind of item with its stack size, durability and rarity.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    final int maxStackSize, maxDamage;
    final Rarity rarity;

    public Item(int maxStackSize, int maxDamage, Rarity rarity) {
        this.maxStackSize = maxStackSize; this.maxDamage = maxDamage; this.rarity = rarity;
    }

    @Override public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    /** The English name, made from the registry path: minecraft:diamond_pickaxe is "Diamond Pickaxe". */
    public Component getName() {
        // A literal built here, where Minecraft returns a translatable component resolved in the
        // client's language.
        return Component.literal(Arrays.stream(BuiltInRegistries.ITEM.getKey(this).getPath().split("_"))
                .map(w -> w.isEmpty() ? w : w.substring(0, 1).toUpperCase(Locale.ROOT) + w.substring(1)).collect(Collectors.joining(" ")));
    }

    /** What a tooltip is built in: the level, or none. */
    public record TooltipContext(Level level) {
        public static final TooltipContext EMPTY = new TooltipContext(null);

        public static TooltipContext of(Level level) { return new TooltipContext(level); }
    }
}
