// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named action bound to a key; each press in game is
// counted until the owner consumes it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int defaultKey;
    private int clicks;

    /**
     * The type and category arguments are ignored, unlike Minecraft, which uses them to build the
     * bound key and its controls group.
     */
    public KeyMapping(String name, InputConstants.Type type, int defaultKey, Category category) {
        this.name = name;
        this.defaultKey = defaultKey;
        ALL.add(this);
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** A key pressed in game (no screen open) clicks every mapping bound to it; options.txt may rebind a mapping. */
    public static void click(int key, Options options) {
        for (KeyMapping mapping : ALL) if (options.keys.getOrDefault(mapping.name, mapping.defaultKey) == key) mapping.clicks++;
    }

    public record Category(String id) {
        public static final Category MISC = new Category("misc");
    }
}
