// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent: a mouse button event at GUI coordinates.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }
}
