// Stand-in for Roughly Enough Items' EntryStack: one entry of the REI list, holding its value (an item stack).
package me.shedaniel.rei.api.common.entry;

/**
 * This stub holds its value with no getter, unlike REI's EntryStack interface, whose getValue
 * returns it.
 */
public final class EntryStack<T> {
    private final T value;

    public EntryStack(T value) { this.value = value; }
}
