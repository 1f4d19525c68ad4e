/*
 * Holds the guard settings as one mutable static Settings object, read through get, and persists
 * it as pretty-printed JSON in the Fabric config directory. load replaces that object only after
 * the file parses, sanitizing rules and filling missing nested objects with defaults. A missing or
 * unreadable file keeps the current settings. save resets ToolGuard's episodes before writing,
 * while savePresentation only writes. The usage counters live in the same file.
 */
package de.syrebex.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/** Explicit user rules and their local persistence. */
public final class ToolGuardConfig {
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private static final Path FILE =
      FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-tool-guard.json");

  /**
   * Fields are public so Gson can read and write them; a new rule gets a random id.
   */
  public static final class Rule {
    public String id = UUID.randomUUID().toString();
    public String material = "";
    public String fingerprint = "";
    public String name = "";
    public boolean sameType = true;
    public boolean durability = true;
    public boolean percent = true;
    public boolean blockUse;
    public boolean blockRename = true;
    public boolean blockDrop = true;
    public boolean blockPlace;
    public boolean enchantedOnly;
    /**
     * Percent of maximum durability when percent is set, otherwise remaining durability points;
     * load clamps it.
     */
    public int limit = 10;
    public String onLow = "";
    public String onRepair = "";

    /**
     * Deep copy through a JSON round-trip, keeping the same id.
     */
    public Rule copy() {
      return GSON.fromJson(GSON.toJson(this), Rule.class);
    }
  }

  public static final class Settings {
    public boolean enabled;
    public boolean armorWarning;
    public boolean armorAutoRemove;
    public boolean warningSound;
    public boolean warningTitle;
    public boolean lockStorage;
    public boolean protectCustomItems;
    public boolean animationsEnabled;
    public boolean animateRegisteredOnly;
    public HandProfile hand = new HandProfile();
    public Map<String, HandProfile> itemHands = new HashMap<>();
    public Widget toolWidget = new Widget(0.02, 0.35);
    public Widget armorWidget = new Widget(0.78, 0.35);
    public Widget inventoryWidget = new Widget(0.02, 0.65);

    /**
     * Counters incremented by ToolGuard and saved with the rest.
     */
    public long preventedUses;
    public long preventedDrops;
    public long armorAlerts;
    public List<Rule> rules = new ArrayList<>();
  }

  public static final class Widget {
    public boolean enabled;
    public double x;
    public double y;
    public double scale = 1.0;
    public int opacity = 75;
    public int style;

    public Widget() {}

    public Widget(double x, double y) {
      this.x = x;
      this.y = y;
    }
  }

  /** Repositionable first-person hand profile. */
  public static final class HandProfile {
    public double x;
    public double y;
    public double z;
    public double pitch;
    public double yaw;
    public double roll;
    public double scale = 1.0;
    public int animation;
    public int intensity = 50;
  }

  /**
   * Replaced wholesale by load, so a reference obtained from get earlier keeps pointing at the old
   * object.
   */
  private static Settings settings = new Settings();

  private ToolGuardConfig() {}

  public static Settings get() {
    return settings;
  }

  public static void load() {
    if (!Files.exists(FILE)) return;
    try (BufferedReader reader = Files.newBufferedReader(FILE)) {
      Settings loaded = GSON.fromJson(reader, Settings.class);
      // An empty file parses to null and leaves the settings unchanged.
      if (loaded == null) return;
      var clean = new ArrayList<Rule>();
      var ids = new HashSet<String>();
      if (loaded.rules != null) {
        for (Rule rule : loaded.rules) {
          // Rules without a lowercase "namespace:path" material are dropped silently.
          if (rule == null
              || rule.material == null
              || !rule.material.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) continue;
          // The first rule with an id keeps it; missing or repeated ids get a fresh random one.
          if (rule.id == null || !ids.add(rule.id)) {
            rule.id = UUID.randomUUID().toString();
            ids.add(rule.id);
          }
          // A null name becomes the material; longer names are cut to 128 characters.
          rule.name = rule.name == null ? rule.material : rule.name.substring(0, Math.min(128, rule.name.length()));
          rule.fingerprint = rule.fingerprint == null ? "" : rule.fingerprint;
          // Example: limit 150 with percent on becomes 100; absolute limits range from 0 to
          // 1,000,000.
          rule.limit = Math.clamp(rule.limit, 0, rule.percent ? 100 : 1_000_000);
          // Invalid commands normalize to empty, which disables them.
          rule.onLow = ToolGuardPolicy.command(rule.onLow);
          rule.onRepair = ToolGuardPolicy.command(rule.onRepair);
          clean.add(rule);
          // At most 64 rules are kept; the rest are ignored.
          if (clean.size() == 64) break;
        }
      }
      if (loaded.hand == null) loaded.hand = new HandProfile();
      if (loaded.itemHands == null) loaded.itemHands = new HashMap<>();
      if (loaded.toolWidget == null) loaded.toolWidget = new Widget(0.02, 0.35);
      if (loaded.armorWidget == null) loaded.armorWidget = new Widget(0.78, 0.35);
      if (loaded.inventoryWidget == null) loaded.inventoryWidget = new Widget(0.02, 0.65);
      loaded.rules = clean;
      settings = loaded;
    } catch (Exception failure) {
      System.err.println(
          "OP-Helper: Werkzeugschutz-Konfiguration nicht geladen: " + failure.getClass().getSimpleName());
    }
  }

  public static void save() {
    // Resetting first lets episodes reopen under the edited rules.
    ToolGuard.reset();
    savePresentation();
  }

  /** Writes the settings without resetting the guard state. */
  public static void savePresentation() {
    try {
      Files.createDirectories(FILE.getParent());
      try (BufferedWriter writer = Files.newBufferedWriter(FILE)) {
        GSON.toJson(settings, writer);
      }
    } catch (Exception failure) {
      System.err.println("OP-Helper: Werkzeugschutz konnte nicht gespeichert werden.");
    }
  }
}
