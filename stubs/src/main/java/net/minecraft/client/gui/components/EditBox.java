// Stand-in for Minecraft 1.20.1's EditBox (stubs/): one line of text with a cursor, no selection.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursor, maxLength = 32;
    private boolean editable = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() { return value; }

    // Like Minecraft, the responder gets the text as given, even when it was cut to the max length.
    public void m_94144_(String text) {
        if (text == null) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed(text);
    }

    private void changed(String text) { if (responder != null) responder.accept(text); }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    public void m_94199_(int max) {
        maxLength = max;
        if (value.length() > max) {
            value = value.substring(0, max);
            cursor = Math.min(cursor, max);
            changed(value);
        }
    }

    public void m_94186_(boolean editable) { this.editable = editable; }
    public void m_257771_(Component hint) { this.hint = hint; }
    public void m_94198_() { cursor = 0; }
    public Component getHint() { return hint; }

    @Override public boolean m_5534_(char c, int mods) {
        if (!f_93624_ || !m_93696_() || !editable || c < 32 || c == 127) return false;
        String add = String.valueOf(c).substring(0, Math.min(1, maxLength - value.length()));
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
        changed(value);
        return true;
    }

    @Override public boolean m_7933_(int key, int scan, int mods) {
        if (!f_93624_ || !m_93696_()) return false;
        switch (key) {
            case 259 -> { if (editable && cursor > 0) delete(cursor - 1); }
            case 261 -> { if (editable && cursor < value.length()) delete(cursor); }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    private void delete(int at) {
        value = value.substring(0, at) + value.substring(at + 1);
        cursor = at;
        changed(value);
    }

    // Like Minecraft, a click outside a visible box takes its focus away.
    @Override public boolean m_6375_(double mx, double my, int button) {
        if (!f_93624_) return false;
        boolean in = inside(mx, my);
        m_93692_(in);
        // Here the cursor always jumps to the end of the text, whereas the game places it at the
        // clicked character.
        if (in) cursor = value.length();
        return in;
    }

    @Override public boolean m_5953_(double mx, double my) { return f_93624_ && inside(mx, my); }

    // Records the part of the value around the cursor that fits inside the box.
    @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int tx = m_252754_() + 4, ty = m_252907_() + (m_93694_() - 8) / 2, fit = Math.max(0, (m_5711_() - 8) / 6);
        int color = editable ? 0xE0E0E0 : 0x707070, from = Math.max(0, cursor - fit);
        // No cursor is drawn or recorded here, unlike the game's focused box.
        if (value.isEmpty() && !m_93696_() && hint != null) g.m_280430_(font, hint, tx, ty, color);
        else g.m_280488_(font, value.substring(from, Math.min(value.length(), from + fit)), tx, ty, color);
    }
}
