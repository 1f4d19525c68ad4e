/*
 * Checks that the inventory screen's command buttons sit where InventoryButtonLayout and the fixed
 * utility offsets say, after each layout change. The changes are the first init, two presses of
 * the recipe-book toggle, resizes to 640×420 and 320×240, and a forced leftPos/topPos shift
 * followed by a direct call to the button-position method. The check is skipped when no player is
 * loaded, forces helper visibility on, and restores it in finally. Private members are reached by
 * reflection, and any reflection failure is turned into an AssertionError.
 */
package de.syrebex.helper;

import de.syrebex.helper.mixin.AbstractContainerScreenAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

/** Real-screen left/right and shifted-position checks; run against an isolated development save. */
final class DevelopmentInventoryChecks {
	private DevelopmentInventoryChecks() {}

	static void run() {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null) {
			System.out.println("OP-HELPER INVENTORY POSITION CHECK SKIPPED: requires an isolated loaded world");
			return;
		}
		boolean oldVisible = HelperConfig.isVisible();
		try {
			// Visibility is forced on so the buttons exist and the count check has entries to
			// compare against.
			HelperConfig.setVisible(true);
			InventoryScreen screen = new InventoryScreen(client.player);
			screen.init(960, 640);
			checkPositions(screen);

			// Click the real recipe-book toggle and then exercise the resize and offset paths.
			ImageButton recipeButton = screen.children().stream()
					.filter(ImageButton.class::isInstance).map(ImageButton.class::cast).findFirst().orElseThrow();
			Field onPress = Button.class.getDeclaredField("onPress");
			onPress.setAccessible(true);
			Button.OnPress action = (Button.OnPress) onPress.get(recipeButton);
			action.onPress(recipeButton);
			checkPositions(screen);
			action.onPress(recipeButton);
			checkPositions(screen);
			screen.init(640, 420);
			checkPositions(screen);
			// leftPos and topPos are set to 20 and 74 to move the inventory off centre without an
			// init. The position update is therefore called directly, since nothing else would
			// re-place the buttons.
			Field leftPos = AbstractContainerScreen.class.getDeclaredField("leftPos");
			Field topPos = AbstractContainerScreen.class.getDeclaredField("topPos");
			leftPos.setAccessible(true);
			topPos.setAccessible(true);
			leftPos.setInt(screen, 20);
			topPos.setInt(screen, 74);
			Method updatePositions = Arrays.stream(InventoryScreen.class.getDeclaredMethods())
					.filter(method -> method.getName().contains("syrebexHelper$updateButtonPositions")).findFirst().orElseThrow();
			updatePositions.setAccessible(true);
			updatePositions.invoke(screen);
			checkPositions(screen);
			screen.init(320, 240);
			checkPositions(screen);
			System.out.println("OP-HELPER INVENTORY POSITION CHECK PASSED: real recipe-book toggle, both rows, crafting utilities, resize and shifted inventory");
		} catch (ReflectiveOperationException failure) {
			throw new AssertionError("Inventory position integration", failure);
		} finally {
			HelperConfig.setVisible(oldVisible);
		}
	}

	private static void checkPositions(InventoryScreen screen) {
		AbstractContainerScreenAccessor accessor = (AbstractContainerScreenAccessor) screen;
		// Only IconButton children count, and their number must equal the enabled entries, so a
		// missing or duplicate button fails before any position is checked.
		List<IconButton> buttons = screen.children().stream().filter(IconButton.class::isInstance).map(IconButton.class::cast).toList();
		long enabled = HelperConfig.entries().stream().filter(HelperConfig.Entry::enabled).count();
		if (buttons.size() != enabled) throw new AssertionError("Missing/duplicate inventory buttons");
		int slot = 0;
		for (IconButton button : buttons) {
			// A message has the form command, " – ", description. The part before the first
			// separator finds the entry, and the full text must equal that entry's tooltip.
			String command = button.getMessage().getString().split(" – ", 2)[0];
			HelperConfig.Entry entry = HelperConfig.entries().stream().filter(candidate -> candidate.command().equals(command)).findFirst().orElseThrow();
			if (!button.getMessage().getString().equals(entry.tooltipText())) throw new AssertionError("Missing inventory command description: " + command);
			// /craft and /anvil sit at fixed offsets inside the image, 126 or 150 right of leftPos
			// and 61 below topPos, e.g. /craft at x 146 when leftPos is 20. They take no row slot,
			// so with /craft listed second the third button still gets slot 1.
			boolean utility = command.equalsIgnoreCase("/craft") || command.equalsIgnoreCase("/anvil");
			int expectedX = utility ? accessor.syrebexHelper$getLeftPos() + (command.equalsIgnoreCase("/craft") ? 126 : 150)
					: InventoryButtonLayout.rowX(slot, accessor.syrebexHelper$getLeftPos(), accessor.syrebexHelper$getImageWidth());
			int expectedY = utility ? accessor.syrebexHelper$getTopPos() + 61
					: InventoryButtonLayout.rowY(slot, accessor.syrebexHelper$getTopPos(), accessor.syrebexHelper$getImageHeight(), screen.height);
			if (button.getX() != expectedX || button.getY() != expectedY) throw new AssertionError("Stale inventory button position: " + command);
			if (!utility) slot++;
		}
	}
}
