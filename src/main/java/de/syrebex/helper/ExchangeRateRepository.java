/*
 * Keeps the merchant exchange rates used by the client's tooltips and rate screen. It starts from
 * a built-in fallback list, replaces it from a JSON cache file on disk, and then replaces it from
 * an HTTP API fetched on one daemon thread. initialize() must run once first: it loads the cache
 * and schedules hourly checks, with the first check delayed until the cached data is 24 hours old.
 * Each fetch or cache load swaps the rate list, timestamp and status as whole volatile values, so
 * the render thread never sees a half-built list. API rows are mapped to item templates, and
 * matches() compares those templates with real item stacks by item, model data and name.
 */
package de.syrebex.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;

public final class ExchangeRateRepository {
	/**
	 * One rate row; exchangeRate is negative only for fallback rows that have not yet been
	 * replaced by API or cache data.
	 */
	public record Rate(ItemStackTemplate template, String name, String target, double base, double exchangeRate) {
		public Rate(ItemStack stack, String name, String target, double base, double exchangeRate) {
			this(ItemStackTemplate.fromNonEmptyStack(stack), name, target, base, exchangeRate);
		}

		/**
		 * Returns the icon stack for this rate, or ItemStack.EMPTY while no world is loaded; icons
		 * are created lazily and shared through ICONS.
		 */
		public ItemStack item() {
			ClientLevel world = Minecraft.getInstance().level;

			if (world == null) return ItemStack.EMPTY;

			// Icons are cached per world and rebuilt when the world changes
			if (ExchangeRateRepository.iconWorld.get() != world) {
				ExchangeRateRepository.ICONS.clear();
				// A weak reference lets an unloaded world be garbage-collected even though its
				// identity is still remembered here.
				ExchangeRateRepository.iconWorld = new WeakReference<>(world);
			}

			return ExchangeRateRepository.ICONS.computeIfAbsent(this.template, ItemStackTemplate::create);
		}
	}

	private static final String API_URL = "https://api.syrebex.net/merchant/rates";
	private static final Path CACHE_FILE = FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-rates.json");
	/**
	 * Captures the integer part of the first custom model data float, accepting an optional ".0"
	 * and "f" suffix; for example "[625.0f]}" yields group 1 = "625", while "625.5f" does not
	 * match.
	 */
	private static final Pattern MODEL_DATA = Pattern.compile("custom_model_data=\\{floats: \\[([0-9]+)(?:\\.0)?f?\\]}");
	/**
	 * Day.month.year hour:minute in the system time zone, appended to the status text.
	 */
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withLocale(Locale.GERMANY).withZone(ZoneId.systemDefault());
	/**
	 * Connect timeout only; the whole request is limited to 20 seconds in refresh().
	 */
	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(12)).followRedirects(HttpClient.Redirect.NORMAL).build();
	/**
	 * A single thread runs scheduled and forced refreshes one after another, so they never
	 * overlap; daemon so it does not keep the game process alive on exit.
	 */
	private static final ScheduledExecutorService REFRESHER = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task, "OP-Helper-Kursaktualisierung");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Fallback rows give the screen and tooltips items and base values before any cache or API
	 * data arrives.
	 */
	private static volatile List<Rate> rates = fallbackRates();
	/**
	 * Null means no cache or API data has ever been loaded; this drives the first-refresh delay
	 * and the failure status text.
	 */
	private static volatile Instant lastUpdated;
	private static volatile String status = "Kurse werden geladen";
	private static boolean initialized;
	private static final Map<ItemStackTemplate, ItemStack> ICONS = new HashMap<>();
	private static WeakReference<Object> iconWorld = new WeakReference<>(null);

	private ExchangeRateRepository() {
	}

	/**
	 * Idempotent; later calls return without reloading the cache or scheduling a second task.
	 */
	public static synchronized void initialize() {
		if (initialized) return;

		initialized = true;
		loadCache();

		// With no timestamp the first check runs at once; otherwise it waits for the rest of 24
		// hours since the cached fetch, e.g. 20 hours old gives 14400 seconds, and 30 hours old
		// clamps to 0.
		long secondsUntilRefresh = ExchangeRateRepository.lastUpdated == null ? 0 : Math.max(0, Duration.ofHours(24).minus(Duration.between(ExchangeRateRepository.lastUpdated, Instant.now())).getSeconds());

		// Later checks run 3600 seconds after the previous one finishes; refreshIfDue skips them
		// until 24 hours have passed, so a failed fetch is retried hourly.
		REFRESHER.scheduleWithFixedDelay(ExchangeRateRepository::refreshIfDue, secondsUntilRefresh, 3600, TimeUnit.SECONDS);
	}

	public static List<Rate> rates() {
		return ExchangeRateRepository.rates;
	}

	public static Instant updatedAt() {
		return ExchangeRateRepository.lastUpdated;
	}

	/**
	 * Matches the two status texts that refresh() sets when a fetch fails.
	 */
	public static boolean apiUnavailable() {
		return ExchangeRateRepository.status.startsWith("API nicht erreichbar") || ExchangeRateRepository.status.startsWith("Kurs-API nicht erreichbar");
	}

	/**
	 * Queued on the refresher thread so a forced fetch waits for any running refresh instead of
	 * racing it.
	 */
	public static void refreshNow() {
		REFRESHER.execute(() -> refresh(true));
	}

	public static String status() {
		Instant updated = ExchangeRateRepository.lastUpdated;

		return updated == null ? ExchangeRateRepository.status : ExchangeRateRepository.status + " · Stand: " + ExchangeRateRepository.DATE_FORMAT.format(updated);
	}

	/**
	 * A missing file keeps the fallback rows; any read or parse error also keeps them and only
	 * changes the status.
	 */
	private static void loadCache() {
		if (!Files.isRegularFile(CACHE_FILE)) return;

		try {
			JsonObject cache = JsonParser.parseString(Files.readString(CACHE_FILE)).getAsJsonObject();
			Instant savedAt = Instant.ofEpochMilli(cache.get("fetchedAt").getAsLong());

			// A timestamp more than five minutes in the future, or one that is not positive, would
			// distort the refresh delay, so the whole cache is rejected.
			if (savedAt.isAfter(Instant.now().plusSeconds(300)) || savedAt.toEpochMilli() <= 0) throw new IOException("Ungültiger Cache-Zeitstempel");

			List<Rate> savedRates = parseRates(cache.getAsJsonArray("rates"));

			// An empty cached list leaves lastUpdated null, so initialize() schedules an immediate
			// fetch.
			if (!savedRates.isEmpty()) {
				ExchangeRateRepository.rates = List.copyOf(savedRates);
				ExchangeRateRepository.lastUpdated = savedAt;
				ExchangeRateRepository.status = "Cache geladen";
			}
		} catch (Exception exception) {
			ExchangeRateRepository.status = "Gespeicherter Kurscache konnte nicht gelesen werden";
		}
	}

	private static void refreshIfDue() {
		refresh(false);
	}

	private static void refresh(boolean force) {
		Instant updated = ExchangeRateRepository.lastUpdated;

		// Scheduled calls skip while the data is under 24 hours old; forced calls always fetch.
		if (!force && updated != null && Duration.between(updated, Instant.now()).compareTo(Duration.ofHours(24)) < 0) return;

		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(API_URL)).timeout(Duration.ofSeconds(20)).header("Accept", "application/json").header("User-Agent", "OP-Helper/1.0.18").GET().build();
			HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());

			// Any status other than 200, redirects included after the client follows them, counts
			// as a failure.
			if (response.statusCode() != 200) throw new IOException("HTTP " + response.statusCode());

			JsonArray json = JsonParser.parseString(response.body()).getAsJsonArray();
			List<Rate> downloaded = parseRates(json);

			// An empty result keeps the previous rates rather than replacing them with nothing.
			if (downloaded.isEmpty()) throw new IOException("Keine verwendbaren Händlerkurse in der API-Antwort");

			Instant fetchedAt = Instant.now();

			ExchangeRateRepository.rates = List.copyOf(downloaded);
			ExchangeRateRepository.lastUpdated = fetchedAt;
			ExchangeRateRepository.status = downloaded.size() + " API-Kurse aktualisiert";

			// A failed cache write does not undo the in-memory update; only the status text
			// reports it.
			try {
				saveCache(json, fetchedAt);
			} catch (IOException cacheError) {
				ExchangeRateRepository.status = "Aktualisiert, Cache konnte nicht gespeichert werden";
				System.err.println("OP-Helper: Kurscache konnte nicht gespeichert werden: " + cacheError.getMessage());
			}
		} catch (Exception exception) {
			// Reports whether older rates are still shown; these exact prefixes are what
			// apiUnavailable() tests.
			ExchangeRateRepository.status = ExchangeRateRepository.lastUpdated == null ? "Kurs-API nicht erreichbar – keine aktuellen Kurse geladen" : "API nicht erreichbar – gespeicherte Kurse";
			System.err.println("OP-Helper: Kursabruf fehlgeschlagen: " + exception.getMessage());
		}
	}

	/**
	 * Rows that are not objects, lack a field, name an unknown item, or hold a negative or
	 * non-finite number are skipped; a field of the wrong JSON type throws and rejects the whole
	 * list.
	 */
	private static List<Rate> parseRates(JsonArray json) throws IOException {
		if (json == null) throw new IOException("Die API-Antwort enthält keine Kursliste");

		List<Rate> parsed = new ArrayList<>();

		for (JsonElement element : json) {
			if (!element.isJsonObject()) continue;

			JsonObject row = element.getAsJsonObject();

			if (!row.has("source") || !row.has("target") || !row.has("base") || !row.has("exchangeRate")) continue;

			ItemStackTemplate item = createItem(row.get("source").getAsString());

			if (item == null) continue;

			// Known currency keys are matched case-insensitively and given display names; any
			// other target is shown as sent.
			String currency = switch (row.get("target").getAsString().toLowerCase(Locale.ROOT)) {
				case "opshards" -> "OP-Shards";
				case "redcoins" -> "Redcoins";
				default -> row.get("target").getAsString();
			};
			double base = row.get("base").getAsDouble();
			double exchangeRate = row.get("exchangeRate").getAsDouble();

			// Negative values are rejected because a negative exchangeRate is the "not yet loaded"
			// marker.
			if (!Double.isFinite(base) || !Double.isFinite(exchangeRate) || base < 0 || exchangeRate < 0) continue;

			parsed.add(new Rate(item, itemName(item), currency, base, exchangeRate));
		}

		return parsed;
	}

	/**
	 * Strips any "[...]" component part, lowercases and drops the namespace, e.g.
	 * "minecraft:PAPER[...]" becomes "paper", which is resolved from the full source string;
	 * unknown items give null.
	 */
	private static ItemStackTemplate createItem(String source) {
		int variantIndex = source.indexOf('[');
		String itemId = variantIndex < 0 ? source : source.substring(0, variantIndex);

		itemId = itemId.toLowerCase(Locale.ROOT);

		int separator = itemId.indexOf(':');

		if (separator >= 0) itemId = itemId.substring(separator + 1);

		return switch (itemId) {
			case "diamond_block" -> new ItemStackTemplate(Items.DIAMOND_BLOCK);
			case "netherite_ingot" -> new ItemStackTemplate(Items.NETHERITE_INGOT);
			case "pumpkin_pie" -> new ItemStackTemplate(Items.PUMPKIN_PIE);
			case "glistering_melon_slice" -> new ItemStackTemplate(Items.GLISTERING_MELON_SLICE);
			case "bone_block" -> new ItemStackTemplate(Items.BONE_BLOCK);
			case "ghast_tear" -> new ItemStackTemplate(Items.GHAST_TEAR);
			case "book" -> new ItemStackTemplate(Items.BOOK);
			case "paper" -> paperStack(source);
			default -> null;
		};
	}

	/**
	 * The item type must match first; a plain rate icon then needs a plain stack, and otherwise
	 * the custom model data must be equal and the hover name, with formatting stripped and
	 * trimmed, must equal the rate name ignoring case.
	 */
	static boolean matches(Rate rate, ItemStack stack) {
		if (stack.isEmpty() || !rate.item().is(stack.getItem())) return false;

		if (MarketRepository.isPlainItem(rate.item()))
			return MarketRepository.isPlainItem(stack);

		CustomModelData expectedModel = rate.item().get(DataComponents.CUSTOM_MODEL_DATA);

		// A non-plain template without model data can never match.
		if (expectedModel == null) return false;

		String name = ChatFormatting.stripFormatting(stack.getHoverName().getString());

		return Objects.equals(expectedModel, stack.get(DataComponents.CUSTOM_MODEL_DATA)) && name != null && name.trim().equalsIgnoreCase(rate.name());
	}

	private static ItemStackTemplate paperStack(String source) {
		Matcher matcher = MODEL_DATA.matcher(source);

		// Paper without a readable model data value is not a known rate item, so the row is
		// skipped.
		if (!matcher.find()) return null;

		// A digit run too long for an int throws here and rejects the whole list in parseRates.
		int modelData = Integer.parseInt(matcher.group(1));

		return switch (modelData) {
			case 625 -> paper("Holzbündel", modelData, 0xFF926428);
			case 626 -> paper("Gräbergemisch", modelData, 0xFF808080);
			case 635 -> paper("Steinplatten", modelData, 0xFFFFFFFF);
			default -> null;
		};
	}

	/**
	 * Sets both custom name and item name to the same bold, non-italic text in the given ARGB
	 * color, plus one model data float.
	 */
	private static ItemStackTemplate paper(String name, int modelData, int color) {
		Component displayName = Component.literal(name).withStyle(style -> style.withColor(color).withBold(true).withItalic(false));
		DataComponentPatch patch = DataComponentPatch.builder().set(DataComponents.CUSTOM_NAME, displayName).set(DataComponents.ITEM_NAME, displayName).set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of((float) modelData), List.of(), List.of(), List.of())).build();

		return new ItemStackTemplate(Items.PAPER, patch);
	}

	/**
	 * Paper variants carry their display name as a custom name; the other items get fixed names,
	 * and the final fallback covers the book, the only other item createItem can produce.
	 */
	private static String itemName(ItemStackTemplate item) {
		Component name = item.components().get(DataComponentMap.EMPTY, DataComponents.CUSTOM_NAME);

		if (name != null) return name.getString();

		if (item.is(Items.DIAMOND_BLOCK)) return "Diamantblock";
		if (item.is(Items.NETHERITE_INGOT)) return "Netheritebarren";
		if (item.is(Items.PUMPKIN_PIE)) return "Kürbiskuchen";
		if (item.is(Items.GLISTERING_MELON_SLICE)) return "Glitzer-Melone";
		if (item.is(Items.BONE_BLOCK)) return "Knochenblock";
		if (item.is(Items.GHAST_TEAR)) return "Ghastträne";

		return "Buch";
	}

	/**
	 * Lists the same items createItem recognizes, with their base values, so every row is present
	 * before any data loads.
	 */
	private static List<Rate> fallbackRates() {
		return List.of(fallback(new ItemStackTemplate(Items.DIAMOND_BLOCK), "Diamantblock", "OP-Shards", 7), fallback(new ItemStackTemplate(Items.NETHERITE_INGOT), "Netheritebarren", "OP-Shards", 75), fallback(paper("Gräbergemisch", 626, 0xFF808080), "Gräbergemisch", "OP-Shards", 21), fallback(paper("Holzbündel", 625, 0xFF926428), "Holzbündel", "OP-Shards", 20), fallback(paper("Steinplatten", 635, 0xFFFFFFFF), "Steinplatten", "OP-Shards", 15), fallback(new ItemStackTemplate(Items.PUMPKIN_PIE), "Kürbiskuchen", "Redcoins", 1), fallback(new ItemStackTemplate(Items.GLISTERING_MELON_SLICE), "Glitzer-Melone", "Redcoins", 0.5), fallback(new ItemStackTemplate(Items.BONE_BLOCK), "Knochenblock", "Redcoins", 1), fallback(new ItemStackTemplate(Items.GHAST_TEAR), "Ghastträne", "Redcoins", 2), fallback(new ItemStackTemplate(Items.BOOK), "Buch", "Redcoins", 1));
	}

	// A negative exchange rate marks a rate not yet loaded from the API
	private static Rate fallback(ItemStackTemplate item, String name, String target, double base) {
		return new Rate(item, name, target, base, -1);
	}

	/**
	 * Stores the raw API array and fetch time, writing a temporary file first so the cache file is
	 * replaced in one move; where atomic moves are unsupported, a plain replacing move is used.
	 */
	private static void saveCache(JsonArray json, Instant fetchedAt) throws IOException {
		Files.createDirectories(CACHE_FILE.getParent());

		JsonObject cache = new JsonObject();

		cache.addProperty("fetchedAt", fetchedAt.toEpochMilli());
		cache.add("rates", json.deepCopy());

		Path temporary = CACHE_FILE.resolveSibling(CACHE_FILE.getFileName() + ".tmp");

		Files.writeString(temporary, cache.toString());

		try {
			Files.move(temporary, CACHE_FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException ignored) {
			Files.move(temporary, CACHE_FILE, StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
