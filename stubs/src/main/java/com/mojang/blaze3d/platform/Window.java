// Stand-in for Blaze3D's com.mojang.blaze3d.platform.Window: the window's size in pixels and its GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed at construction, whereas the real Window's size and GUI scale change with resizing and
     * settings.
     */
    private final int width, height, guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (width + guiScale - 1) / guiScale;
    }

    public int getGuiScaledHeight() {
        return (height + guiScale - 1) / guiScale;
    }
}
