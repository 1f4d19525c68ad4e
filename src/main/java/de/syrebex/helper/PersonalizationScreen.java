/*
 * Builds a centred settings screen with a two-column grid of accent-colour buttons, followed by
 * full-width rows that open sub-screens, toggle the menu font and go back. Each accent button
 * writes its key to HelperConfig and saves it immediately. init and extractRenderState each
 * compute the same top and row step, so the background panel lines up with the buttons; a change
 * to either formula must be made in both. Sub-screens get this screen as their parent, and onClose
 * returns to the screen that opened this one.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Settings for accent colour, font and related personal presentation options. */
public final class PersonalizationScreen extends Screen {
    /**
     * Restored by onClose, passed to setScreen exactly as the constructor received it.
     */
    private final Screen parent;

    public PersonalizationScreen(Screen parent) {
        super(UiText.literal("OP-Helper · Personalisieren"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // A 240-pixel column holding two 118-pixel buttons with a 4-pixel gap (118 + 4 + 118),
        // which is why the right column starts at left + 122.
        int left = width / 2 - 120;
        // Centres a 240-pixel block but clamps at 4 so the panel stays on screen; for example,
        // height 200 gives (200 - 240) / 2 = -20, clamped to 4.
        int top = Math.max(4, (height - 240) / 2);
        // Tighter row spacing on small windows.
        int step = height < 264 ? 21 : 24;
        addRenderableWidget(choice("Gold", "gold", left, top + 40));
        addRenderableWidget(choice("Blau", "blue", left + 122, top + 40));
        addRenderableWidget(choice("Pink", "pink", left, top + 40 + step));
        addRenderableWidget(choice("Rot", "red", left + 122, top + 40 + step));
        addRenderableWidget(choice("Grün", "green", left, top + 40 + 2 * step));
        addRenderableWidget(Button.builder(UiText.literal("Freie Farbe / Regler"),
                        button -> Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(this)))
                .bounds(left + 122, top + 40 + 2 * step, 118, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Inventarbuttons konfigurieren"),
                        button -> Minecraft.getInstance().gui.setScreen(new InventoryButtonsScreen(this)))
                .bounds(left, top + 40 + 3 * step, 240, 20).build());
        // Vertical order comes only from the row multipliers, not from the order widgets are
        // added: back is row 7, accessibility row 6, font row 5, warnings row 4 and inventory
        // buttons row 3.
        addRenderableWidget(Button.builder(UiText.literal("Zurück"), button -> onClose())
                .bounds(left, top + 40 + 7 * step, 240, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Barrierefreiheit"),
                        button -> Minecraft.getInstance().gui
                                .setScreen(new AccessibilityScreen(this)))
                .bounds(left, top + 40 + 6 * step, 240, 20).build());
        // Toggle between Minecraft's bitmap UI and a smooth UI font on the fly.
        addRenderableWidget(Button.builder(fontLabel(), button -> {
            // Flips based on what HelperFonts.smooth() currently reports rather than the stored
            // string, then saves at once so the choice persists.
            ModuleConfig.get().menuFont = HelperFonts.smooth() ? "minecraft" : "lato";
            ModuleConfig.save();
            // The relabel shows the new font only if smooth() already reflects the menuFont value
            // just written.
            button.setMessage(fontLabel());
        }).bounds(left, top + 40 + 5 * step, 240, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Warnungen konfigurieren"),
                        button -> Minecraft.getInstance().gui
                                .setScreen(new WarningSettingsScreen(this)))
                .bounds(left, top + 40 + 4 * step, 240, 20).build());
    }

    /**
     * Makes a half-width accent button; every click stores the accent key and saves the config
     * again, even if that accent is already set.
     */
    private Button choice(String label, String accent, int left, int top) {
        return Button.builder(UiText.literal(label), button -> {
            HelperConfig.setAccent(accent); HelperConfig.save();
        }).bounds(left, top, 118, 20).build();
    }

    private static Component fontLabel() {
        return UiText.literal("Schrift: " + (HelperFonts.smooth() ? "Lato (glatt)" : "Minecraft"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float tickDelta) {
        // The panel is 248 wide, extending 4 pixels past each side of the 240-pixel button column.
        int left = width / 2 - 124;
        int top = Math.max(4, (height - 240) / 2);
        int step = height < 264 ? 21 : 24;
        // Height 48 + 8 * step ends just below the back button: with step 24 that button spans top
        // + 208 to top + 228 and the panel ends at top + 240; with step 21 the button ends at top
        // + 207 and the panel at top + 216.
        context.fill(left, top, left + 248, top + 48 + 8 * step, 0xF016171D);
        context.fill(left, top, left + 248, top + 2, Theme.bar());
        context.centeredText(font, UiText.literal("PERSONALISIEREN"),
                width / 2, top + 12, Theme.title());
        context.centeredText(font, UiText.literal("Akzentfarbe für OP-Helper"),
                width / 2, top + 28, 0xFFB8C2D0);
        // Called after the fills so the widgets are drawn over the panel.
        super.extractRenderState(context, mouseX, mouseY, tickDelta);
    }

    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
}
