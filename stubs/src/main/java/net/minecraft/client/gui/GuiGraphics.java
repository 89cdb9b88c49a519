// Stand-in for Minecraft 1.20.1's GuiGraphics (stubs/): records the text, items and tooltips of a frame, draws no pixels.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class GuiGraphics {
    private final List<String> texts = new ArrayList<>(), items = new ArrayList<>(), tooltips = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        text(font, s, centerX - font.m_92895_(s) / 2, y);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) { return text(font, text.getString(), x, y); }
    public int m_280488_(Font font, String text, int x, int y, int color) { return text(font, text, x, y); }
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) { return text(font, text.text(), x, y); }

    private int text(Font font, String s, int x, int y) {
        if (visible(y, font.f_92710_)) texts.add(x + " " + y + " " + s);
        return x + font.m_92895_(s);
    }

    // Only lines wholly above or below the scissor are dropped; partly visible ones count.
    private boolean visible(int y, int h) {
        int[] r = scissors.peek();
        // Only the vertical bounds are compared, so text wholly left or right of the scissor is
        // still recorded, whereas the game clips on both axes.
        return r == null || y + h > r[1] && y < r[3];
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    public void m_280588_(int x1, int y1, int x2, int y2) {
        int[] r = scissors.peek();
        scissors.push(r == null ? new int[]{x1, y1, x2, y2}
                : new int[]{Math.max(x1, r[0]), Math.max(y1, r[1]), Math.min(x2, r[2]), Math.min(y2, r[3])});
    }

    public void m_280618_() { scissors.pop(); }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_() || !visible(y, 16)) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        items.add(x + " " + y + " " + (id != null ? id : stack.m_41720_().m_5524_()));
    }

    /**
     * x and y are ignored here, whereas the game draws the tooltip box near that position.
     */
    public void m_280245_(Font font, List<FormattedCharSequence> lines, int x, int y) {
        tooltips.add(String.join("\n", lines.stream().map(FormattedCharSequence::text).toList()));
    }

    public void m_280557_(Font font, Component text, int x, int y) { tooltips.add(text.getString()); }

    public List<String> texts() { return texts; }
    public List<String> items() { return items; }
    public List<String> tooltips() { return tooltips; }
}
