/*
 * Turns a lore line into an RGB rarity color, or null when it names no known rarity. The line is
 * stripped of § and & format codes, lowercased, and has an optional rarity prefix removed, with
 * hyphens and runs of whitespace normalised. For example, "§6Rarity: Mega-Jackpot" becomes "mega
 * jackpot", which gives 0x500000.
 */
package de.syrebex.helper;

import java.util.Locale;

public final class RarityLabels {
	private RarityLabels() {
	}

	public static Integer color(String line) {
		if (line == null) {
			return null;
		}
		String value = line.replaceAll("(?i)[§&][0-9a-fk-or]", "").toLowerCase(Locale.ROOT).trim();
		value = value.replaceFirst("^(?:seltenheit|rarity)\\s*[:»]?\\s*", "");
		value = value.replace('-', ' ').replaceAll("\\s+", " ").trim();
		return switch (value) {
			case "jackpot", "hauptgewinn" -> 0x850000;
			case "mega jackpot" -> 0x500000;
			case "unbezahlbar" -> 0x00CCCC;
			case "mythisch", "legendär", "legendaer", "legendary" -> 0xFF0000;
			case "episch", "epic" -> 0xAA00AA;
			case "selten", "rare" -> 0xFFAA00;
			case "ungewöhnlich", "ungewoehnlich", "uncommon" -> 0x55FF55;
			case "gewöhnlich", "gewoehnlich", "common" -> 0xAAAAAA;
			default -> null;
		};
	}
}
