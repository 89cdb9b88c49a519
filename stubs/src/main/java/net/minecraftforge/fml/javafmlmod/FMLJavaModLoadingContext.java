// Stand-in for Forge 47's FMLJavaModLoadingContext (stubs/): one per mod, holding its mod event bus.
package net.minecraftforge.fml.javafmlmod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext extends ModLoadingContext {
    private final List<Consumer<Event>> listeners = new ArrayList<>();
    private final IEventBus bus = new IEventBus() {
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(Consumer<T> listener) { listeners.add((Consumer<Event>) listener); }

        // Only one event type is ever posted here, so every listener gets it.
        public void post(Event event) { listeners.forEach(l -> l.accept(event)); }
    };

    public static FMLJavaModLoadingContext get() { return (FMLJavaModLoadingContext) ModLoadingContext.get(); }

    public IEventBus getModEventBus() { return bus; }
}
