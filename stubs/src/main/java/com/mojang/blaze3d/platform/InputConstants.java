// Stand-in for Blaze3D's com.mojang.blaze3d.platform.InputConstants: key kinds and codes, and the keyboard state.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYBOARD, -1);

    private InputConstants() {}

    /** Whether the key is held down now; this client has no keyboard, so none is. */
    public static boolean isKeyDown(int keyCode) {
        return false;
    }

    public enum Type { KEYBOARD, SCANCODE, MOUSE }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }
    }
}
