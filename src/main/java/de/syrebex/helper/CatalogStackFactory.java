/*
 * Turns catalog entries into item stacks for display. It prefers the entry's SNBT item data
 * decoded with the item codec, and otherwise builds a stack from name, material, lore, model and
 * damage. Results are cached per entry, and the whole cache is dropped when the client's level or
 * the catalog revision changes, since both decide which registries and entries apply. Each preview
 * records whether it is exact and, if not, a warning for the tooltip.
 */
package de.syrebex.helper;

import com.mojang.serialization.DataResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;

public final class CatalogStackFactory {
    public record Preview(ItemStack stack, boolean exact, String warning) {}
    /**
     * Emptied whenever preview sees a different level or catalog revision.
     */
    private static final Map<CatalogEntry, Preview> CACHE = new HashMap<>();
    /**
     * The weak reference does not keep an old level reachable.
     */
    private static WeakReference<Object> level = new WeakReference<>(null);
    /**
     * Stands for "no level", so a cache built with a level that was since collected never matches.
     */
    private static final Object NO_LEVEL = new Object();
    private static long revision = -1;
    private CatalogStackFactory() {}

    public static Preview preview(CatalogEntry entry) {
        Minecraft client = Minecraft.getInstance(); long currentRevision = CatalogRepository.snapshot().revision();
        Object currentLevel = client.level == null ? NO_LEVEL : client.level;
        // Level is compared by identity, so joining another world or publishing a new catalog
        // clears every cached preview.
        if (level.get() != currentLevel || revision != currentRevision) { CACHE.clear(); level = new WeakReference<>(currentLevel); revision = currentRevision; }
        return CACHE.computeIfAbsent(entry, CatalogStackFactory::create);
    }

    static Preview create(CatalogEntry entry) {
        Minecraft client = Minecraft.getInstance();
        // Without a level only the built-in registries exist, so components that need server
        // registries may fail to decode.
        RegistryAccess registries = client.level == null ? RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY) : client.level.registryAccess();
        String reason = "Keine Originalkomponenten vorhanden";
        if (!entry.snbt().isBlank()) try {
            CatalogParser.validateSnbtDepth(entry.snbt());
            CompoundTag compound = TagParser.parseCompoundFully(entry.snbt());
            // Decodes with a serialization context built on the chosen registries, so
            // registry-based components resolve against them.
            DataResult<ItemStack> result = ItemStack.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), compound);
            Optional<ItemStack> stack = result.result();
            // Only a non-empty decoded stack counts as exact, and it is shown as a single item.
            if (stack.isPresent() && !stack.get().isEmpty()) return new Preview(stack.get().copyWithCount(1), true, "");
            // An error result or an empty stack falls through to the metadata fallback, with a
            // reason that depends on whether a level exists.
            reason = client.level == null ? "Originalkomponenten benötigen eventuell die Server-Registries" : "Originalkomponenten konnten nicht vollständig geladen werden";
        } catch (Exception invalid) { reason = "Originaldaten nicht lesbar · Vorschau aus Metadaten"; }
        // Fallback preview built from the catalog metadata
        Identifier id = Identifier.tryParse(entry.material());
        // A material that does not parse, or that is not a registered item, leaves item null,
        // which selects the barrier icon and replaces the reason with the unknown-material
        // warning.
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        ItemStack stack = new ItemStack(item == null ? Items.BARRIER : item);
        // Italic is switched off, which custom item names otherwise get by default.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(entry.name()).withStyle(style -> style.withItalic(false)));
        if (!entry.lore().isEmpty()) stack.set(DataComponents.LORE, new ItemLore(entry.lore().stream().<Component>map(Component::literal).toList()));
        // Only a positive model number is applied, as a single float value.
        if (entry.model() > 0) stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of((float) entry.model()), List.of(), List.of(), List.of()));
        // Damage is capped at the item's maximum, so damage 500 on an item with maximum 250
        // becomes 250; items that cannot be damaged ignore it.
        if (stack.isDamageableItem()) stack.setDamageValue(Math.min(entry.damage(), stack.getMaxDamage()));
        return new Preview(stack, false, item == null ? "Material nicht bekannt · Platzhaltersymbol" : reason);
    }
}
