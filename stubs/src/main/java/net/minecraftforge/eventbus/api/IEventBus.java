// Stand-in for Forge 47's IEventBus (stubs/): only the members this project calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);
    void post(Event event);
}
