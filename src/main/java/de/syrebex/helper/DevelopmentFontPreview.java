/*
 * Preview screen that switches the menu font setting to lato while it is open. It shows a title,
 * sample lines with umlauts, ß and digits, and a button that does nothing. On close it restores
 * the font captured when the screen object was created.
 */
package de.syrebex.helper;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class DevelopmentFontPreview extends Screen {
	/**
	 * Captured at construction rather than in init. Init runs again on every resize, and by then
	 * the setting would already read lato.
	 */
	private final String original = ModuleConfig.get().menuFont;

	DevelopmentFontPreview() {
		super(Component.literal("OP-Helper · Lato-Schriftvorschau"));
	}

	@Override
	protected void init() {
		// Switch to Lato while the preview is open; restored in removed().
		ModuleConfig.get().menuFont = "lato";
		addRenderableWidget(Button.builder(Component.literal("Auktionshaus · Grüße von Beispielspieler"), button -> {})
				.bounds(width / 2 - 150, height / 2, 300, 20).build());
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		graphics.centeredText(font, title, width / 2, 30, de.syrebex.helper.Theme.title());
		graphics.centeredText(font, "Gut lesbare Menüschrift: Ä Ö Ü ä ö ü ß · 0123456789", width / 2, 55, 0xFFFFFFFF);
		graphics.centeredText(font, "ABC-Preise · Job-Tracker · Personalisieren", width / 2, 75, 0xFF85C7FA);
		super.extractRenderState(graphics, mouseX, mouseY, delta);
	}

	@Override
	public void removed() {
		// Runs when the screen is closed, which puts the captured font back.
		ModuleConfig.get().menuFont = original;
	}

}
