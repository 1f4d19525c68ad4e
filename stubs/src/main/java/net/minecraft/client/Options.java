// Stand-in for Minecraft's net.minecraft.client.Options: the player's settings, read from <gameDir>/options.txt
// ("narrator:<0-3>", "renderDistance:<chunks>" and "key_<mapping>:key.keyboard.<name>" lines).
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Options {
    private final OptionInstance<NarratorStatus> narrator = new OptionInstance<>(NarratorStatus.OFF);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    /** Key codes saved for key mappings, by mapping name. */
    public final Map<String, Integer> keys = new HashMap<>();
    /** F1: the HUD is hidden. */
    public boolean hideGui;

    public Options(File gameDirectory) {
        File file = new File(gameDirectory, "options.txt");
        if (!file.isFile()) return;
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                String[] pair = line.split(":", 2);
                if (pair.length < 2) continue;
                String key = pair[0].trim(), value = pair[1].trim();
                try {
                    // A narrator id outside 0-3 throws here and the line is skipped, but
                    // renderDistance takes any integer, while the game's option keeps the render
                    // distance within its allowed range.
                    if (key.equals("narrator")) narrator.set(NarratorStatus.values()[Integer.parseInt(value)]);
                    else if (key.equals("renderDistance")) renderDistance.set(Integer.parseInt(value));
                    else if (key.startsWith("key_")) keys.put(key.substring(4), keyCode(value));
                } catch (RuntimeException malformed) {
                    System.err.println("options.txt: skipping " + line);
                }
            }
        } catch (IOException e) {
            System.err.println("Failed to read " + file + ": " + e);
        }
    }

    /** The GLFW code of a key given as a number, a name ("e", "enter", "f3") or "key.keyboard.<name>". */
    public static int keyCode(String name) {
        String key = name.toLowerCase(java.util.Locale.ROOT).replace("key.keyboard.", "");
        if (key.matches("-?\\d+") && key.length() > 1) return Integer.parseInt(key);
        if (key.length() == 1) return Character.toUpperCase(key.charAt(0));
        if (key.matches("f\\d+")) return 289 + Integer.parseInt(key.substring(1));
        Integer code = NAMED_KEYS.get(key);
        if (code == null) throw new IllegalArgumentException("unknown key " + name);
        return code;
    }

    private static final Map<String, Integer> NAMED_KEYS = Map.ofEntries(Map.entry("space", 32), Map.entry("escape", 256),
            Map.entry("enter", 257), Map.entry("tab", 258), Map.entry("backspace", 259), Map.entry("delete", 261),
            Map.entry("right", 262), Map.entry("left", 263), Map.entry("down", 264), Map.entry("up", 265),
            Map.entry("page.up", 266), Map.entry("page.down", 267), Map.entry("home", 268), Map.entry("end", 269),
            Map.entry("kp.enter", 335), Map.entry("left.shift", 340), Map.entry("left.control", 341), Map.entry("unknown", -1));

    public OptionInstance<NarratorStatus> narrator() {
        return narrator;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }
}
