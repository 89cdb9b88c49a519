// Stand-in for Minecraft 1.20.1's Screen (stubs/): routes input to its children, closes on Escape.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component f_96539_;
    public int f_96543_, f_96544_;
    protected Font f_96547_;
    protected Minecraft f_96541_;
    // m_142416_ is the only way in, so every child is also drawn.
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { f_96539_ = title; }

    public void m_6575_(Minecraft mc, int width, int height) {
        f_96541_ = mc;
        f_96547_ = mc.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        m_7522_(null);
        m_7856_();
    }

    protected void m_7856_() {}

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    protected void m_169411_(GuiEventListener widget) { children.remove(widget); }

    public List<GuiEventListener> m_6702_() { return Collections.unmodifiableList(children); }

    public GuiEventListener m_7222_() { return focused; }

    public void m_7522_(GuiEventListener listener) {
        if (focused != null) focused.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        focused = listener;
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener l : children) ((Renderable) l).m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Draws one flat translucent fill. Minecraft draws a gradient when a world is loaded and a
     * dirt texture otherwise.
     */
    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }

    public boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener l : children) if (l.m_6375_(x, y, button)) { m_7522_(l); return true; }
        return false;
    }

    // Like Minecraft: Escape first, then the focused child, then Tab (Shift+Tab goes back).
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == 256) { m_7379_(); return true; }
        if (focused != null && focused.m_7933_(key, scan, mods)) return true;
        // Only Tab moves focus here, through the visible active widgets in list order. Minecraft
        // also moves focus with the arrow keys.
        if (key != 258) return false;
        List<GuiEventListener> stops = children.stream().filter(l -> l instanceof AbstractWidget w && w.f_93623_ && w.f_93624_).toList();
        if (stops.isEmpty()) return false;
        int n = stops.size(), i = stops.indexOf(focused), step = (mods & 1) != 0 ? -1 : 1;
        m_7522_(stops.get(i < 0 ? (step > 0 ? 0 : n - 1) : (i + step + n) % n));
        return true;
    }

    public boolean m_5534_(char c, int mods) { return focused != null && focused.m_5534_(c, mods); }

    public boolean m_6050_(double x, double y, double delta) {
        for (GuiEventListener l : children) if (l.m_5953_(x, y) && l.m_6050_(x, y, delta)) return true;
        return false;
    }

    public void m_7379_() { Minecraft.m_91087_().m_91152_(null); }
}
