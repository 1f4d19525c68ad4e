// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: listeners registered in order, called through invoker().
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    public abstract void register(T listener);

    public abstract T invoker();
}
