// Stand-in for Minecraft's net.minecraft.world.item.Items: the items the mod names or reads by id, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Items {
    public static final Item AIR = register("air", new Item(64, 0, Rarity.COMMON));
    public static final Item ACACIA_SAPLING = block("acacia_sapling"), ANVIL = block("anvil"),
            BARRIER = register("barrier", new BlockItem(64, Rarity.EPIC)), BIRCH_SAPLING = block("birch_sapling"),
            BONE_BLOCK = block("bone_block"), BRAIN_CORAL = block("brain_coral"), CHERRY_SAPLING = block("cherry_sapling"),
            CHEST = block("chest"), CRAFTING_TABLE = block("crafting_table"), DARK_OAK_SAPLING = block("dark_oak_sapling"),
            DIAMOND_BLOCK = block("diamond_block"), DIRT = block("dirt"), ENDER_CHEST = block("ender_chest"),
            GOLD_BLOCK = block("gold_block"), GRASS_BLOCK = block("grass_block"), JUNGLE_SAPLING = block("jungle_sapling"),
            MANGROVE_PROPAGULE = block("mangrove_propagule"), OAK_LOG = block("oak_log"), PALE_OAK_SAPLING = block("pale_oak_sapling"),
            PLAYER_HEAD = register("player_head", new BlockItem(64, Rarity.UNCOMMON)), PRISMARINE = block("prismarine"),
            RED_MUSHROOM = block("red_mushroom"), SAND = block("sand"), SHULKER_BOX = register("shulker_box", new BlockItem(1, Rarity.COMMON)),
            SNOW_BLOCK = block("snow_block"), SOUL_LANTERN = block("soul_lantern"), SPRUCE_SAPLING = block("spruce_sapling"),
            TERRACOTTA = block("terracotta"), VAULT = block("vault");
    public static final Item AMETHYST_SHARD = item("amethyst_shard"), BONE = item("bone"), BOOK = item("book"), CLOCK = item("clock"),
            COMPASS = item("compass"), COOKED_BEEF = item("cooked_beef"), DIAMOND = item("diamond"), EMERALD = item("emerald"),
            FILLED_MAP = item("filled_map"), GHAST_TEAR = item("ghast_tear"), GLISTERING_MELON_SLICE = item("glistering_melon_slice"),
            GOLD_INGOT = item("gold_ingot"), IRON_INGOT = item("iron_ingot"), LEATHER = item("leather"), NAME_TAG = item("name_tag"),
            NETHERITE_INGOT = item("netherite_ingot"), PAPER = item("paper"), PUMPKIN_PIE = item("pumpkin_pie"),
            NETHER_STAR = register("nether_star", new Item(64, 0, Rarity.UNCOMMON)),
            ENDER_PEARL = register("ender_pearl", new Item(16, 0, Rarity.COMMON)),
            SPYGLASS = register("spyglass", new Item(1, 0, Rarity.COMMON)),
            GOLDEN_HORSE_ARMOR = register("golden_horse_armor", new Item(1, 0, Rarity.COMMON));
    public static final Item DIAMOND_HELMET = tool("diamond_helmet", 363), DIAMOND_CHESTPLATE = tool("diamond_chestplate", 528),
            DIAMOND_LEGGINGS = tool("diamond_leggings", 495), DIAMOND_BOOTS = tool("diamond_boots", 429),
            DIAMOND_PICKAXE = tool("diamond_pickaxe", 1561), DIAMOND_SHOVEL = tool("diamond_shovel", 1561),
            DIAMOND_SWORD = tool("diamond_sword", 1561), IRON_PICKAXE = tool("iron_pickaxe", 250),
            LEATHER_BOOTS = tool("leather_boots", 65), NETHERITE_SHOVEL = tool("netherite_shovel", 2031);
    public static final Family BED = new Family(register("red_bed", new BlockItem(1, Rarity.COMMON)));

    static { // items the mod's data names by id only
        block("soul_sand"); block("crimson_stem"); block("warped_stem"); tool("netherite_pickaxe", 2031);
    }

    /** The coloured variants of one item kind. */
    public record Family(Item red) {}

    private static Item item(String path) { return register(path, new Item(64, 0, Rarity.COMMON)); }
    private static Item block(String path) { return register(path, new BlockItem(64, Rarity.COMMON)); }
    /**
     * Gives only durability, where Minecraft's tools and armour also carry default attribute
     * modifiers that getAttribute here never sees.
     */
    private static Item tool(String path, int durability) { return register(path, new Item(1, durability, Rarity.COMMON)); }

    private static Item register(String path, Item item) {
        return ((MappedRegistry<Item>) BuiltInRegistries.ITEM).register(Identifier.withDefaultNamespace(path), item);
    }
}
