/*
 * Runs chest-search checks against real ContainerScreen instances built from the player's
 * inventory. It covers query matching, item-id matching after a slot changes, key routing while
 * the field is focused, keeping the text across re-init, field bounds at several screen heights,
 * and that no field is attached when the feature is off. The chestSearch setting is forced on,
 * later off, and restored in finally. A loaded player is required because client.player is used
 * directly.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/** Headless real-screen checks for names, ids, caching, navigation, resize and cleanup. */
final class DevelopmentChestSearchChecks {
	static void run() {
		Minecraft client = Minecraft.getInstance();
		boolean oldEnabled = ModuleConfig.get().chestSearch;
		try {
			// The first case expects the § formatting code, letter case and the umlaut to be
			// ignored, with each query word matched on its own. The second expects no match
			// between different words. The third expects an id appended to the name not to disturb
			// a name query.
			if (!ChestSearch.matches("§bGlückliche SCHAUFEL", "gluck schauf")
					|| ChestSearch.matches("Spitzhacke", "schaufel")
					|| !ChestSearch.matches("Netherite Pickaxe minecraft:netherite_pickaxe", "netherite pickaxe")) {
				throw new AssertionError("Chest query normalization");
			}

			// The setting is switched on before init because the field is looked up after init.
			// The disabled screen at the end shows that init attaches nothing when the setting is
			// off.
			ModuleConfig.get().chestSearch = true;
			Inventory inventory = client.player.getInventory();
			ChestMenu menu = ChestMenu.threeRows(1, inventory);
			ContainerScreen screen = new ContainerScreen(menu, inventory, Component.literal("Kiste"));
			screen.init(320, 240);
			EditBox field = ChestSearch.field(screen);
			if (field == null) throw new AssertionError("Chest search missing");
			field.setValue("dia");
			// The state gets its terms directly, so the field value "dia" plays no part in these
			// two matches. Putting DIRT into the same slot must flip the result, so any per-slot
			// cache has to notice the new stack.
			ChestSearch.State state = new ChestSearch.State();
			state.terms = new String[]{"diamond"};
			Slot slot = menu.slots.getFirst();
			slot.set(new ItemStack(Items.DIAMOND));
			if (!state.match(slot)) throw new AssertionError("Chest item id match");
			slot.set(new ItemStack(Items.DIRT));
			if (state.match(slot)) throw new AssertionError("Chest cache not invalidated");

			// allowKey returns false when the search consumes a key. Ctrl+F must be consumed and
			// leave the field focused.
			if (ChestSearch.allowKey(screen, new KeyEvent(GLFW.GLFW_KEY_F, 0, GLFW.GLFW_MOD_CONTROL)) || !field.isFocused()) {
				throw new AssertionError("Chest Ctrl+F");
			}
			// Typed keys must never reach close/drop/swap handling while the field is focused.
			for (int rawKey : new int[]{GLFW.GLFW_KEY_E, GLFW.GLFW_KEY_Q, GLFW.GLFW_KEY_1}) {
				if (ChestSearch.allowKey(screen, new KeyEvent(rawKey, 0, 0))) throw new AssertionError("Search key leaked into close/drop/swap");
			}
			field.setValue("");
			// Typing goes through the real screen, so this proves the field gets the text, not
			// only that the key is blocked.
			screen.charTyped(new CharacterEvent('e'));
			if (!field.getValue().equals("e")) throw new AssertionError("Search text input not delivered");
			// Escape must still reach the screen. Enter is consumed and must drop focus.
			if (!ChestSearch.allowKey(screen, new KeyEvent(GLFW.GLFW_KEY_ESCAPE, 0, 0))) throw new AssertionError("Chest Escape swallowed");
			if (ChestSearch.allowKey(screen, new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0)) || field.isFocused()) throw new AssertionError("Chest Enter does not finish input");

			// Re-initialising the screen recreates its layout; the typed "e" must carry over to
			// the field found afterwards.
			screen.init(320, 240);
			if (!ChestSearch.field(screen).getValue().equals("e")) throw new AssertionError("Search lost on resize");
			for (int height : new int[]{240, 320, 640}) {
				for (int rows : new int[]{3, 6}) {
					// For 3 rows the image is 114 + 54 = 168 high, and at height 240 top is (240 −
					// 168) / 2 = 36. The result is read as x, y and width, with a field height of
					// 16.
					int imageHeight = 114 + rows * 18;
					int top = (height - imageHeight) / 2;
					int[] box = ChestSearch.bounds(320, height, 72, top, 176, imageHeight);
					if (box[0] < 0 || box[1] < 0 || box[0] + box[2] > 320 || box[1] + 16 > height) throw new AssertionError("Chest search outside GUI");
				}
			}

			ModuleConfig.get().chestSearch = false;
			ContainerScreen disabledScreen = new ContainerScreen(ChestMenu.threeRows(2, inventory), inventory, Component.literal("Kiste"));
			disabledScreen.init(320, 240);
			if (ChestSearch.field(disabledScreen) != null) throw new AssertionError("Disabled chest search attached");
			System.out.println("OP-HELPER CHEST SEARCH CHECK PASSED: names/ids, normalization, changed slot cache, text input, Ctrl+F, no drop/swap/close leaks, Escape, resize, bounds, off switch");
		} finally {
			ModuleConfig.get().chestSearch = oldEnabled;
		}
	}
}
