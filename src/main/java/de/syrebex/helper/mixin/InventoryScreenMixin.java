/*
 * Adds a row of command shortcut buttons and separate craft and anvil buttons to the player
 * inventory screen, and draws an inventory summary each frame. init builds the buttons from
 * enabled HelperConfig entries. Row buttons are placed with InventoryButtonLayout, and the two
 * utility buttons sit at fixed offsets from the container origin. That origin moves when the
 * recipe book toggles, so updateButtonPositions runs after init, after each recipe-book click and
 * at the start of every render pass. Clicking a button sends its entry's command over the current
 * connection.
 */
package de.syrebex.helper.mixin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import de.syrebex.helper.HelperConfig;
import de.syrebex.helper.IconButton;
import de.syrebex.helper.InventoryButtonLayout;
import de.syrebex.helper.InventorySummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.ItemLike;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin extends Screen {
    /**
     * Runs at HEAD of render extraction, so the summary is drawn before the vanilla content of the
     * frame.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V", at = @At("HEAD"))
    private void syrebexHelper$summary(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                       float partialTick, CallbackInfo callback) {
        InventorySummary.render((InventoryScreen) (Object) this, graphics);
    }

    /**
     * Stay null when no enabled /craft or /anvil entry exists; updateButtonPositions checks for
     * null before moving them.
     */
    @Unique private IconButton syrebexHelper$craftButton;
    @Unique private IconButton syrebexHelper$anvilButton;

    /**
     * Kept in the same order as the filtered entries, so a button's list index is the slot passed
     * to rowX and rowY.
     */
    @Unique
    private final List<IconButton> syrebexHelper$rowButtons = new ArrayList<>();
    /**
     * Texture property values handed to customHead for the reward and minion icons.
     */
    private static final String REWARD_HEAD_TEXTURE =
            "e3RleHR1cmVzOntTS0lOOnt1cmw6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZmYzMGI3ZTIwNmNlYjQxYWQzNDg2Yzc5NmZmYjI2MzVkZTQwM2E1YmMwOGZkM2M4NjE0MWI2ZGM0YjEzY2I1In19fQ";
    private static final String MINION_HEAD_TEXTURE =
            "ewogICJ0aW1lc3RhbXAiIDogMTY1NzI0Mzg3MDk2MSwKICAicHJvZmlsZUlkIiA6ICI3YjM5OGI3ZDc1NDE0M2EwODRmYTA0OGU3ZWRmNjkzNyIsCiAgInByb2ZpbGVOYW1lIiA6ICJqZXJlbWlhc2xwIiwKICAic2lnbmF0dXJlUmVxdWlyZWQiIDogdHJ1ZSwKICAidGV4dHVyZXMiIDogewogICAgIlNLSU4iIDogewogICAgICAidXJsIiA6ICJodHRwOi8vdGV4dHVyZXMubWluZWNyYWZ0Lm5ldC90ZXh0dXJlLzEzZTVlMTcyMDdiZGQzYzM5ZjIwMzlkNjA2YzBjZTU5YjU3NzZjNWU2MGQ1NmE5YTk3MWE1ZjJkY2VmMzhjODciCiAgICB9CiAgfQp9";

    /**
     * Exists only to satisfy the Screen superclass constructor so the class compiles.
     */
    protected InventoryScreenMixin(Component title) { super(title); }

    @Inject(method = "init", at = @At("TAIL"))
    private void syrebexHelper$addButtons(CallbackInfo ci) {
        // Cleared first so a repeated init does not keep or move buttons from an earlier layout.
        syrebexHelper$craftButton = null; syrebexHelper$anvilButton = null;
        syrebexHelper$rowButtons.clear();
        // When the helper is hidden nothing is added, and the cleared fields leave
        // updateButtonPositions nothing to move.
        if (!HelperConfig.isVisible()) return;

        // Craft and anvil entries are left out here so they take no row slot. For example, entries
        // /ah, /craft and /home give /ah slot 0 and /home slot 1.
        List<HelperConfig.Entry> entries = HelperConfig.entries().stream()
                .filter(HelperConfig.Entry::enabled)
                .filter(entry -> !isCraftingUtility(entry.command()))
                .toList();
        // Row buttons are 21 pixels square; the utility buttons below use 22.
        int size = 21;
        int leftPos = leftPos(), topPos = topPos(), width = imageWidth(), height = imageHeight();
        for (int slot = 0; slot < entries.size(); slot++) {
            HelperConfig.Entry entry = entries.get(slot);
            int x = InventoryButtonLayout.rowX(slot, leftPos, width);
            int y = InventoryButtonLayout.rowY(slot, topPos, height, this.height);
            // Builds the fallback PNG name. "/plot menu" maps to plot; otherwise the leading slash
            // is dropped and spaces become underscores, so "/warp spawn" gives warp_spawn.png. The
            // PNG is used only when no item case below matches.
            String texture = entry.command().equalsIgnoreCase("/plot menu") ? "plot"
                    : entry.command().replaceFirst("^/", "").replace(' ', '_');
            Identifier icon = Identifier.fromNamespaceAndPath("syrebex_helper",
                    "textures/gui/buttons/" + texture + ".png");
            ItemLike item;
            // Matching ignores case. The two head cases create and register their own button, then
            // continue past the shared creation below.
            switch (entry.command().toLowerCase(Locale.ROOT)) {
                case "/belohnung" -> { ItemStack head = customHead(REWARD_HEAD_TEXTURE);
                    IconButton rewardButton = new IconButton(x, y, size, size, head,
                            Component.literal(entry.tooltipText()),
                            button -> syrebexHelper$activate(entry));
                    addRenderableWidget(rewardButton); syrebexHelper$rowButtons.add(rewardButton); continue; }
                case "/minion", "/minions" -> { ItemStack head = customHead(MINION_HEAD_TEXTURE);
                    IconButton minionButton = new IconButton(x, y, size, size, head,
                            Component.literal(entry.tooltipText()),
                            button -> syrebexHelper$activate(entry));
                    addRenderableWidget(minionButton); syrebexHelper$rowButtons.add(minionButton); continue; }
                case "/ah" -> item = Items.GOLD_BLOCK;
                case "/markt" -> item = Items.GOLD_INGOT;
                case "/nav" -> item = Items.CLOCK;
                case "/bank" -> item = Items.CHEST;
                case "/plot menu" -> item = Items.GRASS_BLOCK;
                case "/quest", "/quests" -> item = Items.BOOK;
                case "/tresor" -> item = Items.VAULT;
                case "/home" -> item = Items.BED.red();
                case "/ec" -> item = Items.ENDER_CHEST;
                case "/pets" -> item = Items.BONE;
                case "/freunde", "/friend" -> item = Items.NAME_TAG;
                // These cases are never reached in this loop, because craft and anvil entries were
                // filtered out above.
                case "/craft" -> item = Items.CRAFTING_TABLE; case "/anvil" -> item = Items.ANVIL;
                case "/merchant" -> item = Items.AMETHYST_SHARD;
                default -> item = null; }
            // A null item means the command has no item case, so the PNG icon is used.
            IconButton button = item == null
                    ? new IconButton(x, y, size, size, icon, Component.literal(entry.tooltipText()),
                    ignored -> syrebexHelper$activate(entry))
                    : new IconButton(x, y, size, size, new ItemStack(item),
                    Component.literal(entry.tooltipText()), ignored -> syrebexHelper$activate(entry));
            addRenderableWidget(button); syrebexHelper$rowButtons.add(button);
        }

        // If two enabled entries share /craft or /anvil, both buttons are added, but only the
        // later one is kept in the field and repositioned.
        for (HelperConfig.Entry entry : HelperConfig.entries()) {
            if (!entry.enabled() || !isCraftingUtility(entry.command())) continue;
            // Craft sits 126 and anvil 150 pixels right of leftPos, both 61 below topPos; these
            // must match the offsets in updateButtonPositions.
            int offset = entry.command().equalsIgnoreCase("/craft") ? 126 : 150;
            int y = topPos() + 61;
            ItemStack itemStack = entry.command().equalsIgnoreCase("/craft")
                    ? new ItemStack(Items.CRAFTING_TABLE) : new ItemStack(Items.ANVIL);
            IconButton utilityButton = new IconButton(leftPos() + offset, y, 22, 22, itemStack,
                    Component.literal(entry.tooltipText()), button -> sendCommand(entry));
            addRenderableWidget(utilityButton);
            if (entry.command().equalsIgnoreCase("/craft")) syrebexHelper$craftButton = utilityButton;
            else syrebexHelper$anvilButton = utilityButton;
        }
        // Applies the same placement that later frames use right away.
        syrebexHelper$updateButtonPositions();
    }

    /**
     * Toggling the recipe book shifts leftPos; running at TAIL reads the shifted value.
     */
    @Inject(method = "onRecipeBookButtonClick", at = @At("TAIL"))
    private void syrebexHelper$recipeBookMoved(CallbackInfo callback) {
        syrebexHelper$updateButtonPositions();
    }

    /// Haelt die Buttons bei jeder Darstellung an der aktuellen Inventarposition.
    @Inject(method = "extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V", at = @At("HEAD"))
    private void syrebexHelper$trackInventoryPosition(CallbackInfo callback) {
        syrebexHelper$updateButtonPositions();
    }

    @Unique
    private void syrebexHelper$updateButtonPositions() {
        // Recomputes every position from the current container bounds; a row button's list index
        // serves as its layout slot.
        int leftPos = leftPos();
        int topPos = topPos();
        int width = imageWidth();
        int height = imageHeight();
        for (int slot = 0; slot < syrebexHelper$rowButtons.size(); slot++) {
            syrebexHelper$rowButtons.get(slot).setPosition(
                    InventoryButtonLayout.rowX(slot, leftPos, width),
                    InventoryButtonLayout.rowY(slot, topPos, height, this.height));
        }
        if (syrebexHelper$craftButton != null) syrebexHelper$craftButton.setPosition(leftPos() + 126, topPos() + 61);
        if (syrebexHelper$anvilButton != null) syrebexHelper$anvilButton.setPosition(leftPos() + 150, topPos() + 61);
    }

    /**
     * The comparison ignores case, so "/CRAFT" also counts as a utility command.
     */
    private static boolean isCraftingUtility(String command) {
        return command.equalsIgnoreCase("/craft") || command.equalsIgnoreCase("/anvil");
    }
    /**
     * Container bounds are read through AbstractContainerScreenAccessor, since the fields belong
     * to the container screen superclass.
     */
    private int leftPos() { return ((AbstractContainerScreenAccessor) this).syrebexHelper$getLeftPos(); }
    private int topPos() { return ((AbstractContainerScreenAccessor) this).syrebexHelper$getTopPos(); }
    private int imageWidth() { return ((AbstractContainerScreenAccessor) this).syrebexHelper$getImageWidth(); }
    private int imageHeight() { return ((AbstractContainerScreenAccessor) this).syrebexHelper$getImageHeight(); }

    /**
     * Does nothing while there is no connection. Otherwise exactly one leading slash is stripped
     * before sending, so "/home" is sent as "home".
     */
    private static void sendCommand(HelperConfig.Entry entry) {
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() != null) client.getConnection().sendCommand(
                entry.command().startsWith("/") ? entry.command().substring(1) : entry.command());
    }
    @Unique
    private void syrebexHelper$activate(HelperConfig.Entry entry) {
        sendCommand(entry);
    }

    /**
     * Builds profile JSON with a single textures property holding the given value and parses it
     * with ResolvableProfile.CODEC. If parsing yields nothing, a plain player head without a
     * profile is returned.
     */
    private static ItemStack customHead(String texture) {
        JsonObject profileJson = new JsonObject();
        profileJson.addProperty("name", "CustomHead");
        JsonArray properties = new JsonArray();
        JsonObject textureProperty = new JsonObject();
        textureProperty.addProperty("name", "textures");
        textureProperty.addProperty("value", texture);
        properties.add(textureProperty);
        profileJson.add("properties", properties);
        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        // resultOrPartial prints each error and still yields a partial result when one exists.
        ResolvableProfile.CODEC.parse(JsonOps.INSTANCE, profileJson)
                .resultOrPartial(message -> System.err.println("OP-Helper: Kopf-Icon konnte nicht geladen werden: " + message))
                .ifPresent(profile -> head.set(DataComponents.PROFILE, profile));
        return head;
    }
}
