/*
 * Shows the item catalog as a searchable, scrollable list with a category switch, item previews
 * and tooltips, plus two settings toggles and a manual refresh. Entries come from the repository
 * snapshot, or from a fixed list given to the package-private constructor, in which case the
 * status line marks them as test data. The filtered list is rebuilt when the query or category
 * changes and whenever the snapshot revision differs from the one last filtered, so new catalog
 * data appears without reopening the screen. query and category are fields, so they survive
 * rebuildWidgets and resizes, which rerun init.
 */
package de.syrebex.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

public final class CatalogScreen extends Screen {
    private final Screen parent;
    /**
     * When non-null, this list replaces the repository snapshot as the data source.
     */
    private final List<CatalogEntry> fixture;
    private List<CatalogEntry> filtered = List.of();
    private String query = "", category = "Alle";
    /**
     * -1 matches no snapshot revision, so nothing counts as filtered until filter has run.
     */
    private long revision = -1; private int scroll;

    public CatalogScreen(Screen parent) { this(parent, null); }
    CatalogScreen(Screen parent, List<CatalogEntry> fixture) { super(UiText.literal("OP-Helper · Itemdatenbank")); this.parent = parent; this.fixture = fixture; }
    private List<CatalogEntry> data() { return fixture == null ? CatalogRepository.snapshot().items() : fixture; }

    private void filter() {
        // When normalize yields an empty or blank string, split gives the single token "", which
        // every searchText contains, so all entries of the category match; otherwise every
        // whitespace-separated token must occur.
        String[] tokens = CatalogParser.normalize(query).trim().split("\\s+");
        // Read before the items, so a snapshot published in between is filtered again next frame.
        long current = CatalogRepository.snapshot().revision();
        filtered = data().stream()
            .filter(entry -> category.equals("Alle") || entry.category().equals(category))
            .filter(entry -> Arrays.stream(tokens).allMatch(token -> entry.searchText().contains(token)))
            .toList();
        // Scroll returns to the top after every refilter, including one caused by a new snapshot.
        revision = current; scroll = 0;
    }

    @Override protected void init() {
        EditBox search = new EditBox(font,12,44,Math.max(80,width-156),20,UiText.literal("Name, Material oder Lore suchen"));
        // Restoring the stored query keeps the search text when init reruns, and each keystroke
        // refilters at once.
        search.setMaxLength(256); search.setValue(query); search.setResponder(value -> { query = value; filter(); }); addRenderableWidget(search);
        addRenderableWidget(Button.builder(UiText.literal("Aktualisieren"), button -> CatalogRepository.refreshNow()).bounds(width-132,44,120,20).build());
        addRenderableWidget(Button.builder(UiText.literal("Kategorie: " + category), button -> {
            // The options are rebuilt on each click from the current data: "Alle" followed by the
            // distinct categories in sorted order.
            List<String> categories = new ArrayList<>(); categories.add("Alle"); categories.addAll(data().stream().map(CatalogEntry::category).distinct().sorted().toList());
            // Moves to the next option and wraps: with [Alle, Armor, Weapons] and Weapons chosen,
            // (2 + 1) % 3 gives Alle. A category that is no longer present has index -1, is
            // treated as 0 and moves to the first real category. rebuildWidgets then updates the
            // button label.
            category = categories.get((Math.max(0, categories.indexOf(category)) + 1) % categories.size()); filter(); rebuildWidgets();
        }).bounds(12,68,Math.max(80,width-24),20).build());
        // Both toggles save the config at once and rebuild the widgets, so the labels show the new
        // state.
        addRenderableWidget(Button.builder(UiText.literal("REI: " + (ModuleConfig.get().catalogReiEnabled ? "An" : "Aus")),b -> { ModuleConfig.get().catalogReiEnabled = !ModuleConfig.get().catalogReiEnabled; ModuleConfig.save(); rebuildWidgets(); }).bounds(width/2-120,height-52,116,20).build());
        // Switching online updates on also requests a refresh; switching them off only affects
        // later refreshes, since refresh checks the setting when it starts.
        addRenderableWidget(Button.builder(UiText.literal("Online: " + (ModuleConfig.get().catalogOnlineUpdates ? "An" : "Aus")),b -> { ModuleConfig.get().catalogOnlineUpdates = !ModuleConfig.get().catalogOnlineUpdates; ModuleConfig.save(); if (ModuleConfig.get().catalogOnlineUpdates) CatalogRepository.refreshNow(); rebuildWidgets(); }).bounds(width/2+4,height-52,116,20).build());
        addRenderableWidget(Button.builder(UiText.literal("Zurück"),b -> onClose()).bounds(width/2-120,height-28,240,20).build());
        filter();
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g,int mouseX,int mouseY,float tick) {
        // Compared with the repository revision even when fixture data is shown, so a new snapshot
        // refilters the fixture list as well.
        if (revision != CatalogRepository.snapshot().revision()) filter();
        g.centeredText(font,title,width/2,10,Theme.title());
        String status = fixture == null ? CatalogRepository.status() : "Synthetische Testdaten · keine echten Inventaritems"; g.centeredText(font,Component.literal(font.plainSubstrByWidth(status,width-24)),width/2,25,0xFFB8C2D0);
        // Rows of 30 pixels fill the space between header and footer, with at least one row:
        // height 300 gives (300 - 165) / 30 = 4 rows. Scroll is clamped here, so 10 matches with 4
        // rows allow offsets 0 to 6, and scrolling past either end in mouseScrolled is undone on
        // the next frame.
        int rows = Math.max(1,(height-165)/30); scroll = Math.clamp(scroll,0,Math.max(0,filtered.size()-rows));
        // Clips drawing to the list area, so partly visible rows stay off the footer buttons.
        g.enableScissor(10,94,width-10,height-69);
        if (filtered.isEmpty()) g.text(font,"Keine passenden Katalogitems. Suche oder Datenquelle prüfen.",14,100,0xFFB8C2D0);
        for (int i=scroll;i<Math.min(filtered.size(),scroll+rows);i++) {
            CatalogEntry entry = filtered.get(i); CatalogStackFactory.Preview preview = CatalogStackFactory.preview(entry); int y=94+(i-scroll)*30;
            // Even indices get a tinted band counted from the list start, so the stripes move with
            // scrolling.
            if (i%2==0) g.fill(10,y,width-10,y+30,0x442A3442); g.item(preview.stack(),14,y+6);
            g.text(font,font.plainSubstrByWidth(entry.name(),width-54),38,y+3,Theme.title());
            String detail = entry.material()+" · "+entry.category()+(preview.exact()?"":" · vereinfachte Vorschau");
            g.text(font,font.plainSubstrByWidth(detail,width-54),38,y+16,0xFFB8C2D0);
            if (mouseX>=10&&mouseX<width-10&&mouseY>=y&&mouseY<y+30) {
                // The tooltip for the row under the cursor lists the preview stack's own lines,
                // then catalog notes such as price, variants and id; without a loaded level the
                // empty tooltip context is used.
                List<net.minecraft.network.chat.Component> lines=new ArrayList<>(preview.stack().getTooltipLines(minecraft.level==null?Item.TooltipContext.EMPTY:Item.TooltipContext.of(minecraft.level),minecraft.player,TooltipFlag.NORMAL)); lines.add(Component.empty()); lines.add(Theme.heading("OP-Helper · Katalogvorschau, kein Inventaritem")); if(!preview.exact()) lines.add(Component.literal(preview.warning()).withStyle(ChatFormatting.YELLOW)); if(entry.shardPrice()!=null) lines.add(UiText.literal("Katalog-Shardpreis: "+entry.shardPrice()+" (nicht live geprüft)")); if(!entry.rarities().isEmpty()) lines.add(UiText.literal("Katalogvarianten: "+String.join(", ",entry.rarities()))); lines.add(UiText.literal("ID: "+entry.id()).withStyle(ChatFormatting.DARK_GRAY)); g.setTooltipForNextFrame(font,lines,Optional.empty(),mouseX,mouseY);
            }
        }
        g.disableScissor();
        g.centeredText(font,Component.literal(filtered.size()+" Treffer · "+CatalogReiStatus.status()),width/2,height-64,0xFFB8C2D0);
        super.extractRenderState(g,mouseX,mouseY,tick);
    }
    /**
     * Moves one row per scroll event whatever the wheel delta, and a positive delta moves toward
     * the top.
     */
    @Override public boolean mouseScrolled(double x,double y,double ax,double ay) { scroll -= (int) Math.signum(ay); return true; }
    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
}
