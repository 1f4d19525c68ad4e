// Stand-in for Minecraft's net.minecraft.core.component.DataComponentMap: a read-only set of typed item components.
package net.minecraft.core.component;

public interface DataComponentMap {
    DataComponentMap EMPTY = new DataComponentMap() {
        @Override public <T> T get(DataComponentType<? extends T> type) { return null; }
    };

    /** The value of the component, or null when the map lacks it. */
    <T> T get(DataComponentType<? extends T> type);
}
