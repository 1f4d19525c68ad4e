// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture: a texture the texture manager holds.
package net.minecraft.client.renderer.texture;

/**
 * close() frees nothing here, whereas Minecraft's releases the texture's GPU storage.
 */
public abstract class AbstractTexture implements AutoCloseable {
    /** Frees what the texture holds; called when the texture manager lets it go. */
    @Override
    public void close() {
    }
}
