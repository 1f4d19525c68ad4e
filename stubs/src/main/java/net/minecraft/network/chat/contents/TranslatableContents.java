// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents: a language key with arguments.
package net.minecraft.network.chat.contents;

import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, List<Object> args) implements ComponentContents {
    // The few English names the client shows; any other key shows as itself.
    private static final Map<String, String> LANGUAGE = Map.ofEntries(Map.entry("container.chest", "Chest"),
            Map.entry("container.enderchest", "Ender Chest"), Map.entry("enchantment.level.1", "I"), Map.entry("enchantment.level.2", "II"),
            Map.entry("enchantment.level.3", "III"), Map.entry("enchantment.level.4", "IV"), Map.entry("enchantment.level.5", "V"));

    public String getKey() {
        return key;
    }

    @Override
    public String text() {
        String format = LANGUAGE.getOrDefault(key, key);
        Object[] values = args.stream().map(arg -> arg instanceof Component c ? c.getString() : String.valueOf(arg)).toArray();
        try {
            // Minecraft resolves the key through the loaded language and fills in only %s and %n$s
            // placeholders itself, without String.format.
            return String.format(format, values);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
