package de.syrebex.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/**
 * Identity of an item variant: SHA-256 (64 lower-case hex digits) over the stack's codec form with
 * count 1 and sorted keys. Item id and every component, damage included, take part; the count
 * does not. Stored in the shop and tool-guard files, so it must not change between sessions.
 */
public final class ItemFingerprint {
    private ItemFingerprint() {}

    /** Returns null for an empty stack or one the codec cannot encode. */
    public static String of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        Minecraft client = Minecraft.getInstance();
        RegistryAccess registries = client.level == null ? RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY) : client.level.registryAccess();
        try {
            JsonElement encoded = ItemStack.CODEC.encodeStart(registries.createSerializationContext(JsonOps.INSTANCE), stack.copyWithCount(1)).getOrThrow();
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(canonical(encoded).toString().getBytes(StandardCharsets.UTF_8)));
        } catch (RuntimeException | NoSuchAlgorithmException failure) {
            return null;
        }
    }

    /** The same tree with the keys of every object in sorted order. */
    private static JsonElement canonical(JsonElement value) {
        if (value instanceof JsonObject object) {
            TreeMap<String, JsonElement> sorted = new TreeMap<>(object.asMap());
            JsonObject result = new JsonObject();
            sorted.forEach((key, child) -> result.add(key, canonical(child)));
            return result;
        }
        if (value instanceof JsonArray array) {
            JsonArray result = new JsonArray();
            for (JsonElement child : array) result.add(canonical(child));
            return result;
        }
        return value;
    }
}
