/*
 * Drives an end-to-end REI check that is polled once per call and returns true only when every
 * stage has passed. The first call with no level requests a new creative test world, once. Later
 * calls wait until the world, the player and REI reloads are ready and the catalog is not busy.
 * Stage 0 checks the registration and previews, records the foreign entry count and turns the
 * catalog off. Stage 1 waits for the catalog's own entries to disappear and turns it back on.
 * Stage 2 waits for full re-registration. Failures throw AssertionError.
 */
package de.syrebex.helper;

import java.util.UUID;

import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.plugins.PluginManager;

import net.minecraft.client.Minecraft;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

final class DevelopmentReiChecks {
    /**
     * 0 = check first registration, 1 = wait for removal, 2 = wait for re-registration.
     */
    private static int stage;
    /**
     * Count of non-catalog entries seen in stage 0; later stages fail if the count drops below it.
     */
    private static long foreign;
    /**
     * The level stays null while the world loads, so this flag stops a second world request on
     * later calls.
     */
    private static boolean worldRequested;

    static boolean tick() {
        Minecraft client = Minecraft.getInstance();
        if (!worldRequested && client.level == null) {
            worldRequested = true;
            LevelSettings settings = new LevelSettings(
                    "OP-Helper REI Test", GameType.CREATIVE,
                    new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
                    false, WorldDataConfiguration.DEFAULT
            );
            client.createWorldOpenFlows().createFreshLevel(
                    "ophelper-rei-test-" + UUID.randomUUID(),
                    settings,
                    new WorldOptions(42L, false, false),
                    WorldPresets::createTestWorldDimensions,
                    null
            );
            System.out.println("OP-HELPER REI TEST: isolated local world requested");
            return false;
        }
        // Returning false means not finished yet; the caller polls again.
        if (client.level == null || client.player == null
                || PluginManager.areAnyReloading()
                || EntryRegistry.getInstance().isReloading()) return false;
        var snapshot = CatalogRepository.snapshot();
        if (snapshot.items().isEmpty() || CatalogRepository.busy()) return false;
        long own = CatalogReiPlugin.registeredCount();
        // Everything REI lists that the catalog plugin did not register.
        long other = EntryRegistry.getInstance().getEntryStacks().count() - own;
        if (stage == 0) {
            // Registration counts as complete only when the status shows all records, e.g.
            // "250/250" for 250 records.
            if (own == 0L || !CatalogReiStatus.status()
                    .contains(snapshot.items().size() + "/" + snapshot.items().size())) return false;
            if (other == 0L) throw new AssertionError("REI vanilla entries missing");
            long exact = snapshot.items().stream().map(CatalogStackFactory::preview)
                    .filter(CatalogStackFactory.Preview::exact).count();
            long enchanted = snapshot.items().stream().map(CatalogStackFactory::preview)
                    .filter(preview -> preview.exact() && preview.stack().isEnchanted()).count();
            if (exact == 0L || enchanted == 0L) {
                throw new AssertionError("Original NBT with dynamic enchantment registries missing");
            }
            System.out.println("OP-HELPER CATALOG ORIGINALS: " + exact + " exact previews, " + enchanted + " enchanted previews");
            foreign = other;
            // Stage 1 then waits until the catalog's own count reaches 0 after this switch.
            ModuleConfig.get().catalogReiEnabled = false;
            stage = 1;
            System.out.println("OP-HELPER REI REGISTERED: " + own + " own entries, "
                    + snapshot.items().size() + " source records, " + other + " foreign entries");
            return false;
        }
        if (stage == 1) {
            if (own != 0L) return false;
            if (other < foreign) throw new AssertionError("REI disable removed foreign entries");
            ModuleConfig.get().catalogReiEnabled = true;
            stage = 2;
            return false;
        }
        // Stage 2 uses the same readiness test as stage 0 before comparing foreign entries.
        if (own == 0L || !CatalogReiStatus.status()
                .contains(snapshot.items().size() + "/" + snapshot.items().size())) return false;
        if (other < foreign) throw new AssertionError("REI rebuild removed foreign entries");
        System.out.println("OP-HELPER REI CHECKS PASSED: real local world, register, disable, re-enable, preserve foreign entries");
        return true;
    }
}
