package de.syrebex.helper;

/** Pure low-durability and rearm transitions, kept independent from Minecraft. */
public final class ToolGuardPolicy {
  private ToolGuardPolicy() {}

  /** An item is low when its remaining durability is at or below the configured threshold. */
  public static boolean low(int maximum, int damage, boolean percent, int limit) {
    // Items with no maximum damage are never low.
    if (maximum <= 0) return false;
    // Example: maximum 250, damage 230 leaves 20; at 10 % this gives 20*100 = 2000 <= 250*10 =
    // 2500, so the item is low. long keeps the products from overflowing.
    long remaining = Math.max(0, (long) maximum - Math.max(0, damage));
    return percent
        ? remaining * 100 <= (long) maximum * Math.clamp(limit, 0, 100)
        : remaining <= Math.max(0, limit);
  }

  public static String command(String input) {
    // 257 allows one leading slash plus 256 characters. Input with control characters yields "".
    if (input == null || input.length() > 257 || input.chars().anyMatch(Character::isISOControl)) {
      return "";
    }
    String result = input.strip();
    if (result.startsWith("/")) result = result.substring(1).strip();
    // A second leading slash, as in "//x", is rejected.
    return result.length() > 256 || result.startsWith("/") ? "" : result;
  }

  /** Automatic unequip may run only once per still-current low-armor state. */
  public static boolean armorMoveEligible(
      boolean menuClosed, boolean freeSlot, boolean playerInventory, boolean alreadyAttempted) {
    return menuClosed && freeSlot && playerInventory && !alreadyAttempted;
  }

  /** Deterministic state transition for per-item rearming. */
  public static final class Episode {
    private boolean triggered;

    /**
     * Returns true only once until repair() rearms it.
     */
    public boolean attempt(boolean conditionStillMatches) {
      if (!conditionStillMatches || triggered) return false;
      triggered = true;
      return true;
    }

    public boolean repair(boolean fullyRepaired) {
      if (!triggered || !fullyRepaired) return false;
      triggered = false;
      return true;
    }
  }
}
