// Stand-in for Minecraft's net.minecraft.world.InteractionResult: the outcome of a use callback (FAIL cancels, PASS goes
// on) or of an action (SUCCESS: it was done).
package net.minecraft.world;

public enum InteractionResult {
    /**
     * Minecraft's InteractionResult has more outcomes than these three.
     */
    FAIL, PASS, SUCCESS
}
