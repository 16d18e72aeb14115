// Stand-in for Architectury's dev.architectury.event.Event: listeners registered in order; the invoker calls them all in that order.
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);
}
