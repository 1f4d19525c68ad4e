// Stand-in for Minecraft's net.minecraft.client.GameNarrator: speaks text; here "spoken" is printed as "[NARRATOR] <text>".
package net.minecraft.client;

public class GameNarrator {
    private final Minecraft minecraft;

    public GameNarrator(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Whether speech output is available; standard output always is. */
    public boolean isActive() {
        return true;
    }

    public void saySystemNow(String text) {
        if (minecraft.options.narrator().get().shouldNarrateSystem()) System.out.println("[NARRATOR] " + text);
    }
}
