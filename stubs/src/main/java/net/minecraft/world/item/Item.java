// Stand-in for Minecraft 1.20.1's Item (stubs/): only the members this project calls.
package net.minecraft.world.item;

public class Item {
    private final String descriptionId;
    private final boolean air;

    public Item(String descriptionId, boolean air) { this.descriptionId = descriptionId; this.air = air; }

    public String m_5524_() { return descriptionId; }
    public boolean isAir() { return air; }
}
