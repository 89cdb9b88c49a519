// Stand-in for Minecraft 1.20.1's FormattedCharSequence (stubs/): one line of plain text.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence of(String s) { return () -> s; }
}
