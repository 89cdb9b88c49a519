// Stand-in for Minecraft 1.20.1's ItemStack (stubs/): one item, no count or tags.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) { this.item = item; }

    public boolean m_41619_() { return item == null || item.isAir(); }
    /**
     * The empty stack gives null here, whereas Minecraft's gives air.
     */
    public Item m_41720_() { return item; }
    public ItemStack m_41777_() { return m_41619_() ? f_41583_ : new ItemStack(item); }
    public Component m_41786_() { return item == null ? Component.m_237119_() : Component.m_237115_(item.m_5524_()); }
}
