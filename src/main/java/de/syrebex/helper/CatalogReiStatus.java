package de.syrebex.helper;

/**
 * The REI line shown in the catalog and help screens. CatalogReiPlugin writes it; this class
 * itself needs no REI classes, so it also works without REI.
 */
public final class CatalogReiStatus {
    private static volatile String status = "REI: nicht installiert";
    private CatalogReiStatus() {}

    public static String status() { return status; }

    static void set(String text) { status = text; }
}
