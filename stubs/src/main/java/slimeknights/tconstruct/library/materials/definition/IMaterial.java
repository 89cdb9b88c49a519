// Stand-in for Tinkers' Construct 3's IMaterial (stubs/): only the members this project calls.
package slimeknights.tconstruct.library.materials.definition;

public interface IMaterial {
    IMaterial UNKNOWN = new Definition(new MaterialId("tconstruct", "unknown"), 0, 100, false, true);

    // host-internal: a loaded definition
    record Definition(MaterialId getIdentifier, int getTier, int getSortOrder, boolean isCraftable, boolean isHidden) implements IMaterial {}

    MaterialId getIdentifier();
    int getTier();
    int getSortOrder();
    boolean isCraftable();
    boolean isHidden();
}
