/*
 * Edits Tinkers Construct material overrides in memory and writes them to disk through
 * EditorConfigStore. Data flows from the disk ledger or the integrated server's game data into the
 * working map, then into form widgets and flattened stat and trait entry lists, and back through
 * applyControlsToOverride, which rebuilds the definition, stats and traits documents and
 * reconciles them against the material's base data. Switching material calls saveCurrentFormDraft
 * and then applyControlsToOverride(false); a successful apply removes that draft again, so a draft
 * only survives when the form could not be applied. The JSON preview runs a lenient form of the
 * same build, cached behind a signature string and the previewDirty flag. Stat and trait widget
 * rows are indexed in parallel with their entry lists, so any change to those lists must be
 * followed by rebuildDynamicEditors and layoutEditorWidgets.
 */
package org.hp.tinkers_material_editor.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.hp.tinkers_material_editor.config.EditorConfig;
import org.hp.tinkers_material_editor.config.EditorConfigStore;
import org.hp.tinkers_material_editor.config.EditorValidator;
import org.hp.tinkers_material_editor.config.MaterialOverride;
import org.hp.tinkers_material_editor.config.ValidationIssue;
import org.hp.tinkers_material_editor.data.MaterialDataLoader;

import slimeknights.tconstruct.library.client.materials.MaterialTooltipCache;
import slimeknights.tconstruct.library.materials.MaterialRegistry;
import slimeknights.tconstruct.library.materials.definition.IMaterial;
import slimeknights.tconstruct.library.materials.definition.MaterialId;
import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;
import slimeknights.tconstruct.library.recipe.material.MaterialRecipeCache;

/**
 * Single-screen material editor for Tinkers Construct material JSON overrides.
 * <p>
 * Layout has three regions:
 * <ol>
 *     <li>Left sidebar - searchable list of all known material IDs.</li>
 *     <li>Center editor - form controls for appearance, definition, input, fluid, stats
 *         and traits. A trailing preview section shows the resulting JSON.</li>
 *     <li>Bottom action bar - save, save+reload, reset, remove-override, close.</li>
 * </ol>
 * <p>
 * Screen invariants:
 * <ul>
 *     <li>{@code working} holds the session state. The form is copied into {@code working}
 *          via {@link #applyControlsToOverride(boolean)} on save and when switching material
 *          (the latter also keeps a draft of the form).</li>
 *     <li>Saving writes through {@link EditorConfigStore}. "Save + reload" then delegates to
 *          {@link ReloadHelper#reloadSingleplayer}.</li>
 *     <li>Statless stat groups are serialized as {@code {}}. Stat and trait groups of the base
 *          material ({@link #getBaseMaterial(String)}) are reconciled at build time.</li>
 * </ul>
 */
@SuppressWarnings("deprecation")
public final class MaterialEditorScreen extends Screen {
    /**
     * Vertical layout in pixels. Both panels start at PANEL_TOP and stop PANEL_BOTTOM_MARGIN above
     * f_96544_. Editor row n sits at EDITOR_CONTENT_TOP + n * EDITOR_ROW_HEIGHT - editorScroll, so
     * row 3 at scroll 0 is at y 150.
     */
    private static final int PANEL_TOP = 52;
    private static final int PANEL_BOTTOM_MARGIN = 38;
    private static final int EDITOR_CONTENT_TOP = 60;
    private static final int EDITOR_ROW_HEIGHT = 30;

    /**
     * Fixed editor row indices shared by layoutEditorWidgets, drawEditorLabels and
     * renderEditorTooltip. A widget, its label and its tooltip case must use the same constant, or
     * they no longer line up on screen.
     */
    private static final int ROW_SEC_BASIC = 0;
    private static final int ROW_APP_ID = 1;
    private static final int ROW_APP_NAME = 2;
    private static final int ROW_TAGS = 3;
    private static final int ROW_SEC_APPEARANCE = 4;
    private static final int ROW_APP_MODE = 5;
    private static final int ROW_APP_COLOR = 6;
    private static final int ROW_APP_FALLBACKS = 7;
    private static final int ROW_APP_TEXTURE = 8;
    private static final int ROW_APP_LUMINOSITY = 9;
    private static final int ROW_SEC_DEFINITION = 10;
    private static final int ROW_DEF_TIER = 11;
    private static final int ROW_DEF_SORT = 12;
    private static final int ROW_DEF_RARITY = 13;
    private static final int ROW_DEF_CONDITION = 14;
    private static final int ROW_DEF_REDIRECT = 15;
    /** Input field sections */
    private static final int ROW_SEC_INPUT = 16;
    private static final int ROW_INPUT_INGREDIENT = 17;
    private static final int ROW_INPUT_NEEDED = 18;
    private static final int ROW_INPUT_VALUE = 19;
    private static final int ROW_INPUT_LEFTOVER = 20;
    /** Fluid property section: Row 21 title, Rows 22-25 controls. */
    private static final int ROW_SEC_FLUID = 21;
    private static final int ROW_FLUID_ID = 22;
    private static final int ROW_FLUID_AMOUNT = 23;
    private static final int ROW_FLUID_TEMP = 24;
    private static final int ROW_FLUID_COMPOSITE = 25;
    /**
     * First row after the fluid section. statsStartRow is set to this value, so adding a fixed row
     * means raising it, or the stat section would overlap the last fixed row.
     */
    private static final int FIXED_ROWS_END = 26;

    /** Number of wrapped preview lines, used for the editor content height. */
    private int previewLineCount;

    // Preview cache: avoid full JsonObject reconstruction and text wrapping on every frame.
    // Signature is built from the form values and data the preview reads.
    private int lastPreviewWidth = -1;
    private String lastPreviewSignature;
    private String lastPreviewText;
    /**
     * Starts empty so the first rebuild always wraps text, even if lastPreviewText already
     * matches.
     */
    private List<FormattedCharSequence> previewLines = List.of();
    /**
     * Starts true so the first drawJsonPreview call builds the preview whatever the signature is.
     */
    private boolean previewDirty = true;

    private final Screen parent;
    /**
     * One dropdown serves every bound box. rebuildDynamicEditors calls clear and then binds the
     * fixed boxes again, so every binding has to be made there and not only once in m_7856_.
     */
    private final SearchDropdown dropdown = new SearchDropdown();
    /**
     * Created anew on every m_7856_ call; each control's boxes and buttons are passed to m_142416_
     * there and positioned by layoutEditorWidgets.
     */
    private MaterialAppearanceControls appearance;
    private MaterialInputControls materialInput;
    private MaterialFluidControls materialFluid;

    /** Cached persistence ledger from disk. */
    private EditorConfig config;
    /** Config files that failed to load, reported as a partially-corrupt local configuration. */
    private final Map<Path, String> brokenFiles = new LinkedHashMap<>();
    /** Session working set, committed to disk only after validation on save. */
    private final Map<String, MaterialOverride> working = new LinkedHashMap<>();
    /**
     * Base game data per material ID, filled lazily by getBaseMaterial. A failed load is cached as
     * an empty override too, and the map is only cleared after a reload.
     */
    private final Map<String, MaterialOverride> baseMaterials = new LinkedHashMap<>();
    /**
     * Form snapshots per material ID, written by saveCurrentFormDraft and removed by a successful
     * applyControlsToOverride, by reset and by removing an override.
     */
    private final Map<String, DraftFormState> draftForms = new LinkedHashMap<>();
    /**
     * Sidebar icons found through the recipe cache. The input controls' callback removes the
     * selected material's entry so a changed ingredient gets a fresh icon.
     */
    private final Map<String, ItemStack> materialItemIcons = new LinkedHashMap<>();
    /**
     * Default field values per stat type, filled through computeIfAbsent from EditorChoices and
     * cleared after a reload.
     */
    private final Map<String, JsonObject> statDefaults = new LinkedHashMap<>();

    /** Materials known to the Tinkers material registry, by ID. */
    private final Map<String, IMaterial> registryMaterials = new LinkedHashMap<>();
    /** Sorted IDs of registry materials plus disk-only and new entries. */
    private final List<String> materialIds = new ArrayList<>();

    /**
     * Flattened rows of the form. Entry i always pairs with widget i of the matching row lists and
     * button lists, which rebuildDynamicEditors recreates together.
     */
    private final List<StatEntry> statEntries = new ArrayList<>();
    private final List<TraitEntry> traitEntries = new ArrayList<>();

    /**
     * Parallel widget lists, one element per entry; index-based lambdas in rebuildDynamicEditors
     * rely on this alignment.
     */
    private final List<EditBox> statTypeRows = new ArrayList<>();
    private final List<EditBox> statFieldRows = new ArrayList<>();
    private final List<EditBox> statValueRows = new ArrayList<>();
    private final List<EditBox> traitGroupRows = new ArrayList<>();
    private final List<EditBox> traitNameRows = new ArrayList<>();
    private final List<EditBox> traitLevelRows = new ArrayList<>();

    /**
     * Index into visibleMaterialIds of the first sidebar row drawn; clamped to visible size minus
     * visibleMaterialRowCount.
     */
    private int materialScroll;
    /** Vertical scroll offset (pixels) of the editor panel content. */
    private int editorScroll;

    /**
     * Derived from the entry counts by layoutEditorWidgets; drawing, tooltips and scroll limits
     * read these rows, so they are stale until that method runs.
     */
    private int statsStartRow;
    private int statActionsRow;
    private int traitStartRow;
    private int traitActionsRow;
    private int previewRow;

    /**
     * Condition and redirect editors that write into conditionJsonBox and redirectJsonBox;
     * applyControlsToOverride refuses to apply while either reports not valid.
     */
    private InlineMaterialRule conditionRule;
    private InlineMaterialRule redirectRule;
    /**
     * Filled by EditorValidator only when applyControlsToOverride runs with reportErrors true. Any
     * ERROR entry blocks the save; cleared whenever the form is reloaded.
     */
    private final List<ValidationIssue> issues = new ArrayList<>();

    private EditBox searchBox;
    private Button newMaterialButton;
    private EditBox tagsBox;
    private EditBox tierBox;
    private EditBox sortOrderBox;
    private EditBox rarityBox;
    private EditBox definitionJsonBox;
    private EditBox conditionJsonBox;
    private EditBox redirectJsonBox;
    private EditBox statsJsonBox;
    private EditBox traitsJsonBox;

    private Button craftableButton;
    private Button hiddenButton;
    private Button addStatButton;
    private final List<Button> statDeleteButtons = new ArrayList<>();
    private final List<Button> statAddButtons = new ArrayList<>();
    private Button addTraitButton;
    private final List<Button> traitDeleteButtons = new ArrayList<>();
    private final List<Button> traitAddButtons = new ArrayList<>();
    private Button saveButton;
    private Button saveReloadButton;
    private Button resetButton;
    private Button removeOverrideButton;
    private Button closeButton;

    /**
     * Null while switching. selectMaterial returns early when given the current ID, so callers
     * that need a fresh load set this to null first.
     */
    private String selectedMaterial;
    /**
     * Toggled by their buttons and copied into the definition as booleans on apply and in the
     * preview.
     */
    private boolean craftable;
    private boolean hidden;
    /**
     * Single line shown under the title. Many steps set it after filling boxes, because box
     * responders call markEdited, which clears it.
     */
    private String status = "";

    /** Set while material data is loaded synchronously in {@link #selectMaterial}; shows a loading hint. */
    private boolean loading;

    /** Leaf edit unit for the stats repeater. */
    private static final class StatEntry {
        /**
         * Rows whose keys are the same object belong to one stat group; grouping is compared with
         * == and never by type text.
         */
        private Object groupKey = new Object();
        private String type;
        private String field;
        /**
         * Raw text of the value box. value keeps the last parsed JSON and is used for
         * non-primitive values and prototype lookup.
         */
        private String valueText;
        private JsonElement value;
        private boolean statless;

        /**
         * The value is deep-copied so edits never touch the source document. Text is only derived
         * for editable primitives: 2.5 gives "2.5", while an object value or a statless row gives
         * "".
         */
        private StatEntry(String type, String field, JsonElement value, boolean statless) {
            this.type = type;
            this.field = field;
            this.statless = statless;
            this.value = value == null ? JsonNull.INSTANCE : value.deepCopy();
            this.valueText = !statless && this.value.isJsonPrimitive() ? this.value.getAsString() : "";
        }

        /**
         * The map gives every old group key exactly one new key, so rows that shared a group still
         * share one in the copy. Keys A, A, B become A', A', B'.
         */
        private StatEntry copyWithGroup(Map<Object, Object> groupMap) {
            StatEntry copy = new StatEntry(type, field, value, statless);
            copy.valueText = valueText;
            copy.groupKey = groupMap.computeIfAbsent(groupKey, ignored -> new Object());
            return copy;
        }
    }

    /** Flattened trait row. Empty rows preserve an explicit {@code []} for their stat type. */
    private static final class TraitEntry {
        private Object groupKey = new Object();
        private String group;
        private String name;
        private int level;
        private String levelText;
        /**
         * The full trait object as read, deep-copied. buildTraitsDocument starts from it and only
         * overwrites name and level, so other fields survive a round trip.
         */
        private final JsonObject original;

        /**
         * level is stored as given; levelText starts as its decimal text and is what the level box
         * edits.
         */
        private TraitEntry(String group, String name, int level, JsonObject original) {
            this.group = group;
            this.name = name;
            this.level = level;
            this.levelText = Integer.toString(level);
            this.original = original == null ? new JsonObject() : original.deepCopy();
        }

        private TraitEntry copyWithGroup(Map<Object, Object> groupMap) {
            TraitEntry copy = new TraitEntry(group, name, level, original);
            copy.levelText = levelText;
            copy.groupKey = groupMap.computeIfAbsent(groupKey, ignored -> new Object());
            return copy;
        }
    }

    /**
     * Snapshot of every form value that loadControlsFromOverride restores; appearance, input and
     * fluid are not part of it and are always loaded from the override.
     */
    private record DraftFormState(String tagsText, String tierText, String sortText, String rarityText,
                                  String defJson, String condJson, String redirJson, String statsJson,
                                  String traitsJson, boolean craftable, boolean hidden,
                                  List<StatEntry> stats, List<TraitEntry> traits) {
    }

    /**
     * Keeps the screen passed in so m_7379_ can hand it back.
     */
    public MaterialEditorScreen(Screen parent) {
        super(Component.m_237115_("screen.tinkers_material_editor.title"));
        this.parent = parent;
    }

    /**
     * Left edge of the sidebar in pixels.
     */
    private int sidebarLeft() {
        return 10;
    }

    /**
     * Example: with f_96543_ at 400, 400 / 4 = 100, clamped to 92..125 stays 100, giving a right
     * edge of 110. From 540 upward the edge is fixed at 135.
     */
    private int sidebarRight() {
        if (this.f_96543_ >= 540) return 135;
        return sidebarLeft() + Math.max(92, Math.min(125, this.f_96543_ / 4));
    }

    /**
     * The editor panel starts 10 pixels right of the sidebar.
     */
    private int panelX() {
        return sidebarRight() + 10;
    }

    /**
     * Never narrower than 240, even when that runs past the right side.
     */
    private int panelWidth() {
        return Math.max(240, this.f_96543_ - panelX() - 10);
    }

    /**
     * Each sidebar row is 18 pixels high; at least one row is reported even in a very short
     * window.
     */
    private int visibleMaterialRowCount() {
        return Math.max(1, (this.f_96544_ - PANEL_BOTTOM_MARGIN - EDITOR_CONTENT_TOP) / 18);
    }

    /**
     * Rebuilds every widget from scratch. If widgets already exist, the current form is stored and
     * applied first so nothing typed is lost; selectedMaterial is then cleared so the final
     * selectMaterial call fills the new widgets. The previous scroll offset is restored, clamped
     * to the new maximum.
     */
    @Override
    protected void m_7856_() {
        String previousMaterial = selectedMaterial;
        int previousScroll = editorScroll;
        // tierBox is only non-null after an earlier run of this method, so the first run skips
        // saving.
        if (tierBox != null && selectedMaterial != null) {
            saveCurrentFormDraft();
            applyControlsToOverride(false);
        }
        selectedMaterial = null;
        int sbRight = sidebarRight();
        searchBox = new ThemedEditBox(this.f_96547_, sidebarLeft(), 25, sbRight - sidebarLeft(), 20, Component.m_237115_("screen.tinkers_material_editor.search"));
        searchBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.search_hint"));
        // A new search starts at the top of the list and may move the selection to a material that
        // still matches.
        searchBox.m_94151_(value -> { materialScroll = 0; rebuildVisibleState(); });
        m_142416_(searchBox);
        // Opens the new-material screen; the current form is kept as a draft first.
        newMaterialButton = Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.new_material"), b -> {
            saveCurrentFormDraft();
            applyControlsToOverride(false);
            Minecraft.m_91087_().m_91152_(new NewMaterialScreen(this));
        }).m_252987_(panelX() - 5, 25, 55, 20).m_253136_();
        m_142416_(newMaterialButton);
        appearance = new MaterialAppearanceControls();
        appearance.boxes.forEach(box -> m_142416_(box));
        m_142416_(appearance.modeButton);
        // A changed input may change the sidebar icon, so the cached one is dropped before marking
        // the form edited.
        this.materialInput = new MaterialInputControls(() -> { if (this.selectedMaterial != null) this.materialItemIcons.remove(this.selectedMaterial); markEdited(); });
        materialInput.boxes.forEach(box -> m_142416_(box));
        m_142416_(materialInput.modeButton);

        materialFluid = new MaterialFluidControls(this::markEdited);
        materialFluid.boxes.forEach(box -> m_142416_(box));
        m_142416_(materialFluid.modeButton);
        m_142416_(materialFluid.meltingButton);
        tagsBox = createEditorBox("screen.tinkers_material_editor.material_tags");
        tagsBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.material_tags_hint"));
        // Tags are written to the override on each change rather than on apply, so the sidebar and
        // preview see them at once.
        tagsBox.m_94151_(value -> { writeTagsToOverride(); markEdited(); });
        tierBox = createEditorBox("screen.tinkers_material_editor.tier");
        sortOrderBox = createEditorBox("screen.tinkers_material_editor.sort_order");
        rarityBox = createEditorBox("screen.tinkers_material_editor.rarity");
        definitionJsonBox = createEditorBox("screen.tinkers_material_editor.definition_json");
        conditionJsonBox = createEditorBox("screen.tinkers_material_editor.operation_condition");
        redirectJsonBox = createEditorBox("screen.tinkers_material_editor.operation_redirect");
        statsJsonBox = createEditorBox("screen.tinkers_material_editor.stats_json");
        traitsJsonBox = createEditorBox("screen.tinkers_material_editor.traits_json");
        // Only these four boxes are passed to m_142416_; the raw JSON boxes are kept as text
        // holders and never added.
        for (EditBox box : List.of(tagsBox, tierBox, sortOrderBox, rarityBox)) m_142416_(box);

        // Each toggle flips its flag, refreshes its own label and marks the form edited; the flag
        // reaches the definition only on apply or in the preview.
        craftableButton = Button.m_253074_(craftableText(), b -> { craftable = !craftable; craftableButton.m_93666_(craftableText()); markEdited(); }).m_253136_();
        hiddenButton = Button.m_253074_(hiddenText(), b -> { hidden = !hidden; hiddenButton.m_93666_(hiddenText()); markEdited(); }).m_253136_();
        addStatButton = Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.add_stat"), b -> addStatField(-1)).m_253136_();
        addTraitButton = Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.add_trait"), b -> addTrait(-1)).m_253136_();
        for (Button button : List.of(craftableButton, hiddenButton, addStatButton, addTraitButton)) m_142416_(button);

        saveButton = Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.save"), b -> saveSelected()).m_253136_();
        saveReloadButton = Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.save_and_reload"), b -> saveAndReload()).m_253136_();
        resetButton = Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.reset"), b -> resetSelected()).m_253136_();
        removeOverrideButton = Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.remove_override"), b -> removeOverride()).m_253136_();
        closeButton = Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.close"), b -> m_7379_()).m_253136_();
        for (Button button : List.of(saveButton, saveReloadButton, resetButton, removeOverrideButton, closeButton)) m_142416_(button);
        layoutBottomButtons();
        // The rule editors wrap the hidden condition and redirect boxes and write their JSON into
        // them.
        conditionRule = new InlineMaterialRule(this.f_96547_, conditionJsonBox, false);
        redirectRule = new InlineMaterialRule(this.f_96547_, redirectJsonBox, true);
        m_142416_(conditionRule.modeButton);
        m_142416_(conditionRule.valueBox);
        m_142416_(redirectRule.modeButton);
        m_142416_(redirectRule.valueBox);

        // config is null only before the first load. Later runs keep the loaded ledger and only
        // add IDs from working that are missing, such as new materials, then sort again.
        boolean firstLoad = config == null;
        if (firstLoad) loadMaterialIds(); else { for (String id : working.keySet()) if (!materialIds.contains(id)) materialIds.add(id); materialIds.sort(Comparator.naturalOrder()); }
        // Reselects the previous material when it is still listed, otherwise the first ID;
        // selectedMaterial was cleared above, so this always refills the form.
        if (!materialIds.isEmpty()) selectMaterial(previousMaterial != null && materialIds.contains(previousMaterial) ? previousMaterial : materialIds.get(0));
        // Reported after the first fill, whose box responders clear the status line.
        if (firstLoad && !brokenFiles.isEmpty()) {
            Path firstBroken = brokenFiles.keySet().iterator().next();
            status = I18n.m_118938_("screen.tinkers_material_editor.partial_config_error", firstBroken.getFileName().toString());
        }
        // loadControlsFromOverride reset the scroll to 0, so the saved offset is put back here,
        // clamped to the new content height.
        editorScroll = Math.min(previousScroll, editorMaximumScroll());
        layoutEditorWidgets();
    }

    /**
     * Lays out the bottom action buttons using proportional widths so they fill the
     * available panel width.
     */
    private void layoutBottomButtons() {
        List<Button> buttons = List.of(saveButton, saveReloadButton, resetButton, removeOverrideButton, closeButton);
        int startX = this.f_96543_ >= 540 ? panelX() - 5 : 10;
        int availWidth = Math.max(200, this.f_96543_ - startX - 10);
        int gap = 4;
        int totalGap = gap * (buttons.size() - 1);
        // Proportions: save=16%, save+reload=23%, reset=21%, remove=24%; close takes the rest
        int[] weights = {16, 23, 21, 24, 16};
        int weightSum = 100;
        int curX = startX;
        int y = this.f_96544_ - 28;
        for (int i = 0; i < buttons.size(); i++) {
            int btnW = (i == buttons.size() - 1)
                ? Math.max(36, startX + availWidth - curX)
                : Math.max(36, (availWidth - totalGap) * weights[i] / weightSum);
            Button btn = buttons.get(i);
            btn.m_252865_(curX);
            btn.m_253211_(y);
            btn.m_93674_(btnW);
            curX += btnW + gap;
        }
    }

    /**
     * Marks that the user has touched the editor: clears the status line and makes
     * the next preview frame rebuild.
     */
    private void markEdited() {
        status = "";
        previewDirty = true;
    }

    /** Writes {@link #tagsBox} to the current material's override. */
    private void writeTagsToOverride() {
        if (selectedMaterial == null) return;
        JsonArray arr = new JsonArray();
        Set<String> dedup = new LinkedHashSet<>();
        for (String raw : tagsBox.m_94155_().split(",")) {
            String trimmed = raw.trim();
            if (trimmed.startsWith("#")) trimmed = trimmed.substring(1).trim();
            if (!trimmed.isEmpty()) dedup.add(trimmed);
        }
        dedup.forEach(arr::add);
        currentOverride().setTags(arr);
    }

    /**
     * The position is a placeholder that layoutEditorWidgets replaces. Dynamic rows replace the
     * markEdited responder with one that also updates their entry.
     */
    private EditBox createEditorBox(String translationKey) {
        EditBox box = new ThemedEditBox(this.f_96547_, panelX() + 92, EDITOR_CONTENT_TOP, panelWidth() - 102, 20, Component.m_237115_(translationKey));
        box.m_94199_(32767);
        box.m_94151_(value -> markEdited());
        return box;
    }

    /** Positions every editor widget for the current panel, content, scroll offset. */
    private void layoutEditorWidgets() {
        int px = panelX();
        int pw = panelWidth();
        int labelColWidth = pw >= 360 ? 100 : 84;
        int inputX = px + labelColWidth;
        int inputW = Math.max(80, pw - labelColWidth - 10);

        // The raw JSON boxes are never shown; default fields use the full width of the inputX region.
        definitionJsonBox.f_93624_ = false; statsJsonBox.f_93624_ = false; traitsJsonBox.f_93624_ = false;
        conditionJsonBox.f_93624_ = false; redirectJsonBox.f_93624_ = false;

        layoutBox(appearance.boxes.get(0), ROW_APP_ID, inputX, inputW);
        layoutBox(appearance.boxes.get(1), ROW_APP_NAME, inputX, inputW);
        layoutBox(tagsBox, ROW_TAGS, inputX, inputW);
        layoutButton(appearance.modeButton, ROW_APP_MODE, inputX, inputW);
        layoutBox(appearance.boxes.get(2), ROW_APP_COLOR, inputX, inputW);
        layoutBox(appearance.boxes.get(3), ROW_APP_FALLBACKS, inputX, inputW);
        layoutBox(appearance.boxes.get(4), ROW_APP_TEXTURE, inputX, inputW);
        layoutBox(appearance.boxes.get(5), ROW_APP_LUMINOSITY, inputX, Math.min(120, inputW));

        // Row: tier + craftable (compact pair)
        int numBoxX = px + (pw >= 360 ? 72 : 56);
        int numBoxW = Math.min(96, Math.max(50, (pw - (numBoxX - px) - 24) * 38 / 100));
        int toggleX = numBoxX + numBoxW + 8;
        int toggleW = Math.max(70, px + pw - 10 - toggleX);
        layoutBox(tierBox, ROW_DEF_TIER, numBoxX, numBoxW);
        layoutButton(craftableButton, ROW_DEF_TIER, toggleX, toggleW);

        // Row: sort + hidden
        layoutBox(sortOrderBox, ROW_DEF_SORT, numBoxX, numBoxW);
        layoutButton(hiddenButton, ROW_DEF_SORT, toggleX, toggleW);

        // Row: rarity
        layoutBox(rarityBox, ROW_DEF_RARITY, inputX, Math.min(180, inputW));

        // Row: condition/redirect relationship toggle + value
        int modeBtnW = Math.min(104, Math.max(76, pw * 28 / 100));
        int ruleBoxX = px + 10 + modeBtnW + 6;
        int ruleBoxW = Math.max(70, px + pw - 10 - ruleBoxX);
        layoutButton(conditionRule.modeButton, ROW_DEF_CONDITION, px + 10, modeBtnW);
        layoutBox(conditionRule.valueBox, ROW_DEF_CONDITION, ruleBoxX, ruleBoxW);
        layoutButton(redirectRule.modeButton, ROW_DEF_REDIRECT, px + 10, modeBtnW);
        layoutBox(redirectRule.valueBox, ROW_DEF_REDIRECT, ruleBoxX, ruleBoxW);

        // Input section: mode + ingredient on one row, then needed/value/leftover rows.
        layoutButton(materialInput.modeButton, ROW_INPUT_INGREDIENT, px + 10, modeBtnW);
        layoutBox(materialInput.boxes.get(0), ROW_INPUT_INGREDIENT, ruleBoxX, ruleBoxW);
        layoutBox(materialInput.boxes.get(1), ROW_INPUT_NEEDED, inputX, inputW);
        layoutBox(materialInput.boxes.get(2), ROW_INPUT_VALUE, inputX, inputW);
        layoutBox(materialInput.boxes.get(3), ROW_INPUT_LEFTOVER, inputX, inputW);

        // Fluid section: row 22 shows mode + fluid ID + melting button,
        // rows 23, 24 and 25 show amount, temperature and composite.
        int meltBtnW = Math.min(82, Math.max(60, pw * 21 / 100));
        int fluidBoxW = Math.max(60, ruleBoxW - meltBtnW - 6);
        layoutButton(materialFluid.modeButton, ROW_FLUID_ID, px + 10, modeBtnW);
        layoutBox(materialFluid.boxes.get(0), ROW_FLUID_ID, ruleBoxX, fluidBoxW);
        layoutButton(materialFluid.meltingButton, ROW_FLUID_ID, ruleBoxX + fluidBoxW + 6, meltBtnW);
        layoutBox(materialFluid.boxes.get(1), ROW_FLUID_AMOUNT, inputX, inputW);
        layoutBox(materialFluid.boxes.get(2), ROW_FLUID_TEMP, inputX, inputW);
        layoutBox(materialFluid.boxes.get(3), ROW_FLUID_COMPOSITE, inputX, inputW);
        // Example: three stat entries put stat rows at 27 to 29, the add button at row 30 and the
        // trait title at 32; with no traits one empty row is kept, so the trait add button is at
        // 34 and the preview at 36.
        statsStartRow = FIXED_ROWS_END;
        int statRows = Math.max(1, statEntries.size());
        statActionsRow = statsStartRow + statRows + 1;
        traitStartRow = statActionsRow + 2;
        int traitRows = Math.max(1, traitEntries.size());
        traitActionsRow = traitStartRow + traitRows + 1;
        previewRow = traitActionsRow + 2;

        // Weighted repeater widths: type/field dominate, value receives a compact residual.
        // Add/delete buttons stay fixed-width; value fields keep a minimum width in narrow windows.
        int addBtnW = pw >= 380 ? 38 : 26;
        int delBtnW = pw >= 380 ? 40 : 32;
        int rowAvail = Math.max(150, pw - 20 - addBtnW - delBtnW - 16);
        int statTypeW = Math.max(64, rowAvail * 36 / 100);
        int statFieldW = Math.max(60, rowAvail * 34 / 100);
        int statValW = Math.max(40, rowAvail - statTypeW - statFieldW);
        for (int index = 0; index < statEntries.size(); index++) {
            int row = statsStartRow + 1 + index;
            int x1 = px + 10, x2 = x1 + statTypeW + 4, x3 = x2 + statFieldW + 4, xAdd = x3 + statValW + 4, xDel = xAdd + addBtnW + 4;
            layoutBox(statTypeRows.get(index), row, x1, statTypeW);
            // A continuation row of the same group hides its type box, so each group shows its
            // type once; this runs after layoutBox, which would otherwise make it visible again.
            if (index > 0 && statEntries.get(index - 1).groupKey == statEntries.get(index).groupKey) statTypeRows.get(index).f_93624_ = false;
            layoutBox(statFieldRows.get(index), row, x2, statFieldW);
            layoutBox(statValueRows.get(index), row, x3, statValW);
            layoutButton(statAddButtons.get(index), row, xAdd, addBtnW);
            layoutButton(statDeleteButtons.get(index), row, xDel, delBtnW);
        }
        layoutButton(addStatButton, statActionsRow, px + 10, pw - 20);

        int traitGroupW = Math.max(64, rowAvail * 35 / 100);
        int traitLvlW = Math.max(38, Math.min(72, rowAvail * 18 / 100));
        int traitNameW = Math.max(64, rowAvail - traitGroupW - traitLvlW);
        for (int index = 0; index < traitEntries.size(); index++) {
            int row = traitStartRow + 1 + index;
            int x1 = px + 10, x2 = x1 + traitGroupW + 4, x3 = x2 + traitNameW + 4, xAdd = x3 + traitLvlW + 4, xDel = xAdd + addBtnW + 4;
            layoutBox(traitGroupRows.get(index), row, x1, traitGroupW);
            if (index > 0 && traitEntries.get(index - 1).groupKey == traitEntries.get(index).groupKey) traitGroupRows.get(index).f_93624_ = false;
            layoutBox(traitNameRows.get(index), row, x2, traitNameW);
            layoutBox(traitLevelRows.get(index), row, x3, traitLvlW);
            layoutButton(traitAddButtons.get(index), row, xAdd, addBtnW);
            layoutButton(traitDeleteButtons.get(index), row, xDel, delBtnW);
        }
        layoutButton(addTraitButton, traitActionsRow, px + 10, pw - 20);
    }

    /**
     * Widths below 20 are raised to 20. f_93624_ is set from whether the whole 20-pixel row lies
     * inside the viewport.
     */
    private void layoutBox(EditBox box, int row, int x, int boxWidth) {
        int y = editorRowY(row);
        box.m_252865_(x); box.m_253211_(y); box.m_93674_(Math.max(20, boxWidth));
        box.f_93624_ = isEditorRowVisible(y, 20);
    }
    private void layoutButton(Button button, int row, int x, int buttonWidth) {
        int y = editorRowY(row);
        button.m_252865_(x); button.m_253211_(y); button.m_93674_(Math.max(20, buttonWidth));
        button.f_93624_ = isEditorRowVisible(y, 20);
    }
    /**
     * Example: row 10 at editorScroll 90 gives 60 + 300 - 90 = 270.
     */
    private int editorRowY(int row) { return EDITOR_CONTENT_TOP + row * EDITOR_ROW_HEIGHT - editorScroll; }
    private int editorViewportBottom() { return this.f_96544_ - PANEL_BOTTOM_MARGIN - 8; }
    /**
     * A row only counts as visible when it fits completely between the content top and the
     * viewport bottom; partly scrolled rows are hidden.
     */
    private boolean isEditorRowVisible(int y, int rowHeight) {
        return y >= EDITOR_CONTENT_TOP && y + rowHeight <= editorViewportBottom();
    }
    /**
     * Example: 40 content rows are 1200 pixels; with a 400-pixel viewport the maximum scroll is
     * 800.
     */
    private int editorMaximumScroll() {
        int viewportHeight = Math.max(1, editorViewportBottom() - EDITOR_CONTENT_TOP);
        return Math.max(0, editorContentRowCount() * EDITOR_ROW_HEIGHT - viewportHeight);
    }
    /**
     * The preview needs 10 pixels per wrapped line plus 20, rounded up to whole rows. Example: 40
     * lines give (400 + 20 + 29) / 30 = 14 rows after previewRow.
     */
    private int editorContentRowCount() {
        return previewRow + Math.max(1, ((previewLineCount * 10) + 20 + EDITOR_ROW_HEIGHT - 1) / EDITOR_ROW_HEIGHT);
    }

    /** Loads the disk ledger and a complete sorted list of registry plus disk materials. */
    private void loadMaterialIds() {
        brokenFiles.clear();
        config = EditorConfigStore.loadLenient(brokenFiles);
        materialIds.clear(); registryMaterials.clear(); materialScroll = 0;
        for (IMaterial material : MaterialRegistry.getInstance().getAllMaterials()) {
            String materialId = material.getIdentifier().toString();
            materialIds.add(materialId); registryMaterials.put(materialId, material);
        }
        for (String materialId : config.getMaterials().keySet()) if (!materialIds.contains(materialId)) materialIds.add(materialId);
        materialIds.sort(Comparator.naturalOrder());
    }

    /** A malformed or unreadable selected material must never be overwritten from a partial load. */
    private boolean isSelectedMaterialFileCorrupt() {
        if (selectedMaterial == null || brokenFiles.isEmpty()) return false;
        try {
            Path target = EditorConfigStore.materialFile(EditorConfigStore.getConfigDirectory(), selectedMaterial);
            return brokenFiles.containsKey(target);
        } catch (RuntimeException exception) { return true; }
    }

    /** Saves the current visible form as the selected material's draft state. */
    private void saveCurrentFormDraft() {
        if (selectedMaterial == null || tierBox == null) return;
        Map<Object, Object> statGroups = new LinkedHashMap<>();
        List<StatEntry> statCopy = statEntries.stream().map(e -> e.copyWithGroup(statGroups)).toList();
        Map<Object, Object> traitGroups = new LinkedHashMap<>();
        List<TraitEntry> traitCopy = traitEntries.stream().map(e -> e.copyWithGroup(traitGroups)).toList();
        draftForms.put(selectedMaterial, new DraftFormState(
                tagsBox.m_94155_(),
                tierBox.m_94155_(), sortOrderBox.m_94155_(), rarityBox.m_94155_(),
                definitionJsonBox.m_94155_(), conditionJsonBox.m_94155_(), redirectJsonBox.m_94155_(),
                statsJsonBox.m_94155_(), traitsJsonBox.m_94155_(),
                craftable, hidden,
                statCopy, traitCopy
        ));
    }

    /** Clamps sidebar filtering after search updates. */
    private void rebuildVisibleState() {
        List<String> visible = visibleMaterialIds();
        materialScroll = Math.min(materialScroll, Math.max(0, visible.size() - visibleMaterialRowCount()));
        if (selectedMaterial != null && !matchesSearch(selectedMaterial) && !visible.isEmpty()) {
            saveCurrentFormDraft(); applyControlsToOverride(false); selectMaterial(visible.get(0));
        }
    }

    /**
     * Loads the base material data through {@link MaterialDataLoader#loadBase} for a stat and
     * trait baseline. Falls back to an empty override outside singleplayer or on errors.
     *
     * <p>The result is cached in {@link #baseMaterials}. Used by
     * {@link #buildStatsDocument(boolean)} and {@link #buildTraitsDocument(boolean)}.
     */
    private MaterialOverride getBaseMaterial(String materialId) {
        if (materialId == null) return new MaterialOverride();
        return baseMaterials.computeIfAbsent(materialId, id -> {
            Minecraft minecraft = Minecraft.m_91087_();
            ResourceLocation loc = ResourceLocation.m_135820_(id);
            // Outside singleplayer, or for an ID that does not parse, an empty override is cached,
            // so reconciliation adds nothing for that material.
            if (minecraft.m_91092_() == null || loc == null) return new MaterialOverride();
            try { return MaterialDataLoader.loadBase(minecraft.m_91092_().m_177941_(), loc); }
            catch (IOException | RuntimeException exception) { return new MaterialOverride(); }
        });
    }

    /** Selects a material, filling the working override from local overrides or loaded game data. */
    private void selectMaterial(String materialId) {
        if (materialId == null || materialId.equals(selectedMaterial)) return;
        selectedMaterial = materialId;
        MaterialOverride override = working.get(materialId);
        String loadMessage = null;
        if (override == null) {
            // Prefer a copy of the saved editor override.
            MaterialOverride saved = config.getMaterial(materialId);
            if (saved != null) override = saved.copy();
        }
        if (override == null) {
            loading = true;
            try {
                Minecraft minecraft = Minecraft.m_91087_();
                if (minecraft.m_91092_() == null) { loadMessage = I18n.m_118938_("screen.tinkers_material_editor.singleplayer_only"); override = new MaterialOverride(); }
                else { ResourceLocation id = ResourceLocation.m_135820_(materialId); override = MaterialDataLoader.load(minecraft.m_91092_().m_177941_(), id); }
            } catch (IOException | RuntimeException exception) { loadMessage = I18n.m_118938_("screen.tinkers_material_editor.load_material_failed", exception.getMessage()); override = new MaterialOverride(); }
            finally { loading = false; }
        }
        working.put(materialId, override);
        loadControlsFromOverride();
        // Set after the fill, whose box responders clear the status line.
        if (loadMessage != null) status = loadMessage;
    }

    /** Fills the form from the selected material's draft, or from its working override if there is none. */
    private void loadControlsFromOverride() {
        MaterialOverride override = currentOverride();
        appearance.load(selectedMaterial, override);
        materialInput.load(override);
        materialFluid.load(override);
        DraftFormState draft = draftForms.get(selectedMaterial);
        if (draft != null) {
            tagsBox.m_94144_(draft.tagsText());
            craftable = draft.craftable();
            hidden = draft.hidden();
            tierBox.m_94144_(draft.tierText());
            sortOrderBox.m_94144_(draft.sortText());
            rarityBox.m_94144_(draft.rarityText());
            definitionJsonBox.m_94144_(draft.defJson());
            conditionJsonBox.m_94144_(draft.condJson());
            redirectJsonBox.m_94144_(draft.redirJson());
            statsJsonBox.m_94144_(draft.statsJson());
            traitsJsonBox.m_94144_(draft.traitsJson());
            Map<Object, Object> statGroups = new LinkedHashMap<>();
            statEntries.clear(); draft.stats().forEach(e -> statEntries.add(e.copyWithGroup(statGroups)));
            Map<Object, Object> traitGroups = new LinkedHashMap<>();
            traitEntries.clear(); draft.traits().forEach(e -> traitEntries.add(e.copyWithGroup(traitGroups)));
        } else {
            // No draft: populate from override.
            List<String> tagList = new ArrayList<>();
            // Non-primitive tag elements are dropped from the box text.
            override.getTags().forEach(el -> { if (el.isJsonPrimitive()) tagList.add(el.getAsString()); });
            tagsBox.m_94144_(String.join(",", tagList));
            JsonObject definition = override.getDefinition();
            // Only a JSON boolean counts; a missing key or any other type reads as false.
            craftable = getBoolean(definition, "craftable", false);
            hidden = getBoolean(definition, "hidden", false);
            tierBox.m_94144_(getNumber(definition, "tier", ""));
            sortOrderBox.m_94144_(getNumber(definition, "sortOrder", ""));
            rarityBox.m_94144_(definition.has("rarity") && definition.get("rarity").isJsonPrimitive() ? definition.get("rarity").getAsString() : "");
            // The full definition goes into the hidden box; applyControlsToOverride reparses it as
            // the base and overlays the form fields on top.
            definitionJsonBox.m_94144_(EditorConfigStore.GSON.toJson(definition));
            conditionJsonBox.m_94144_(getJsonString(definition, "condition"));
            redirectJsonBox.m_94144_(getJsonString(definition, "redirect"));
            statsJsonBox.m_94144_(EditorConfigStore.GSON.toJson(override.getStats()));
            traitsJsonBox.m_94144_(EditorConfigStore.GSON.toJson(override.getTraits()));
            rebuildStatEntries(override.getStats());
            rebuildTraitEntries(override.getTraits());
        }
        rebuildDynamicEditors();
        editorScroll = 0;
        craftableButton.m_93666_(craftableText()); hiddenButton.m_93666_(hiddenText()); issues.clear();
        previewDirty = true;
        layoutEditorWidgets();
    }

    /**
     * Rebuilds the flattened stat entry list from the override's
     * {@code stats.stats} JSON object.
     *
     * <p>Statless stat groups (an empty {@code {}} stat block) produce a single
     * placeholder row with {@code statless == true}.  Such rows cannot be edited
     * and {@link #buildStatsDocument(boolean)} writes them back as {@code {}}.
     */
    private void rebuildStatEntries(JsonObject document) {
        statEntries.clear();
        JsonElement statsElement = document.get("stats");
        if (statsElement == null || !statsElement.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> statType : statsElement.getAsJsonObject().entrySet()) {
            if (statType.getValue().isJsonNull() || !statType.getValue().isJsonObject()) continue;
            JsonObject groupObj = statType.getValue().getAsJsonObject();
            Object groupKey = new Object();
            if (groupObj.size() == 0) {
                // Statless group: placeholder row, read-only, always written back as `{}`.
                StatEntry entry = new StatEntry(statType.getKey(), "", new JsonObject(), true);
                entry.groupKey = groupKey;
                statEntries.add(entry);
                continue;
            }
            for (Map.Entry<String, JsonElement> field : groupObj.entrySet()) {
                StatEntry entry = new StatEntry(statType.getKey(), field.getKey(), field.getValue(), false);
                entry.groupKey = groupKey; statEntries.add(entry);
            }
        }
    }

    /** Rebuilds the flattened trait entry list from the override's {@code traits.default/perStat}. */
    private void rebuildTraitEntries(JsonObject document) {
        traitEntries.clear();
        JsonElement defaults = document.get("default");
        if (defaults != null && defaults.isJsonArray()) appendTraitEntries("", defaults.getAsJsonArray());
        JsonElement perStat = document.get("perStat");
        if (perStat == null || !perStat.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> group : perStat.getAsJsonObject().entrySet()) {
            if (group.getValue().isJsonArray()) {
                JsonArray array = group.getValue().getAsJsonArray();
                if (array.size() == 0) {
                    // An empty perStat array overrides inherited defaults and is written back
                    // as [] by buildTraitsDocument, so it is shown as an explicit sentinel row.
                    TraitEntry emptyEntry = new TraitEntry(group.getKey(), EditorChoices.EMPTY_TRAITS_ID, 1, null);
                    traitEntries.add(emptyEntry);
                    continue;
                }
                appendTraitEntries(group.getKey(), array);
            }
        }
    }

    /**
     * All rows of one array share a new group key. Non-object elements are skipped, a missing name
     * becomes "" and levels below 1 are raised to 1.
     */
    private void appendTraitEntries(String group, JsonArray array) {
        Object groupKey = new Object();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) continue;
            JsonObject object = element.getAsJsonObject();
            String name = object.has("name") && object.get("name").isJsonPrimitive() ? object.get("name").getAsString() : "";
            int level = object.has("level") && object.get("level").isJsonPrimitive() ? object.get("level").getAsInt() : 1;
            TraitEntry entry = new TraitEntry(group, name, Math.max(1, level), object);
            entry.groupKey = groupKey; traitEntries.add(entry);
        }
    }

    /** Rebuilds widget rows from editable entries and refreshes candidate lists. */
    private void rebuildDynamicEditors() {
        statDeleteButtons.forEach(button -> m_169411_(button));
        traitDeleteButtons.forEach(button -> m_169411_(button));
        statDeleteButtons.clear(); traitDeleteButtons.clear();
        statAddButtons.forEach(button -> m_169411_(button));
        traitAddButtons.forEach(button -> m_169411_(button));
        statAddButtons.clear(); traitAddButtons.clear();
        dropdown.clear();
        dropdown.bind(rarityBox, EditorChoices::rarity);
        dropdown.bindMulti(tagsBox, EditorChoices::materialTags);
        appearance.bind(dropdown);
        materialInput.bind(dropdown);
        materialFluid.bind(dropdown);
        conditionRule.bind(dropdown);
        redirectRule.bind(dropdown);
        removeDynamicEditors(statTypeRows); removeDynamicEditors(statFieldRows); removeDynamicEditors(statValueRows);
        removeDynamicEditors(traitGroupRows); removeDynamicEditors(traitNameRows); removeDynamicEditors(traitLevelRows);
        statTypeRows.clear(); statFieldRows.clear(); statValueRows.clear();
        traitGroupRows.clear(); traitNameRows.clear(); traitLevelRows.clear();
        // A removed row that kept the focus would still take keys and edit the row at its old
        // index, so the focus is dropped once its widget is off the screen.
        if (!m_6702_().contains(m_7222_())) m_7522_(null);
        // Narrow panels use the short labels, matching the narrower button widths chosen in
        // layoutEditorWidgets.
        String addLabelKey = panelWidth() >= 380 ? "screen.tinkers_material_editor.add_group_row" : "screen.tinkers_material_editor.add_short";
        String delLabelKey = panelWidth() >= 380 ? "screen.tinkers_material_editor.delete_row" : "screen.tinkers_material_editor.delete_short";
        for (int index = 0; index < statEntries.size(); index++) {
            int entryIndex = index; StatEntry entry = statEntries.get(index);
            EditBox typeBox = createEditorBox("screen.tinkers_material_editor.stat_type");
            EditBox fieldBox = createEditorBox("screen.tinkers_material_editor.stat_field");
            EditBox valueBox = createEditorBox("screen.tinkers_material_editor.stat_value");
            dropdown.bind(typeBox, () -> EditorChoices.stats(false));
            // Field choices are the stat type's defaults plus every field used by that type in any
            // material currently in working, read from the type box at the time the dropdown
            // opens.
            dropdown.bind(fieldBox, () -> {
                String currentType = typeBox.m_94155_();
                JsonObject defaults = statDefaults.computeIfAbsent(currentType, EditorChoices::statDefaults);
                Stream<String> observed = working.values().stream()
                    .map(override -> override.getStats().get("stats"))
                    .filter(data -> data != null && data.isJsonObject())
                    .map(data -> data.getAsJsonObject().get(currentType))
                    .filter(data -> data != null && data.isJsonObject())
                    .flatMap(data -> data.getAsJsonObject().keySet().stream());
                return EditorChoices.fields(currentType, Stream.concat(defaults.keySet().stream(), observed));
            });
            dropdown.emptyMessage(fieldBox, () -> typeBox.m_94155_().isBlank()
                ? I18n.m_118938_("screen.tinkers_material_editor.select_stat_type_first")
                : I18n.m_118938_("screen.tinkers_material_editor.statless_label"));
            // Values get mining tier choices for mining_tier, true and false for a boolean
            // prototype, and no choices otherwise.
            dropdown.bind(valueBox, () -> fieldBox.m_94155_().equals("mining_tier") ? EditorChoices.miningTiers()
                : statPrototype(entry).isJsonPrimitive() && statPrototype(entry).getAsJsonPrimitive().isBoolean() ? List.of(
                new SearchDropdown.Option("true", I18n.m_118938_("screen.tinkers_material_editor.operation_on")),
                new SearchDropdown.Option("false", I18n.m_118938_("screen.tinkers_material_editor.operation_off"))) : List.of());
            typeBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.stat_type"));
            ((ThemedEditBox) typeBox).setEmptyLabel(Component.m_237115_("screen.tinkers_material_editor.stat_type_placeholder"));
            fieldBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.stat_field"));
            valueBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.stat_value"));
            // The text is set while the box still has only the markEdited responder from
            // createEditorBox, so filling the row does not run updateStatEntry.
            typeBox.m_94144_(entry.type); fieldBox.m_94144_(entry.field); valueBox.m_94144_(entry.valueText);
            typeBox.m_94151_(value -> updateStatEntry(entryIndex, value, null, null));
            fieldBox.m_94151_(value -> updateStatEntry(entryIndex, null, value, null));
            valueBox.m_94151_(value -> updateStatEntry(entryIndex, null, null, value));
            statTypeRows.add(m_142416_(typeBox)); statFieldRows.add(m_142416_(fieldBox)); statValueRows.add(m_142416_(valueBox));
            Button delBtn = m_142416_(Button.m_253074_(Component.m_237115_(delLabelKey), b -> removeStatField(entryIndex)).m_253136_());
            Button addBtn = m_142416_(Button.m_253074_(Component.m_237115_(addLabelKey), b -> addStatField(entryIndex)).m_253136_());
            statDeleteButtons.add(delBtn);
            statAddButtons.add(addBtn);
            applyStatRowInteractivity(entry, fieldBox, valueBox, addBtn);
        }
        for (int index = 0; index < traitEntries.size(); index++) {
            int entryIndex = index; TraitEntry entry = traitEntries.get(index);
            EditBox groupBox = createEditorBox("screen.tinkers_material_editor.trait_group");
            EditBox nameBox = createEditorBox("screen.tinkers_material_editor.trait_name");
            EditBox levelBox = createEditorBox("screen.tinkers_material_editor.trait_level");
            dropdown.bind(groupBox, () -> EditorChoices.stats(true));
            dropdown.bind(nameBox, () -> EditorChoices.modifiers(!groupBox.m_94155_().isBlank()));
            groupBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.trait_group"));
            ((ThemedEditBox) groupBox).setEmptyLabel(Component.m_237115_("screen.tinkers_material_editor.default_group"));
            nameBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.trait_name")); levelBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.trait_level"));
            groupBox.m_94144_(entry.group); nameBox.m_94144_(entry.name); levelBox.m_94144_(entry.levelText);
            groupBox.m_94151_(value -> updateTraitEntry(entryIndex, value, null, null));
            nameBox.m_94151_(value -> updateTraitEntry(entryIndex, null, value, null));
            levelBox.m_94151_(value -> updateTraitEntry(entryIndex, null, null, value));
            traitGroupRows.add(m_142416_(groupBox)); traitNameRows.add(m_142416_(nameBox)); traitLevelRows.add(m_142416_(levelBox));
            Button delBtn = m_142416_(Button.m_253074_(Component.m_237115_(delLabelKey), b -> removeTrait(entryIndex)).m_253136_());
            Button addBtn = m_142416_(Button.m_253074_(Component.m_237115_(addLabelKey), b -> addTrait(entryIndex)).m_253136_());
            traitDeleteButtons.add(delBtn);
            traitAddButtons.add(addBtn);
            applyTraitRowInteractivity(entry, levelBox, addBtn);
        }
    }

    /**
     * Statless rows lock field, value and the add button. A non-primitive value such as an object
     * stays read-only and is written back by statValue as a copy.
     */
    private void applyStatRowInteractivity(StatEntry entry, EditBox fieldBox, EditBox valueBox, Button addBtn) {
        if (entry.statless) {
            fieldBox.f_93623_ = false; fieldBox.m_94186_(false); ((ThemedEditBox) fieldBox).setEmptyLabel(Component.m_237115_("screen.tinkers_material_editor.statless_label"));
            valueBox.f_93623_ = false; valueBox.m_94186_(false); ((ThemedEditBox) valueBox).setEmptyLabel(Component.m_237113_("\u2014"));
            addBtn.f_93623_ = false;
        } else {
            fieldBox.f_93623_ = true; fieldBox.m_94186_(true); ((ThemedEditBox) fieldBox).setEmptyLabel(null);
            boolean primitive = entry.value.isJsonPrimitive() || entry.value.isJsonNull();
            valueBox.f_93623_ = primitive; valueBox.m_94186_(primitive); ((ThemedEditBox) valueBox).setEmptyLabel(primitive ? null : Component.m_237115_("screen.tinkers_material_editor.auto_preserved"));
            addBtn.f_93623_ = true;
        }
    }

    /**
     * The empty-group sentinel row cannot take a level or a grouped row after it.
     */
    private void applyTraitRowInteractivity(TraitEntry entry, EditBox levelBox, Button addBtn) {
        boolean explicitEmpty = EditorChoices.EMPTY_TRAITS_ID.equals(entry.name);
        levelBox.f_93623_ = !explicitEmpty; levelBox.m_94186_(!explicitEmpty);
        addBtn.f_93623_ = !explicitEmpty;
    }

    private void removeDynamicEditors(List<EditBox> editors) { for (EditBox editor : editors) m_169411_(editor); }

    /**
     * Each call changes one of type, field or value. Setting a sibling's type box text calls back
     * into this method, and the equals check on the type stops that from repeating.
     */
    private void updateStatEntry(int index, String type, String field, String valueText) {
        if (index < 0 || index >= statEntries.size()) return;
        StatEntry entry = statEntries.get(index);
        // A type change applies to the whole group. A statless type collapses the group
        // into a single placeholder row.
        if (type != null && !entry.type.equals(type)) {
            boolean nowStatless = EditorChoices.isStatlessType(type);
            if (nowStatless) {
                // Group is now statless: remove all other editor rows in this group.
                Object targetGroup = entry.groupKey;
                entry.type = type; entry.field = ""; entry.valueText = ""; entry.value = new JsonObject(); entry.statless = true;
                // Removing siblings shifts indices, so widgets are rebuilt and laid out before
                // returning.
                statEntries.removeIf(other -> other != entry && other.groupKey == targetGroup);
                rebuildDynamicEditors();
                layoutEditorWidgets();
                markEdited();
                return;
            }
            // Change group type. If this group was statless, give it an editable value of 0.
            boolean wasStatless = entry.statless;
            for (int row = 0; row < statEntries.size(); row++) {
                StatEntry sibling = statEntries.get(row);
                if (sibling.groupKey != entry.groupKey) continue;
                sibling.type = type; sibling.statless = false;
                // Leaving a statless type gives each row of the group the editable value 0 and
                // text "0".
                if (wasStatless) { sibling.value = new JsonPrimitive(0); sibling.valueText = "0"; }
                if (row < statTypeRows.size() && !statTypeRows.get(row).m_94155_().equals(type)) statTypeRows.get(row).m_94144_(type);
            }
            // Re-enable the current row's field and value controls.
            if (wasStatless && index < statFieldRows.size()) {
                statValueRows.get(index).m_94144_(entry.valueText);
                applyStatRowInteractivity(entry, statFieldRows.get(index), statValueRows.get(index), statAddButtons.get(index));
            }
        }
        // If type is statless, field/value must not be modified.
        if (field != null && !entry.statless) entry.field = field;
        if (valueText != null && !entry.statless) entry.valueText = valueText;
        markEdited();
    }

    /**
     * Changing the group text moves every row with the same group key; names and levels stay,
     * except the sentinel, which is cleared for the default group.
     */
    private void updateTraitEntry(int index, String group, String name, String levelText) {
        if (index < 0 || index >= traitEntries.size()) return;
        TraitEntry entry = traitEntries.get(index);
        // A group change applies to every row of the group; names and levels are kept.
        if (group != null && !entry.group.equals(group)) {
            for (int row = 0; row < traitEntries.size(); row++) {
                TraitEntry sibling = traitEntries.get(row);
                if (sibling.groupKey != entry.groupKey) continue;
                sibling.group = group;
                // The empty-group sentinel has no meaning for the default group, so clear it.
                if (group.isBlank() && EditorChoices.EMPTY_TRAITS_ID.equals(sibling.name)) {
                    sibling.name = ""; if (row < traitNameRows.size()) traitNameRows.get(row).m_94144_("");
                }
                if (row < traitGroupRows.size() && !traitGroupRows.get(row).m_94155_().equals(group)) traitGroupRows.get(row).m_94144_(group);
                if (row < traitLevelRows.size()) applyTraitRowInteractivity(sibling, traitLevelRows.get(row), traitAddButtons.get(row));
            }
        }
        // A new name may turn the row into or out of the sentinel, so the level box and add button
        // are re-evaluated.
        if (name != null) { entry.name = name; if (index < traitLevelRows.size()) applyTraitRowInteractivity(entry, traitLevelRows.get(index), traitAddButtons.get(index)); }
        if (levelText != null) entry.levelText = levelText;
        markEdited();
    }

    /** Returns the stat prototype that determines the editing control, preferring the stat type's defaults. */
    private JsonElement statPrototype(StatEntry entry) {
        JsonObject defaults = statDefaults.computeIfAbsent(entry.type, EditorChoices::statDefaults);
        if (defaults.has(entry.field)) return defaults.get(entry.field);
        for (MaterialOverride material : working.values()) {
            JsonElement stats = material.getStats().get("stats");
            if (stats == null || !stats.isJsonObject()) continue;
            JsonElement group = stats.getAsJsonObject().get(entry.type);
            if (group != null && group.isJsonObject() && group.getAsJsonObject().has(entry.field)) return group.getAsJsonObject().get(entry.field);
        }
        if (entry.field.equals("mining_tier")) return new JsonPrimitive("");
        if (entry.field.equals("optional")) return new JsonPrimitive(false);
        return entry.value;
    }

    /**
     * A numeric prototype with text "1.50" gives the number 1.50; text "abc" or blank throws, and
     * buildStatsDocument turns that into an error status. Any other prototype keeps the text as a
     * string.
     */
    private JsonElement statValue(StatEntry entry) {
        if (!entry.value.isJsonPrimitive() && !entry.value.isJsonNull()) return entry.value.deepCopy();
        JsonElement prototype = statPrototype(entry);
        if (prototype.isJsonPrimitive() && prototype.getAsJsonPrimitive().isBoolean()) {
            if (!entry.valueText.equals("true") && !entry.valueText.equals("false")) throw new IllegalArgumentException(I18n.m_118938_("screen.tinkers_material_editor.err_boolean_choice"));
            return new JsonPrimitive(Boolean.parseBoolean(entry.valueText));
        }
        if (prototype.isJsonPrimitive() && prototype.getAsJsonPrimitive().isNumber()) return new JsonPrimitive(new BigDecimal(entry.valueText.trim()));
        return new JsonPrimitive(entry.valueText);
    }

    /**
     * Tags are written before any check, so they reach the override even if the rest fails.
     * Everything else is built into new objects and stored only when every part succeeds; with
     * reportErrors false a failure is silent and the override keeps its previous definition, stats
     * and traits.
     */
    private boolean applyControlsToOverride(boolean reportErrors) {
        if (selectedMaterial == null) return false;
        writeTagsToOverride();
        if (!conditionRule.valid() || !redirectRule.valid()) {
            if (reportErrors) status = I18n.m_118938_("screen.tinkers_material_editor.err_rule_incomplete");
            return false;
        }
        MaterialOverride override = currentOverride();
        // The hidden box must hold a JSON object; anything else makes the whole apply fail.
        JsonObject definition = parseRequiredObject(definitionJsonBox.m_94155_(), "definition", reportErrors);
        JsonObject stats = buildStatsDocument(reportErrors);
        JsonObject traits = buildTraitsDocument(reportErrors);
        if (definition == null || stats == null || traits == null) return false;
        try {
            // Example: "  3 " stores 3, blank removes the key, and "3.5" fails the apply with the
            // integer error.
            if (!tierBox.m_94155_().isBlank()) definition.addProperty("tier", Integer.parseInt(tierBox.m_94155_().trim())); else definition.remove("tier");
            if (!sortOrderBox.m_94155_().isBlank()) definition.addProperty("sortOrder", Integer.parseInt(sortOrderBox.m_94155_().trim())); else definition.remove("sortOrder");
        } catch (NumberFormatException exception) { if (reportErrors) status = I18n.m_118938_("screen.tinkers_material_editor.err_tier_sort_int"); return false; }
        definition.addProperty("craftable", craftable);
        definition.addProperty("hidden", hidden);
        if (!rarityBox.m_94155_().isBlank()) definition.addProperty("rarity", rarityBox.m_94155_().trim()); else definition.remove("rarity");
        if (!applyOptionalJson(definition, conditionJsonBox.m_94155_(), "condition", reportErrors) || !applyOptionalJson(definition, redirectJsonBox.m_94155_(), "redirect", reportErrors)) return false;
        override.setDefinition(definition); override.setStats(stats); override.setTraits(traits);
        // The hidden boxes are refreshed with the built JSON, so the next apply and the next draft
        // start from what was stored.
        definitionJsonBox.m_94144_(EditorConfigStore.GSON.toJson(definition)); statsJsonBox.m_94144_(EditorConfigStore.GSON.toJson(stats)); traitsJsonBox.m_94144_(EditorConfigStore.GSON.toJson(traits));
        draftForms.remove(selectedMaterial);
        if (reportErrors) { issues.clear(); issues.addAll(EditorValidator.validateMaterial(selectedMaterial, override)); }
        return true;
    }

    /** Serializes stat entries into the stats document, reconciled against the base material. */
    private JsonObject buildStatsDocument(boolean setErrorStatus) {
        JsonObject document = parseObjectOrEmpty(statsJsonBox.m_94155_(), "stats", setErrorStatus);
        if (document == null) return null;
        JsonObject stats = new JsonObject();
        for (StatEntry entry : statEntries) {
            if (entry.type.isBlank()) { if (setErrorStatus) status = I18n.m_118938_("screen.tinkers_material_editor.err_stat_incomplete"); return null; }
            // Statless stat type: serialize as {} without field/value.
            if (entry.statless || EditorChoices.isStatlessType(entry.type)) {
                if (stats.has(entry.type)) { if (setErrorStatus) status = I18n.m_118938_("screen.tinkers_material_editor.err_stat_duplicate", entry.type); return null; }
                stats.add(entry.type, new JsonObject());
                continue;
            }
            if (entry.field.isBlank()) { if (setErrorStatus) status = I18n.m_118938_("screen.tinkers_material_editor.err_stat_incomplete"); return null; }
            JsonElement value;
            try { value = statValue(entry); } catch (RuntimeException exception) { if (setErrorStatus) status = I18n.m_118938_("screen.tinkers_material_editor.err_stat_value", exception.getMessage()); return null; }
            // The parsed value is stored back so later prototype lookups see the typed value.
            entry.value = value.deepCopy();
            JsonObject stat = stats.has(entry.type) && stats.get(entry.type).isJsonObject() ? stats.getAsJsonObject(entry.type) : new JsonObject();
            if (stat.has(entry.field)) { if (setErrorStatus) status = I18n.m_118938_("screen.tinkers_material_editor.err_stat_duplicate", entry.type + " / " + entry.field); return null; }
            stat.add(entry.field, value.deepCopy());
            stats.add(entry.type, stat);
        }
        // Reconcile with the base material: base stat groups missing from the form are
        // written as null, and base fields missing from a kept group are filled from the
        // stat type's defaults where available.
        MaterialOverride baseOverride = getBaseMaterial(selectedMaterial);
        JsonElement baseStatsElem = baseOverride.getStats().get("stats");
        if (baseStatsElem != null && baseStatsElem.isJsonObject()) {
            for (Map.Entry<String, JsonElement> baseEntry : baseStatsElem.getAsJsonObject().entrySet()) {
                String baseType = baseEntry.getKey();
                if (!stats.has(baseType)) {
                    stats.add(baseType, JsonNull.INSTANCE);
                    continue;
                }
                if (!stats.get(baseType).isJsonObject() || !baseEntry.getValue().isJsonObject()) continue;
                JsonObject currentGroup = stats.getAsJsonObject(baseType);
                JsonObject baseGroup = baseEntry.getValue().getAsJsonObject();
                // Fill missing fields with default values only when a default exists.
                JsonObject defaults = statDefaults.computeIfAbsent(baseType, EditorChoices::statDefaults);
                for (String baseField : baseGroup.keySet()) {
                    if (currentGroup.has(baseField)) continue;
                    if (defaults.has(baseField)) {
                        currentGroup.add(baseField, defaults.get(baseField).deepCopy());
                    }
                }
            }
        }
        document.add("stats", stats);
        return document;
    }

    /** Serializes traits and grouped entries without discarding unknown per-trait fields. */
    private JsonObject buildTraitsDocument(boolean setErrorStatus) {
        JsonObject document = parseObjectOrEmpty(traitsJsonBox.m_94155_(), "traits", setErrorStatus);
        if (document == null) return null;
        JsonArray defaults = new JsonArray(); JsonObject perStat = new JsonObject();
        // Track which groups were explicitly set to empty by the user (via empty-group sentinel).
        Set<String> explicitEmptyGroups = new LinkedHashSet<>();
        for (TraitEntry entry : traitEntries) {
            if (entry.name.isBlank()) { if (setErrorStatus) status = I18n.m_118938_("screen.tinkers_material_editor.err_trait_incomplete"); return null; }
            // Empty-group sentinel: write [] for this group and do not save a trait entry.
            if (EditorChoices.EMPTY_TRAITS_ID.equals(entry.name)) {
                // The default group's array is always written, even when empty.
                if (entry.group.isBlank()) continue; // traits.default is always written, no marker needed
                if (perStat.has(entry.group)) { if (setErrorStatus) status = I18n.m_118938_("screen.tinkers_material_editor.err_trait_empty_conflict", entry.group); return null; }
                perStat.add(entry.group, new JsonArray());
                explicitEmptyGroups.add(entry.group);
                continue;
            }
            // A trait in a group that was explicitly set to empty is a conflict.
            if (explicitEmptyGroups.contains(entry.group)) {
                if (setErrorStatus) status = I18n.m_118938_("screen.tinkers_material_editor.err_trait_empty_conflict", entry.group);
                return null;
            }
            int level;
            try { level = Integer.parseInt(entry.levelText == null ? "" : entry.levelText.trim()); }
            catch (NumberFormatException exception) { if (setErrorStatus) status = I18n.m_118938_("screen.tinkers_material_editor.err_trait_level_int"); return null; }
            if (level < 1) { if (setErrorStatus) status = I18n.m_118938_("screen.tinkers_material_editor.err_trait_level_min"); return null; }
            entry.level = level;
            // Unknown fields from the original trait object are kept; only name and level are
            // replaced.
            JsonObject trait = entry.original.deepCopy(); trait.addProperty("name", entry.name); trait.addProperty("level", level);
            if (entry.group.isBlank()) defaults.add(trait);
            else {
                JsonArray group = perStat.has(entry.group) && perStat.get(entry.group).isJsonArray() ? perStat.getAsJsonArray(entry.group) : new JsonArray();
                group.add(trait); perStat.add(entry.group, group);
            }
        }
        // Base material perStat groups not listed in the form inherit the traits of their
        // stat family group, or the default traits.
        MaterialOverride baseOverride = getBaseMaterial(selectedMaterial);
        JsonElement basePerStat = baseOverride.getTraits().get("perStat");
        if (basePerStat != null && basePerStat.isJsonObject()) {
            for (String baseGroup : basePerStat.getAsJsonObject().keySet()) {
                if (perStat.has(baseGroup)) continue; // already built from editor entries
                perStat.add(baseGroup, inheritedTraitsForGroup(baseGroup, defaults, perStat));
            }
        }
        document.remove("default"); document.remove("perStat"); document.add("default", defaults);
        if (perStat.size() > 0) document.add("perStat", perStat);
        return document;
    }

    /** Traits for a stat group missing from traits.perStat: its family group's traits, else traits.default. */
    private static JsonArray inheritedTraitsForGroup(String statId, JsonArray defaults, JsonObject perStat) {
        String fallback = switch (statId) {
            case "tconstruct:head", "tconstruct:handle", "tconstruct:binding" -> "tconstruct:melee_harvest";
            case "tconstruct:limb", "tconstruct:grip", "tconstruct:bowstring" -> "tconstruct:ranged";
            case "tconstruct:plating_helmet", "tconstruct:plating_chestplate", "tconstruct:plating_leggings", "tconstruct:plating_boots", "tconstruct:plating_shield", "tconstruct:maille", "tconstruct:shield_core", "tconstruct:cuirass" -> "tconstruct:armor";
            case "tconstruct:arrow_head", "tconstruct:arrow_shaft", "tconstruct:fletching" -> "tconstruct:ammo";
            default -> "";
        };
        if (!fallback.isEmpty() && perStat.has(fallback) && perStat.get(fallback).isJsonArray()) return perStat.getAsJsonArray(fallback).deepCopy();
        return defaults.deepCopy();
    }

    /** Parses blank JSON as {@code {}} while still reporting visible parse errors. */
    private JsonObject parseObjectOrEmpty(String raw, String field, boolean setErrorStatus) {
        if (raw == null || raw.isBlank()) return new JsonObject();
        return parseRequiredObject(raw, field, setErrorStatus);
    }

    /**
     * The error status reads the field name, " JSON: " and the parser message, for example "stats
     * JSON: stats root must be JSON object".
     */
    private JsonObject parseRequiredObject(String raw, String field, boolean setErrorStatus) {
        try { JsonElement parsed = JsonParser.parseString(raw == null ? "" : raw); if (!parsed.isJsonObject()) throw new IllegalArgumentException(field + " root must be JSON object"); return parsed.getAsJsonObject(); }
        catch (RuntimeException exception) { if (setErrorStatus) status = field + " JSON: " + exception.getMessage(); return null; }
    }

    /** Applies optional JSON only when present; blank deletes a previous value. */
    private boolean applyOptionalJson(JsonObject target, String raw, String field, boolean setErrorStatus) {
        if (raw == null || raw.isBlank()) { target.remove(field); return true; }
        try { JsonElement parsed = JsonParser.parseString(raw.trim()); if (parsed.isJsonNull()) throw new IllegalArgumentException(field + " cannot be null"); target.add(field, parsed.deepCopy()); return true; }
        catch (RuntimeException exception) { if (setErrorStatus) status = field + " JSON: " + exception.getMessage(); return false; }
    }

    /**
     * A missing key gives "", which applyOptionalJson reads back as a removal.
     */
    private String getJsonString(JsonObject object, String key) { return object.has(key) ? EditorConfigStore.GSON.toJson(object.get(key)) : ""; }
    private Component craftableText() { return Component.m_237110_("screen.tinkers_material_editor.craftable_value", Component.m_237115_(craftable ? "screen.tinkers_material_editor.operation_on" : "screen.tinkers_material_editor.operation_off")); }
    private Component hiddenText() { return Component.m_237110_("screen.tinkers_material_editor.hidden_value", Component.m_237115_(hidden ? "screen.tinkers_material_editor.operation_on" : "screen.tinkers_material_editor.operation_off")); }

    /**
     * Adds a stat row. {@code afterIndex == -1} appends; otherwise inserts the new
     * row immediately after the specified row and groups it with the same stat type.
     */
    private void addStatField(int afterIndex) {
        if (selectedMaterial == null) return;
        StatEntry added = new StatEntry("", "", new JsonPrimitive(0), false);
        int insertIndex = afterIndex < 0 ? statEntries.size() : afterIndex + 1;
        if (afterIndex >= 0) {
            StatEntry prev = statEntries.get(afterIndex);
            if (prev.statless) return;
            added.type = prev.type; added.groupKey = prev.groupKey;
        }
        statEntries.add(insertIndex, added);
        rebuildDynamicEditors(); layoutEditorWidgets(); m_7522_(afterIndex < 0 ? statTypeRows.get(insertIndex) : statFieldRows.get(insertIndex)); markEdited();
    }

    /** Deletes one stat entry; all dynamic controls are rebuilt together to prevent misaligned row indices. */
    private void removeStatField(int index) {
        if (selectedMaterial == null || index < 0 || index >= statEntries.size()) return;
        statEntries.remove(index); rebuildDynamicEditors(); layoutEditorWidgets(); previewDirty = true; status = I18n.m_118938_("screen.tinkers_material_editor.status_stat_removed");
    }

    /**
     * Adds a trait row. {@code afterIndex == -1} appends; otherwise inserts and
     * groups the new row with the specified trait group.
     */
    private void addTrait(int afterIndex) {
        if (selectedMaterial == null) return;
        TraitEntry added = new TraitEntry("", "", 1, null);
        int insertIndex = afterIndex < 0 ? traitEntries.size() : afterIndex + 1;
        if (afterIndex >= 0) {
            TraitEntry prev = traitEntries.get(afterIndex);
            if (EditorChoices.EMPTY_TRAITS_ID.equals(prev.name)) return;
            added.group = prev.group; added.groupKey = prev.groupKey;
        }
        traitEntries.add(insertIndex, added);
        rebuildDynamicEditors(); layoutEditorWidgets(); m_7522_(afterIndex < 0 ? traitGroupRows.get(insertIndex) : traitNameRows.get(insertIndex)); markEdited();
    }

    /** Deletes one trait entry; all dynamic controls are rebuilt together to prevent misaligned row indices. */
    private void removeTrait(int index) {
        if (selectedMaterial == null || index < 0 || index >= traitEntries.size()) return;
        traitEntries.remove(index); rebuildDynamicEditors(); layoutEditorWidgets(); previewDirty = true; status = I18n.m_118938_("screen.tinkers_material_editor.status_trait_removed");
    }

    private void saveSelected() { saveSelectedInternal(); }

    /**
     * Saves and then, in singleplayer, asks the integrated server to reload its data packs.
     */
    private void saveAndReload() {
        if (!saveSelectedInternal()) return;
        Minecraft mc = Minecraft.m_91087_();
        EditorConfig.setActiveLanguage(mc.m_91102_().m_264236_());
        IntegratedServer server = mc.m_91092_();
        if (server != null) {
            status = I18n.m_118938_("screen.tinkers_material_editor.status_reloading");
            ReloadHelper.reloadSingleplayer(mc, server, error -> {
                // The reload has finished or failed part way; either way the caches may be stale,
                // so they are discarded.
                baseMaterials.clear();
                materialItemIcons.clear();
                statDefaults.clear();
                status = error == null ? I18n.m_118938_("screen.tinkers_material_editor.status_saved_and_reloaded")
                        : I18n.m_118938_("screen.tinkers_material_editor.err_reload_failed", error.getMessage());
            });
        }
    }

    /** Reload helper isolated from rendering code so screen helpers remain small. */
    private static final class ReloadHelper {
        /**
         * Rescans the pack repository, reloads the same selected packs, then chains the client
         * reload; onComplete runs with the error or null on the client's executor.
         */
        private static void reloadSingleplayer(Minecraft mc, IntegratedServer server, Consumer<Throwable> onComplete) {
            // Rescan the pack repository, reload the selected data packs, then the client resources.
            server.m_129891_().m_10506_();
            ArrayList<String> selectedPacks = new ArrayList<>(server.m_129891_().m_10523_());
            // Chain: reload the data packs, then reload client resources, then run onComplete with
            // the failure of either, or null. Both continuations use the client as executor, so
            // they run on the client thread.
            server.m_129861_(selectedPacks).thenComposeAsync(done -> mc.m_91391_(), mc).whenCompleteAsync((done, error) -> onComplete.accept(error), mc);
        }
    }

    /**
     * Checks in order: corrupt target file, invalid appearance, a form that does not apply, then
     * validation errors. A copy is written to disk, and the ledger is updated only after the write
     * succeeds.
     */
    private boolean saveSelectedInternal() {
        if (isSelectedMaterialFileCorrupt()) { status = I18n.m_118938_("screen.tinkers_material_editor.err_corrupt_target"); return false; }
        if (appearance != null && !appearance.valid()) { status = I18n.m_118938_("screen.tinkers_material_editor.err_appearance_invalid"); return false; }
        if (selectedMaterial == null || !applyControlsToOverride(true)) return false;
        boolean hasError = issues.stream().anyMatch(issue -> issue.getSeverity() == ValidationIssue.Severity.ERROR);
        if (hasError) { LogUtils.getLogger().warn("Material save rejected: material={}, issues={}", selectedMaterial, issues); status = I18n.m_118938_("screen.tinkers_material_editor.invalid"); return false; }
        MaterialOverride snapshot = currentOverride().copy();
        try {
            EditorConfigStore.saveMaterial(selectedMaterial, snapshot);
            config.putMaterial(selectedMaterial, snapshot);
            status = I18n.m_118938_("screen.tinkers_material_editor.saved");
            return true;
        } catch (IOException exception) { status = I18n.m_118938_("screen.tinkers_material_editor.err_save_failed", exception.getMessage()); return false; }
    }

    /**
     * A material that is neither in the registry nor saved is dropped from the list and the first
     * ID is selected. Otherwise the working copy and draft are discarded and selectMaterial
     * reloads it from the ledger or game data.
     */
    private void resetSelected() {
        if (selectedMaterial == null) return;
        String id = selectedMaterial;
        boolean unsavedNewMaterial = !registryMaterials.containsKey(id) && config.getMaterial(id) == null;
        working.remove(id); draftForms.remove(id); materialItemIcons.remove(id); selectedMaterial = null;
        if (unsavedNewMaterial) {
            materialIds.remove(id);
            if (!materialIds.isEmpty()) selectMaterial(materialIds.get(0));
            status = I18n.m_118938_("screen.tinkers_material_editor.status_discarded_new");
            return;
        }
        selectMaterial(id);
        status = I18n.m_118938_("screen.tinkers_material_editor.status_reset_done");
    }

    /**
     * Deletes the file and clears its broken-file mark so saving is allowed again. Config-only
     * materials leave the list; registry materials are reloaded from base data into working so
     * selectMaterial picks that copy, and a failed base load makes selectMaterial load from game
     * data instead.
     */
    private void removeOverride() {
        if (selectedMaterial == null) return;
        String id = selectedMaterial;
        try {
            Path file = EditorConfigStore.materialFile(EditorConfigStore.getConfigDirectory(), id);
            EditorConfigStore.deleteMaterial(id); brokenFiles.remove(file); config.removeMaterial(id);
            working.remove(id); draftForms.remove(id); materialItemIcons.remove(id);
            boolean isConfigOnlyMaterial = !registryMaterials.containsKey(id);
            selectedMaterial = null;
            if (isConfigOnlyMaterial) {
                // A draft or disk-only material has no underlying source material to reload.
                materialIds.remove(id);
                if (!materialIds.isEmpty()) selectMaterial(materialIds.get(0));
            } else {
                Minecraft mc = Minecraft.m_91087_(); ResourceLocation loc = ResourceLocation.m_135820_(id);
                if (mc.m_91092_() != null && loc != null) try { working.put(id, MaterialDataLoader.loadBase(mc.m_91092_().m_177941_(), loc)); } catch (IOException ignored) {}
                selectMaterial(id);
            }
            status = I18n.m_118938_("screen.tinkers_material_editor.status_override_removed");
        } catch (IOException | RuntimeException exception) { status = I18n.m_118938_("screen.tinkers_material_editor.err_delete_failed", exception.getMessage()); }
    }

    /**
     * Creates and stores an empty override when the selected ID has none yet.
     */
    private MaterialOverride currentOverride() { return working.computeIfAbsent(selectedMaterial, ignored -> new MaterialOverride()); }

    /**
     * Starts a new, unsaved editor entry for the given ID from an item.
     *
     * <p>The item's display name and registry ID become the starting appearance and
     * material input; stats come from {@link #createMaterialTemplate()}.
     * Returns false if the ID is invalid, contains a path or already exists.
     */
    boolean beginMaterial(String id, ItemStack item) {
        ResourceLocation parsed = ResourceLocation.m_135820_(id);
        if (parsed == null || !parsed.toString().equals(id) || id.contains("/") || materialIds.contains(id)) return false;
        // Preserve unsaved edits before reusing shared widgets/state for the draft.
        if (selectedMaterial != null) { saveCurrentFormDraft(); applyControlsToOverride(false); }
        MaterialOverride draft = createMaterialTemplate();
        // The new material starts without traits.
        draft.setTraits(new JsonObject());
        JsonObject appearance = new JsonObject();
        appearance.addProperty("name", item.m_41786_().getString());
        appearance.addProperty("item", ForgeRegistries.ITEMS.getKey(item.m_41720_()).toString());
        JsonObject render = new JsonObject();
        // Start with a white tint so the item texture is shown unchanged.
        render.addProperty("color", "FFFFFFFF");
        render.addProperty("skipUniqueTexture", true);
        JsonArray fallbacks = new JsonArray(); fallbacks.add("metal"); render.add("fallbacks", fallbacks);
        appearance.add("render", render);
        draft.setAppearance(appearance);
        JsonObject input = new JsonObject();
        JsonObject ingredient = new JsonObject(); ingredient.add("item", appearance.get("item").deepCopy());
        input.add("ingredient", ingredient); input.addProperty("needed", 1); input.addProperty("value", 1);
        draft.setMaterialInput(input);
        JsonObject definition = draft.getDefinition();
        definition.addProperty("craftable", true);
        draft.setDefinition(definition);
        working.put(id, draft); materialIds.add(id); materialIds.sort(Comparator.naturalOrder());
        // Force selectMaterial() to install the draft.
        // Draft creation is not persisted until the user presses Save.
        selectedMaterial = null; selectMaterial(id); editorScroll = 0;
        return true;
    }

    /** Creates a minimal complete baseline which the user can immediately validate and save. */
    MaterialOverride createMaterialTemplate() {
        JsonObject definition = new JsonObject();
        definition.addProperty("craftable", true);
        definition.addProperty("hidden", false);
        definition.addProperty("tier", 1);
        definition.addProperty("sortOrder", 1000);
        // Head, handle and binding stats for a basic melee/harvest material.
        JsonObject head = new JsonObject();
        head.addProperty("durability", 200);
        head.addProperty("melee_attack", 2.0d);
        head.addProperty("mining_speed", 6.0d);
        head.addProperty("mining_tier", "minecraft:iron");
        JsonObject handle = new JsonObject();
        handle.addProperty("durability", 0.1d); handle.addProperty("melee_damage", 0.0d); handle.addProperty("melee_speed", 0.0d); handle.addProperty("mining_speed", 0.0d);
        JsonObject stats = new JsonObject(); JsonObject statValues = new JsonObject();
        statValues.add("tconstruct:head", head); statValues.add("tconstruct:handle", handle); statValues.add("tconstruct:binding", new JsonObject());
        stats.add("stats", statValues);
        JsonObject traits = new JsonObject(); traits.add("default", new JsonArray());
        return new MaterialOverride(definition, stats, traits);
    }

    /**
     * Draws both panels and the sidebar list, then the editor contents, input surfaces, hints,
     * issues and status before the superclass call, then button accents, tooltips and finally the
     * dropdown so it stays on top.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        int sbLeft = sidebarLeft(), sbRight = sidebarRight(), px = panelX(), pw = panelWidth();
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
        EditorUiTheme.drawPanel(g, sbLeft, PANEL_TOP, sbRight, this.f_96544_ - PANEL_BOTTOM_MARGIN);
        EditorUiTheme.drawPanel(g, px - 5, PANEL_TOP, px + pw + 5, this.f_96544_ - PANEL_BOTTOM_MARGIN);
        List<String> visible = visibleMaterialIds();
        int maxRows = visibleMaterialRowCount();
        g.m_280588_(sbLeft + 2, PANEL_TOP + 2, sbRight - 2, this.f_96544_ - PANEL_BOTTOM_MARGIN - 2);
        // Example: sidebar row 0 is drawn at y 58 and row 2 at y 94; the drawn ID is visible index
        // row + materialScroll.
        for (int row = 0; row < maxRows && row + materialScroll < visible.size(); row++) {
            String materialId = visible.get(row + materialScroll);
            int y = (PANEL_TOP + 6) + row * 18;
            int color = materialId.equals(selectedMaterial) ? 0xFFFFD54F : 0xFFFFFFFF;
            ItemStack icon = createMaterialIcon(materialId);
            if (!icon.m_41619_()) g.m_280480_(icon, sbLeft + 4, y - 5);
            Component name = materialDisplayName(materialId);
            g.m_280488_(this.f_96547_, this.f_96547_.m_92834_(name.getString(), sbRight - sbLeft - 28), sbLeft + 24, y, color);
        }
        g.m_280618_();
        if (selectedMaterial != null) {
            int titleX = newMaterialButton.m_252754_() + newMaterialButton.m_5711_() + 8;
            g.m_280430_(this.f_96547_, materialDisplayName(selectedMaterial), titleX, 31, 0xFFFFD54F);
            g.m_280588_(px - 3, PANEL_TOP + 3, px + pw + 3, this.f_96544_ - PANEL_BOTTOM_MARGIN - 3);
            drawEditorLabels(g);
            drawJsonPreview(g);
            drawEditorScrollbar(g);
            g.m_280618_();
        }
        drawInputSurfaces(g);
        if (materialIds.isEmpty()) g.m_280430_(this.f_96547_, Component.m_237115_("screen.tinkers_material_editor.no_materials"), sbLeft + 4, 62, 0xFFFFD54F);
        if (loading) g.m_280430_(this.f_96547_, Component.m_237115_("screen.tinkers_material_editor.loading"), px + 10, 220, 0xFFFFD54F);
        // Errors sort before warnings and at most three lines are drawn, stacking upward 10 pixels
        // apart from just above the panel bottom.
        if (!issues.isEmpty()) {
            List<ValidationIssue> sortedIssues = issues.stream().sorted(Comparator.comparingInt(
                item -> item.getSeverity() == ValidationIssue.Severity.ERROR ? 0 : 1)).limit(3).toList();
            int issueY = this.f_96544_ - PANEL_BOTTOM_MARGIN - 12;
            for (ValidationIssue issue : sortedIssues) {
                int color = issue.getSeverity() == ValidationIssue.Severity.ERROR ? 0xFFFF5555 : 0xFFFFAA00;
                String line = this.f_96547_.m_92834_(issue.toString(), pw - 16);
                g.m_280488_(this.f_96547_, line, px + 6, issueY, color); issueY -= 10;
            }
        }
        if (!status.isBlank()) g.m_280488_(this.f_96547_, this.f_96547_.m_92834_(status, this.f_96543_ - 20), 10, 42, 0xFFFFD54F);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        drawButtonAccents(g);
        // While the dropdown shows its own tooltip, the screen tooltips are suppressed.
        if (!dropdown.ownsTooltip()) { renderMaterialListTooltip(g, visible, mouseX, mouseY); renderEditorTooltip(g, mouseX, mouseY); renderEntryTooltip(g, mouseX, mouseY); }
        // The dropdown renders last so it stays on top.
        dropdown.render(g, this.f_96547_, this.f_96543_, this.f_96544_, mouseX, mouseY);
    }

    /**
     * Example: "#336699" becomes "FF336699" and is drawn as a swatch; text of any other length
     * than 6 or 8 hex digits draws nothing.
     */
    private void drawInputSurfaces(GuiGraphics g) {
        for (EditBox box : List.of(searchBox, tagsBox, tierBox, sortOrderBox, rarityBox, conditionRule.valueBox, redirectRule.valueBox)) EditorUiTheme.drawInputSurface(g, box);
        appearance.boxes.forEach(box -> EditorUiTheme.drawInputSurface(g, box)); materialInput.boxes.forEach(box -> EditorUiTheme.drawInputSurface(g, box)); materialFluid.boxes.forEach(box -> EditorUiTheme.drawInputSurface(g, box));
        // Draw a colour swatch just left of the tint input for instant visual feedback.
        EditBox colorBox = appearance.boxes.get(2);
        if (colorBox.f_93624_) {
            try {
                String hex = colorBox.m_94155_().replace("#", "").trim();
                if (hex.length() == 6) hex = "FF" + hex;
                if (hex.matches("[0-9A-Fa-f]{8}")) {
                    int swatchRight = colorBox.m_252754_() - 4;
                    int swatchLeft = swatchRight - 16;
                    g.m_280509_(swatchLeft - 1, colorBox.m_252907_() + 2, swatchRight + 1, colorBox.m_252907_() + 18, 0xFF87929A);
                    g.m_280509_(swatchLeft, colorBox.m_252907_() + 3, swatchRight, colorBox.m_252907_() + 17, (int) Long.parseLong(hex, 16));
                }
            } catch (NumberFormatException ignored) {}
        }
        for (EditBox box : statTypeRows) EditorUiTheme.drawInputSurface(g, box); for (EditBox box : statFieldRows) EditorUiTheme.drawInputSurface(g, box); for (EditBox box : statValueRows) EditorUiTheme.drawInputSurface(g, box);
        for (EditBox box : traitGroupRows) EditorUiTheme.drawInputSurface(g, box); for (EditBox box : traitNameRows) EditorUiTheme.drawInputSurface(g, box); for (EditBox box : traitLevelRows) EditorUiTheme.drawInputSurface(g, box);
    }

    private void drawButtonAccents(GuiGraphics g) {
        for (Button button : List.of(newMaterialButton, saveButton, saveReloadButton, resetButton, removeOverrideButton, closeButton, craftableButton, hiddenButton, addStatButton, addTraitButton, appearance.modeButton, conditionRule.modeButton, redirectRule.modeButton, materialInput.modeButton, materialFluid.modeButton, materialFluid.meltingButton)) EditorUiTheme.drawButtonAccent(g, button);
    }

    /**
     * Stat and trait titles use rows computed by layoutEditorWidgets, so they move with the entry
     * counts.
     */
    private void drawEditorLabels(GuiGraphics graphics) {
        // Every label uses the same row constant as its widget.
        drawEditorSection(graphics, ROW_SEC_BASIC, "screen.tinkers_material_editor.sec_basic");
        drawEditorLabel(graphics, ROW_APP_ID, "screen.tinkers_material_editor.app_id"); drawEditorLabel(graphics, ROW_APP_NAME, "screen.tinkers_material_editor.app_name"); drawEditorLabel(graphics, ROW_TAGS, "screen.tinkers_material_editor.material_tags");
        drawEditorSection(graphics, ROW_SEC_APPEARANCE, "screen.tinkers_material_editor.sec_appearance");
        drawEditorLabel(graphics, ROW_APP_MODE, "screen.tinkers_material_editor.app_mode");
        drawEditorLabel(graphics, ROW_APP_COLOR, "screen.tinkers_material_editor.app_color");
        drawEditorLabel(graphics, ROW_APP_FALLBACKS, "screen.tinkers_material_editor.app_fallbacks");
        drawEditorLabel(graphics, ROW_APP_TEXTURE, "screen.tinkers_material_editor.app_texture_short");
        drawEditorLabel(graphics, ROW_APP_LUMINOSITY, "screen.tinkers_material_editor.app_luminosity");
        drawEditorSection(graphics, ROW_SEC_DEFINITION, "screen.tinkers_material_editor.sec_definition");
        drawEditorLabel(graphics, ROW_DEF_TIER, "screen.tinkers_material_editor.tier");
        drawEditorLabel(graphics, ROW_DEF_SORT, "screen.tinkers_material_editor.sort_order");
        drawEditorLabel(graphics, ROW_DEF_RARITY, "screen.tinkers_material_editor.rarity");
        drawEditorSection(graphics, ROW_SEC_INPUT, "screen.tinkers_material_editor.material_input");
        drawEditorLabel(graphics, ROW_INPUT_NEEDED, "screen.tinkers_material_editor.input_needed");
        drawEditorLabel(graphics, ROW_INPUT_VALUE, "screen.tinkers_material_editor.input_value");
        drawEditorLabel(graphics, ROW_INPUT_LEFTOVER, "screen.tinkers_material_editor.input_leftover_label");
        drawEditorSection(graphics, ROW_SEC_FLUID, "screen.tinkers_material_editor.sec_fluid");
        drawEditorLabel(graphics, ROW_FLUID_AMOUNT, "screen.tinkers_material_editor.fluid_amount_label");
        drawEditorLabel(graphics, ROW_FLUID_TEMP, "screen.tinkers_material_editor.fluid_temp_label");
        drawEditorLabel(graphics, ROW_FLUID_COMPOSITE, "screen.tinkers_material_editor.fluid_composite_label");
        drawEditorSection(graphics, statsStartRow, "screen.tinkers_material_editor.stats");
        if (statEntries.isEmpty()) drawEditorSubHint(graphics, statsStartRow + 1, "screen.tinkers_material_editor.no_stat_fields");
        drawEditorSection(graphics, traitStartRow, "screen.tinkers_material_editor.traits");
        if (traitEntries.isEmpty()) drawEditorSubHint(graphics, traitStartRow + 1, "screen.tinkers_material_editor.no_trait_fields");
        drawEditorHint(graphics, previewRow, "screen.tinkers_material_editor.json_preview");
    }

    private void drawEditorSection(GuiGraphics g, int row, String translationKey) {
        int y = editorRowY(row);
        if (isEditorRowVisible(y, 20)) g.m_280430_(this.f_96547_, Component.m_237115_(translationKey), panelX() + 10, y + 6, 0xFFFFD54F);
    }
    private void drawEditorLabel(GuiGraphics g, int row, String translationKey) {
        int y = editorRowY(row);
        if (isEditorRowVisible(y, 20)) g.m_280430_(this.f_96547_, Component.m_237115_(translationKey), panelX() + 10, y + 6, 0xFFFFFFFF);
    }
    private void drawEditorSubHint(GuiGraphics g, int row, String translationKey) {
        int y = editorRowY(row);
        if (isEditorRowVisible(y, 20)) g.m_280430_(this.f_96547_, Component.m_237115_(translationKey), panelX() + 14, y + 6, 0xFF9E9E9E);
    }
    /**
     * The preview title is drawn 10 pixels above its row, while visibility is still tested on the
     * row itself.
     */
    private void drawEditorHint(GuiGraphics g, int row, String translationKey) {
        int y = editorRowY(row);
        if (isEditorRowVisible(y, 20)) g.m_280430_(this.f_96547_, Component.m_237115_(translationKey), panelX() + 10, y - 10, 0xFFBDBDBD);
    }

    /**
     * Example: viewport 300 and content 900 give a 100-pixel thumb; maximum scroll is 600, so at
     * scroll 300 the thumb top is top + 200 * 300 / 600 = top + 100.
     */
    private void drawEditorScrollbar(GuiGraphics g) {
        int top = EDITOR_CONTENT_TOP; int bottom = editorViewportBottom(); int viewportHeight = Math.max(1, bottom - top);
        int contentHeight = editorContentRowCount() * EDITOR_ROW_HEIGHT; if (contentHeight <= viewportHeight) return;
        int trackHeight = bottom - top; int thumbHeight = Math.max(24, trackHeight * viewportHeight / contentHeight);
        int thumbTop = top + (trackHeight - thumbHeight) * editorScroll / Math.max(1, editorMaximumScroll());
        int barX = panelX() + panelWidth() - 6; g.m_280509_(barX, top, barX + 4, bottom, 0xFF555555); g.m_280509_(barX, thumbTop, barX + 4, thumbTop + thumbHeight, 0xFFE0E0E0);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The dropdown gets the click first.
        if (dropdown.click(mouseX, mouseY, button)) { previewDirty = true; return true; }
        int sbLeft = sidebarLeft(), sbRight = sidebarRight();
        if (button == 0 && mouseX >= sbLeft && mouseX < sbRight && mouseY >= PANEL_TOP + 6 && mouseY < this.f_96544_ - 40) {
            List<String> visible = visibleMaterialIds(); int maxRows = visibleMaterialRowCount(); int index = (int) ((mouseY - (PANEL_TOP + 6)) / 18) + materialScroll;
            if (index >= materialScroll && index < visible.size() && index < materialScroll + maxRows) { saveCurrentFormDraft(); applyControlsToOverride(false); selectMaterial(visible.get(index)); return true; }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (dropdown.scroll(mouseX, mouseY, delta)) return true;
        int px = panelX(), pw = panelWidth();
        if (mouseX >= px - 5 && mouseX <= px + pw + 5 && mouseY >= PANEL_TOP + 4 && mouseY <= editorViewportBottom()) {
            editorScroll = Math.max(0, Math.min(editorMaximumScroll(), editorScroll - (int) Math.signum(delta) * EDITOR_ROW_HEIGHT));
            layoutEditorWidgets(); return true;
        }
        if (mouseX >= sidebarLeft() && mouseX < sidebarRight()) { List<String> visible = visibleMaterialIds(); if (!visible.isEmpty()) { int maximum = Math.max(0, visible.size() - visibleMaterialRowCount()); materialScroll = Math.max(0, Math.min(maximum, materialScroll - (int) Math.signum(delta))); return true; } }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private List<String> visibleMaterialIds() { return materialIds.stream().filter(this::matchesSearch).toList(); }

    /**
     * Uses the same row mapping as the click handler, so the tooltip always names the entry a
     * click would select.
     */
    private void renderMaterialListTooltip(GuiGraphics graphics, List<String> visible, int mouseX, int mouseY) {
        if (mouseX < sidebarLeft() || mouseX >= sidebarRight() || mouseY < PANEL_TOP + 6 || mouseY >= this.f_96544_ - 40) return;
        int maxRows = visibleMaterialRowCount(); int index = (mouseY - (PANEL_TOP + 6)) / 18 + materialScroll;
        if (index >= materialScroll && index < visible.size() && index < materialScroll + maxRows) graphics.m_280557_(this.f_96547_, Component.m_237113_(visible.get(index)), mouseX, mouseY);
    }

    /**
     * Maps the mouse to a content row including editorScroll. Example: at scroll 0, y =
     * EDITOR_CONTENT_TOP + 95 is row 3, the tags row. Stat and trait sections show their help only
     * off the entry rows.
     */
    private void renderEditorTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int px = panelX(), pw = panelWidth();
        if (selectedMaterial == null || mouseX < px || mouseX > px + pw || mouseY < EDITOR_CONTENT_TOP - 4 || mouseY > editorViewportBottom()) return;
        int row = (mouseY - EDITOR_CONTENT_TOP + editorScroll) / EDITOR_ROW_HEIGHT;
        String text = switch (row) {
            case ROW_APP_ID -> I18n.m_118938_("screen.tinkers_material_editor.help_app_id");
            case ROW_APP_NAME -> I18n.m_118938_("screen.tinkers_material_editor.help_app_name");
            case ROW_TAGS -> I18n.m_118938_("screen.tinkers_material_editor.help_material_tags") + existingTagsSummary(selectedMaterial);
            case ROW_APP_MODE -> I18n.m_118938_("screen.tinkers_material_editor.help_app_mode");
            case ROW_APP_COLOR -> I18n.m_118938_("screen.tinkers_material_editor.help_app_color");
            case ROW_APP_FALLBACKS -> I18n.m_118938_("screen.tinkers_material_editor.help_app_fallbacks");
            case ROW_APP_TEXTURE -> I18n.m_118938_("screen.tinkers_material_editor.help_app_texture");
            case ROW_APP_LUMINOSITY -> I18n.m_118938_("screen.tinkers_material_editor.help_app_luminosity");
            case ROW_DEF_TIER -> I18n.m_118938_(mouseX >= craftableButton.m_252754_() ? "screen.tinkers_material_editor.help_craftable" : "screen.tinkers_material_editor.help_tier");
            case ROW_DEF_SORT -> I18n.m_118938_(mouseX >= hiddenButton.m_252754_() ? "screen.tinkers_material_editor.help_hidden" : "screen.tinkers_material_editor.help_sort_order");
            case ROW_DEF_RARITY -> I18n.m_118938_("screen.tinkers_material_editor.help_rarity");
            case ROW_DEF_CONDITION -> I18n.m_118938_("screen.tinkers_material_editor.help_condition");
            case ROW_DEF_REDIRECT -> I18n.m_118938_("screen.tinkers_material_editor.help_redirect");
            case ROW_SEC_INPUT, ROW_INPUT_INGREDIENT, ROW_INPUT_NEEDED, ROW_INPUT_VALUE, ROW_INPUT_LEFTOVER -> I18n.m_118938_("screen.tinkers_material_editor.help_material_input") + MaterialInputControls.existingRecipesSummary(selectedMaterial);
            case ROW_SEC_FLUID, ROW_FLUID_ID, ROW_FLUID_AMOUNT, ROW_FLUID_TEMP, ROW_FLUID_COMPOSITE -> I18n.m_118938_("screen.tinkers_material_editor.help_material_fluid") + MaterialFluidControls.existingFluidSummary(selectedMaterial);
            default -> {
                int statFirstRow = statsStartRow + 1;
                if (row >= statsStartRow && row <= statActionsRow && (row < statFirstRow || row >= statFirstRow + statEntries.size())) yield I18n.m_118938_("screen.tinkers_material_editor.help_stats_json");
                int traitFirstRow = traitStartRow + 1;
                if (row >= traitStartRow && row <= traitActionsRow && (row < traitFirstRow || row >= traitFirstRow + traitEntries.size())) yield I18n.m_118938_("screen.tinkers_material_editor.help_traits_json");
                yield row == previewRow ? I18n.m_118938_("screen.tinkers_material_editor.json_preview") : null;
            }
        };
        if (text != null) graphics.m_280245_(this.f_96547_, this.f_96547_.m_92923_(Component.m_237113_(text), Math.min(300, this.f_96543_ - 20)), mouseX, mouseY);
    }


    /**
     * Any failure or a material without tags gives "", so the tooltip just omits the summary.
     */
    private String existingTagsSummary(String materialId) {
        try {
            MaterialId id = MaterialId.tryParse(materialId); if (id == null) return "";
            IMaterial mat = MaterialRegistry.getMaterial(id);
            if (mat == IMaterial.UNKNOWN) return "";
            List<String> tags = MaterialRegistry.getTagSource().tagsFor(mat).map(t -> t.f_203868_().toString()).sorted().toList();
            if (tags.isEmpty()) return "";
            return "\n" + I18n.m_118938_("screen.tinkers_material_editor.existing_tags", String.join(", ", tags));
        } catch (RuntimeException ignored) { return ""; }
    }

    /**
     * Hidden type and group boxes are skipped; if rows overlap, the last match wins. Example: name
     * "tconstruct:some/mod" looks up "modifier.tconstruct.some.mod.description".
     */
    private void renderEntryTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (selectedMaterial == null) return;
        String message = null;
        for (int i = 0; i < statEntries.size(); i++) {
            StatEntry entry = statEntries.get(i);
            if (statTypeRows.get(i).f_93624_ && statTypeRows.get(i).m_5953_(mouseX, mouseY)) message = I18n.m_118938_("screen.tinkers_material_editor.tip_stat_type", entry.type);
            else if (statFieldRows.get(i).f_93624_ && statFieldRows.get(i).m_5953_(mouseX, mouseY)) message = entry.statless ? I18n.m_118938_("screen.tinkers_material_editor.desc_statless_group") : I18n.m_118938_("screen.tinkers_material_editor.tip_stat_field", entry.field) + "\n" + EditorChoices.fieldDescription(entry.type, entry.field);
            else if (statValueRows.get(i).f_93624_ && statValueRows.get(i).m_5953_(mouseX, mouseY)) message = entry.statless ? I18n.m_118938_("screen.tinkers_material_editor.desc_statless_group") : I18n.m_118938_("screen.tinkers_material_editor.tip_stat_value", entry.valueText);
        }
        for (int i = 0; i < traitEntries.size(); i++) {
            TraitEntry entry = traitEntries.get(i);
            if (traitGroupRows.get(i).f_93624_ && traitGroupRows.get(i).m_5953_(mouseX, mouseY)) message = I18n.m_118938_("screen.tinkers_material_editor.tip_trait_group", EditorChoices.statGroupLabel(entry.group));
            else if (traitNameRows.get(i).f_93624_ && traitNameRows.get(i).m_5953_(mouseX, mouseY)) {
                if (EditorChoices.EMPTY_TRAITS_ID.equals(entry.name)) message = I18n.m_118938_("screen.tinkers_material_editor.trait_explicit_empty_desc");
                else if (entry.name.isBlank()) message = I18n.m_118938_("screen.tinkers_material_editor.tip_trait_name_empty");
                else {
                    ResourceLocation parsed = ResourceLocation.m_135820_(entry.name);
                    String disp = parsed == null ? entry.name : ModifierSuggestionProvider.displayName(parsed);
                    message = disp + "\n" + entry.name + "\n" + EditorChoices.description("modifier." + entry.name.replace(':', '.').replace('/', '.') + ".description");
                }
            }
            else if (traitLevelRows.get(i).f_93624_ && traitLevelRows.get(i).m_5953_(mouseX, mouseY)) message = I18n.m_118938_("screen.tinkers_material_editor.tip_trait_level", entry.levelText);
        }
        if (message != null) graphics.m_280245_(this.f_96547_, this.f_96547_.m_92923_(Component.m_237113_(message), Math.min(300, this.f_96543_ - 20)), mouseX, mouseY);
    }
    /**
     * Order: a non-blank appearance name from working or the ledger, then the colored name from
     * the tooltip cache, then the raw ID.
     */
    private Component materialDisplayName(String materialId) {
        // Prefer a non-blank appearance.name from the override data.
        MaterialOverride override = working.get(materialId);
        if (override == null && config != null) override = config.getMaterial(materialId);
        if (override != null && override.getAppearance().has("name") && override.getAppearance().get("name").isJsonPrimitive()) {
            String name = override.getAppearance().get("name").getAsString(); if (!name.isBlank()) return Component.m_237113_(name);
        }
        try { MaterialVariantId variant = MaterialVariantId.tryParse(materialId); if (variant != null) return MaterialTooltipCache.getColoredDisplayName(variant); } catch (RuntimeException ignored) {}
        // Otherwise fall back to the plain ID.
        return Component.m_237113_(materialId);
    }
    /**
     * Order: the input ingredient item, then the appearance item, then the first non-empty recipe
     * item. Only the last lookup is cached, so edits to the override show up at once.
     */
    private ItemStack createMaterialIcon(String materialId) {
        MaterialOverride override = working.get(materialId);
        if (override == null && config != null) override = config.getMaterial(materialId);
        if (override != null) {
            JsonObject input = override.getMaterialInput();
            if (input.has("ingredient") && input.get("ingredient").isJsonObject()) {
                JsonObject ing = input.getAsJsonObject("ingredient");
                if (ing.has("item") && ing.get("item").isJsonPrimitive()) {
                    ResourceLocation itemId = ResourceLocation.m_135820_(ing.get("item").getAsString());
                    if (itemId != null && ForgeRegistries.ITEMS.containsKey(itemId)) {
                        ItemStack s = new ItemStack(ForgeRegistries.ITEMS.getValue(itemId));
                        if (!s.m_41619_()) return s;
                    }
                }
            }
            if (override.getAppearance().has("item") && override.getAppearance().get("item").isJsonPrimitive()) {
                ResourceLocation itemId = ResourceLocation.m_135820_(override.getAppearance().get("item").getAsString());
                if (itemId != null && ForgeRegistries.ITEMS.containsKey(itemId)) {
                    ItemStack s = new ItemStack(ForgeRegistries.ITEMS.getValue(itemId));
                    if (!s.m_41619_()) return s;
                }
            }
        }
        return materialItemIcons.computeIfAbsent(materialId, id -> { MaterialVariantId variant = MaterialVariantId.tryParse(id); if (variant == null) return ItemStack.f_41583_; List<ItemStack> items = MaterialRecipeCache.getItems(variant); return items.stream().filter(stack -> !stack.m_41619_()).findFirst().map(ItemStack::m_41777_).orElse(ItemStack.f_41583_); });
    }
    private boolean matchesSearch(String materialId) { if (searchBox == null || searchBox.m_94155_().isBlank()) return true; return SearchText.matches(searchBox.m_94155_(), materialId, materialDisplayName(materialId).getString()); }
    private static boolean getBoolean(JsonObject object, String key, boolean fallback) { return object.has(key) && object.get(key).isJsonPrimitive() && object.get(key).getAsJsonPrimitive().isBoolean() ? object.get(key).getAsBoolean() : fallback; }
    /**
     * Returns the text of any primitive: 3 gives "3" and a string is returned as is.
     */
    private static String getNumber(JsonObject object, String key, String fallback) { return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : fallback; }

    /** Signature covers every widget value and structured data source the preview renders. */
    private String computePreviewSignature() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(selectedMaterial).append('|')
            .append(craftable).append('|').append(hidden).append('|')
            .append(tierBox.m_94155_()).append('|').append(sortOrderBox.m_94155_()).append('|').append(rarityBox.m_94155_()).append('|')
            .append(tagsBox.m_94155_()).append('|')
            .append(conditionJsonBox.m_94155_()).append('|').append(redirectJsonBox.m_94155_()).append('|')
            .append(currentOverride().getAppearance()).append('|')
            .append(currentOverride().getMaterialInput()).append('|')
            .append(currentOverride().getMaterialFluid()).append('|')
            .append(statEntries.size()).append(':');
        for (StatEntry s : statEntries) sb.append(s.type).append('=').append(s.field).append('=').append(s.valueText).append(';');
        sb.append(traitEntries.size()).append(':');
        for (TraitEntry t : traitEntries) sb.append(t.group).append('=').append(t.name).append('=').append(t.levelText).append(';');
        return sb.toString();
    }

    /**
     * Two cache levels: the preview JSON is rebuilt when dirty, when the signature changes or when
     * the width changes, and rewrapped only when the text differs. Lines are drawn 10 pixels apart
     * and only those inside the viewport.
     */
    private void drawJsonPreview(GuiGraphics graphics) {
        if (selectedMaterial == null) return;
        int pw = panelWidth();
        int wrapWidth = Math.max(80, pw - 24);
        // Preview cache: rebuild only when marked dirty or when the state signature or
        // visible width changes; rewrap only when the preview text changes.
        String sig = computePreviewSignature();
        if (previewDirty || !Objects.equals(sig, lastPreviewSignature)
                || wrapWidth != lastPreviewWidth) {
            previewDirty = false;
            lastPreviewSignature = sig;
            lastPreviewWidth = wrapWidth;
            // Rebuild preview content and wrap text.
            JsonObject preview = EditorConfigStore.toJson(selectedMaterial, previewOverride());
            String text = EditorConfigStore.GSON.toJson(preview);
            if (!Objects.equals(text, lastPreviewText) || previewLines.isEmpty()) {
                lastPreviewText = text;
                List<FormattedCharSequence> wrapped = new ArrayList<>();
                for (String line : text.split("\\R")) {
                    wrapped.addAll(this.f_96547_.m_92923_(Component.m_237113_(line), wrapWidth));
                }
                previewLines = wrapped;
                previewLineCount = wrapped.size();
            }
        }
        int px = panelX();
        int startY = editorRowY(previewRow) + 6;
        graphics.m_280588_(px + 4, EDITOR_CONTENT_TOP, px + pw - 8, editorViewportBottom());
        for (int index = 0; index < previewLines.size(); index++) {
            int y = startY + index * 10;
            if (y + 9 <= EDITOR_CONTENT_TOP || y >= editorViewportBottom()) continue;
            graphics.m_280648_(this.f_96547_, previewLines.get(index), px + 10, y, 0xFFE0E0E0);
        }
        graphics.m_280618_();
    }

    /**
     * A lenient form of applyControlsToOverride: a bad definition, stats or traits falls back to
     * the override's current value and bad numbers or rule JSON are ignored, so the preview always
     * renders.
     */
    private MaterialOverride previewOverride() {
        MaterialOverride base = currentOverride();
        JsonObject definition = parsePreviewObject(definitionJsonBox.m_94155_(), base.getDefinition());
        JsonObject stats = buildStatsDocument(false);
        JsonObject traits = buildTraitsDocument(false);
        if (stats == null) stats = base.getStats();
        if (traits == null) traits = base.getTraits();
        try {
            if (!tierBox.m_94155_().isBlank()) definition.addProperty("tier", Integer.parseInt(tierBox.m_94155_().trim())); else definition.remove("tier");
            if (!sortOrderBox.m_94155_().isBlank()) definition.addProperty("sortOrder", Integer.parseInt(sortOrderBox.m_94155_().trim())); else definition.remove("sortOrder");
        } catch (NumberFormatException ignored) {}
        definition.addProperty("craftable", craftable); definition.addProperty("hidden", hidden);
        if (!rarityBox.m_94155_().isBlank()) definition.addProperty("rarity", rarityBox.m_94155_().trim()); else definition.remove("rarity");
        applyPreviewOptionalJson(definition, conditionJsonBox.m_94155_(), "condition");
        applyPreviewOptionalJson(definition, redirectJsonBox.m_94155_(), "redirect");
        MaterialOverride result = new MaterialOverride(definition, stats, traits);
        // Appearance, input, fluid and tags are taken from the working override as they are.
        result.setAppearance(base.getAppearance()); result.setMaterialInput(base.getMaterialInput()); result.setMaterialFluid(base.getMaterialFluid()); result.setTags(base.getTags());
        return result;
    }

    private JsonObject parsePreviewObject(String raw, JsonObject fallback) {
        try { JsonElement parsed = JsonParser.parseString(raw == null ? "" : raw); return parsed.isJsonObject() ? parsed.getAsJsonObject() : fallback; }
        catch (RuntimeException ignored) { return fallback; }
    }

    /**
     * Blank removes the key; a null literal or unparsable text leaves the existing value in place.
     */
    private void applyPreviewOptionalJson(JsonObject target, String raw, String field) {
        if (raw == null || raw.isBlank()) { target.remove(field); return; }
        try { JsonElement parsed = JsonParser.parseString(raw.trim()); if (!parsed.isJsonNull()) target.add(field, parsed.deepCopy()); } catch (RuntimeException ignored) {}
    }

    /**
     * The dropdown gets keys first; only unhandled keys reach the superclass.
     */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) { return dropdown.key(key) || super.m_7933_(key, scanCode, modifiers); }

    /**
     * Hands the parent screen saved at construction to m_91152_; the close button uses this too,
     * without saving.
     */
    @Override
    public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
}
