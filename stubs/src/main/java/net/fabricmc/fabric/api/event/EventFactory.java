// Stand-in for Fabric API's net.fabricmc.fabric.api.event.EventFactory: events backed by an array of listeners.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {}

    /** The invoker is rebuilt from a fresh copy of the listener array on every register. */
    @SuppressWarnings("unchecked")
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>() {
            private T[] listeners = (T[]) Array.newInstance(type, 0);
            private volatile T invoker = invokerFactory.apply(listeners);

            @Override
            public synchronized void register(T listener) {
                // A null listener is stored here and only fails when the invoker runs, whereas
                // Fabric API's register rejects it with a NullPointerException.
                listeners = Arrays.copyOf(listeners, listeners.length + 1);
                listeners[listeners.length - 1] = listener;
                invoker = invokerFactory.apply(listeners);
            }

            @Override
            public T invoker() {
                return invoker;
            }
        };
    }
}
