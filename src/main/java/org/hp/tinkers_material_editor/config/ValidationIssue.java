package org.hp.tinkers_material_editor.config;

import net.minecraft.client.resources.language.I18n;

/** One finding of {@link EditorValidator}: errors block a save, warnings are only shown. */
public final class ValidationIssue {

    public enum Severity { ERROR, WARNING }

    private final Severity severity;
    private final String message;

    public ValidationIssue(Severity severity, String message) {
        this.severity = severity;
        this.message = message;
    }

    public Severity getSeverity() {
        return severity;
    }

    /** "Error: ..." or "Warning: ...", as the screen and the log show it. */
    @Override
    public String toString() {
        return I18n.m_118938_(severity == Severity.ERROR
                ? "screen.tinkers_material_editor.validation.error"
                : "screen.tinkers_material_editor.validation.warning", message);
    }
}
