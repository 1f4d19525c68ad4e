// Stand-in for Minecraft's net.minecraft.world.item.component.ResolvableProfile: the player profile (name, skin properties) of a player head.
package net.minecraft.world.item.component;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.component.JsonCodec;

/**
 * Has no profile id, which Minecraft's ResolvableProfile holds and its codec reads and writes
 * beside the name and properties.
 */
public record ResolvableProfile(Optional<String> name, List<Property> properties) {
    /** {name?, properties?: [{name, value, signature?}]}, or just the name as a string. */
    public static final Codec<ResolvableProfile> CODEC = new JsonCodec<>(ResolvableProfile::toJson, ResolvableProfile::fromJson);

    public record Property(String name, String value, Optional<String> signature) {}

    private static JsonElement toJson(ResolvableProfile profile) {
        JsonObject json = new JsonObject();
        profile.name.ifPresent(n -> json.addProperty("name", n));
        JsonArray list = new JsonArray();
        for (Property p : profile.properties) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", p.name);
            entry.addProperty("value", p.value);
            p.signature.ifPresent(s -> entry.addProperty("signature", s));
            list.add(entry);
        }
        if (!list.isEmpty()) json.add("properties", list);
        return json;
    }

    private static ResolvableProfile fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return new ResolvableProfile(Optional.of(json.getAsString()), List.of());
        JsonObject object = json.getAsJsonObject();
        List<Property> properties = new ArrayList<>();
        if (object.has("properties")) for (JsonElement e : object.getAsJsonArray("properties")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.has("name") || !p.has("value")) throw new IllegalArgumentException("Profile property needs name and value");
            properties.add(new Property(p.get("name").getAsString(), p.get("value").getAsString(),
                    Optional.ofNullable(p.get("signature")).map(JsonElement::getAsString)));
        }
        return new ResolvableProfile(Optional.ofNullable(object.get("name")).map(JsonElement::getAsString), List.copyOf(properties));
    }
}
