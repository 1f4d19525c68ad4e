// Stand-in for Minecraft's net.minecraft.client.gui.screens.Overlay: what covers everything while the game loads
// resources. This client loads none, so there is never one.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
