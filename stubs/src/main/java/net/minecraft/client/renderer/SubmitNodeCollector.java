// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector: where world renderers hand in what they
// draw. This client draws no world, so nothing is ever submitted.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
}
