// Stand-in for Minecraft 1.20.1's AbstractButton (stubs/): only the members this project calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    private static final Font FONT = new Font();

    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void m_5691_();

    @Override public boolean m_6375_(double mx, double my, int button) { return press(button == 0 && inside(mx, my)); }
    @Override public boolean m_7933_(int key, int scan, int mods) { return press(m_93696_() && (key == 257 || key == 32 || key == 335)); }

    /**
     * No click sound plays here, unlike the game's buttons.
     */
    private boolean press(boolean pressed) {
        if (!pressed || !f_93623_ || !f_93624_) return false;
        m_5691_();
        return true;
    }

    @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280653_(FONT, m_6035_(), m_252754_() + m_5711_() / 2, m_252907_() + (m_93694_() - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}
