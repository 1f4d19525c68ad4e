// Stand-in for Minecraft's net.minecraft.world.item.enchantment.ItemEnchantments: enchantments and their levels on an item.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import java.util.Set;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());
    private final Object2IntMap<Holder<Enchantment>> levels;

    /**
     * Keeps insertion order; Minecraft's ItemEnchantments uses an Object2IntOpenHashMap, whose
     * order follows hashing.
     */
    public ItemEnchantments(Object2IntMap<Holder<Enchantment>> levels) { this.levels = Object2IntMaps.unmodifiable(new Object2IntLinkedOpenHashMap<>(levels)); }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return levels.object2IntEntrySet(); }

    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.levels.equals(levels); }
    @Override public int hashCode() { return levels.hashCode(); }
}
