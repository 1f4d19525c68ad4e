/*
 * Shows the exchange rates as a scrollable table and adds rate details to item tooltips. Both the
 * table and the tooltip helper read ExchangeRateRepository.rates() on every call, so a background
 * refresh appears on the next frame or tooltip without any notification. Scroll position is the
 * only screen state, and it is clamped again each frame because the list can change size between
 * frames. Closing returns to the screen that opened it.
 */
package de.syrebex.helper;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public final class ExchangeRateScreen extends Screen {
	private static final int PANEL_WIDTH = 330;
	private static final int ROW_HEIGHT = 18;
	private static final int CONTENT_TOP = 54;

	private final Screen parent;
	private int scrollRows;

	public ExchangeRateScreen(Screen parent) {
		super(UiText.literal("OP-Helper · Kurse"));
		this.parent = parent;
	}

	/**
	 * Only the first matching rate is shown; stack totals appear only for stacks of two or more
	 * and only while a shift key is held.
	 */
	public static void appendRateTooltip(ItemStack stack, List<Component> lines) {
		for (ExchangeRateRepository.Rate rate : ExchangeRateRepository.rates()) {
			if (!ExchangeRateRepository.matches(rate, stack)) continue;

			lines.add(Component.empty());
			lines.add(Theme.heading("OP-Helper · Kursinfo"));
			lines.add(UiText.literal("Ziel: " + rate.target()).withStyle(ChatFormatting.GRAY));
			lines.add(UiText.literal("Basiswert: " + format(rate.base())).withStyle(ChatFormatting.GRAY));
			// Fallback rows without a loaded rate show a loading note and no trend arrow.
			MutableComponent rateLine = Component.literal(rate.exchangeRate() < 0 ? "Kurs: wird von der API geladen" : "Kurs: " + format(rate.exchangeRate())).withStyle(ChatFormatting.GREEN);
			if (ModuleConfig.get().rateTrendArrows && rate.exchangeRate() >= 0)
				rateLine.append(" ").append(RateTrend.text(rate.base(), rate.exchangeRate()));
			lines.add(rateLine);
			lines.add(Component.literal(ExchangeRateRepository.status()).withStyle(ChatFormatting.DARK_GRAY));

			// A single item has no stack total, so the loop ends after the basic lines.
			if (stack.getCount() <= 1) break;

			if (isPhysicalShiftDown()) {
				lines.add(Theme.heading("Stapelwert (" + stack.getCount() + " Stück):"));
				lines.add(UiText.literal("Basis: " + format(rate.base() * stack.getCount())).withStyle(ChatFormatting.GRAY));
				if (rate.exchangeRate() >= 0) lines.add(UiText.literal("Kurs: " + format(rate.exchangeRate() * stack.getCount())).withStyle(ChatFormatting.GREEN));
			} else {
				lines.add(UiText.literal("Shift halten: Wert für " + stack.getCount() + " Stück anzeigen").withStyle(ChatFormatting.DARK_GRAY));
			}

			break;
		}
	}

	/**
	 * Reads the live key state of either shift key at the moment the tooltip is built.
	 */
	private static boolean isPhysicalShiftDown() {
		return InputConstants.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		List<ExchangeRateRepository.Rate> rates = ExchangeRateRepository.rates();
		int panelHeight = Math.min(242, this.height - 12);
		int left = (this.width - PANEL_WIDTH) / 2;
		int top = (this.height - panelHeight) / 2;
		int viewportTop = top + CONTENT_TOP;
		int viewportBottom = top + panelHeight - 24;
		int visibleRows = Math.max(1, (viewportBottom - viewportTop) / ROW_HEIGHT);

		// Clamps scrolling so the last page stays full, e.g. 10 rates with 9 visible rows allow
		// offsets 0 and 1.
		this.scrollRows = Math.max(0, Math.min(this.scrollRows, rates.size() - visibleRows));
		graphics.fill(left - 2, top - 2, left + PANEL_WIDTH + 2, top + panelHeight + 2, 0xFF080B10);
		graphics.fill(left, top, left + PANEL_WIDTH, top + panelHeight, 0xF0202630);
		graphics.fill(left, top, left + PANEL_WIDTH, top + 1, Theme.bar());
		graphics.centeredText(this.font, UiText.literal("OP-Helper · Kurse"), this.width / 2, top + 8, Theme.title());
		graphics.centeredText(this.font, Component.literal(ExchangeRateRepository.status()), this.width / 2, top + 20, 0xFFB8C2D0);
		graphics.text(this.font, UiText.literal("Item"), left + 10, top + 39, Theme.label());
		graphics.text(this.font, UiText.literal("Währung"), left + 172, top + 39, Theme.label());
		graphics.text(this.font, UiText.literal("Basis"), left + 246, top + 39, Theme.label());
		graphics.text(this.font, UiText.literal("Kurs"), left + 286, top + 39, Theme.label());
		// Clips row drawing to the viewport so the last row cannot spill over the footer.
		graphics.enableScissor(left + 5, viewportTop, left + PANEL_WIDTH - 5, viewportBottom);

		for (int i = this.scrollRows; i < Math.min(rates.size(), this.scrollRows + visibleRows); i++) {
			ExchangeRateRepository.Rate rate = rates.get(i);
			int rowY = viewportTop + (i - this.scrollRows) * ROW_HEIGHT;

			// Shades every other row for readability.
			if (i % 2 == 0) graphics.fill(left + 6, rowY, left + PANEL_WIDTH - 6, rowY + ROW_HEIGHT, 0x442A3442);

			graphics.item(rate.item(), left + 8, rowY);
			graphics.text(this.font, Component.literal(rate.name()), left + 29, rowY + 4, 0xFFE7EAF0);
			graphics.text(this.font, Component.literal(rate.target()), left + 172, rowY + 4, 0xFFB8C2D0);
			graphics.text(this.font, Component.literal(format(rate.base())), left + 246, rowY + 4, 0xFFFFFFFF);
			graphics.text(this.font, Component.literal(rate.exchangeRate() < 0 ? "…" : format(rate.exchangeRate())), left + 286, rowY + 4, 0xFF83D69A);
			RateTrend.draw(graphics, left + PANEL_WIDTH - 15, rowY + 5, rate.base(), rate.exchangeRate());
		}

		graphics.disableScissor();

		// The footer appears only when rows overflow the viewport and shows a 1-based range, e.g.
		// "2–10/10".
		if (rates.size() > visibleRows) {
			graphics.centeredText(this.font, UiText.literal("Mausrad: scrollen · " + (this.scrollRows + 1) + "–" + Math.min(rates.size(), this.scrollRows + visibleRows) + "/" + rates.size()), this.width / 2, top + panelHeight - 14, 0xFFB8C2D0);
		}

		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// Moves one row per wheel event whatever the amount; this bound allows size - 1, and the
		// next render tightens it to keep the page full.
		this.scrollRows = Math.max(0, Math.min(ExchangeRateRepository.rates().size() - 1, this.scrollRows - (int) Math.signum(verticalAmount)));

		return true;
	}

	@Override
	public void onClose() {
		// Returns to the parent screen instead of closing to the game.
		this.minecraft.gui.setScreen(this.parent);
	}

	/**
	 * Two decimals with a German decimal comma, e.g. 0.5 becomes "0,50".
	 */
	private static String format(double value) {
		return String.format(Locale.GERMANY, "%.2f", value);
	}
}
