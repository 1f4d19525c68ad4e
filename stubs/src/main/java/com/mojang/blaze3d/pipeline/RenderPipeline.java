// Stand-in for Blaze3D's com.mojang.blaze3d.pipeline.RenderPipeline: a named way of drawing (shader and state).
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location) {
}
