// Stand-in for Minecraft 1.20.1's Component (stubs/): plain text, translatable text resolved at getString time.
package net.minecraft.network.chat;

import net.minecraft.client.resources.language.I18n;

public interface Component extends FormattedText {
    static Component m_237115_(String key) { return new Text(key, true); }
    static Component m_237110_(String key, Object... args) { return new Text(key, true, args); }
    static Component m_237113_(String text) { return new Text(text, false); }
    static Component m_237119_() { return new Text("", false); }
}

/**
 * Holds no style or siblings, unlike Minecraft's components, which carry both.
 */
record Text(String text, boolean translatable, Object... args) implements Component {
    @Override public String getString() { return translatable ? I18n.m_118938_(text, args) : text; }
    @Override public String toString() { return getString(); }
}
