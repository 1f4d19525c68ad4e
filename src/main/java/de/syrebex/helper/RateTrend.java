/*
 * Classifies a rate against its base as 1 for rising, -1 for falling, 0 for flat or 2 for unknown.
 * text and draw both branch on that code, turning it into a colored chat line or a small pixel
 * arrow.
 */
package de.syrebex.helper;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class RateTrend {
	private RateTrend() {
	}

	public static int direction(double base, double rate) {
		double change = RateMath.percentChange(base, rate);
		// Changes smaller than 1.0E-6 percent count as flat, so rounding noise does not show as a
		// trend.
		return !Double.isFinite(change) ? 2 : (Math.abs(change) < 1.0E-6 ? 0 : (change > 0 ? 1 : -1));
	}

	public static Component text(double base, double rate) {
		double change = RateMath.percentChange(base, rate);
		int direction = direction(base, rate);
		if (direction == 2) {
			return Component.literal("Kursvergleich: unbekannt").withStyle(ChatFormatting.GRAY);
		}
		// Colorblind mode adds a word to the arrow. The German locale prints a decimal comma with
		// an explicit sign, so 12.34 becomes "+12,3%". Masking with 0xFFFFFF drops the alpha byte
		// before the color is used as RGB.
		return Component.literal((direction > 0 ? "↑ " : (direction < 0 ? "↓ " : "→ "))
			+ (ModuleConfig.get().colorblindMode ? (direction > 0 ? "Steigend: " : (direction < 0 ? "Fallend: " : "Unverändert: ")) : "")
			+ String.format(Locale.GERMANY, "%+.1f%% gegenüber Basis", change))
			.withStyle(style -> style.withColor(Accessibility.trendColor(direction) & 0xFFFFFF));
	}

	public static void draw(GuiGraphicsExtractor graphics, int x, int y, double base, double rate) {
		int direction = direction(base, rate);
		if (!ModuleConfig.get().rateTrendArrows || direction == 2) {
			return;
		}
		int color = Accessibility.trendColor(direction);
		if (direction == 0) {
			// The flat case draws a right-pointing arrow: a 6-pixel shaft on row y + 3 and two
			// short columns forming the head.
			graphics.fill(x, y + 3, x + 6, y + 4, color);
			graphics.fill(x + 4, y + 1, x + 5, y + 6, color);
			graphics.fill(x + 5, y + 2, x + 6, y + 5, color);
			return;
		}
		// A 7-pixel vertical shaft carries three rows of width 3, 5 and 7 that widen away from the
		// tip, which sits at the top when rising and at the bottom when falling.
		graphics.fill(x + 3, y, x + 4, y + 7, color);
		int tip = direction > 0 ? y : y + 6;
		graphics.fill(x + 2, tip, x + 5, tip + 1, color);
		graphics.fill(x + 1, direction > 0 ? y + 1 : y + 5, x + 6, direction > 0 ? y + 2 : y + 6, color);
		graphics.fill(x, direction > 0 ? y + 2 : y + 4, x + 7, direction > 0 ? y + 3 : y + 5, color);
	}
}
