// Stand-in for Minecraft 1.20.1's AbstractWidget (stubs/): only the members this project calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    public boolean f_93623_ = true, f_93624_ = true;
    private int x, y, width, height;
    private Component message;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }
    public int m_5711_() { return width; }
    public int m_93694_() { return height; }
    public void m_93674_(int width) { this.width = width; }
    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }
    @Override public void m_93692_(boolean focused) { this.focused = focused; }
    @Override public boolean m_93696_() { return focused; }

    protected boolean inside(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }

    @Override public boolean m_5953_(double mx, double my) { return f_93623_ && f_93624_ && inside(mx, my); }

    /**
     * The game also updates the hovered state and tooltip before drawing, whereas this stub only
     * draws when visible.
     */
    @Override public final void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) m_87963_(g, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);
}
