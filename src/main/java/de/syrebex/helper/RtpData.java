/*
 * Parses a JSON catalog body for one of three worlds into an immutable list of Option records. Any
 * check that fails throws rather than skipping the entry, so one bad entry rejects the whole
 * catalog, while a missing array for the world yields an empty list.
 */
package de.syrebex.helper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/// Strictly validates an RTP catalog before it can reach the UI
final class RtpData {
	/// One RTP destination with its display material, price and confirm command
	record Option(String label, String material, int price, String command) {
	}

	static List<Option> parse(String body, String world) {
		// Size and nesting depth are checked before Gson parses the body, capping the input at
		// 262,144 characters and depth 16.
		if (!List.of("farm", "nether", "end").contains(world) || body.length() > 262_144) {
			throw new IllegalArgumentException("Ungültige RTP-Daten");
		}
		CatalogParser.validateDepth(body, 16);
		var root = JsonParser.parseString(body).getAsJsonObject();
		// intValueExact accepts 1.0 but throws ArithmeticException for values such as 1.5.
		if (!root.get("schemaVersion").isJsonPrimitive() || !root.get("schemaVersion").getAsJsonPrimitive().isNumber()
				|| root.get("schemaVersion").getAsBigDecimal().intValueExact() != 1) {
			throw new IllegalArgumentException("Unbekanntes RTP-Schema");
		}
		var array = root.getAsJsonArray(world);
		if (array == null) {
			return List.of();
		}
		if (array.size() > 64) {
			throw new IllegalArgumentException("Zu viele Biome");
		}
		List<Option> result = new ArrayList<>();
		Set<String> commands = new HashSet<>();
		for (var item : array) {
			// A non-object entry makes getAsJsonObject throw IllegalStateException.
			var object = item.getAsJsonObject();
			String label = string(object, "label", 128);
			String material = string(object, "material", 128);
			String command = string(object, "command", 100);
			// Accepted commands are "rtp confirm" or "rtp <word> confirm", and the material must
			// be a lowercase id with an optional minecraft: namespace.
			if (!material.matches("(?:minecraft:)?[a-z0-9_]+") || !command.matches("rtp(?: [a-z_]+)? confirm")) {
				throw new IllegalArgumentException("Ungültige RTP-Operation");
			}
			if (!object.has("price") || !object.get("price").isJsonPrimitive() || !object.get("price").getAsJsonPrimitive().isNumber()) {
				throw new IllegalArgumentException("Ungültiger Preis");
			}
			int price = object.get("price").getAsBigDecimal().intValueExact();
			// A price must be a non-negative whole int, and a command that is already in the set
			// makes add return false, so duplicates fail.
			if (price < 0 || !commands.add(command)) {
				throw new IllegalArgumentException("Ungültiger Preis oder doppelter Befehl");
			}
			// "minecraft:grass_block" is stored as "grass_block".
			result.add(new Option(label, material.replace("minecraft:", ""), price, command));
		}
		return List.copyOf(result);
	}

	/**
	 * Returns the value untrimmed once it is a non-blank string primitive of at most maxLength
	 * characters.
	 */
	private static String string(JsonObject object, String key, int maxLength) {
		var value = object.get(key);
		if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
			throw new IllegalArgumentException("Text fehlt");
		}
		if (value.getAsString().isBlank() || value.getAsString().length() > maxLength) {
			throw new IllegalArgumentException("Ungültiger Text");
		}
		return value.getAsString();
	}
}
