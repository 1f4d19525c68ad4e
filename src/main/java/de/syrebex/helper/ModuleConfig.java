/*
 * Keeps one shared Settings object for many feature toggles and stores it as pretty-printed JSON
 * in the Fabric config directory. load replaces the shared object with a parsed and sanitized
 * copy, get hands out the live object for reading and changing, and save writes its current state
 * back. The two restore methods are one-time migrations guarded by version fields, and they save
 * immediately, so they belong after load. Load and save failures are printed to standard error and
 * never thrown, so the previous in-memory settings stay in place.
 */
package de.syrebex.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/**
 * One small persistent store for feature modules that do not warrant their own
 * file.
 */
public final class ModuleConfig {
    /**
     * Shared by load and save; pretty printing puts one field per line, which keeps the file
     * editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class is initialized; the same fixed file name is used for reading
     * and writing.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("syrebex-helper-modules.json");

    /**
     * Plain mutable fields mapped to JSON keys by Gson; because the class has a no-argument
     * constructor, keys missing from the file keep the initializer defaults below.
     */
    public static final class Settings {
        /**
         * Migration marker read by restoreRequestedAppearance: 0 means the migration has not run
         * yet, 1 means it has.
         */
        public int appearanceVersion;
        public boolean auctionTooltip = true;
        public boolean marketTooltip = true;
        public boolean abcTooltip = true;
        public boolean abcOnlineUpdates = true;
        public boolean exchangerIndicator = true;
        public boolean chestPriceList = true;
        public boolean chestSearch = true;
        public boolean blockBreakParticles = true;
        public boolean chestPricesLeft;
        /** Red/green rate trend arrows. */
        public boolean rateTrendArrows = true;
        public boolean backpackIcons = true;
        /** Menu font: "minecraft" or "lato". */
        public String menuFont = "minecraft";
        /** Displayed menu language; empty if unset or unknown. */
        public String uiLanguage = "";
        public boolean marketSlotMarkers;
        public boolean raritySlotMarkers;
        /** Colored slot backgrounds by rarity. */
        public boolean raritySlotBackgrounds = true;
        public boolean petSlotMarkers;
        public boolean shardBalanceOverlay;
        /** Record shop prices locally. */
        public boolean captureShopPrices = true;
        /** Show observed shop prices in the tooltip. */
        public boolean shopPriceTooltip = true;
        public boolean shardRateOverlay;
        public boolean shardRateShowChange = true;
        /** Corner index 0-3 of the shard rate HUD. */
        public int shardRateCorner = 2;
        /** Use shardRateX/shardRateY as a custom position. */
        public boolean shardRateCustomPosition;
        /**
         * Load passes stored values for both coordinates through HudPlacement.fraction before they
         * are used.
         */
        public double shardRateX = 0.02;
        public double shardRateY = 0.02;
        public boolean catalogOnlineUpdates = true;
        public boolean catalogReiEnabled = true;
        /** Replace the server's RTP menu. */
        public boolean replaceServerRtpMenu = true;
        public boolean rtpConfirmPaid = true;
        public boolean rtpCooldownHud;
        public boolean rtpHideWhenReady = true;
        public boolean containerValue = true;
        public boolean valueNestedContainers = true;
        /** auto, market, auction, shop or abc. */
        public String valueSource = "auto";
        public boolean itemUsageTooltip = true;
        public boolean showSpeedData = true;
        public boolean speedLayerLabels;
        public boolean inventoryValueDisplay = true;
        /** Prefer showing the inventory value on the left. */
        public boolean inventoryValuesLeft = true;
        public boolean colorblindMode;
        public boolean highContrast;
        public boolean readItemTooltips;
        /** RGB accent colour. */
        public int customAccent = 0x3B82F6;
        public boolean inventorySpeedDisplay;
        public boolean itemUsageOverlay;
        public boolean itemUsageAlwaysActive;
        public boolean itemUsageAlternativeFormat;
        public boolean rainbowEnchantments;
        /** One complete hue cycle, in milliseconds. */
        public int rainbowCycleMs = 4000;
        public boolean signProtection;
        public boolean renameProtection = true;
        /**
         * Migration marker for restoreRequestedRenameProtection, using the same 0/1 scheme as
         * appearanceVersion.
         */
        public int renameProtectionVersion;
        public boolean linkProtection;
        public boolean minionStatusOverlay;
        public boolean minionNotifications;
        public boolean petStatusOverlay;
        public boolean jobShowJob = true;
        public boolean jobShowLevel = true;
        public boolean jobShowProgress = true;
        public boolean jobShowTrackingTime;
        public boolean jobShowTimeUntilLevelUp = true;
        public boolean jobShowMoney = true;
        public boolean jobShowMoneyPerHour = true;
        public boolean jobShowXP = true;
        public boolean jobShowXPPerHour = true;
        public boolean jobAutoPause = true;
        public int jobAutoPauseSeconds = 30;
        public boolean jobHideAfterInactivity;
        public boolean jobHideOnCitybuild;
        public boolean hideJobActionBar;
        public boolean jobSound;
        /** Background alpha, 0-255. */
        public int jobBackgroundOpacity = 184;
        /**
         * Wrapped in an ArrayList so the list can be changed in place; load rebuilds it the same
         * way after filtering.
         */
        public List<String> trackedJobs = new ArrayList<>(List.of(
                "Holzfäller", "Minenarbeiter", "Fischer", "Gräber", "Jäger", "Builder", "Farmer"));
    }

    /**
     * Starts as defaults so get works before load, or when the file is missing or unreadable; load
     * swaps in a new object only after a successful parse.
     */
    private static Settings settings = new Settings();

    private ModuleConfig() {
    }

    /**
     * Forces renameProtection on once; after renameProtectionVersion reaches 1, the user's later
     * choice is kept. Call after load: before it, save would write default settings over the
     * stored file.
     */
    public static void restoreRequestedRenameProtection() {
        if (settings.renameProtectionVersion >= 1) return;
        settings.renameProtection = true;
        settings.renameProtectionVersion = 1;
        save();
    }

    /**
     * Returns the live shared object, not a copy, so changes are seen by every caller at once but
     * reach disk only through save. References obtained before load point at the object that load
     * replaced.
     */
    public static Settings get() {
        return settings;
    }

    /** One-time migration that re-enables the appearance defaults. */
    public static void restoreRequestedAppearance() {
        // Uses the same one-shot guard as the rename migration, but also turns on the rarity
        // highlight in HelperConfig and saves both stores.
        if (settings.appearanceVersion >= 1) return;
        settings.inventoryValueDisplay = true;
        settings.raritySlotBackgrounds = true;
        HelperConfig.setRarityHighlightEnabled(true);
        settings.appearanceVersion = 1;
        save();
        HelperConfig.save();
    }

    public static void load() {
        try {
            // A missing file is not an error; the current settings simply stay.
            if (Files.isRegularFile(FILE)) {
                Settings loaded = GSON.fromJson(Files.readString(FILE), Settings.class);
                // Gson returns null for an empty file, and in that case nothing is replaced.
                if (loaded != null) {
                    // Out-of-range numbers are moved to the nearest bound rather than reset: a
                    // cycle of 100 ms becomes 500, and an opacity of 300 becomes 255.
                    loaded.rainbowCycleMs = Math.clamp(loaded.rainbowCycleMs, 500, 60_000);
                    loaded.jobAutoPauseSeconds = Math.clamp(loaded.jobAutoPauseSeconds, 5, 600);
                    loaded.jobBackgroundOpacity = Math.clamp(loaded.jobBackgroundOpacity, 0, 255);
                    loaded.shardRateCorner = Math.clamp(loaded.shardRateCorner, 0, 3);
                    loaded.shardRateX = HudPlacement.fraction(loaded.shardRateX);
                    loaded.shardRateY = HudPlacement.fraction(loaded.shardRateY);
                    // Keeps only the low 24 RGB bits, so 0xFF3B82F6 becomes 0x3B82F6.
                    loaded.customAccent &= 0xFFFFFF;
                    if (!UiText.known(loaded.uiLanguage)) loaded.uiLanguage = "";
                    // Any value other than lato, including null, falls back to minecraft.
                    if (!"lato".equals(loaded.menuFont)) loaded.menuFont = "minecraft";
                    // The null check matters because Set.of sets throw on contains(null); null and
                    // unknown sources both become auto.
                    if (!Set.of("auto", "market", "auction", "shop", "abc")
                            .contains(loaded.valueSource == null ? "" : loaded.valueSource)) loaded.valueSource = "auto";
                    // A null list gets the default job names from a fresh Settings.
                    if (loaded.trackedJobs == null) loaded.trackedJobs = new Settings().trackedJobs;
                    // Drop null and duplicate job names.
                    loaded.trackedJobs = new ArrayList<>(loaded.trackedJobs.stream()
                            .filter(Objects::nonNull).distinct().toList());
                    // Assigned only after every field is sanitized, so callers of get never see
                    // unchecked values.
                    settings = loaded;
                }
            }
        } catch (Exception failure) {
            System.err.println("OP-Helper: Moduleinstellungen konnten nicht geladen werden: "
                    + failure.getMessage());
        }
    }

    public static void save() {
        try {
            // Creates the config directory if needed, then overwrites the whole file with the
            // current settings.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(settings));
        } catch (Exception failure) {
            System.err.println("OP-Helper: Moduleinstellungen konnten nicht gespeichert werden: "
                    + failure.getMessage());
        }
    }
}
