/*
 * Guards the client player's tools and armor according to user rules. It can block use, drop,
 * rename, placement and storage. When a matched item falls to low durability it runs a configured
 * command, and another one after the item is fully repaired. matches and low decide per rule
 * whether an item is covered and low. block, tick and armorTick open one-shot episodes in a shared
 * map keyed by rule id and item identity, so each low command fires once until a repair closes the
 * episode. tick must run every client tick: it clears state on session or player changes, scans
 * hands and armor, then looks for full repairs.
 */
package de.syrebex.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/** Prevents use and optionally triggers a configured reaction at low durability. */
public final class ToolGuard {
  private ToolGuard() {}

  private record Pending(String ruleId, String fingerprint, ToolGuardPolicy.Episode episode) {}

  /**
   * Open episodes keyed "ruleId:fingerprint". Inserts stop once 128 entries exist, and after that
   * new items get no episode and therefore no low command.
   */
  private static final Map<String, Pending> episodes = new HashMap<>();
  /**
   * Last seen connection, compared by identity in tick to notice a new session.
   */
  private static Object connection;
  /**
   * Player the open episodes belong to; a different UUID in tick wipes them.
   */
  private static UUID episodeOwner;
  /**
   * System.nanoTime value of the last notice shown by limitedNotice.
   */
  private static long lastNotice;
  /**
   * Single-entry cache for identity: a copy of the last stack asked about and the key computed for
   * it.
   */
  private static ItemStack cached = ItemStack.EMPTY;
  private static String cachedKey;

  static int activeEpisodes() {
    return episodes.size();
  }

  /**
   * Dropping the episodes means any low command can fire again. Called from tick on disable or
   * player change, and from ToolGuardConfig.save.
   */
  public static void reset() {
    episodes.clear();
    clearTransient();
  }

  /**
   * Keeps the episodes but forgets armor warnings, auto-remove attempts, the identity cache and
   * the notice throttle, so armor warnings repeat in a new session.
   */
  private static void clearTransient() {
    armorWarned.clear();
    armorMoves.clear();
    cached = ItemStack.EMPTY;
    cachedKey = null;
    lastNotice = 0;
  }

  /**
   * With connection null, the next tick that sees a live connection counts it as a change and
   * clears again.
   */
  public static void disconnect() {
    connection = null;
    clearTransient();
  }

  /**
   * Returns null for an empty stack. The key is taken from a copy with count 1 and, if damageable,
   * damage 0. The same tool therefore keeps one key as it wears or stacks, which is what lets tick
   * find its episode after repair.
   */
  public static String identity(ItemStack stack) {
    if (stack.isEmpty()) return null;
    // A hit needs equal item and components, so a change in wear misses the cache but still
    // recomputes the same key.
    if (ItemStack.isSameItemSameComponents(cached, stack)) return cachedKey;
    // The cache stores a copy so later changes to the live stack cannot make this comparison pass
    // wrongly.
    cached = stack.copy();
    var normalized = stack.copyWithCount(1);
    if (normalized.isDamageableItem()) normalized.setDamageValue(0);
    cachedKey = ItemFingerprint.of(normalized);
    return cachedKey;
  }

  /**
   * Registry id string of the item, e.g. "minecraft:diamond_pickaxe", compared against
   * Rule.material.
   */
  public static String material(ItemStack item) {
    return BuiltInRegistries.ITEM.getKey(item.getItem()).toString();
  }

  /**
   * Requires a non-empty stack, enchantment when enchantedOnly is set, and the same registry id.
   * It also needs either sameType or an equal non-empty fingerprint, so a rule with sameType off
   * and an empty fingerprint never matches.
   */
  static boolean matches(ToolGuardConfig.Rule rule, ItemStack item) {
    return !item.isEmpty()
        && (!rule.enchantedOnly || item.isEnchanted())
        && rule.material.equals(material(item))
        && (rule.sameType
            || (!rule.fingerprint.isEmpty() && rule.fingerprint.equals(identity(item))));
  }

  /**
   * Example: max damage 1561, damage 1450, percent limit 10 gives remaining 111, and 11100 <=
   * 15610, so the item is low.
   */
  static boolean low(ToolGuardConfig.Rule rule, ItemStack item) {
    return rule.durability
        && item.isDamageableItem()
        && ToolGuardPolicy.low(
            item.getMaxDamage(), item.getDamageValue(), rule.percent, rule.limit);
  }

  public static boolean renameBlocked(ItemStack item) {
    return ToolGuardConfig.get().enabled
        && ToolGuardConfig.get().rules.stream()
            .anyMatch(rule -> rule.blockRename && matches(rule, item));
  }

  /**
   * && binds tighter than ||, so protected custom items are blocked whatever the rules say. The
   * counter and notice change only when the drop is blocked.
   */
  public static boolean dropBlocked(ItemStack item) {
    boolean blocked =
        ToolGuardConfig.get().enabled
            && (ToolGuardConfig.get().protectCustomItems && custom(item)
                || ToolGuardConfig.get().rules.stream()
                    .anyMatch(rule -> rule.blockDrop && matches(rule, item)));
    if (blocked) {
      ToolGuardConfig.get().preventedDrops++;
      limitedNotice("Ablegen dieses Items ist gesperrt.");
    }
    return blocked;
  }

  /**
   * Only block items are checked, since only they can be placed.
   */
  public static boolean placementBlocked(ItemStack item) {
    return ToolGuardConfig.get().enabled
        && (item.getItem()) instanceof BlockItem
        && (ToolGuardConfig.get().protectCustomItems && custom(item)
            || ToolGuardConfig.get().rules.stream()
                .anyMatch(rule -> rule.blockPlace && matches(rule, item)));
  }

  /**
   * An item counts as custom when it has a custom name or custom data component.
   */
  private static boolean custom(ItemStack item) {
    return !item.isEmpty()
        && (item.has(DataComponents.CUSTOM_NAME)
            || item.has(DataComponents.CUSTOM_DATA));
  }

  /**
   * Any matching rule locks storage, regardless of that rule's other flags.
   */
  public static boolean storageBlocked(ItemStack item) {
    return ToolGuardConfig.get().enabled
        && ToolGuardConfig.get().lockStorage
        && ToolGuardConfig.get().rules.stream().anyMatch(rule -> matches(rule, item));
  }

  /**
   * Shows at most one message per two seconds; suppressed texts are dropped, not queued.
   */
  private static void limitedNotice(String text) {
    long now = System.nanoTime();
    if (now - lastNotice > 2_000_000_000L) {
      lastNotice = now;
      notice(text);
    }
  }

  /**
   * With use false only the main hand is checked. Every rule is evaluated even after a block, so
   * each low match reaches trigger. A block also stops any block breaking in progress. Returns
   * false when disabled, without a player or level, or in spectator mode.
   */
  public static boolean block(boolean use) {
    Minecraft client = Minecraft.getInstance();
    if (!ToolGuardConfig.get().enabled || client.player == null || client.level == null) {
      return false;
    }
    if (client.player.isSpectator()) return false;
    boolean blocked = false;
    for (ItemStack item : new ItemStack[] {client.player.getMainHandItem(), use ? client.player.getOffhandItem() : ItemStack.EMPTY}) {
      for (ToolGuardConfig.Rule rule : ToolGuardConfig.get().rules) {
        if (matches(rule, item) && (rule.blockUse || low(rule, item))) {
          blocked = true;
          if (low(rule, item)) trigger(client, rule, item);
        }
      }
    }
    if (blocked) {
      ToolGuardConfig.get().preventedUses++;
      if (client.gameMode != null) client.gameMode.stopDestroyBlock();
      limitedNotice("Nutzung durch Werkzeugschutz gesperrt.");
    }
    return blocked;
  }

  /**
   * attempt succeeds only on the first call for an episode, so onLow and the cue run once until
   * repair. At the 128-entry cap no episode is made and nothing happens.
   */
  private static void trigger(Minecraft client, ToolGuardConfig.Rule rule, ItemStack item) {
    String fingerprint = identity(item);
    if (fingerprint == null) return;
    String key = rule.id + ':' + fingerprint;
    Pending pending = episodes.get(key);
    if (pending == null && episodes.size() < 128) {
      pending = new Pending(rule.id, fingerprint, new ToolGuardPolicy.Episode());
      episodes.put(key, pending);
    }
    if (pending != null && pending.episode.attempt(true)) {
      send(rule.onLow);
      cue(client, "Werkzeugschutz ausgelöst");
    }
  }

  public static void tick(Minecraft client) {
    if (connection != client.getConnection()) {
      connection = client.getConnection();
      clearTransient();
    }
    // While disabled, episodes are wiped every tick, so none survive re-enabling.
    if (!ToolGuardConfig.get().enabled) {
      reset();
      return;
    }
    if (client.player == null) return;
    if (!client.player.getUUID().equals(episodeOwner)) {
      reset();
      episodeOwner = client.player.getUUID();
    }
    // Only with no screen open and outside spectator mode. Rules whose onLow normalizes to empty
    // are skipped, so their cue comes only from block.
    if (client.gui.screen() == null && !client.player.isSpectator()) for (ItemStack item : new ItemStack[] {client.player.getMainHandItem(), client.player.getOffhandItem()}) {
      for (ToolGuardConfig.Rule rule : ToolGuardConfig.get().rules) {
        if (!ToolGuardPolicy.command(rule.onLow).isEmpty()
            && matches(rule, item)
            && low(rule, item)) {
          trigger(client, rule, item);
        }
      }
    }
    armorTick(client);
    if (episodes.isEmpty()) return;
    for (ItemStack item :
        new ItemStack[] {
          client.player.getMainHandItem(),
          client.player.getOffhandItem(),
          client.player.getItemBySlot(EquipmentSlot.HEAD),
          client.player.getItemBySlot(EquipmentSlot.CHEST),
          client.player.getItemBySlot(EquipmentSlot.LEGS),
          client.player.getItemBySlot(EquipmentSlot.FEET)
        }) {
      // Only undamaged damageable items can close an episode; identity then yields the same key as
      // at trigger time.
      if (!item.isDamageableItem() || item.getDamageValue() != 0) continue;
      String fingerprint = identity(item);
      for (ToolGuardConfig.Rule rule : ToolGuardConfig.get().rules) {
        Pending pending = episodes.get(rule.id + ':' + fingerprint);
        // repair succeeds only for a triggered episode. With a percent limit of 100 an undamaged
        // item still counts as low, so such an episode is not closed here.
        if (pending != null
            && client.gui.screen() == null
            && matches(rule, item)
            && !low(rule, item)
            && pending.episode.repair(true)) {
          episodes.remove(rule.id + ':' + fingerprint);
          send(rule.onRepair);
          notice("Werkzeug vollständig repariert.");
        }
      }
    }
  }

  /**
   * Keys "ruleId:slotIndex" already warned about while still low.
   */
  private static final Set<String> armorWarned = new HashSet<>();
  /**
   * Keys for which an automatic unequip was already sent.
   */
  private static final Set<String> armorMoves = new HashSet<>();

  /** Plays the configured warning sound and/or shows the overlay message. */
  private static void cue(Minecraft client, String text) {
    ToolGuardConfig.Settings s = ToolGuardConfig.get();
    if (s.warningSound) {
      client.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.7F, 0.6F);
    }
    if (s.warningTitle) {
      client.gui.hud.setOverlayMessage(
          Component.literal("OP-Helper: " + text), false);
    }
  }

  /**
   * Slot index 0 to 3 runs head to feet, and warnings are keyed by rule and slot rather than by
   * item. The first detection counts an alert, optionally writes to chat, and always cues. Low
   * armor also opens an episode and sends onLow like trigger, but without a second cue.
   */
  private static void armorTick(Minecraft client) {
    ToolGuardConfig.Settings settings = ToolGuardConfig.get();
    if (!settings.armorWarning && !settings.armorAutoRemove) return;
    EquipmentSlot[] slots = {
      EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };
    // Keys still low this tick. Pruning the two sets to these at the end lets a piece that
    // recovers and drops again warn and unequip again.
    HashSet<String> current = new HashSet<>();
    for (int index = 0; index < slots.length; index++) {
      ItemStack item = client.player.getItemBySlot(slots[index]);
      for (ToolGuardConfig.Rule rule : settings.rules) {
        if (!matches(rule, item) || !low(rule, item)) continue;
        String key = rule.id + ':' + index;
        current.add(key);
        boolean first = armorWarned.add(key);
        if (first) {
          settings.armorAlerts++;
          if (settings.armorWarning) {
            notice("Rüstung fast kaputt: " + item.getHoverName().getString());
          }
          cue(client, "Rüstungsschutz ausgelöst");
        }
        String fingerprint = identity(item);
        if (client.gui.screen() == null && fingerprint != null && episodes.size() < 128) {
          Pending pending =
              episodes.computeIfAbsent(
                  rule.id + ':' + fingerprint,
                  ignored -> new Pending(rule.id, fingerprint, new ToolGuardPolicy.Episode()));
          if (pending.episode.attempt(true)) send(rule.onLow);
        }
        if (settings.armorAutoRemove
            && client.gameMode != null
            && ToolGuardPolicy.armorMoveEligible(
                client.gui.screen() == null,
                client.player.getInventory().getFreeSlot() >= 0,
                client.player.containerMenu == client.player.inventoryMenu,
                armorMoves.contains(key))) {
          // Recorded before the move so a failed quick-move is not retried each tick while the key
          // stays low.
          armorMoves.add(key);
          // Armor slots 5-8 of the inventory menu, head to feet.
          client.gameMode.handleContainerInput(
              client.player.inventoryMenu.containerId,
              5 + index,
              0,
              ContainerInput.QUICK_MOVE,
              client.player);
        } else if (first
            && settings.armorAutoRemove
            && (client.gui.screen() != null
                || client.player.getInventory().getFreeSlot() < 0)) {
          notice("Rüstung gefährdet: Ausziehen wartet auf geschlossenes Menü und freien Inventarplatz.");
        }
      }
    }
    armorWarned.retainAll(current);
    armorMoves.retainAll(current);
  }

  private static void send(String input) {
    String command = ToolGuardPolicy.command(input);
    Minecraft client = Minecraft.getInstance();
    ServerData server = client.getCurrentServer();
    // Commands go out only on a server whose address passes ServerContext.isSyrebexAddress, and
    // never when the command normalizes to empty.
    if (command.isEmpty()
        || client.player == null
        || client.getConnection() == null
        || server == null
        || !ServerContext.isSyrebexAddress(server.ip)) {
      return;
    }
    // Captured so the deferred task can tell whether the session changed meanwhile.
    LocalPlayer player = client.player;
    ClientPacketListener connection = client.getConnection();
    ClientLevel level = client.level;
    // Runs later on the client thread. The recheck drops the command if the guard was disabled or
    // the player, connection or level were replaced.
    client.execute(
        () -> {
          if (ToolGuardConfig.get().enabled
              && client.player == player
              && client.getConnection() == connection
              && client.level == level) {
            connection.sendCommand(command);
            notice("Werkzeugschutz: /" + command);
          }
        });
  }

  /**
   * Client-side chat message only; nothing is sent to the server.
   */
  private static void notice(String text) {
    Minecraft.getInstance()
        .gui
        .hud
        .getChat()
        .addClientSystemMessage(Component.literal("[OP-Helper] " + text));
  }
}
