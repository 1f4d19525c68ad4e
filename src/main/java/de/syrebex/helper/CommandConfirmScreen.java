/*
 * Shows a confirmation dialog with Accept and Decline buttons for a held command, and counts down
 * from the time the request started. tick and the render pass both refresh the Accept button,
 * which is disabled and relabeled once no time is left. Below the dialog, a countdown line and a
 * shrinking bar show the remaining seconds, and Escape counts as declining.
 */
package de.syrebex.helper;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.network.chat.Component;

public final class CommandConfirmScreen extends ConfirmScreen {
	private final long started;

	public CommandConfirmScreen(BooleanConsumer callback, Component title, Component body) {
		this(callback, title, body, System.nanoTime());
	}

	/**
	 * Taking the start time as a parameter lets the countdown match the request's own validity
	 * window rather than the moment the dialog opened.
	 */
	public CommandConfirmScreen(BooleanConsumer callback, Component title, Component body, long started) {
		super(callback, title, body, UiText.literal("Annehmen"), UiText.literal("Ablehnen"));
		this.started = started;
	}

	static int secondsLeft(long started, long now) {
		// A start time in the future counts as zero elapsed.
		long elapsed = Math.max(0, now - started);
		long remaining = Math.max(0, CommandProtection.VALID_NANOS - elapsed);
		// Rounds up to whole seconds, so 19.2 s left shows as 20 and the result is 0 only when the
		// window has fully expired.
		return (int) ((remaining + 999_999_999L) / 1_000_000_000L);
	}

	private void updateCountdown() {
		boolean expired = secondsLeft(started, System.nanoTime()) == 0;
		// yesButton can be null before ConfirmScreen has built its buttons.
		if (yesButton != null) {
			yesButton.active = !expired;
			yesButton.setMessage(UiText.literal(expired ? "Zeit abgelaufen" : "Annehmen"));
		}
	}

	@Override
	public void tick() {
		super.tick();
		updateCountdown();
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics,
			int mouseX, int mouseY, float partialTick) {
		updateCountdown();
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		int seconds = secondsLeft(started, System.nanoTime());
		Component countdown = seconds == 0
				? UiText.literal("Zeit abgelaufen")
				: UiText.literal("Verbleibende Zeit").append(": " + seconds + " s");
		graphics.centeredText(font, countdown, width / 2, height - 40,
				seconds == 0 ? 0xFFFBBF24 : Theme.title());
		int total = 160;
		int left = width / 2 - total / 2;
		int right = width / 2 + total / 2;
		graphics.fill(left, height - 23, right, height - 19, 0xFF30343D);
		// The bar fills seconds × 160 / 20 px, for example 80 px at 10 s. The divisor matches the
		// 20-second VALID_NANOS.
		graphics.fill(left, height - 23, left + seconds * total / 20, height - 19, Theme.bar());
	}

	@Override
	public Component getNarrationMessage() {
		return super.getNarrationMessage().copy()
				.append(". ").append(UiText.literal("Verbleibende Zeit"))
				.append(": " + secondsLeft(started, System.nanoTime()) + " s");
	}

	@Override
	public void onClose() {
		// Escape means the unsent command must not be sent.
		callback.accept(false);
	}
}
