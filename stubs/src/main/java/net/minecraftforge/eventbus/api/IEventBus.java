// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus: only the members this mod and the start call.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    void post(Event event);
}
