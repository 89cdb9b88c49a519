// Stand-in for Forge 47's AddPackFindersEvent (stubs/): collects the mod's pack finders for one pack type.
package net.minecraftforge.event;

import java.util.List;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraftforge.eventbus.api.Event;

public class AddPackFindersEvent extends Event {
    private final PackType type;
    private final List<RepositorySource> sources;

    // host-internal: sources receives what the listeners add
    public AddPackFindersEvent(PackType type, List<RepositorySource> sources) { this.type = type; this.sources = sources; }

    public PackType getPackType() { return type; }
    public void addRepositorySource(RepositorySource source) { sources.add(source); }
}
