/*
 * Runs two regression checks. The first confirms that the paused marker "inaktiv" appears exactly
 * once in the HUD heading and never in the tracking text. The second tests how the auction tooltip
 * lines and estimatedBuyValue respond to controlled auction lists. For that, it swaps
 * AuctionRepository's private static auctions and updatedAt through reflection inside a block
 * synchronized on AuctionRepository.class. It installs one crafted list at a time, checks the
 * tooltip text through lines and require, and restores the originals in finally. Scenarios include
 * no offers, an exact match, enchantment mismatches, differing lore, bid-only offers, extra lore
 * lines and parsing of the nested public API JSON.
 */
package de.syrebex.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/** Development-only regression checks for HUD pause labels and AH prices. */
final class DevelopmentPriceRegressionChecks {
    private DevelopmentPriceRegressionChecks() {}

    static void run() {
        ModuleConfig.Settings config = ModuleConfig.get();
        boolean oldShowJob = config.jobShowJob;
        try {
            // Both states of jobShowJob are tried, since the heading text may differ between them.
            for (boolean showJob : new boolean[]{false, true}) {
                config.jobShowJob = showJob;
                String heading = JobTracker.hudHeading("Gräber", true);
                // Tracking text comes from a fresh, empty Stats.
                String tracking = JobTracker.trackingTimeText(new JobTracker.Stats());
                // A split with limit -1 keeps trailing empty parts, so length 2 means exactly one
                // occurrence. "x inaktiv" gives ["x ", ""] and length 2, while two occurrences
                // give 3.
                if (heading.split("inaktiv", -1).length != 2
                        || tracking.contains("inaktiv")
                        || JobTracker.hudHeading("Gräber", false).contains("inaktiv")) {
                    throw new AssertionError("Paused HUD label must occur only once");
                }
            }
        } finally {
            config.jobShowJob = oldShowJob;
        }

        // The synchronized block holds the class lock for the whole time the static fields are
        // replaced.
        synchronized (AuctionRepository.class) {
            try {
                java.lang.reflect.Field auctions = AuctionRepository.class.getDeclaredField("auctions");
                java.lang.reflect.Field updated = AuctionRepository.class.getDeclaredField("updatedAt");
                auctions.setAccessible(true);
                updated.setAccessible(true);
                // The originals are captured before any change, so the inner finally can put them
                // back.
                Object oldAuctions = auctions.get(null);
                Object oldUpdated = updated.get(null);
                try {
                    // Gives the swapped auction lists a current timestamp.
                    updated.set(null, java.time.Instant.now());
                    // The shovel carries the same name and lore that offer() uses, so offers
                    // differ from it only where a scenario changes them.
                    List<String> lore = List.of("Werkzeug aus dem Labor", "➥ Effekt: Baut 3x3 Blöcke ab", "Gewinntyp » Item", "Seltenheit » Mega Jackpot");
                    ItemStack shovel = new ItemStack(Items.NETHERITE_SHOVEL);
                    shovel.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Gamechanger Schaufel"));
                    shovel.set(DataComponents.LORE, new ItemLore(lore.stream().map(net.minecraft.network.chat.Component::literal).map(net.minecraft.network.chat.Component.class::cast).toList()));
                    shovel.setDamageValue(17);

                    // With no offers at all, the tooltip must report an unknown price and no
                    // matching offers.
                    auctions.set(null, List.of());
                    require(lines(shovel), "Schätzpreis: derzeit unbekannt");
                    require(lines(shovel), "Keine passenden aktiven AH-Angebote");

                    // Unrelated stock without any rarity must never be
                    // called Mega Jackpot or receive a derived rarity price.
                    if (!lines(new ItemStack(Items.NETHERITE_SHOVEL)).isEmpty()) throw new AssertionError("Ordinary item must not get a fabricated rarity price");

                    // offer() lists 2 units, so a buy price of 200000 gives a unit price of 200000
                    // / 2 = 100000 for both the tooltip and estimatedBuyValue.
                    AuctionRepository.Auction exact = offer(lore, Map.of(), "200000");
                    auctions.set(null, List.of(exact));
                    require(lines(shovel), "Schätzpreis (AH-Sofortkauf) ab: " + JobTracker.fmt(100_000.0));
                    if (AuctionRepository.estimatedBuyValue(shovel).orElseThrow() != 100_000) throw new AssertionError("Exact unit price");

                    // The offer has an enchantment the shovel lacks, so it may only appear as a
                    // comparison price and must stay out of estimatedBuyValue.
                    auctions.set(null, List.of(offer(lore, Map.of("minecraft:efficiency", 12), "200000")));
                    require(lines(shovel), "Vergleichspreis ab: " + JobTracker.fmt(100_000.0));
                    require(lines(shovel), "nicht im Inventarwert");
                    if (AuctionRepository.estimatedBuyValue(shovel).isPresent()) throw new AssertionError("Comparison offer must not become an exact inventory price");

                    // A single differing effect line means no match at all.
                    List<String> differentEffect = List.of("Werkzeug aus dem Labor", "➥ Effekt: Baut 2x2 Blöcke ab", "Gewinntyp » Item", "Seltenheit » Mega Jackpot");
                    auctions.set(null, List.of(offer(differentEffect, Map.of(), "200000")));
                    require(lines(shovel), "Schätzpreis: derzeit unbekannt");

                    // A differing rarity line also means no match.
                    List<String> differentRarity = List.of("Werkzeug aus dem Labor", "➥ Effekt: Baut 3x3 Blöcke ab", "Gewinntyp » Item", "Seltenheit » Selten");
                    auctions.set(null, List.of(offer(differentRarity, Map.of(), "200000")));
                    require(lines(shovel), "Schätzpreis: derzeit unbekannt");

                    // An empty instant-buy price leaves only bids. The tooltip says so and no buy
                    // estimate is produced.
                    auctions.set(null, List.of(offer(lore, Map.of(), "")));
                    require(lines(shovel), "nur Gebote verfügbar");
                    if (AuctionRepository.estimatedBuyValue(shovel).isPresent()) throw new AssertionError("Bid must not be used as instant-buy estimate");

                    ItemStack shoes = new ItemStack(Items.LEATHER_BOOTS);
                    shoes.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Engelschuhe v3"));
                    List<String> shoeLore = List.of("Flügel I", "Signiert vom Engel am 01.04.2023", "Gewinntyp » Item", "Seltenheit » Unbezahlbar");
                    shoes.set(DataComponents.LORE, new ItemLore(shoeLore.stream().map(net.minecraft.network.chat.Component::literal).map(net.minecraft.network.chat.Component.class::cast).toList()));
                    // This listing is built by hand: 1 unit at 250000, with a protection
                    // enchantment the shoes lack, so it counts only as a comparison price.
                    auctions.set(null, List.of(new AuctionRepository.Auction("Engelschuhe v3", "RUESTUNG", "test", "1000", "1000", "0", "1", "", "leather_boots", shoeLore, Map.of("minecraft:protection", 5), "250000")));
                    require(lines(shoes), "Vergleichspreis ab: " + JobTracker.fmt(250_000.0));
                    if (AuctionRepository.estimatedBuyValue(shoes).isPresent()) throw new AssertionError("Upgraded shoe comparison must stay separate from valuation");

                    // Two extra lore lines are appended after the ones the listing shares.
                    ArrayList<String> annotated = new ArrayList<>(shoeLore);
                    annotated.add("Spieler: Beispiel");
                    annotated.add("Haltbarkeit: 12/100");
                    shoes.set(DataComponents.LORE, new ItemLore(annotated.stream().map(net.minecraft.network.chat.Component::literal).map(net.minecraft.network.chat.Component.class::cast).toList()));
                    // Extra annotation lines must not change the comparison result.
                    require(lines(shoes), "Vergleichspreis ab: " + JobTracker.fmt(250_000.0));

                    // Public API shape: the top-level uid is an auction id;
                    // material (namespaced), amount and display text are
                    // nested under item.
                    com.google.gson.JsonElement api = com.google.gson.JsonParser.parseString("""
                            [{"uid":"auction-only-id","seller":"00000000-0000-0000-0000-000000000000",
                              "item":{"material":"minecraft:PAPER","amount":4,"displayName":"Sammelkarte",
                                "lore":["Sammelkollektion (3/5)"],"enchantments":{}},
                              "category":"sub_collectible_items","state":"ACTIVE","startBid":1,"currentBid":1,
                              "bids":{},"instantBuyPrice":400000}]
                            """);
                    // The private parse method is called reflectively, with the raw JSON as it
                    // arrives from the public API.
                    java.lang.reflect.Method parse = AuctionRepository.class.getDeclaredMethod("parse", com.google.gson.JsonElement.class);
                    parse.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    List<AuctionRepository.Auction> parsed = (List<AuctionRepository.Auction>) parse.invoke(null, api);
                    ItemStack card = new ItemStack(Items.PAPER);
                    card.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Sammelkarte"));
                    card.set(DataComponents.LORE, new ItemLore(List.of(net.minecraft.network.chat.Component.literal("Sammelkollektion (3/5)"))));
                    auctions.set(null, parsed);
                    // "minecraft:PAPER" must be normalized to "paper", and the nested amount 4
                    // must become the string "4".
                    if (parsed.size() != 1
                            || !parsed.get(0).material().equals("paper")
                            || !parsed.get(0).amount().equals("4")) {
                        throw new AssertionError("Nested public API material/amount");
                    }
                    // 400000 split over 4 units gives the expected 100000 per unit.
                    if (AuctionRepository.estimatedBuyValue(card).orElseThrow() != 100_000) {
                        throw new AssertionError("Item without UUID must receive exact unit price");
                    }
                    // A per-instance UUID does not disable descriptor/lore
                    // matching; different UUIDs may still be an exact match.
                    for (String uuid : List.of("12345678-1234-1234-1234-123456789abc",
                            "abcdefab-cdef-abcd-efab-cdefabcdefab")) {
                        // Each UUID is stored both in custom data and as an extra lore line, and
                        // the exact price must still be found.
                        CompoundTag data = new CompoundTag();
                        data.putString("uuid", uuid);
                        card.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
                        card.set(DataComponents.LORE, new ItemLore(List.of(
                                net.minecraft.network.chat.Component.literal("Sammelkollektion (3/5)"),
                                net.minecraft.network.chat.Component.literal("Item-UUID: " + uuid))));
                        if (AuctionRepository.estimatedBuyValue(card).orElseThrow() != 100_000) {
                            throw new AssertionError("Per-instance UUID must not block matching");
                        }
                    }
                    // Edits the JSON tree in place and re-parses it, so each step below builds on
                    // the previous edit.
                    com.google.gson.JsonObject itemJson = api.getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("item");
                    itemJson.addProperty("uuid", "99999999-9999-9999-9999-999999999999");
                    itemJson.getAsJsonArray("lore").add("UUID: 99999999-9999-9999-9999-999999999999");
                    auctions.set(null, parse.invoke(null, api));
                    if (AuctionRepository.estimatedBuyValue(card).orElseThrow() != 100_000) {
                        throw new AssertionError("Different API UUID is not a different product");
                    }
                    // An enchantment on the API item that the card lacks reduces the match to a
                    // comparison price.
                    itemJson.getAsJsonObject("enchantments").addProperty("minecraft:efficiency", 1);
                    auctions.set(null, parse.invoke(null, api));
                    require(lines(card), "Vergleichspreis ab: " + JobTracker.fmt(100_000.0));
                    if (AuctionRepository.estimatedBuyValue(card).isPresent()) throw new AssertionError("No-rarity comparison must stay out of exact inventory valuation");
                    // With the enchantments object removed entirely, the result must stay a
                    // comparison price, not become exact.
                    itemJson.remove("enchantments");
                    auctions.set(null, parse.invoke(null, api));
                    require(lines(card), "Vergleichspreis ab: " + JobTracker.fmt(100_000.0));
                    if (AuctionRepository.estimatedBuyValue(card).isPresent()) throw new AssertionError("Missing enchantment metadata is not an exact match");
                    // Once the API lore is gone, neither an exact price nor any other price may be
                    // derived.
                    itemJson.remove("lore");
                    auctions.set(null, parse.invoke(null, api));
                    if (AuctionRepository.estimatedBuyValue(card).isPresent()) throw new AssertionError("Missing API lore must not wildcard custom variants");
                    require(lines(card), "Schätzpreis: derzeit unbekannt");
                } finally {
                    // Runs even when a check throws, so the repository always gets its original
                    // list and timestamp back.
                    auctions.set(null, oldAuctions);
                    updated.set(null, oldUpdated);
                }
            } catch (ReflectiveOperationException exception) {
                // Reflection failures are wrapped so the caller sees an AssertionError like every
                // other check.
                throw new AssertionError("Price regression fixtures", exception);
            }
        }
        System.out.println("OP-HELPER PRICE/PAUSE REGRESSION PASSED: one pause label; exact, comparison and unknown prices; Gamechanger and Engelschuhe; no rarity-only prices; variant guards");
        System.out.println("OP-HELPER UUID-FREE AUCTION CHECK PASSED: nested API; absent/different item UUIDs; namespaced material; unit prices; no-rarity comparisons; missing-metadata guards");
    }

    /**
     * Offers share a fixed name, category, material and a quantity of 2; only lore, enchantments
     * and the instant-buy price vary.
     */
    private static AuctionRepository.Auction offer(List<String> lore, Map<String, Integer> enchants, String buy) {
        return new AuctionRepository.Auction("Gamechanger Schaufel", "WERKZEUGE", "test", "1000", "1000", "0", "2", "", "netherite_shovel", lore, enchants, buy);
    }

    /**
     * Collects whatever appendAuctionTooltip adds into a fresh list.
     */
    private static List<net.minecraft.network.chat.Component> lines(ItemStack item) {
        ArrayList<net.minecraft.network.chat.Component> result = new ArrayList<>();
        AuctionRepository.appendAuctionTooltip(item, result);
        return result;
    }

    /**
     * Passes if any line's plain string contains text as a substring; the error message includes
     * all lines to make failures easier to read.
     */
    private static void require(List<net.minecraft.network.chat.Component> lines, String text) {
        if (lines.stream().noneMatch(line -> line.getString().contains(text))) {
            throw new AssertionError("Missing tooltip text: " + text + " in " + lines);
        }
    }
}
