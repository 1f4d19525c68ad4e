package de.syrebex.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Chat, commands, server messages and world jobs, driven as a player on a server would drive them. */
class ChatWorldTest {
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir();
    private static final Map<String, String> SAVED = new HashMap<>();

    @BeforeAll
    static void saveSettings() throws Exception {
        Game.client();
        ModuleConfig.save();
        HelperConfig.save();
        for (String file : List.of("syrebex-helper.json", "syrebex-helper-modules.json")) SAVED.put(file, Files.readString(CONFIG.resolve(file)));
        ModuleConfig.get().uiLanguage = "de";
    }

    @AfterEach
    void leave() {
        Game.client().gui.setScreen(null);
        Game.client().disconnect();
        Game.client().options.keys.remove("key.syrebex_helper.open_rtp");
    }

    @AfterAll
    static void restoreSettings() throws Exception {
        for (var file : SAVED.entrySet()) Files.writeString(CONFIG.resolve(file.getKey()), file.getValue());
        ModuleConfig.load();
        HelperConfig.load();
    }

    private static void server(String line) {
        Game.input("server " + line);
    }

    private static List<String> sent() {
        return Game.client().getConnection().sent;
    }

    private static SubmitNodeCollector world() {
        Game.frame();
        return Game.client().gameRenderer.mainRenderTarget().world;
    }

    private static List<String> labels() {
        return Game.screen().children().stream().map(widget -> ((AbstractWidget) widget).getMessage().getString()).toList();
    }

    /** Clicks just inside the start of a text the frame draws (a card's price, a chat line). */
    private static void clickText(String text) {
        Game.frame();
        GuiGraphicsExtractor.Text drawn = Game.client().gameRenderer.mainRenderTarget().frame.drawn(GuiGraphicsExtractor.Text.class)
                .stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow();
        Game.input("click " + (drawn.x() + 1) + " " + (drawn.y() + 4));
    }

    private static double[] job(String name) {
        JobTracker.Stats stats = JobTracker.stats(name);
        return stats == null ? new double[2] : new double[] {stats.xp, stats.money};
    }

    @Test
    void payAndBankShortcutsReachTheServerExpanded() {
        Game.join(null);
        Game.input("/pay Steve 1,5k");
        Game.input("/bank einzahlen 2m");
        Game.input("/pay Steve 500");
        assertEquals(List.of("/pay Steve 1500", "/bank einzahlen 2000000", "/pay Steve 500"), sent());
    }

    @Test
    void signSearchListsHitsNearestFirstAndMarksThemInTheWorld() {
        Game.join(null);
        server("sign 10 64 0 Shop|Diamanten");
        server("sign 3 64 -2 Diamanten|billig");
        server("sign 40 64 0 Holz");
        Game.printed();
        Game.input("/schildsuche diamant");
        assertTrue(Game.printed().contains("[CHAT] Schildsuche gestartet. Treffer werden in geladenen Chunks hervorgehoben."));
        Game.client().gui.setScreen(new ModuleSettingsScreen(null));
        Game.input("click Schildsuche");
        List<String> texts = Game.frame();
        assertTrue(texts.contains("Schildsuche · 2 Treffer in geladenen Chunks"));
        assertEquals(List.of("X 3 · Y 64 · Z -2", "Diamanten billig", "X 10 · Y 64 · Z 0", "Shop Diamanten"),
                texts.subList(texts.indexOf("X 3 · Y 64 · Z -2"), texts.indexOf("X 3 · Y 64 · Z -2") + 4));
        assertEquals(Set.of(new BlockPos(10, 64, 0), new BlockPos(3, 64, -2)), Set.copyOf(world().outlines.stream().map(SubmitNodeCollector.Outline::pos).toList()));
        assertTrue(world().texts.stream().anyMatch(text -> text.text().equals("Holz")));

        Game.input("esc");
        Game.input("esc");
        Game.input("/schildsuche");
        assertTrue(Game.printed().contains("[CHAT] Schildsuche beendet."));
        assertTrue(world().outlines.isEmpty());
    }

    @Test
    void autoFlyOnJoiningSyrebexAndOnShardChange() {
        HelperConfig.setAutoFlyEnabled(true);
        Game.join("syrebex.net");
        server("sidebar SyreBex|LOBBY");
        Game.ticks(20);
        assertEquals(List.of("/fly"), sent());
        server("sidebar SyreBex|CB1");
        Game.ticks(20);
        assertEquals(List.of("/fly", "/fly"), sent());
    }

    @Test
    void bareRtpAndTheKeyOpenThePickerWhoseCardsSendTheCommand() {
        Game.join("syrebex.net");
        server("sidebar SyreBex|Server|Farmwelt 2");
        Game.input("/rtp");
        assertInstanceOf(RtpScreen.class, Game.screen());
        assertTrue(Game.frame().containsAll(List.of("SYREBEX · RTP", "Farmwelt 2 · Biom wählen", "GRATIS", "25.000 $")));
        clickText("25.000 $");
        assertEquals("RTP auswählen?", Game.screen().getTitle().getString());
        assertTrue(Game.screen().getNarrationMessage().getString().contains("Blasser Garten · 25.000 $ laut Katalog · Serverpreis kann abweichen."));
        Game.input("click Yes");

        Game.client().options.keys.put("key.syrebex_helper.open_rtp", (int) 'R');
        Game.input("key r");
        assertInstanceOf(RtpScreen.class, Game.screen());
        clickText("GRATIS");
        assertEquals(null, Game.screen());
        assertEquals(List.of("/rtp pale_garden confirm", "/rtp confirm"), sent());
    }

    @Test
    void rtpCooldownHudFollowsTheRequestUntilTheTeleportIsSeen() throws Exception {
        ModuleConfig.get().rtpCooldownHud = true;
        Game.join("syrebex.net");
        server("sidebar SyreBex|Server|Farmwelt 3");
        Game.input("/rtp confirm");
        assertTrue(Game.frame().contains("RTP angefordert · Ergebnis noch nicht beobachtet"));
        server("chat RTP erfolgreich – du wurdest teleportiert");
        assertTrue(Game.frame().stream().anyMatch(text -> text.matches("RTP lokal geschätzt: (300|299) s")));
        assertTrue(Files.readString(CONFIG.resolve("syrebex-helper-rtp.json")).contains("RTP-Meldung beobachtet"));

        server("sidebar SyreBex|Server|Nether 4");
        Game.input("/rtp soul_sand_valley confirm");
        server("tp 5000 80 -3000");
        assertTrue(Game.frame().stream().anyMatch(text -> text.matches("RTP lokal geschätzt: (300|299) s")));
        assertTrue(Files.readString(CONFIG.resolve("syrebex-helper-rtp.json")).contains("Positionswechsel beobachtet"));
    }

    @Test
    void shardBalanceHudReadsTheSidebar() {
        ModuleConfig.get().shardBalanceOverlay = true;
        Game.join("syrebex.net");
        server("sidebar SyreBex|Geld: 12|OP-Shards: 1.234");
        Game.ticks(20);
        assertTrue(Game.frame().contains("OP-Shards: 1.234,00"));
    }

    @Test
    void blockBreakParticlesCanBeHidden() {
        Game.join(null);
        DevelopmentBlockParticlesChecks.run();
    }

    @Test
    void jobActionBarsAndWagesAreCountedHiddenAndHeard() {
        ModuleConfig.get().hideJobActionBar = true;
        ModuleConfig.get().jobSound = true;
        Game.join("syrebex.net");
        double[] before = job("Gräber");
        Game.printed();
        server("actionbar Gräber 1 • 0,10$ • Level 33 • 75,00%");
        server("overlay Graeber 2 • 0,20$ • Level 33 • 75,50%");
        server("chat Lohn von 1.234,50 $");
        double[] after = job("Gräber");
        assertEquals(3, after[0] - before[0], 1e-9);
        assertEquals(1234.80, after[1] - before[1], 1e-9);
        assertEquals(75.5, JobTracker.stats("Gräber").percent);
        String printed = Game.printed();
        assertTrue(printed.contains("[ACTION BAR] Gräber 1 • 0,10$ • Level 33 • 75,00%" + System.lineSeparator() + "[ACTION BAR] " + System.lineSeparator()));
        assertFalse(printed.contains("Graeber 2"));
        assertEquals(2, printed.split("\\[SOUND] minecraft:entity.experience_orb.pickup", -1).length - 1);
        assertFalse(Game.frame().stream().anyMatch(text -> text.contains("Gräber 1 •")));
    }

    @Test
    void afkWarningOnceSomeMinutesAfterTheLastJobAction() throws Exception {
        HelperConfig.setAfkWarningEnabled(true);
        Game.join("syrebex.net");
        server("actionbar Farmer 1 • 0,10$ • Level 2 • 10,00%");
        Field last = JobTracker.class.getDeclaredField("latestActionAt");
        last.setAccessible(true);
        // As if the action had come afkMinutes ago: the warning's clock is the wall clock.
        last.setLong(null, JobTracker.lastActionAt() - HelperConfig.afkMinutes() * 60_000L);
        Game.printed();
        Game.ticks(2);
        String warning = "Seit " + HelperConfig.afkMinutes() + " Minuten keine Job-Aktion – bist du AFK?";
        assertEquals(2, Game.printed().split(warning, -1).length);
    }

    @Test
    void inventoryFullWarning() {
        HelperConfig.setInventoryWarningEnabled(true);
        Game.join(null);
        Inventory inventory = Game.client().player.getInventory();
        for (int slot = 0; slot < 36; slot++) inventory.setItem(slot, new ItemStack(Items.DIRT));
        Game.printed();
        Game.ticks(1);
        assertTrue(Game.printed().contains("[ACTION BAR] Alle Inventarplätze belegt (Stapel können noch Platz haben)"));
    }

    @Test
    void minionStatusFromTheMenuAndNotificationsFromChat() {
        ModuleConfig.get().minionStatusOverlay = true;
        ModuleConfig.get().minionNotifications = true;
        Game.join("syrebex.net");
        server("open chest3 Minions");
        server("slot 0 {id:\"minecraft:iron_ingot\",count:1,components:{\"minecraft:custom_name\":\"Golem (Level 12)\",\"minecraft:lore\":[\"Status: arbeitet\"]}}");
        Game.ticks(20);
        Game.input("esc");
        assertTrue(Game.frame().containsAll(List.of("Minions · beobachteter Stand", "Golem Lvl 12: arbeitet (0s alt)")));
        Game.printed();
        server("chat Dein Minion Golem: Rucksack ist voll");
        server("chat Dein Minion Golem: Rucksack ist voll");
        assertEquals(2, Game.printed().split("\\[ACTION BAR] Minion Golem: Rucksack voll", -1).length, "an unchanged status is told once");
        assertTrue(Game.frame().contains("Golem Lvl 12: Rucksack voll (0s alt)"));
    }

    @Test
    void petStatusFromChat() {
        ModuleConfig.get().petStatusOverlay = true;
        Game.join("syrebex.net");
        server("chat Du hast dein Haustier Bello aktiviert");
        assertTrue(Game.frame().containsAll(List.of("Pet zuletzt aktiv: Bello (0s alt)", "Effekt noch nicht beobachtet")));
        server("chat Dein Haustier wurde entfernt");
        assertFalse(Game.frame().stream().anyMatch(text -> text.startsWith("Pet zuletzt aktiv")));
    }

    @Test
    void renameAndSignWaitForTheirConfirmation() {
        ModuleConfig.get().renameProtection = true;
        ModuleConfig.get().signProtection = true;
        Game.join("syrebex.net");
        server("slot 36 {id:\"minecraft:diamond_sword\",count:1}");
        Game.printed();
        Game.input("/rename Klinge");
        assertTrue(Game.printed().contains("[CHAT] [OP-Helper] Bestätigung erforderlich: /rename Klinge. Annehmen oder Ablehnen. Noch nichts gesendet."));
        assertEquals("Item wirklich umbenennen?", Game.screen().getTitle().getString());
        assertTrue(Game.frame().contains("Verbleibende Zeit: 20 s"));
        assertTrue(sent().isEmpty());
        Game.input("click Annehmen");
        assertEquals(List.of("/rename Klinge"), sent());
        assertTrue(Game.printed().contains("[CHAT] [OP-Helper] Angenommen: Befehl freigegeben (/rename)."));

        Game.input("/sign Meins");
        assertEquals("Item wirklich signieren?", Game.screen().getTitle().getString());
        Game.input("click Ablehnen");
        assertTrue(Game.printed().contains("[CHAT] [OP-Helper] Abgelehnt: Befehl nicht gesendet (/sign)."));

        // A changed item fails the same check as a confirmation past its 20 s.
        Game.input("/rename Zwei");
        Game.client().player.getMainHandItem().setCount(2);
        Game.input("click Annehmen");
        assertTrue(Game.printed().contains("[CHAT] [OP-Helper] Abgebrochen: Item/Slot geändert, Verbindung gewechselt oder Bestätigung abgelaufen."));
        assertEquals(List.of("/rename Klinge"), sent());
        Game.client().gui.setScreen(new CommandConfirmScreen(accepted -> {}, Component.literal("Item wirklich umbenennen?"),
                Component.literal("/rename Alt"), System.nanoTime() - CommandProtection.VALID_NANOS));
        Game.ticks(1);
        assertTrue(labels().contains("Zeit abgelaufen") && !((AbstractWidget) Game.screen().children().getFirst()).active);
    }

    @Test
    void externalLinksOpenOnlyWhenConfirmed() {
        ModuleConfig.get().linkProtection = true;
        Game.join("syrebex.net");
        server("chat https://syrebex.net/regeln");
        Game.input("key t");
        Game.printed();
        clickText("https://syrebex.net/regeln");
        assertEquals("Externen Link öffnen?", Game.screen().getTitle().getString());
        Game.input("click No");
        assertInstanceOf(ChatScreen.class, Game.screen());
        clickText("https://syrebex.net/regeln");
        Game.input("click Yes");
        assertEquals(List.of("[OPEN] https://syrebex.net/regeln"), Game.printed().lines().filter(line -> line.startsWith("[OPEN]")).toList());

        ModuleConfig.get().linkProtection = false;
        clickText("https://syrebex.net/regeln");
        assertTrue(Game.printed().contains("[OPEN] https://syrebex.net/regeln"));
    }

    @Test
    void offhandLockCancelsOffhandUse() {
        Game.join(null);
        server("slot 45 {id:\"minecraft:dirt\",count:4}");
        Game.client().gui.setScreen(new ServerMenuScreen(null));
        Game.input("click Offhand-Nutzung sperren");
        assertTrue(labels().contains("Offhand-Nutzung sperren: An"));
        Game.input("esc");
        Game.printed();
        Game.input("use 0 63 0");
        Game.input("use");
        assertFalse(Game.printed().matches("(?s).*\\[(PLACE|USE)].*"));

        HelperConfig.setOffhandBlocked(false);
        Game.input("use 0 63 0");
        assertTrue(Game.printed().contains("[PLACE] Dirt 0 64 0"));
    }

    @Test
    void mistakenCommandsGoOutUnchangedOrAreHeldBack() {
        Game.join("syrebex.net");
        Game.input("/pay Steve zehnk");
        Game.input("/pay Steve 3b");
        server("sidebar SyreBex|Server|Farmwelt 0");
        Game.input("/rtp");
        assertEquals(List.of("/pay Steve zehnk", "/pay Steve 3b", "/rtp"), sent());
        Game.client().options.keys.put("key.syrebex_helper.open_rtp", (int) 'R');
        Game.input("key r");
        assertInstanceOf(RtpSettingsScreen.class, Game.screen());
        Game.input("esc");

        ModuleConfig.get().renameProtection = true;
        Game.printed();
        Game.input("/rename Leer");
        assertTrue(Game.printed().contains("[CHAT] [OP-Helper] Abgebrochen: Halte zuerst ein Item in der Haupthand."));
        server("slot 36 {id:\"minecraft:diamond\",count:1}");
        Main.input(Game.client(), "/rename Eins");
        Game.input("/rename Zwei");
        assertTrue(Game.printed().contains("[CHAT] [OP-Helper] Es wartet bereits eine Bestätigung. Neuer Befehl nicht gesendet."));
        assertInstanceOf(CommandConfirmScreen.class, Game.screen());
        Game.input("esc");
        assertEquals(3, sent().size());
    }

    @Test
    void serverLinesThatDoNotFitChangeNothing() {
        ModuleConfig.get().hideJobActionBar = true;
        ModuleConfig.get().shardBalanceOverlay = true;
        ModuleConfig.get().rtpCooldownHud = true;
        Game.join("syrebex.net");
        server("actionbar Holzfäller 1 • 0,50$ • Level 7 • 5,00%");
        double[] before = job("Holzfäller");
        server("chat Lohn von .. $");
        server("actionbar Holzfäller -1 • 0,50$ • Level 7 • 5,00%");
        assertEquals(before[0], job("Holzfäller")[0]);
        assertEquals(before[1], job("Holzfäller")[1]);
        server("actionbar Willkommen auf SyreBex");
        server("sidebar SyreBex|Server|Farmwelt 7|OP-Shards: 1,234.5");
        Game.input("/rtp confirm");
        server("chat RTP abgebrochen: du hast dich bewegt");
        Game.ticks(20);
        List<String> hud = Game.frame();
        assertTrue(hud.containsAll(List.of("Willkommen auf SyreBex", "OP-Shards: nicht erkannt")));
        assertFalse(hud.contains("RTP angefordert · Ergebnis noch nicht beobachtet"));
        assertEquals("RTP: noch keine Verwendung beobachtet", RtpTracker.status());
    }

    @Test
    void blankForeignOrIdleCasesDoNothing() {
        HelperConfig.setAutoFlyEnabled(true);
        HelperConfig.setAfkWarningEnabled(true);
        HelperConfig.setInventoryWarningEnabled(true);
        ModuleConfig.get().linkProtection = true;
        Game.join("example.net");
        server("sidebar Example|LOBBY");
        server("sidebar Example|CB1");
        server("sign 4 64 4 Diamanten");
        Game.input("/schildsuche diamant");
        Inventory inventory = Game.client().player.getInventory();
        for (int slot = 1; slot < 36; slot++) inventory.setItem(slot, new ItemStack(Items.DIRT));
        server("chat file:///etc/passwd");
        Game.printed();
        Game.ticks(25);
        assertTrue(sent().isEmpty());
        assertEquals(0, JobTracker.lastActionAt());
        String printed = Game.printed();
        assertFalse(printed.contains("Alle Inventarplätze") || printed.contains("AFK"));

        Game.client().gui.setScreen(new SignSearchScreen(null));
        assertTrue(Game.frame().contains("Schildsuche · 1 Treffer in geladenen Chunks"));
        Game.input("click Schildtext");
        Game.input("key end");
        for (int i = 0; i < "diamant".length(); i++) Game.input("key backspace");
        Game.input("click Suchen");
        assertTrue(Game.frame().contains("Schildsuche · 0 Treffer in geladenen Chunks"));
        assertTrue(world().outlines.isEmpty());

        Game.client().gui.setScreen(null);
        Game.input("key t");
        clickText("file:///etc/passwd");
        assertInstanceOf(ChatScreen.class, Game.screen());
        assertFalse(Game.printed().contains("[OPEN]"));
    }
}
