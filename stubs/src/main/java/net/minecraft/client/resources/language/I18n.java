// Stand-in for Minecraft 1.20.1's I18n (stubs/): only the members this project calls.
package net.minecraft.client.resources.language;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;

public class I18n {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s|%%");
    private static Map<String, String> table = Map.of();

    public static void load(Map<String, String> newTable) { table = newTable; }

    public static boolean m_118936_(String key) { return table.containsKey(key); }

    // Formats like a translatable Component: %s takes the next argument, %n$s the n-th, a missing one gives "".
    public static String m_118938_(String key, Object... args) {
        Matcher m = ARG.matcher(table.getOrDefault(key, key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep = "%";
            if (!m.group().equals("%%")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object a = i >= 0 && i < args.length ? args[i] : "";
                rep = a instanceof Component c ? c.getString() : String.valueOf(a);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(rep));
        }
        return m.appendTail(out).toString();
    }
}
