// Stand-in for Minecraft 1.20.1's PackRepository (stubs/): asks its sources again on every reload.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class PackRepository {
    private final List<RepositorySource> sources;
    private Map<String, Pack> available = Map.of();
    private List<Pack> selected = List.of();

    public PackRepository(RepositorySource... sources) { this.sources = new ArrayList<>(List.of(sources)); }

    public void addPackFinder(RepositorySource source) { sources.add(source); }

    public void m_10506_() {
        Map<String, Pack> found = new TreeMap<>();
        for (RepositorySource source : sources) source.m_7686_(pack -> found.put(pack.m_10446_(), pack));
        available = found;
        m_10509_(m_10523_());
    }

    // Selected ids that exist keep their order; required packs not selected go on top (TOP) or bottom (BOTTOM).
    private List<Pack> rebuild(Collection<String> ids) {
        List<Pack> packs = new ArrayList<>(ids.stream().map(available::get).filter(Objects::nonNull).toList());
        for (Pack pack : available.values())
            if (pack.m_10449_() && !packs.contains(pack)) packs.add(pack.m_10451_() == Pack.Position.TOP ? packs.size() : 0, pack);
        return List.copyOf(packs);
    }

    public Collection<String> m_10523_() { return selected.stream().map(Pack::m_10446_).toList(); }
    public void m_10509_(Collection<String> ids) { selected = rebuild(ids); }
    public Collection<Pack> m_10524_() { return selected; }
}
