// Stand-in for Blaze3D's com.mojang.blaze3d.pipeline.RenderTarget: the frame buffer, here the GUI last drawn into it.
package com.mojang.blaze3d.pipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class RenderTarget {
    /** What the last frame drew; null before the first frame. */
    public GuiGraphicsExtractor frame;
}
