// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents: what a component says on its own.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The resolved text of these contents, without siblings. */
    String text();
}
