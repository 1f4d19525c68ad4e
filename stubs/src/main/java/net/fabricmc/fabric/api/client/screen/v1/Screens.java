// Stand-in for Fabric API's Screens: access to a screen's widgets from outside the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {}

    /** The screen's own live widget list (Screen.children() hands it out): adding to it adds a widget to the screen. */
    @SuppressWarnings("unchecked")
    public static List<AbstractWidget> getWidgets(Screen screen) {
        return (List<AbstractWidget>) screen.children();
    }
}
