// Stand-in for Tinkers' Construct 3's ModifierManager (stubs/): the modifier ids of content.json.
package slimeknights.tconstruct.library.modifiers;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class ModifierManager {
    public static final ModifierManager INSTANCE = new ModifierManager();
    private List<ResourceLocation> ids = List.of();

    public Stream<ResourceLocation> getAllLocations() { return ids.stream(); }

    // host-internal
    public void load(List<String> modifierIds) { ids = modifierIds.stream().map(ResourceLocation::new).toList(); }
}
