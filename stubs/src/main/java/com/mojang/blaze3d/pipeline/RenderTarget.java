// Stand-in for Blaze3D's com.mojang.blaze3d.pipeline.RenderTarget: the frame buffer, here what the last frame drew.
package com.mojang.blaze3d.pipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;

/**
 * Brigadier's RenderTarget has no frame or world fields; those exist only in this stub.
 */
public class RenderTarget {
    /** What the last frame drew; null before the first frame. */
    public GuiGraphicsExtractor frame;
    /** What the last frame handed in of the world (first-person hands, signs); null when not in a world. */
    public SubmitNodeCollector world;
}
