// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the item component types, each with its JSON/NBT codec.
package net.minecraft.core.component;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    private static final Map<String, DataComponentType<?>> BY_ID = new HashMap<>();

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            c -> NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, c.copyTag()),
            j -> CustomData.of(j.isJsonPrimitive() ? TagParser.parseCompoundFully(j.getAsString()) : (CompoundTag) JsonOps.INSTANCE.convertTo(NbtOps.INSTANCE, j.getAsJsonObject())));
    /**
     * Any integer is accepted here, negatives included, whereas Minecraft's damage codec requires
     * a non-negative value.
     */
    public static final DataComponentType<Integer> DAMAGE = register("damage", JsonPrimitive::new, JsonElement::getAsInt);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", DataComponents::textToJson, DataComponents::textFromJson);
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", DataComponents::textToJson, DataComponents::textFromJson);
    public static final DataComponentType<ItemLore> LORE = register("lore",
            l -> list(l.lines(), DataComponents::textToJson), j -> new ItemLore(fromList(j, DataComponents::textFromJson)));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", DataComponents::enchantmentsToJson, DataComponents::enchantmentsFromJson);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", DataComponents::enchantmentsToJson, DataComponents::enchantmentsFromJson);
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = register("custom_model_data", DataComponents::modelToJson, DataComponents::modelFromJson);
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers",
            m -> list(m.modifiers(), DataComponents::modifierToJson), DataComponents::modifiersFromJson);
    public static final DataComponentType<ResolvableProfile> PROFILE = register("profile", ResolvableProfile.CODEC);
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container", DataComponents::containerToJson, DataComponents::containerFromJson);
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = register("bundle_contents",
            b -> list(b.itemCopies().toList(), DataComponents::stackToJson), j -> new BundleContents(fromList(j, DataComponents::stackFromJson)));

    private DataComponents() {}

    /** The type with this id ("minecraft:lore"); ids this stand-in does not model keep their value as raw JSON. */
    public static DataComponentType<?> byId(String id) {
        String key = Identifier.parse(id).toString();
        // Minecraft reports an unknown component id as an error instead of making a new type for
        // it.
        return BY_ID.computeIfAbsent(key, k -> new DataComponentType<>(k, new JsonCodec<JsonElement>(j -> j, j -> j)));
    }

    private static <T> DataComponentType<T> register(String path, Function<T, JsonElement> write, Function<JsonElement, T> read) {
        return register(path, new JsonCodec<>(write, read));
    }

    private static <T> DataComponentType<T> register(String path, Codec<T> codec) {
        DataComponentType<T> type = new DataComponentType<>("minecraft:" + path, codec);
        BY_ID.put("minecraft:" + path, type);
        return type;
    }

    private static <T> JsonArray list(List<T> values, Function<T, JsonElement> write) {
        JsonArray array = new JsonArray();
        values.forEach(v -> array.add(write.apply(v)));
        return array;
    }

    private static <T> List<T> fromList(JsonElement json, Function<JsonElement, T> read) {
        return json.getAsJsonArray().asList().stream().map(read).toList();
    }

    private static boolean bool(JsonElement json) {
        return json.getAsJsonPrimitive().isBoolean() ? json.getAsBoolean() : json.getAsInt() != 0;
    }

    private static JsonElement stackToJson(ItemStack stack) { return ItemStack.CODEC.encodeStart(JsonOps.INSTANCE, stack).getOrThrow(); }

    private static ItemStack stackFromJson(JsonElement json) { return ItemStack.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow(); }

    // Text: a plain string, or {text | translate + with, color, bold, italic, extra}; older data stores that object as a JSON string.
    private static JsonElement textToJson(Component text) {
        Style style = text.getStyle();
        if (text.getContents() instanceof PlainTextContents plain && style.equals(Style.EMPTY) && text.getSiblings().isEmpty())
            return new JsonPrimitive(plain.text());
        JsonObject json = new JsonObject();
        if (text.getContents() instanceof TranslatableContents t) {
            json.addProperty("translate", t.getKey());
            if (!t.args().isEmpty()) json.add("with", list(t.args(), a -> a instanceof Component c ? textToJson(c) : new JsonPrimitive(String.valueOf(a))));
        } else json.addProperty("text", text.getContents().text());
        if (style.color() != null) {
            int rgb = style.color().getValue();
            json.addProperty("color", java.util.Arrays.stream(ChatFormatting.values()).filter(f -> f.getColor() != null && f.getColor() == rgb)
                    .map(f -> f.name().toLowerCase(Locale.ROOT)).findFirst().orElse(String.format("#%06X", rgb)));
        }
        if (style.bold() != null) json.addProperty("bold", style.bold());
        if (style.italic() != null) json.addProperty("italic", style.italic());
        if (!text.getSiblings().isEmpty()) json.add("extra", list(text.getSiblings(), DataComponents::textToJson));
        return json;
    }

    private static Component textFromJson(JsonElement json) {
        if (json.isJsonPrimitive()) {
            String text = json.getAsString();
            if (text.startsWith("{") || text.startsWith("[")) try {
                return textFromJson(JsonParser.parseString(text));
            } catch (RuntimeException notJson) { /* plain text that merely looks like JSON */ }
            return Component.literal(text);
        }
        if (json.isJsonArray()) {
            List<JsonElement> parts = json.getAsJsonArray().asList();
            MutableComponent first = textFromJson(parts.getFirst()).copy();
            parts.stream().skip(1).forEach(p -> first.append(textFromJson(p)));
            return first;
        }
        JsonObject o = json.getAsJsonObject();
        MutableComponent text = o.has("translate")
                ? Component.translatable(o.get("translate").getAsString(), o.has("with") ? fromList(o.get("with"), DataComponents::textFromJson).toArray() : new Object[0])
                : Component.literal(o.has("text") ? o.get("text").getAsString() : "");
        TextColor color = null;
        if (o.has("color")) {
            String name = o.get("color").getAsString();
            color = name.startsWith("#") ? TextColor.fromRgb(Integer.parseInt(name.substring(1), 16))
                    : TextColor.fromLegacyFormat(ChatFormatting.valueOf(name.toUpperCase(Locale.ROOT)));
        }
        text.setStyle(new Style(color, o.has("bold") ? bool(o.get("bold")) : null, o.has("italic") ? bool(o.get("italic")) : null, null, null));
        if (o.has("extra")) fromList(o.get("extra"), DataComponents::textFromJson).forEach(text::append);
        return text;
    }

    // Enchantments: {"minecraft:sharpness": 5} (older data: {levels: {...}}). Any id is accepted, as a server may define its own.
    private static JsonElement enchantmentsToJson(ItemEnchantments enchantments) {
        JsonObject json = new JsonObject();
        enchantments.entrySet().forEach(e -> json.addProperty(e.getKey().unwrapKey().orElseThrow().identifier().toString(), e.getIntValue()));
        return json;
    }

    private static ItemEnchantments enchantmentsFromJson(JsonElement json) {
        JsonObject levels = json.getAsJsonObject().has("levels") ? json.getAsJsonObject().getAsJsonObject("levels") : json.getAsJsonObject();
        Object2IntLinkedOpenHashMap<Holder<Enchantment>> map = new Object2IntLinkedOpenHashMap<>();
        levels.entrySet().forEach(e -> {
            Identifier id = Identifier.parse(e.getKey());
            int level = e.getValue().getAsInt();
            if (level < 1 || level > 255) throw new IllegalArgumentException("Enchantment level out of range: " + level);
            map.put(new Holder.Reference<>(new ResourceKey<>(Identifier.withDefaultNamespace("enchantment"), id),
                    new Enchantment(Component.translatable("enchantment." + id.getNamespace() + "." + id.getPath()))), level);
        });
        return new ItemEnchantments(map);
    }

    // Custom model data: {floats, flags, strings, colors}, each optional (older data: a single number).
    private static JsonElement modelToJson(CustomModelData model) {
        JsonObject json = new JsonObject();
        if (!model.floats().isEmpty()) json.add("floats", list(model.floats(), JsonPrimitive::new));
        if (!model.flags().isEmpty()) json.add("flags", list(model.flags(), JsonPrimitive::new));
        if (!model.strings().isEmpty()) json.add("strings", list(model.strings(), JsonPrimitive::new));
        if (!model.colors().isEmpty()) json.add("colors", list(model.colors(), JsonPrimitive::new));
        return json;
    }

    private static CustomModelData modelFromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return new CustomModelData(List.of(json.getAsFloat()), List.of(), List.of(), List.of());
        JsonObject o = json.getAsJsonObject();
        return new CustomModelData(o.has("floats") ? fromList(o.get("floats"), JsonElement::getAsFloat) : List.of(),
                o.has("flags") ? fromList(o.get("flags"), DataComponents::bool) : List.of(),
                o.has("strings") ? fromList(o.get("strings"), JsonElement::getAsString) : List.of(),
                o.has("colors") ? fromList(o.get("colors"), JsonElement::getAsInt) : List.of());
    }

    // Attribute modifiers: [{type, id, amount, operation, slot}] (older data: {modifiers: [...]}).
    private static JsonElement modifierToJson(ItemAttributeModifiers.Entry entry) {
        JsonObject json = new JsonObject();
        json.addProperty("type", entry.attribute().unwrapKey().orElseThrow().identifier().toString());
        json.addProperty("id", entry.modifier().id().toString());
        json.addProperty("amount", entry.modifier().amount());
        json.addProperty("operation", entry.modifier().operation().name().toLowerCase(Locale.ROOT));
        json.addProperty("slot", entry.slot().getSerializedName());
        return json;
    }

    private static ItemAttributeModifiers modifiersFromJson(JsonElement json) {
        JsonElement list = json.isJsonObject() ? json.getAsJsonObject().get("modifiers") : json;
        return new ItemAttributeModifiers(fromList(list, e -> {
            JsonObject o = e.getAsJsonObject();
            Identifier type = Identifier.parse(o.get("type").getAsString());
            // Every attribute other than movement speed is rejected here, whereas Minecraft's
            // codec accepts any registered attribute.
            if (!type.equals(Attributes.MOVEMENT_SPEED.unwrapKey().orElseThrow().identifier())) throw new IllegalArgumentException("Unknown attribute " + type);
            return new ItemAttributeModifiers.Entry(Attributes.MOVEMENT_SPEED,
                    new AttributeModifier(Identifier.parse(o.get("id").getAsString()), o.get("amount").getAsDouble(),
                            AttributeModifier.Operation.valueOf(o.get("operation").getAsString().toUpperCase(Locale.ROOT))),
                    o.has("slot") ? EquipmentSlotGroup.valueOf(o.get("slot").getAsString().toUpperCase(Locale.ROOT)) : EquipmentSlotGroup.ANY);
        }));
    }

    // Container: [{slot, item}] for the non-empty slots.
    private static JsonElement containerToJson(ItemContainerContents contents) {
        JsonArray json = new JsonArray();
        List<ItemStack> items = contents.allItemsCopyStream().toList();
        for (int slot = 0; slot < items.size(); slot++) if (!items.get(slot).isEmpty()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("slot", slot);
            entry.add("item", stackToJson(items.get(slot)));
            json.add(entry);
        }
        return json;
    }

    private static ItemContainerContents containerFromJson(JsonElement json) {
        List<ItemStack> items = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray()) {
            int slot = e.getAsJsonObject().get("slot").getAsInt();
            if (slot < 0 || slot > 255) throw new IllegalArgumentException("Container slot out of range: " + slot);
            while (items.size() <= slot) items.add(ItemStack.EMPTY);
            items.set(slot, stackFromJson(e.getAsJsonObject().get("item")));
        }
        return ItemContainerContents.fromItems(items);
    }
}
