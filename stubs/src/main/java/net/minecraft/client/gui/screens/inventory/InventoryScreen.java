// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen: the player's own inventory with
// the recipe-book button. While the book is open and the window is wide enough (379+), the inventory moves right to
// make room for it.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private boolean recipeBookVisible;
    private ImageButton recipeButton;

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.literal("Crafting"));
        titleLabelX = 97;
    }

    private boolean bookBesideInventory() {
        return recipeBookVisible && width >= 379;
    }

    @Override
    protected void init() {
        // Unlike the game, a player in creative mode also gets this screen, not the creative
        // inventory.
        super.init();
        if (bookBesideInventory()) leftPos = 177 + (width - imageWidth - 200) / 2;
        recipeButton = addRenderableWidget(new ImageButton(leftPos + 104, height / 2 - 22, 20, 18,
                Identifier.withDefaultNamespace("recipe_book/button"), button -> onRecipeBookButtonClick(), Component.literal("Recipe Book")));
    }

    /** Opens or closes the recipe book and moves the inventory and the button to match. */
    protected void onRecipeBookButtonClick() {
        recipeBookVisible = !recipeBookVisible;
        leftPos = bookBesideInventory() ? 177 + (width - imageWidth - 200) / 2 : (width - imageWidth) / 2;
        recipeButton.setPosition(leftPos + 104, height / 2 - 22);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (!recipeBookVisible) return;
        int x = bookBesideInventory() ? leftPos - 149 : (width - 147) / 2;
        // This is a plain panel with a heading, where the game's recipe book lists recipes.
        graphics.fill(x, topPos, x + 147, topPos + 166, 0xFFC6C6C6);
        graphics.text(font, "Recipe Book", x + 8, topPos + 6, 0xFF404040, false);
    }
}
