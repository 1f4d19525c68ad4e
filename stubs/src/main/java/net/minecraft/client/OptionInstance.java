// Stand-in for Minecraft's net.minecraft.client.OptionInstance: one setting of the options screen and its value.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /**
     * Any value is stored as given, with no check and no change listener, unlike the game's
     * OptionInstance, which rejects values outside its allowed set and notifies its callback.
     */
    public void set(T value) {
        this.value = value;
    }
}
