// Stand-in for Minecraft 1.20.1's GuiEventListener (stubs/): only the members this project calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    boolean m_6375_(double x, double y, int button);
    boolean m_7933_(int key, int scan, int mods);
    default boolean m_5534_(char c, int mods) { return false; }
    default boolean m_6050_(double x, double y, double delta) { return false; }
    void m_93692_(boolean focused);
    boolean m_93696_();
    boolean m_5953_(double x, double y);
}
