// Stand-in for Blaze3D's com.mojang.blaze3d.platform.InputConstants: key kinds and codes, and the keyboard state.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYBOARD, -1);
    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {}

    /** Whether the key (a GLFW key code) is held down now. */
    public static boolean isKeyDown(int keyCode) {
        // Reads a set that setKeyDown fills, not live GLFW state; Minecraft's isKeyDown also takes
        // the window and asks GLFW.
        return HELD.contains(keyCode);
    }

    /** The keyboard's report of a key going down or up (the client's key input). */
    public static void setKeyDown(int keyCode, boolean down) {
        if (down) HELD.add(keyCode);
        else HELD.remove(keyCode);
    }

    public enum Type { KEYBOARD, SCANCODE, MOUSE }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }
    }
}
