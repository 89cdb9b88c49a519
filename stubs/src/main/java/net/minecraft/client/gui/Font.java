// Stand-in for Minecraft 1.20.1's Font (stubs/): every character is 6 px wide, lines are 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int f_92710_ = 9;

    public int m_92895_(String text) { return text.length() * 6; }

    public String m_92834_(String text, int width) { return text.substring(0, Math.max(0, Math.min(text.length(), width / 6))); }

    // Wraps at the last space that fits (the space is dropped), breaks words longer than a line, keeps '\n'.
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int max = Math.max(1, width / 6);
        for (String rest : text.getString().split("\n", -1)) {
            while (rest.length() > max) {
                int cut = rest.lastIndexOf(' ', max);
                boolean atSpace = cut > 0 && !rest.substring(0, cut).isBlank();
                if (!atSpace) cut = max;
                lines.add(FormattedCharSequence.of(rest.substring(0, cut)));
                rest = rest.substring(atSpace ? cut + 1 : cut);
            }
            lines.add(FormattedCharSequence.of(rest));
        }
        return lines;
    }
}
