package org.hp.tinkers_material_editor.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The ledger: every saved override by material id, in the order they were loaded or added. */
public final class EditorConfig {

    /** Language whose lang file the config pack writes; set just before a reload. */
    private static volatile String activeLanguage = "en_us";

    private final Map<String, MaterialOverride> materials = new LinkedHashMap<>();

    /** The override saved for this id, or null when the ledger has none. */
    public MaterialOverride getMaterial(String id) {
        return materials.get(id);
    }

    public Map<String, MaterialOverride> getMaterials() {
        return Collections.unmodifiableMap(materials);
    }

    public void putMaterial(String id, MaterialOverride override) {
        materials.put(id, override);
    }

    public void removeMaterial(String id) {
        materials.remove(id);
    }

    public static void setActiveLanguage(String language) {
        activeLanguage = language;
    }

    public static String getActiveLanguage() {
        return activeLanguage;
    }
}
