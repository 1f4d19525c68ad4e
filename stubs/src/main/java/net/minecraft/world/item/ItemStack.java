// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item, a count and its data components.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.JsonCodec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    /** {id, count, components: {"minecraft:custom_name": ..., ...}}; empty stacks and unknown items are errors. */
    public static final Codec<ItemStack> CODEC = new JsonCodec<>(ItemStack::toJson, ItemStack::fromJson);
    private final Item item;
    private int count;
    // Only components set on this stack; the item's own properties (name, durability, rarity) live in Item.
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this.item = item.asItem(); this.count = count; }

    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T value = get(type); return value == null ? fallback : value; }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    /** Sets (null removes) a component and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public <T> T remove(DataComponentType<? extends T> type) { return set(type, null); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder patch = DataComponentPatch.builder();
        components.forEach((type, value) -> patch.set((DataComponentType) type, value));
        return patch.build();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyComponents(DataComponentPatch patch) { patch.entrySet().forEach(e -> set((DataComponentType) e.getKey(), e.getValue())); }

    /**
     * Always the item's value; a max_damage component on the stack, which Minecraft reads, is
     * ignored.
     */
    public int getMaxDamage() { return getItem().maxDamage; }
    /**
     * Ignores unbreakable, which makes Minecraft's answer false.
     */
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public int getDamageValue() { return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage()); }

    /** Damage 0 removes the component, so a repaired item equals a new one again. */
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, damage <= 0 ? null : Math.min(damage, getMaxDamage())); }

    public boolean isEnchanted() { return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).entrySet().isEmpty(); }

    /** The item's rarity, raised by enchantments: common and uncommon become rare, rare becomes epic. */
    public Rarity getRarity() {
        // Ignores a rarity component on the stack, which Minecraft reads first.
        Rarity base = getItem().rarity;
        if (!isEnchanted()) return base;
        return base == Rarity.EPIC ? base : base == Rarity.RARE ? Rarity.EPIC : Rarity.RARE;
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name == null) name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName();
    }

    /** No item here draws its own tooltip image; mixins may supply one. */
    public Optional<TooltipComponent> getTooltipImage() { return Optional.empty(); }

    /** Name (rarity colour, italic when renamed), enchantments, lore; then the Fabric tooltip listeners edit the list. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Only name, enchantments and lore; Minecraft also adds attribute modifiers, unbreakable,
        // durability and id in advanced tooltips, and more, and honours hidden-tooltip components.
        List<Component> lines = new ArrayList<>();
        var name = Component.empty().append(getHoverName()).withStyle(getRarity().color());
        lines.add(has(DataComponents.CUSTOM_NAME) ? name.withStyle(ChatFormatting.ITALIC) : name);
        for (var type : List.of(DataComponents.STORED_ENCHANTMENTS, DataComponents.ENCHANTMENTS))
            for (Object2IntMap.Entry<Holder<Enchantment>> e : getOrDefault(type, ItemEnchantments.EMPTY).entrySet())
                lines.add(Component.empty().append(e.getKey().value().description()).append(" ")
                        .append(Component.translatable("enchantment.level." + e.getIntValue())).withStyle(ChatFormatting.GRAY));
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) for (Component line : lore.lines()) lines.add(Component.empty().append(line).withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
        return lines;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    /** Same length, and pairwise the same count, item and components. */
    public static boolean listMatches(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++)
            if (a.get(i).getCount() != b.get(i).getCount() || !isSameItemSameComponents(a.get(i), b.get(i))) return false;
        return true;
    }

    private static JsonElement toJson(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty stack");
        JsonObject json = new JsonObject(), components = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
        // Written even when 1, where Minecraft's codec leaves a count of 1 out.
        json.addProperty("count", stack.count);
        stack.components.forEach((type, value) -> components.add(type.toString(), encode(type, value)));
        if (!components.isEmpty()) json.add("components", components);
        return json;
    }

    @SuppressWarnings("unchecked")
    private static <T> JsonElement encode(DataComponentType<T> type, Object value) { return type.codec().encodeStart(JsonOps.INSTANCE, (T) value).getOrThrow(); }

    private static ItemStack fromJson(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        String id = o.get("id").getAsString();
        Item item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(id)).orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
        int count = o.has("count") ? o.get("count").getAsInt() : 1;
        if (item == Items.AIR || count < 1 || count > 99) throw new IllegalArgumentException("No stack of " + count + " " + id);
        ItemStack stack = new ItemStack(item, count);
        if (o.has("components")) for (var e : o.getAsJsonObject("components").entrySet()) {
            if (e.getKey().startsWith("!")) continue; // removes a default component; items here have none
            DataComponentType<?> type = DataComponents.byId(e.getKey());
            stack.components.put(type, type.codec().parse(JsonOps.INSTANCE, e.getValue()).getOrThrow());
        }
        stack.setDamageValue(stack.getOrDefault(DataComponents.DAMAGE, 0)); // clamps, and drops damage 0
        return stack;
    }
}
