// Stand-in for Minecraft's net.minecraft.client.NarratorStatus: what the narrator reads (options.txt "narrator:0-3").
package net.minecraft.client;

public enum NarratorStatus {
    OFF, ALL, CHAT, SYSTEM;

    public boolean shouldNarrateSystem() {
        return this == ALL || this == SYSTEM;
    }
}
