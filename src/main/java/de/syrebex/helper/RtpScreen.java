/*
 * Shows a grid of random-teleport destinations for the world name passed in, and sends the chosen
 * option's command to the server. The constructor picks the option list from the parsed world
 * kind, and uses catalog JSON instead when it parses to a non-empty list. Drawing and clicking
 * both recompute the layout first and walk the same visible index range, so hit-testing matches
 * what was drawn. A priced option may go through a confirm dialog first. Before sending, the code
 * re-checks that the connection and the sidebar world still match those seen when the screen
 * opened.
 */
package de.syrebex.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;

/** Client-side RTP picker. */
public final class RtpScreen extends Screen {
    /**
     * MAX_PER_ROW caps the column count. GRID_GAP is the pixel spacing between cells in both
     * directions, and it also enters the column-count and row-height arithmetic.
     */
    private static final int MAX_PER_ROW = 7, GRID_GAP = 7;
    /**
     * Strips a sidebar line down to letters, so a decorated label such as "» Server:" still
     * compares equal to "server".
     */
    private static final Pattern NON_LETTERS = Pattern.compile("[^a-zA-Z]");
    /**
     * Built-in list for farm worlds and for names that do not parse. A price of 0 marks a free
     * option: it gets a different stripe and colour and never asks for confirmation.
     */
    private static final List<RtpOption> FARM_BIOMES = List.of(
        new RtpOption("Zufällig", "compass", 0, "rtp confirm"),
        new RtpOption("Blasser Garten", "pale_oak_sapling", 25_000, "rtp pale_garden confirm"),
        new RtpOption("Dunkler Wald", "dark_oak_sapling", 25_000, "rtp dark_forest confirm"),
        new RtpOption("Birken-Urwald", "birch_sapling", 25_000, "rtp old_growth_birch_forest confirm"),
        new RtpOption("Kiefern-Urtaiga", "spruce_sapling", 25_000, "rtp old_growth_pine_taiga confirm"),
        new RtpOption("Dschungel", "jungle_sapling", 25_000, "rtp jungle confirm"),
        new RtpOption("Kirschberghain", "cherry_sapling", 50_000, "rtp cherry_grove confirm"),
        new RtpOption("Savanne", "acacia_sapling", 30_000, "rtp savanna confirm"),
        new RtpOption("Mangrovensumpf", "mangrove_propagule", 40_000, "rtp mangrove_swamp confirm"),
        new RtpOption("Wüste", "sand", 25_000, "rtp desert confirm"),
        new RtpOption("Tafelberge", "terracotta", 50_000, "rtp badlands confirm"),
        new RtpOption("Verschneite Ebene", "snow_block", 45_000, "rtp snowy_plains confirm"),
        new RtpOption("Tiefsee", "prismarine", 25_000, "rtp deep_ocean confirm"),
        new RtpOption("Warmer Ozean", "brain_coral", 50_000, "rtp warm_ocean confirm"),
        new RtpOption("Pilzland", "red_mushroom", 250_000, "rtp mushroom_fields confirm"));

    private final Screen parent; private final String farmweltName;
    /**
     * scrollRow is the index of the first visible row. calculateLayout clamps it and recomputes
     * columns and visibleRows.
     */
    private final List<RtpOption> options; private int columns, visibleRows, scrollRow;
    /**
     * The connection is captured at construction so sendRtp can refuse to send once the client is
     * on a different connection. dataStatus tells the user which list source is in use.
     */
    private final Object connection; private String dataStatus = "Eingebaute Liste · Preise nicht live bestätigt";
    /**
     * Pixel geometry written only by calculateLayout and read by drawing and click handling.
     */
    private int panelX, panelY, panelWidth, panelHeight, cellWidth, cellHeight, gridX, gridY;

    public RtpScreen(Screen parent, String farmweltName) {
        super(UiText.literal("OP-Helper · Farmwelt-RTP")); this.parent = parent;
        this.farmweltName = farmweltName; this.connection = Minecraft.getInstance().getConnection();
        // A name RtpWorld cannot parse is treated as the farm kind.
        RtpWorld world = RtpWorld.parse(farmweltName); String kind = world == null ? "farm" : world.kind();
        // Kinds other than farm and nether get a single random option with price -1. It is
        // labelled as a server price and, being non-zero, still triggers confirmation.
        List<RtpOption> chosen = kind.equals("farm") ? FARM_BIOMES : kind.equals("nether")
            ? List.of(new RtpOption("Zufällig", "ender_pearl", 0, "rtp confirm"),
                new RtpOption("Seelensandtal", "soul_sand", 50_000, "rtp soul_sand_valley confirm"),
                new RtpOption("Karmesinwald", "crimson_stem", 50_000, "rtp crimson_forest confirm"),
                new RtpOption("Wirrwald", "warped_stem", 50_000, "rtp warped_forest confirm"))
            : List.of(new RtpOption("Zufällig", "ender_pearl", -1, "rtp confirm"));
        // The catalog replaces the built-in list only when its JSON is non-blank and yields at
        // least one option, so options is never empty. A RuntimeException from the snapshot or the
        // parse keeps the built-in list and records a fallback status.
        try { var source = CatalogRepository.snapshot();
            if (!source.rtpJson().isBlank()) { List<RtpData.Option> data = RtpData.parse(source.rtpJson(), kind);
                if (!data.isEmpty()) { chosen = data.stream().map(o -> new RtpOption(o.label(), o.material(),
                    o.price(), o.command())).toList(); dataStatus = "Katalogdaten · Preise nicht live bestätigt"; } }
        } catch (RuntimeException ignored) { dataStatus = "RTP-Katalog ungültig · eingebaute Liste"; }
        options = chosen;
    }

    /**
     * Returns null without a level or a sidebar objective. A sidebar title that parses as a world
     * wins outright. Otherwise the non-blank lines are sorted by descending score, and the up to
     * three lines after a "server" label are checked first. Failing that, the first parseable line
     * anywhere is returned.
     */
    public static String currentFarmweltName() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return null;
        Scoreboard scoreboard = minecraft.level.getScoreboard();
        Objective sidebar = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR); if (sidebar == null) return null;
        String title = clean(sidebar.getDisplayName().getString()); if (RtpWorld.parse(title) != null) return title;
        List<SidebarEntry> lines = new ArrayList<>(); for (var holder : scoreboard.getTrackedPlayers()) {
            var score = scoreboard.getPlayerScoreInfo(holder, sidebar);
            if (score != null) { String text = clean(displayText(scoreboard,holder)); if (!text.isBlank()) lines.add(new SidebarEntry(text, score.value())); } }
        lines.sort(Comparator.comparingInt(SidebarEntry::score).reversed());
        // Example: "» Server:" reduces to "Server", which matches ignoring case. Lines i+1 through
        // i+3 are then tried, bounded by the list end.
        for (int i=0;i<lines.size();i++) { String label = NON_LETTERS.matcher(lines.get(i).text()).replaceAll(""); if (!label.equalsIgnoreCase("server")) continue;
            for (int later=i+1;later < Math.min(lines.size(), i + 4); later++) { String candidate = lines.get(later).text(); if (RtpWorld.parse(candidate) != null) return candidate; } }
        // Fallback for sidebars without a "server" label, or whose label is not followed closely
        // by a world line.
        for (SidebarEntry line : lines) if (RtpWorld.parse(line.text()) != null) return line.text();
        return null;
    }

    /**
     * Maps a null result from stripFormatting to an empty string so callers can call isBlank
     * safely.
     */
    private static String clean(String text) { String stripped = ChatFormatting.stripFormatting(text); return stripped == null ? "" : stripped.trim(); }
    /**
     * Uses the holder's display name when it has visible text. Otherwise the visible line is
     * rebuilt as team prefix + scoreboard name + suffix. The result may be null after stripping,
     * which clean absorbs.
     */
    private static String displayText(Scoreboard scoreboard, ScoreHolder holder) {
        var name = holder.getDisplayName(); if (name != null) { String text = ChatFormatting.stripFormatting(name.getString());
            if (text != null && !text.isBlank()) return text.trim(); }
        String value = holder.getScoreboardName(); PlayerTeam team = scoreboard.getPlayersTeam(value);
        if (team == null) return value; return ChatFormatting.stripFormatting(team.getPlayerPrefix().getString() + value + team.getPlayerSuffix().getString());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The layout is recalculated every frame so resizes and scroll changes apply immediately.
        // The three nested fills draw an outer border, an inner border and the body, topped by a 2
        // px bar.
        calculateLayout(); graphics.fill(panelX - 3, panelY - 3, panelX + panelWidth + 3, panelY + panelHeight + 3, 0xFF08090D);
        graphics.fill(panelX - 1, panelY - 1, panelX + panelWidth + 1, panelY + panelHeight + 1, 0xFF614980);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xF016171D);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + 2, Theme.bar());
        graphics.centeredText(font, UiText.literal("SYREBEX · RTP"), width / 2, panelY + 11, Theme.title());
        graphics.centeredText(font, Component.literal(farmweltName + " · Biom wählen"), width / 2, panelY + 25, 0xFFE8EAF2);
        // Draws only the indices from the first cell of scrollRow to the end of the last visible
        // row, capped at the list size. With 7 columns, scrollRow 1, 2 visible rows and 15
        // options, that is indices 7..14.
        for (int i = scrollRow * columns; i < Math.min(options.size(), (scrollRow + visibleRows) * columns); i++) drawBiomeCard(graphics, options.get(i), i, mouseX, mouseY);
        graphics.centeredText(font, fit(dataStatus, panelWidth - 12), width / 2, panelY + panelHeight - 29, 0xFFB8C2D0);
        graphics.centeredText(font, UiText.literal("Klick = auswählen · ESC = schließen"), width / 2, panelY + panelHeight - 17, 0xFFB8C2D0);
    }

    private void calculateLayout() {
        // Worked example for an 800×480 screen: panelWidth = 650 and gridAvailable = 622.
        // (622+7)/55 = 11, so columns = min(7, 15, 11) = 7. cellWidth = (622-42)/7 = 82, clamped
        // to 74.
        panelWidth = Math.min(650, Math.max(1, width - 16)); int gridAvailable = Math.max(1, panelWidth - 28);
        columns = Math.max(1, Math.min(MAX_PER_ROW, Math.min(options.size(), (gridAvailable + GRID_GAP) / 55)));
        cellWidth = Math.max(22, Math.min(74, (gridAvailable - (columns - 1) * GRID_GAP) / columns));
        // Continuing the example: totalRows = (15+6)/7 = 3, and cellHeight = min(round(74·1.27) =
        // 94, 370/3-7 = 116) = 94. The floor of 64 can make rows overflow the screen, which
        // visibleRows then absorbs by scrolling. totalRows is at least 1 because options is never
        // empty.
        int totalRows = (options.size() + columns - 1) / columns; cellHeight = Math.max(64, Math.min(Math.round(cellWidth * 1.27F), (height - 110) / totalRows - GRID_GAP));
        // visibleRows = 384/101 = 3 in the example. Clamping scrollRow here is what stops
        // scrolling past either end.
        visibleRows = Math.max(1, Math.min(totalRows, (height - 96) / (cellHeight + GRID_GAP))); scrollRow = Math.clamp(scrollRow, 0, Math.max(0, totalRows - visibleRows));
        // Height = 55 px header + rows + gaps + 35 px footer, capped to the screen minus a margin;
        // the example gives 386.
        panelHeight = Math.min(Math.max(1, height - 12), 55 + visibleRows * cellHeight + (visibleRows - 1) * GRID_GAP + 35);
        panelX = (width - panelWidth) / 2; panelY = (height - panelHeight) / 2; int usedWidth = columns * cellWidth + (columns - 1) * GRID_GAP;
        // The used grid width is centred on the screen, not on the panel. gridY sits below the two
        // title lines.
        gridX = width / 2 - usedWidth / 2; gridY = panelY + 46;
    }

    private void drawBiomeCard(GuiGraphicsExtractor graphics, RtpOption option, int absoluteIndex, int mouseX, int mouseY) {
        // absoluteIndex is the list index; row is made relative to scrollRow so that scrolled-off
        // rows are not counted.
        int column = absoluteIndex % columns, row = absoluteIndex / columns - scrollRow;
        int x = gridX + column * (cellWidth + GRID_GAP), y = gridY + row * (cellHeight + GRID_GAP);
        // Half-open bounds, identical to the test in mouseClicked.
        boolean hovered = mouseX >= x && mouseX < x + cellWidth && mouseY >= y && mouseY < y + cellHeight;
        graphics.fill(x, y, x + cellWidth, y + cellHeight, hovered ? 0xFF41424C : 0xFF292A33);
        graphics.fill(x, y, x + cellWidth, y + 2, option.price() == 0 ? 0xFF6DD5A1 : Theme.bar());
        graphics.fill(x + 4, y + 6, x + cellWidth - 4, y + Math.min(45, cellHeight - 4), 0xFF202127);
        ItemStack stack = new ItemStack(resolveItem(option.itemId())); graphics.item(stack, x + (cellWidth - 16) / 2, y + 13);
        // Keeps the label above the price text in short cells.
        int labelY = y + Math.min(49, cellHeight - 27);
        graphics.centeredText(font, fit(option.label(), cellWidth - 4), x + cellWidth / 2, labelY, hovered ? Theme.title() : 0xFFE8EAF2);
        // Negative means unknown server price, zero means free, and anything else uses German
        // grouping, e.g. 25000 → "25.000 $".
        String price = option.price() < 0 ? "Serverpreis" : option.price() == 0 ? "GRATIS" : String.format(Locale.GERMANY, "%,d $", option.price());
        graphics.centeredText(font, Component.literal(price), x + cellWidth / 2, y + cellHeight - 13, option.price() == 0 ? 0xFF70D6A1 : Theme.title());
        // The tooltip style colour takes RGB only, so the theme colour's alpha byte is masked off.
        if (hovered) graphics.setTooltipForNextFrame(font, List.of(Component.literal(option.label()),
                Component.literal(price).withStyle(style -> style.withColor(option.price() == 0 ? 0x70D6A1 : (Theme.title() & 0x00FFFFFF)))), Optional.empty(), mouseX, mouseY);
    }

    /**
     * Drops trailing characters until text plus ellipsis fits. If nothing fits, only the ellipsis
     * is returned. Each step re-measures the whole string.
     */
    private Component fit(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return Component.literal(text); String clipped = text;
        while (!clipped.isEmpty() && font.width(clipped + "…") > maxWidth) clipped = clipped.substring(0, clipped.length() - 1);
        return Component.literal(clipped.isEmpty() ? "…" : clipped + "…");
    }

    /**
     * Looks the id up in the item registry under the minecraft namespace first. The switch is
     * reached only when the id does not parse or is unregistered, and anything unknown becomes a
     * compass.
     */
    private static Item resolveItem(String itemId) {
        var id = Identifier.tryParse("minecraft:" + itemId);
        if (id != null) { var registered = BuiltInRegistries.ITEM.getOptional(id); if (registered.isPresent()) return registered.get(); }
        return switch (itemId) {
            case "pale_oak_sapling" -> Items.PALE_OAK_SAPLING; case "dark_oak_sapling" -> Items.DARK_OAK_SAPLING;
            case "birch_sapling" -> Items.BIRCH_SAPLING; case "spruce_sapling" -> Items.SPRUCE_SAPLING;
            case "jungle_sapling" -> Items.JUNGLE_SAPLING; case "cherry_sapling" -> Items.CHERRY_SAPLING;
            case "acacia_sapling" -> Items.ACACIA_SAPLING; case "mangrove_propagule" -> Items.MANGROVE_PROPAGULE;
            case "sand" -> Items.SAND; case "terracotta" -> Items.TERRACOTTA; case "snow_block" -> Items.SNOW_BLOCK;
            case "prismarine" -> Items.PRISMARINE; case "brain_coral" -> Items.BRAIN_CORAL;
            case "red_mushroom" -> Items.RED_MUSHROOM; default -> Items.COMPASS;
        };
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 0 selects a cell. The layout is recalculated so the hit-test uses the same
        // geometry and index range as drawing.
        if (event.button() == 0) { calculateLayout(); for (int i=scrollRow*columns;i<Math.min(options.size(),(scrollRow+visibleRows)*columns);i++) {
            int column=i%columns,row=i/columns-scrollRow,x=gridX+column*(cellWidth+GRID_GAP),y=gridY+row*(cellHeight+GRID_GAP);
            if(event.x()>=x&&event.x()<x+cellWidth&&event.y()>=y&&event.y()<y+cellHeight) {
                // Confirmation is shown only when the config flag is on and the price is non-zero,
                // which includes the unknown price -1. Answering no returns to this screen, and
                // answering yes sends.
                RtpOption option=options.get(i); if(ModuleConfig.get().rtpConfirmPaid&&option.price()!=0)
                    Minecraft.getInstance().gui.setScreen(new ConfirmScreen(yes -> { if(yes) sendRtp(option);
                    else Minecraft.getInstance().gui.setScreen(this); }, UiText.literal("RTP auswählen?"),
                    Component.literal(option.label()+" · "+(option.price()<0?"Preis nicht bekannt":String.format(Locale.GERMANY,"%,d $ laut Katalog",option.price()))+" · Serverpreis kann abweichen."))); else sendRtp(option); return true; } } }
        // Clicks outside every cell, and other buttons, fall through to default handling.
        return super.mouseClicked(event, doubleClick);
    }

    private void sendRtp(RtpOption option) {
        Minecraft minecraft=Minecraft.getInstance(); RtpWorld expected=RtpWorld.parse(farmweltName);
        // Aborts when the screen's world name doesn't parse, there is no connection, the
        // connection object changed, or the sidebar now shows a different world. The chat notice
        // needs a player, and the screen returns to the parent either way.
        if(expected==null||minecraft.getConnection()==null||minecraft.getConnection()!=connection||
                !expected.equals(RtpWorld.parse(currentFarmweltName()))){ if(minecraft.player!=null) minecraft.gui.hud.getChat()
                .addClientSystemMessage(UiText.literal("RTP nicht gesendet: Welt oder Verbindung hat sich geändert.")); minecraft.gui.setScreen(parent); return; }
        // The command is recorded with RtpTracker before it is sent, then the screen returns to
        // the parent.
        RtpTracker.sent(option.command()); minecraft.getConnection().sendCommand(option.command()); minecraft.gui.setScreen(parent);
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Wheel up (positive) decreases scrollRow by one row. calculateLayout then clamps it into
        // range, and the event is always consumed.
        scrollRow -= (int) Math.signum(vertical); calculateLayout(); return true;
    }
    /**
     * Uses the minecraft field inherited from Screen.
     */
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    /**
     * price -1 means unknown and 0 means free. SidebarEntry pairs a cleaned line with its score
     * for sorting.
     */
    private record RtpOption(String label,String itemId,int price,String command) {} private record SidebarEntry(String text,int score) {}
}
