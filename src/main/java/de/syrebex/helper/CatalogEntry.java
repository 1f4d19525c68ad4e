package de.syrebex.helper;

import java.util.List;

/**
 * One item of the public catalog. The lists are immutable, so an entry keeps its hash while it is
 * a map key. shardPrice is null when the catalog names no price; snbt is "" without original
 * components; model and damage are 0 when absent. searchText is already normalised.
 */
public record CatalogEntry(String id, String name, String material, String category, List<String> lore,
        List<String> rarities, Long shardPrice, String snbt, int model, int damage, String searchText) {}
