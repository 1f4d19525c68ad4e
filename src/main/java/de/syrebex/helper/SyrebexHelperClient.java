/*
 * Client entry point: it loads the configs, then connects the helper's modules to Fabric events.
 * These include tick handlers, HUD layers, chat receive and send hooks, tooltip callbacks, block
 * and item interaction guards, disconnect and shutdown hooks, and two client commands. Its own
 * logic is small: it rewrites outgoing pay and bank commands whose amount ends in a k, m or b
 * suffix. It also opens the helper menu from /ophelper one tick later, using the pendingMenu flag
 * that the command sets and a tick handler clears.
 */
package de.syrebex.helper;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import de.syrebex.helper.mixin.ChatScreenAccessor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.ClientTooltipComponentCallback;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;

public final class SyrebexHelperClient implements ClientModInitializer {
    /**
     * Case-insensitive and matched against the whole trimmed command. Group 1 is "pay", a name and
     * whitespace; group 2 is digits and underscores with an optional part after a dot or comma;
     * group 3 is one suffix letter. For example, "pay x 1,5k" gives "pay x ", "1,5" and "k".
     */
    private static final Pattern PAY_SHORTCUT =
            Pattern.compile("(?i)^(pay\\s+\\S+\\s+)([0-9_]+(?:[.,][0-9_]+)?)([kmb])$");
    /**
     * Same amount and suffix form, after "bank einzahlen " or "bank auszahlen ".
     */
    private static final Pattern BANK_SHORTCUT =
            Pattern.compile("(?i)^(bank\\s+(?:einzahlen|auszahlen)\\s+)([0-9_]+(?:[.,][0-9_]+)?)([kmb])$");

    /** Set by the menu command; the menu is opened on the next client tick. */
    private static boolean pendingMenu;

    @Override
    public void onInitializeClient() {
        // Configs load before anything below reads them, including the restore calls further down.
        HelperConfig.load();
        ModuleConfig.load();
        ToolGuardConfig.load();
        // Fails only for the local player and only when the item in the used hand is blocked for
        // placement; the && checks the player first, so ToolGuard is never consulted for other
        // players. Every other case passes.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> player == Minecraft.getInstance().player
                && ToolGuard.placementBlocked(player.getItemInHand(hand)) ? InteractionResult.FAIL : InteractionResult.PASS);
        // Hitting or mining a block (false) and using an item (true) are refused while ToolGuard.block blocks them.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, side) -> player == Minecraft.getInstance().player
                && ToolGuard.block(false) ? InteractionResult.FAIL : InteractionResult.PASS);
        UseItemCallback.EVENT.register((player, level, hand) -> player == Minecraft.getInstance().player
                && ToolGuard.block(true) ? InteractionResult.FAIL : InteractionResult.PASS);
        // Draws the protection widgets on the HUD each frame.
        HelperHud.register((context, counter) -> ProtectionWidgets.render(context));
        // Presentation is saved at shutdown as well as when the widget editor closes.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents.CLIENT_STOPPING
                .register(client -> ToolGuardConfig.savePresentation());
        ClientTickEvents.END_CLIENT_TICK.register(ToolGuard::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ToolGuard.disconnect());
        ModuleConfig.restoreRequestedAppearance();
        ModuleConfig.restoreRequestedRenameProtection();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Opening the menu a tick after the command runs lets the chat screen finish handling
            // the command before the menu replaces it.
            if (!pendingMenu) return;
            pendingMenu = false;
            // Discards the chat draft so the executed command text does not reappear the next time
            // chat opens.
            client.gui.hud.getChat().discardDraft();
            client.gui.setScreen(UiText.menu(null));
        });
        // Saved data is loaded before RtpTracker's tick, receive and send hooks are registered.
        RtpTracker.load();
        ClientTickEvents.END_CLIENT_TICK.register(RtpTracker::tick);
        ClientReceiveMessageEvents.GAME.register(RtpTracker::receive);
        ClientSendMessageEvents.COMMAND.register(RtpTracker::sent);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> RtpTracker.disconnect());
        HelperHud.register((context, counter) -> RtpTracker.render(context));
        CatalogRepository.initialize();
        ShopPriceRepository.load();
        ClientTickEvents.END_CLIENT_TICK.register(ShopPriceRepository::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((c, client) -> ShopPriceRepository.disconnect());
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> ShopPriceRepository.flush());
        DevelopmentSmokeTest.initialize();
        CommandProtection.initialize();
        ClientTickEvents.END_CLIENT_TICK.register(ItemUsageHud::tick);
        ClientTickEvents.END_CLIENT_TICK.register(InventorySummary::tick);
        ClientTickEvents.END_CLIENT_TICK.register(Accessibility::tick);
        ClientTickEvents.END_CLIENT_TICK.register(ShardBalanceHud::tick);
        HelperHud.register((context, counter) -> ShardBalanceHud.render(context));
        HelperHud.register((context, counter) -> ShardRatesHud.render(context));
        ClientTickEvents.END_CLIENT_TICK.register(SignSearch::tick);
        HelperHud.register((context, counter) -> ItemUsageHud.render(context));
        HelperHud.register((context, counter) -> CompanionMonitor.render(context));
        HelperKeybinds.initialize();
        ChestPricePanel.initialize();
        ChestSearch.initialize();
        // Only BackpackTooltip.Data gets an image; returning null leaves other tooltip data to
        // other handlers.
        ClientTooltipComponentCallback.EVENT.register(data ->
                data instanceof BackpackTooltip.Data backpack ? new BackpackTooltip.Image(backpack) : null);
        OffhandProtection.initialize();
        ServerMenuSnapshots.load();
        ClientTickEvents.END_CLIENT_TICK.register(ServerMenuSnapshots::tick);
        JobTracker.load();
        ClientTickEvents.END_CLIENT_TICK.register(JobTracker::tick);
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents.CLIENT_STOPPING
                .register(client -> JobTracker.flush());
        ExchangeRateRepository.initialize();
        CategoryRepository.initialize();
        AuctionRepository.initialize();
        MarketRepository.initialize();
        AbcPriceRepository.initialize();
        // Joining only schedules AutoFly; its tick handler registered next does the work.
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> AutoFly.schedule());
        ClientTickEvents.END_CLIENT_TICK.register(AutoFly::tick);
        ClientTickEvents.END_CLIENT_TICK.register(InventoryFullWarning::tick);
        ClientTickEvents.END_CLIENT_TICK.register(AfkWarning::tick);
        // JobTracker sees every game message, including action-bar overlays, before filtering.
        // Returning false hides a message only when hideJobActionBar is on, the message is an
        // overlay and its stripped text parses as a job message; in every other case it is shown.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            JobTracker.receive(message, overlay);
            String text = ChatFormatting.stripFormatting(message.getString());
            return !ModuleConfig.get().hideJobActionBar || !overlay || text == null
                    || JobMessageParser.parse(text) == null;
        });
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> JobTracker.suspendSessions());
        ClientReceiveMessageEvents.GAME.register(CompanionMonitor::receive);
        HelperHud.register((context, counter) -> JobTracker.renderHud(context));
        // Appenders run in this order, so their lines appear in this order. Auction,
        // container-value and market lines depend on their ModuleConfig flags, and remember and
        // consider run last, after every line above has been added.
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            RarityHighlighter.apply(stack, lines);
            ExchangerIndicator.append(stack, lines);
            AbcPriceRepository.appendTooltip(stack, lines);
            de.syrebex.helper.EnchantRainbow.apply(lines);
            de.syrebex.helper.ItemDetailsTooltip.append(stack, lines);
            ShopPriceRepository.appendTooltip(stack, lines);
            ExchangeRateScreen.appendRateTooltip(stack, lines);
            if (ModuleConfig.get().auctionTooltip) AuctionRepository.appendAuctionTooltip(stack, lines);
            if (ModuleConfig.get().containerValue) ContainerTooltip.append(stack, lines);
            if (ModuleConfig.get().marketTooltip) MarketRepository.appendTooltip(stack, lines);
            Accessibility.append(stack, lines);
            BackpackTooltip.remember(stack, lines);
            Accessibility.consider(stack, lines);
        });
        // Rewrites suffixed amounts before the command is sent.
        ClientSendMessageEvents.MODIFY_COMMAND.register(SyrebexHelperClient::normalizePayCommand);
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
            // Trimming and removing one leading slash makes "rtp", "/rtp" and " RTP " all match.
            String normalized = command.trim();
            if (normalized.startsWith("/")) normalized = normalized.substring(1).trim();
            // Any other command, or rtp with the option off, passes through; returning true lets
            // it reach the server.
            if (!normalized.equalsIgnoreCase("rtp") || !ModuleConfig.get().replaceServerRtpMenu) return true;
            String farmweltName = RtpScreen.currentFarmweltName();
            // Without a current farmwelt name, rtp goes to the server as normal.
            if (farmweltName == null) return true;
            // Open the helper's RTP screen instead of sending the command to the server.
            Minecraft.getInstance().execute(() ->
                    Minecraft.getInstance().gui.setScreen(new RtpScreen(null, farmweltName)));
            // False cancels sending; the screen change is queued through execute so it runs as a
            // client task rather than inside the send hook.
            return false;
        });

        // Client-side commands: the helper menu and the sign search.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            registerMenuCommand(dispatcher);
            // With no argument, the search is ended with an empty query. With text, it starts a
            // search; returning 1 reports success to Brigadier.
            dispatcher.register(ClientCommands.literal("schildsuche")
                    .executes(ctx -> {
                        SignSearch.setQuery("");
                        ctx.getSource().sendFeedback(Component.literal("Schildsuche beendet."));
                        return 1;
                    })
                    .then(ClientCommands.argument("text", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                // greedyString takes the rest of the input, spaces included.
                                SignSearch.setQuery(StringArgumentType.getString(ctx, "text"));
                                ctx.getSource().sendFeedback(Component.literal(
                                        "Schildsuche gestartet. Treffer werden in geladenen Chunks hervorgehoben."));
                                return 1;
                            })));
        });
    }

    /**
     * Tries the pay pattern, then the bank pattern, on the trimmed command; with no match the
     * original, untrimmed command is returned. For "pay x 2k" the amount "2k" goes to
     * AmountShortcuts.expand, and the result is "pay x " followed by what it returns. If expand
     * returns its input unchanged, the original command is kept.
     */
    private static String normalizePayCommand(String command) {
        Matcher match = PAY_SHORTCUT.matcher(command.trim());
        if (!match.matches()) match = BANK_SHORTCUT.matcher(command.trim());
        if (!match.matches()) return command;
        String input = match.group(2) + match.group(3);
        String expanded = AmountShortcuts.expand(input);
        return expanded.equals(input) ? command : match.group(1) + expanded;
    }

    /**
     * Registers /ophelper, which returns the 1 from openBrshMenu.
     */
    static void registerMenuCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommands.literal("ophelper").executes(ctx -> openBrshMenu()));
    }

    private static int openBrshMenu() {
        Minecraft minecraft = Minecraft.getInstance();
        // Clears the typed command first, then sets the flag; the screen itself opens on the next
        // tick.
        clearExecutedMenuInput(minecraft);
        pendingMenu = true;
        return 1;
    }

    /**
     * Acts only while the chat screen is open, reading its input box through the mixin accessor.
     * When MenuChatCommands.clearsDraft accepts the typed text, it empties the box, the screen's
     * initial text and the chat draft so the command is not restored.
     */
    static void clearExecutedMenuInput(Minecraft minecraft) {
        if (minecraft.gui.screen() instanceof ChatScreen chat) {
            EditBox input = ((ChatScreenAccessor) chat).syrebexHelper$getInput();
            if (input != null && MenuChatCommands.clearsDraft(input.getValue())) {
                input.setValue("");
                ((ChatScreenAccessor) chat).syrebexHelper$setInitial("");
                minecraft.gui.hud.getChat().discardDraft();
            }
        }
    }
}
