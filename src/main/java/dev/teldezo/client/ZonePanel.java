/*
 * Client-side panel of a controller screen for a controller's smart-home zones. It shows the zones
 * as a scrollable three-by-three grid of cards, and lets the player edit one zone, its groups,
 * fixture assignments, a shared pattern library and scenes. build() creates every widget once
 * through the screen's add function, and refresh() then decides which widgets are visible and
 * active from view, pageShown, renaming and the editor fields, so each state change is followed by
 * refresh(). tick() takes the newest SmartHomeClientCache snapshot and PatternLibraryClientCache
 * revision and reloads the editor fields from them; it also counts down the delete-confirm and
 * send timers and scrolls an ongoing card drag. Edits go out as ZoneCommandPayload,
 * SmartEditPayload or PatternCommandPayload packets, while the zone, fixture and scene lists
 * change only when a sync is taken in tick().
 */
package dev.teldezo.client;

import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.smarthome.SmartHomeModel;
import dev.teldezo.domain.smarthome.SmartLightingState;
import dev.teldezo.menu.ControllerMenu;
import dev.teldezo.network.PatternCommandPayload;
import dev.teldezo.network.PatternLibrarySyncPayload;
import dev.teldezo.network.SmartEditPayload;
import dev.teldezo.network.SmartHomeSyncPayload;
import dev.teldezo.network.WireState;
import dev.teldezo.network.ZoneCommandPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Smart-home zone browser: a scrollable zone grid with quick power control,
 * a per-zone page for color and animation, and separate pages for groups,
 * fixtures, patterns and scenes.
 */
final class ZonePanel {
    /**
     * The grid shows three columns by three rows of cards, so nine card buttons exist and
     * scrolling moves the window over the zone list one row of three zones at a time.
     */
    private static final int GRID_COLUMNS = 3;
    private static final int GRID_ROWS = 3;
    /**
     * A card takes 124 by 48 pixels with an 8 pixel gap, so columns start 132 pixels apart and
     * rows 56 apart; only its lower 22 pixels are the clickable card button, while the upper part
     * holds the swatch and the power button.
     */
    private static final int CARD_WIDTH = 124;
    private static final int CARD_HEIGHT = 48;
    private static final int CARD_GAP = 8;
    /**
     * Grid origin as offsets from leftPos and topPos; renderLabels draws at panel-relative
     * positions such as (16, 60), while widgets are placed at leftPos or topPos plus these
     * offsets.
     */
    private static final int GRID_X = 16;
    private static final int GRID_Y = 76;
    private static final int CONTENT_WIDTH = 388;
    private static final int VISIBLE_CARDS = GRID_COLUMNS * GRID_ROWS;
    /**
     * List pages show six rows of 22 pixels each, and listScroll moves that window one entry at a
     * time.
     */
    private static final int LIST_ROWS = 6;
    private static final int ROW_HEIGHT = 22;
    /**
     * Transition lengths in ticks that the transition button cycles through; the editor keeps an
     * index into this array and sends the step value itself.
     */
    private static final int[] TRANSITION_STEPS = {0, 5, 10, 20, 40, 100};
    /**
     * A first press on a delete button arms it for this many ticks; tick() counts down and
     * restores the label when no second press comes in time.
     */
    private static final int DELETE_CONFIRM_TICKS = 40;
    /**
     * Eight packed 0xRRGGBB colors, one preset button each, placed 24 pixels apart under the blue
     * slider.
     */
    private static final int[] COLOR_PRESETS = {
            0xFFFFFF, 0xFF9329, 0xFF1818, 0x23FF5A,
            0x1EDCFF, 0x4B46FF, 0xFF2DE1, 0xFF5014,
    };
    /**
     * The low ten mask bits; zone and pattern edits are loaded and sent with this full mask, while
     * a group edit sends editMask so that its cleared bits fall back to the zone.
     */
    private static final int ALL_STATE_FIELDS = 0x03FF;

    /**
     * The menu supplies the controller position for every packet and the controller-wide values
     * used whenever a zone or group leaves a field unset.
     */
    private final ControllerMenu menu;
    private final Font font;
    private final int leftPos;
    private final int topPos;

    /**
     * Pages of the panel; goBack() maps each page to its parent, and isGroupEditor() and
     * isPatternEditor() treat a page and its effects subpage as one editor.
     */
    private enum View {
        GRID, ZONE, EFFECTS, GROUPS, GROUP, GROUP_EFFECTS, FIXTURES,
        PATTERNS, PATTERN, PATTERN_EFFECTS, SCENES, SCENE
    }

    private View view = View.GRID;
    /**
     * False while another tab of the screen is shown; every visibility rule in refresh() includes
     * it, so onPageShown(false) hides every widget built here.
     */
    private boolean pageShown;
    /**
     * Copies of the last snapshot taken; only tick() replaces them, so a local action shows its
     * result only after the server syncs it back.
     */
    private List<SmartHomeSyncPayload.Zone> zones = List.of();
    private List<SmartHomeSyncPayload.Fixture> fixtures = List.of();
    private List<SmartHomeSyncPayload.Scene> scenes = List.of();
    /**
     * Starting at Long.MIN_VALUE makes the first snapshot with any other revision count as new,
     * and the same holds for the pattern revision.
     */
    private long revision = Long.MIN_VALUE;
    private long patternRevision = Long.MIN_VALUE;
    /**
     * Selections are held by key rather than index so they survive reordering; each lookup returns
     * null once its key is missing from the latest sync.
     */
    private String selectedKey = "";
    private String selectedGroupKey = "";
    private String selectedPatternKey = "";
    private String selectedSceneKey = "";
    /** The key a sent rename asks for; tick() takes it on once a sync holds it and not the old key. */
    private String renamedKey = "";
    /**
     * Key of the zone whose values the editor last loaded; it is null at start and after a pattern
     * is applied, which makes the next sync reload the zone.
     */
    private String loadedKey;
    /**
     * Grid scroll counted in rows of three; listScroll below is counted in list entries.
     */
    private int scroll;
    private int listScroll;
    /**
     * Number of fixtures with an empty zoneKey, drawn in the grid header in the warning color when
     * above zero.
     */
    private int unassignedFixtures;

    // Drag state for reordering zone cards; holding a dragged card near the
    // top or bottom edge of the grid scrolls it.
    private String draggedKey = "";
    private double dragStartX;
    private double dragStartY;
    private double dragMouseX;
    private double dragMouseY;
    /**
     * Index into zones, not a grid slot, where the dragged card would land; -1 while no drag is
     * tracked.
     */
    private int dragTargetIndex = -1;
    private int dragScrollTicks;
    /**
     * Stays false until the pointer has moved far enough, so a press that never moves counts as a
     * click.
     */
    private boolean dragging;

    /**
     * cards and cardPower are parallel lists indexed by grid slot 0 to 8; listRows and listActions
     * below are indexed by visible list row 0 to 5.
     */
    private final List<Button> cards = new ArrayList<>();
    private final List<Button> cardPower = new ArrayList<>();
    private Button newZoneButton;
    private EditBox newZoneBox;
    private Button scenesButton;

    private final List<Button> listRows = new ArrayList<>();
    private final List<Button> listActions = new ArrayList<>();
    private EditBox nameBox;
    private Button addButton;
    private Button backButton;

    private Button powerButton;
    private Button deleteButton;
    private Button renameButton;
    private Button duplicateButton;
    private ControllerScreen.ChannelSlider red;
    private ControllerScreen.ChannelSlider green;
    private ControllerScreen.ChannelSlider blue;
    private ZoneSlider brightness;
    private ControllerScreen.BpmSlider bpm;
    private ZoneSlider speed;
    private ZoneSlider width;
    private Button easingButton;
    private Button transitionButton;
    private final List<Button> effectGrid = new ArrayList<>();
    private final List<Button> presetButtons = new ArrayList<>();
    private Button groupsButton;
    private Button fixturesButton;
    private Button patternsButton;
    private Button identifyButton;
    private Button effectsButton;
    private Button effectsBackButton;
    private Button colorTargetButton;
    private Button colorInheritButton;
    private Button brightnessInheritButton;
    private Button effectInheritButton;
    private Button bpmInheritButton;
    private Button speedInheritButton;
    private Button widthInheritButton;
    private Button easingInheritButton;
    private Button transitionInheritButton;
    private EditBox renameBox;
    private Button renameConfirmButton;
    private boolean renaming;
    private EditBox priorityBox;
    private Button priorityApplyButton;
    private Button editorRenameButton;
    private Button editorSaveButton;
    private Button editorDeleteButton;
    private Button editorApplyButton;
    private Button editorBackButton;

    /**
     * Editor values shared by the zone, group and pattern editors; the load methods fill them from
     * a sync, and sendNow() or editedPattern() packs them.
     */
    private boolean enabled = true;
    /**
     * For a group this is the group's own presentMask, and a cleared bit shows Inherit and leaves
     * that field to the zone; for zones and patterns it is the full mask.
     */
    private int editMask = ALL_STATE_FIELDS;
    private int primaryColor = 0xFFFFFF;
    private int secondaryColor;
    /**
     * Chooses whether the R, G and B sliders show primaryColor or secondaryColor;
     * captureEditedColor() writes the sliders back into that same one.
     */
    private boolean editingSecondary;
    /**
     * Ordinal into EffectType.values(), as easing is into Easing.values(); both are clamped when
     * loaded, so labels and arrays can index with them.
     */
    private int effect;
    private int easing;
    private int transitionIndex;
    /**
     * Shared by the zone delete button and the pattern or scene delete button; a value above zero
     * means the next press deletes.
     */
    private int deleteArmedTicks;
    /**
     * Debounce countdown for slider edits: queueSend() sets 4, tick() sends when it reaches 0, and
     * -1 means nothing is pending.
     */
    private int sendTicks = -1;
    /**
     * Ticks after a send in which a sync may still have left the server before the edit reached
     * it. The server syncs at most every 5 ticks, so one that has seen the edit arrives within 6.
     */
    private int sentTicks;

    /**
     * leftPos and topPos are the screen's top-left corner; all widget bounds below are offsets
     * from them.
     */
    ZonePanel(ControllerMenu menu, Font font, int leftPos, int topPos) {
        this.menu = menu;
        this.font = font;
        this.leftPos = leftPos;
        this.topPos = topPos;
    }

    /**
     * The add function registers a widget with the screen and returns it, hence the casts; the
     * lists are cleared first so a second call does not keep widgets from an earlier one.
     * refresh() runs last because it touches every widget built here.
     */
    void build(Function<AbstractWidget, AbstractWidget> add) {
        cards.clear();
        cardPower.clear();
        listRows.clear();
        listActions.clear();
        effectGrid.clear();
        presetButtons.clear();
        buildGrid(add);
        buildList(add);
        buildZoneEditor(add);
        buildNestedEditors(add);
        refresh();
    }

    /**
     * Slot 4, for example, is column 1 and row 1: x = leftPos + 16 + 132 and y = topPos + 76 + 56.
     * Each lambda captures its slot and not a zone, so a press resolves the zone through the
     * scroll at that moment.
     */
    private void buildGrid(Function<AbstractWidget, AbstractWidget> add) {
        for (int index = 0; index < VISIBLE_CARDS; index++) {
            int slot = index;
            int x = leftPos + GRID_X + (index % GRID_COLUMNS) * (CARD_WIDTH + CARD_GAP);
            int y = topPos + GRID_Y + (index / GRID_COLUMNS) * (CARD_HEIGHT + CARD_GAP);
            cards.add((Button) add.apply(Button.builder(Component.empty(), button -> openZone(slot))
                    .bounds(x, y + 24, CARD_WIDTH, 22).build()));
            cardPower.add((Button) add.apply(Button.builder(Component.literal("O"),
                            button -> togglePower(slot))
                    .bounds(x + CARD_WIDTH - 22, y + 2, 20, 20).build()));
        }
        // The row below the grid holds the new zone name, its add button and the button to the
        // scene list, all shown only on the grid page.
        newZoneBox = (EditBox) add.apply(new EditBox(font, leftPos + GRID_X, topPos + 246,
                200, 20, Component.translatable("gui.teldezo.zone.new")));
        newZoneBox.setMaxLength(SmartHomeModel.MAX_NAME_LENGTH);
        newZoneBox.setHint(Component.translatable("gui.teldezo.zone.new"));
        newZoneButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.zone.add"),
                        button -> createZone())
                .bounds(leftPos + GRID_X + 204, topPos + 246, 80, 20).build());
        scenesButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.scene.title"),
                        button -> open(View.SCENES))
                .bounds(leftPos + GRID_X + 288, topPos + 246, 100, 20).build());
    }

    /**
     * Six reusable row buttons, each with an action button; refresh() sets their labels and
     * visibility for whichever list page is open, and clicks are mapped through listScroll + row.
     */
    private void buildList(Function<AbstractWidget, AbstractWidget> add) {
        for (int index = 0; index < LIST_ROWS; index++) {
            int row = index;
            listRows.add((Button) add.apply(Button.builder(Component.empty(),
                            button -> listRowClicked(row))
                    .bounds(leftPos + 16, topPos + 82 + row * ROW_HEIGHT, 294, 20).build()));
            listActions.add((Button) add.apply(Button.builder(Component.empty(),
                            button -> listActionClicked(row))
                    .bounds(leftPos + 16 + 298, topPos + 82 + row * ROW_HEIGHT, 90, 20).build()));
        }
        // Shared name box and add button for creating a group, pattern or scene; refresh() sets
        // the hint text for the page that is open.
        nameBox = (EditBox) add.apply(new EditBox(font, leftPos + 16, topPos + 236, 222, 20,
                Component.empty()));
        nameBox.setMaxLength(SmartHomeModel.MAX_NAME_LENGTH);
        addButton = (Button) add.apply(Button.builder(Component.translatable("gui.teldezo.zone.add"),
                        button -> listAdd())
                .bounds(leftPos + 16 + 226, topPos + 236, 78, 20).build());
        backButton = (Button) add.apply(Button.builder(Component.translatable("gui.teldezo.zone.back"),
                        button -> goBack())
                .bounds(leftPos + 16 + 308, topPos + 236, 80, 20).build());
    }

    /**
     * Widgets of the zone, group and pattern editors and their effects subpages share positions;
     * the rename row and the red slider, for example, both sit at y 108. refresh() shows one set
     * at a time and hides the color editor while renaming.
     */
    private void buildZoneEditor(Function<AbstractWidget, AbstractWidget> add) {
        int left = leftPos + 16;
        int buttonWidth = 94;
        powerButton = (Button) add.apply(Button.builder(powerLabel(), button -> cycleEditorPower())
                .bounds(left, topPos + 76, buttonWidth, 20).build());
        renameButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.zone.rename"),
                        button -> renameZone())
                .bounds(left + 98, topPos + 76, buttonWidth, 20).build());
        duplicateButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.zone.duplicate"),
                        button -> duplicateZone())
                .bounds(left + 196, topPos + 76, buttonWidth, 20).build());
        deleteButton = (Button) add.apply(Button.builder(deleteLabel(), button -> deleteZone())
                .bounds(left + 294, topPos + 76, buttonWidth, 20).build());
        renameBox = (EditBox) add.apply(new EditBox(font, left, topPos + 108, 278, 20,
                Component.translatable("gui.teldezo.zone.rename")));
        renameBox.setMaxLength(SmartHomeModel.MAX_NAME_LENGTH);
        renameConfirmButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.zone.rename"),
                        button -> confirmRename())
                .bounds(left + 282, topPos + 108, 106, 20).build());

        // The color sliders start at the controller's color and call queueSend on every change, so
        // a drag sends one packet after it settles.
        red = (ControllerScreen.ChannelSlider) add.apply(new ControllerScreen.ChannelSlider(left, topPos + 108, 300,
                "R", menu.red(), this::queueSend));
        green = (ControllerScreen.ChannelSlider) add.apply(new ControllerScreen.ChannelSlider(left, topPos + 132, 300,
                "G", menu.green(), this::queueSend));
        blue = (ControllerScreen.ChannelSlider) add.apply(new ControllerScreen.ChannelSlider(left, topPos + 156, 300,
                "B", menu.blue(), this::queueSend));
        // Unpacking works by shifting and masking, so 0x123456 gives red 0x12, green 0x34 and blue
        // 0x56. A preset press sends at once rather than waiting for the debounce.
        for (int index = 0; index < COLOR_PRESETS.length; index++) {
            int packed = COLOR_PRESETS[index];
            presetButtons.add((Button) add.apply(Button.builder(Component.empty(), button -> {
                red.setChannel((packed >>> 16) & 0xFF);
                green.setChannel((packed >>> 8) & 0xFF);
                blue.setChannel(packed & 0xFF);
                captureEditedColor();
                sendNow();
            }).bounds(left + index * 24, topPos + 182, 20, 18).build()));
        }

        brightness = (ZoneSlider) add.apply(new ZoneSlider(left, topPos + 206, 300,
                Component.translatable("gui.teldezo.zone.brightness"),
                0.0, 1.0, 1.0, true, this::queueSend));

        // Effect buttons are laid out six per row, 66 pixels apart from y 84, and the loop index
        // is stored as the effect ordinal, so the grid follows the enum order.
        EffectType[] effects = EffectType.values();
        for (int index = 0; index < effects.length; index++) {
            EffectType type = effects[index];
            int slot = index;
            effectGrid.add((Button) add.apply(Button.builder(Component.translatable(
                            "effect.teldezo." + type.name().toLowerCase(Locale.ROOT)),
                            button -> {
                                effect = slot;
                                // Picking an effect in a group editor also sets its EFFECT bit, so
                                // the group overrides the zone's effect from then on.
                                if (isGroupEditor()) editMask |= WireState.EFFECT;
                                updateEffectGrid();
                                sendNow();
                            })
                    .bounds(left + (index % 6) * 66, topPos + 84 + (index / 6) * 24,
                            63, 20).build()));
        }

        bpm = (ControllerScreen.BpmSlider) add.apply(new ControllerScreen.BpmSlider(left, topPos + 160, 300,
                menu.beatsPerMinute(), this::queueSend));
        // Speed ranges from 0 to 4 and width from 0.01 to 1; ZoneSlider maps each range onto its 0
        // to 1 position.
        speed = (ZoneSlider) add.apply(new ZoneSlider(left, topPos + 184, 300,
                Component.translatable("gui.teldezo.shape.speed"),
                0.0, 4.0, SmartLightingState.DEFAULT_SPEED, false, this::queueSend));
        width = (ZoneSlider) add.apply(new ZoneSlider(left, topPos + 208, 300,
                Component.translatable("gui.teldezo.shape.width"),
                0.01, 1.0, SmartLightingState.DEFAULT_WIDTH, false, this::queueSend));
        // Easing and transition are cycle buttons: each press advances the index with wrap-around
        // and sends at once; transition index 5 (100 ticks), for example, goes back to 0.
        easingButton = (Button) add.apply(Button.builder(easingLabel(), button -> {
            easing = (easing + 1) % Easing.values().length;
            easingButton.setMessage(easingLabel());
            sendNow();
        }).bounds(left, topPos + 234, 136, 20).build());
        transitionButton = (Button) add.apply(Button.builder(transitionLabel(), button -> {
            transitionIndex = (transitionIndex + 1) % TRANSITION_STEPS.length;
            transitionButton.setMessage(transitionLabel());
            sendNow();
        }).bounds(left + 198, topPos + 234, 136, 20).build());
        // Back button of the effects subpages; goBack() leads to the editor page the subpage was
        // opened from.
        effectsBackButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.zone.back"),
                        button -> goBack())
                .bounds(left + 310, topPos + 58, 78, 18).build());

        // Navigation row of the zone page, shown only while the zone page is open and no rename is
        // in progress.
        int navY = topPos + 242;
        effectsButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.tab.effects"),
                        button -> openEffectsEditor())
                .bounds(left, navY, 74, 20).build());
        groupsButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.group.title"),
                        button -> open(View.GROUPS))
                .bounds(left + 78, navY, 74, 20).build());
        fixturesButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.fixture.title"),
                        button -> open(View.FIXTURES))
                .bounds(left + 156, navY, 74, 20).build());
        patternsButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.pattern.title"),
                        button -> open(View.PATTERNS))
                .bounds(left + 234, navY, 74, 20).build());
        identifyButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.zone.identify"),
                        button -> identify())
                .bounds(left + 312, navY, 76, 20).build());
        colorTargetButton = (Button) add.apply(Button.builder(colorTargetLabel(),
                        button -> switchEditedColor())
                .bounds(left + 304, topPos + 108, 84, 20).build());
        // This toggles the override of whichever color is being edited: the SECONDARY bit for
        // secondary, PRIMARY for primary.
        colorInheritButton = (Button) add.apply(Button.builder(Component.empty(),
                        button -> toggleField(editingSecondary ? WireState.SECONDARY : WireState.PRIMARY))
                .bounds(left + 304, topPos + 132, 84, 20).build());
        brightnessInheritButton = (Button) add.apply(Button.builder(Component.empty(),
                        button -> toggleField(WireState.BRIGHTNESS))
                .bounds(left + 304, topPos + 206, 84, 20).build());
        // Inherit toggles of the effects subpage, shown only on the group effects page;
        // toggleField ignores presses outside group editors.
        effectInheritButton = inheritButton(add, left + 210, topPos + 58, 96, WireState.EFFECT);
        bpmInheritButton = inheritButton(add, left + 304, topPos + 160, 84, WireState.BPM);
        speedInheritButton = inheritButton(add, left + 304, topPos + 184, 84, WireState.SPEED);
        widthInheritButton = inheritButton(add, left + 304, topPos + 208, 84, WireState.WIDTH);
        easingInheritButton = inheritButton(add, left + 142, topPos + 234, 48, WireState.EASING);
        transitionInheritButton = inheritButton(add, left + 340, topPos + 234, 48, WireState.TRANSITION);
    }

    /**
     * Builds one inherit toggle with an empty label; refresh() labels it from editMask.
     */
    private Button inheritButton(Function<AbstractWidget, AbstractWidget> add,
                                 int x, int y, int width, int field) {
        return (Button) add.apply(Button.builder(Component.empty(), button -> toggleField(field))
                .bounds(x, y, width, 20).build());
    }

    /**
     * Buttons for the group, pattern and scene pages. Rename, save, apply and delete share the row
     * at y 76 with the zone buttons; refresh() keeps overlapping ones from showing together and
     * moves the apply button on scene pages.
     */
    private void buildNestedEditors(Function<AbstractWidget, AbstractWidget> add) {
        int left = leftPos + 16;
        priorityBox = (EditBox) add.apply(new EditBox(font, left + 98, topPos + 76, 84, 20,
                Component.translatable("gui.teldezo.group.priority")));
        // Five characters are enough for "-1000", the lowest priority applyPriority() accepts.
        priorityBox.setMaxLength(5);
        priorityApplyButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.action.set"),
                        button -> applyPriority())
                .bounds(left + 186, topPos + 76, 62, 20).build());
        editorRenameButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.zone.rename"),
                        button -> beginNestedRename())
                .bounds(left, topPos + 76, 92, 20).build());
        editorSaveButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.action.save"),
                        button -> savePattern())
                .bounds(left + 98, topPos + 76, 92, 20).build());
        editorApplyButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.action.apply"),
                        button -> applyNested())
                .bounds(left + 196, topPos + 76, 92, 20).build());
        editorDeleteButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.action.delete"),
                        button -> deleteNested())
                .bounds(left + 196, topPos + 76, 92, 20).build());
        editorBackButton = (Button) add.apply(Button.builder(
                        Component.translatable("gui.teldezo.zone.back"),
                        button -> goBack())
                .bounds(left + 296, topPos + 76, 92, 20).build());
    }

    void tick() {
        // Snapshot for this controller's position, or null before any sync has arrived.
        SmartHomeSyncPayload snapshot = SmartHomeClientCache.get(menu.controllerPos());
        boolean changed = false;
        // The group editor takes a sync only once no edit is pending or just sent, so that a sync
        // older than the edit does not undo it; the newest sync is taken on a later tick.
        boolean editInFlight = isGroupEditor() && (sendTicks > 0 || sentTicks > 0);
        // A new revision replaces the zone, fixture and scene lists together, so selections and
        // counts below read one consistent sync.
        if (snapshot != null && snapshot.revision() != revision && !editInFlight) {
            revision = snapshot.revision();
            zones = snapshot.zones();
            fixtures = snapshot.fixtures();
            scenes = snapshot.scenes();
            // The zone and scene checks read the same renamedKey, and each clears it once taken,
            // so a key is adopted only once.
            if (selected() == null && indexOfZone(renamedKey) >= 0) { selectedKey = renamedKey; renamedKey = ""; }
            if (selectedScene() == null && scenes.stream().anyMatch(scene -> scene.key().equals(renamedKey))) { selectedSceneKey = renamedKey; renamedKey = ""; }
            // Counted once per sync rather than on each frame.
            unassignedFixtures = (int) fixtures.stream()
                    .filter(fixture -> fixture.zoneKey().isEmpty()).count();
            // A zone page whose zone has vanished, deleted here or elsewhere, falls back to the
            // grid; the scene pages do not depend on a selected zone.
            if (selected() == null && view != View.GRID
                    && view != View.SCENES && view != View.SCENE) view = View.GRID;
            // An open group editor reloads the group on each taken sync so mask changes show, or
            // returns to the group list when the group is gone. A zone editor reloads only when
            // selectedKey differs from loadedKey, so routine syncs do not overwrite sliders the
            // player is moving.
            if (isGroupEditor()) {
                SmartHomeSyncPayload.Group group = selectedGroup();
                if (group == null) view = View.GROUPS;
                else loadGroupIntoEditor(group);
            } else if (!selectedKey.equals(loadedKey) && selected() != null) loadSelectedIntoEditor();
            if (view == View.SCENE && selectedScene() == null) view = View.SCENES;
            changed = true;
        }
        // The pattern library has its own revision: a change reloads an open pattern editor, first
        // adopting a renamed key, or returns to the pattern list when the pattern is gone.
        if (PatternLibraryClientCache.revision() != patternRevision) {
            patternRevision = PatternLibraryClientCache.revision();
            if (isPatternEditor()) {
                if (selectedPattern() == null && PatternLibraryClientCache.get(renamedKey) != null) { selectedPatternKey = renamedKey; renamedKey = ""; }
                PatternLibrarySyncPayload.Entry pattern = selectedPattern();
                if (pattern == null) view = View.PATTERNS;
                else loadPatternIntoEditor(pattern);
            }
            changed = true;
        }
        // At most one refresh per tick, after every state change above.
        if (changed) refresh();
        // Disarms both delete buttons after 40 ticks without a second press.
        if (deleteArmedTicks > 0 && --deleteArmedTicks == 0) {
            deleteButton.setMessage(deleteLabel());
            editorDeleteButton.setMessage(nestedDeleteLabel());
        }
        // Sends a debounced edit once, when the countdown reaches zero; a value of -1 never counts
        // down.
        if (sendTicks > 0 && --sendTicks == 0) sendNow();
        if (sentTicks > 0) sentTicks--;
        // Runs after the sync so the edge scroll works with the current zone count.
        tickDragScroll();
    }

    void onPageShown(boolean shown) {
        pageShown = shown;
        refresh();
    }

    boolean isTypingInTextBox() {
        return (newZoneBox != null && newZoneBox.isFocused())
                || (renameBox != null && renameBox.isFocused())
                || (nameBox != null && nameBox.isFocused())
                || (priorityBox != null && priorityBox.isFocused());
    }

    boolean mouseScrolled(double deltaY) {
        // Only the sign of the wheel delta is used, so each wheel step scrolls exactly one row or
        // entry.
        int step = (int) Math.signum(deltaY);
        if (view == View.GRID) {
            // Wheel up lowers the scroll. With 11 zones, rows = (11 + 2) / 3 = 4, so scroll stays
            // within 0 to 1. Returning false when everything fits leaves the event unhandled.
            int rows = (zones.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
            if (rows <= GRID_ROWS) return false;
            scroll = Mth.clamp(scroll - step, 0, rows - GRID_ROWS);
        } else {
            int size = listSize();
            if (size <= LIST_ROWS) return false;
            listScroll = Mth.clamp(listScroll - step, 0, size - LIST_ROWS);
        }
        refresh();
        return true;
    }

    /** Starts a potential card drag; releasing without moving opens the zone instead. */
    boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left press on a visible card of the grid page starts tracking; the card is
        // remembered by zone key.
        if (!pageShown || view != View.GRID || button != 0) return false;
        for (int slot = 0; slot < cards.size(); slot++) {
            Button card = cards.get(slot);
            if (!card.visible || !card.isMouseOver(mouseX, mouseY)) continue;
            SmartHomeSyncPayload.Zone zone = zoneAt(slot);
            if (zone == null) return false;
            draggedKey = zone.key();
            dragStartX = dragMouseX = mouseX;
            dragStartY = dragMouseY = mouseY;
            // The first drop target is the card's own index, which mouseReleased treats as no
            // move.
            dragTargetIndex = zones.indexOf(zone);
            dragScrollTicks = 0;
            dragging = false;
            return true;
        }
        return false;
    }

    /** Follows the pointer; the drag begins once it has moved at least 4 pixels. */
    boolean mouseDragged(double mouseX, double mouseY, int button) {
        if (draggedKey.isEmpty() || button != 0) return false;
        dragMouseX = mouseX;
        dragMouseY = mouseY;
        double dx = mouseX - dragStartX, dy = mouseY - dragStartY;
        // Comparing squared distances avoids a square root: a move of (3, 3) gives 18 and starts
        // the drag, while (2, 3) gives 13 and does not.
        if (!dragging && dx * dx + dy * dy >= 16.0) dragging = true;
        if (dragging) updateDragTarget(mouseX, mouseY);
        return true;
    }

    boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (draggedKey.isEmpty() || button != 0) return false;
        // Copied before cancelDrag() clears the drag fields.
        String releasedKey = draggedKey;
        boolean wasDragging = dragging;
        int destination = dragTargetIndex;
        cancelDrag();
        // The source is looked up by key again because a sync may have changed the list while the
        // button was held.
        int source = indexOfZone(releasedKey);
        if (wasDragging) {
            // The reorder packet carries the target index; dropping back on the same place, or
            // after the zone has vanished, sends nothing.
            if (source >= 0 && destination >= 0 && destination < zones.size() && destination != source) {
                ClientPacketDistributor.sendToServer(ZoneCommandPayload.reorder(menu.controllerPos(), releasedKey, destination));
            }
        } else if (source >= 0) {
            selectedKey = releasedKey;
            renaming = false;
            loadSelectedIntoEditor();
            view = View.ZONE;
        }
        refresh();
        return true;
    }

    /**
     * Linear search by key; returns -1 when absent, including for the empty key used as "none".
     */
    private int indexOfZone(String key) {
        for (int index = 0; index < zones.size(); index++) {
            if (zones.get(index).key().equals(key)) return index;
        }
        return -1;
    }

    /**
     * Maps the pointer to a grid cell and then to a zone index. At scroll 1, a pointer 200 pixels
     * right of and 60 pixels below the grid origin gives column 1 and row 1, so index (1 + 1) * 3
     * + 1 = 7, clamped to the last zone. Points outside the grid clamp to the nearest edge cell.
     */
    private void updateDragTarget(double mouseX, double mouseY) {
        int column = Mth.clamp((int) ((mouseX - (leftPos + GRID_X)) / (CARD_WIDTH + CARD_GAP)),
                0, GRID_COLUMNS - 1);
        int row = Mth.clamp((int) ((mouseY - (topPos + GRID_Y)) / (CARD_HEIGHT + CARD_GAP)),
                0, GRID_ROWS - 1);
        dragTargetIndex = Mth.clamp((scroll + row) * GRID_COLUMNS + column, 0, zones.size() - 1);
    }

    /**
     * The grid is 3 * 56 = 168 pixels tall. While the pointer stays in its top 12 or bottom 12
     * pixels, one row scrolls after each 10 ticks spent there; leaving the band or reaching a
     * scroll limit resets the count.
     */
    private void tickDragScroll() {
        if (!dragging) return;
        int rows = (zones.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
        int maximum = Math.max(0, rows - GRID_ROWS);
        int direction = dragMouseY < topPos + GRID_Y + 12 ? -1
                : dragMouseY > topPos + GRID_Y + GRID_ROWS * (CARD_HEIGHT + CARD_GAP) - 12 ? 1 : 0;
        if (direction == 0 || scroll + direction < 0 || scroll + direction > maximum) {
            dragScrollTicks = 0;
            return;
        }
        if (++dragScrollTicks < 10) return;
        dragScrollTicks = 0;
        scroll += direction;
        // The same pointer position now covers other zones, so the drop target is recomputed.
        updateDragTarget(dragMouseX, dragMouseY);
        refresh();
    }

    private void cancelDrag() {
        draggedKey = "";
        dragging = false;
        dragTargetIndex = -1;
        dragScrollTicks = 0;
    }

    /** Cancels a drag or rename, or leaves a nested page; returns false on the grid. */
    boolean goBackIfNested() {
        // A drag is cancelled first, then a rename, and only then is a page left, so one Escape
        // undoes one thing.
        if (!draggedKey.isEmpty()) { cancelDrag(); refresh(); return true; }
        if (renaming) {
            renaming = false;
            renameBox.setFocused(false);
            refresh();
            return true;
        }
        if (view == View.GRID) return false;
        goBack();
        return true;
    }

    /**
     * Draws each occupied card's panel, swatch and outline behind the buttons, then the drop
     * target and a ghost of the dragged card on top.
     */
    void renderBg(GuiGraphicsExtractor g) {
        if (view != View.GRID) return;
        for (int index = 0; index < cards.size(); index++) {
            SmartHomeSyncPayload.Zone zone = zoneAt(index);
            if (zone == null) continue;
            Button card = cards.get(index);
            int x = card.getX(), y = card.getY() - 24;
            g.fill(x, y, x + CARD_WIDTH, y + CARD_HEIGHT, ControllerScreen.PANEL_INNER);
            // The swatch falls back to the controller color when the zone leaves its primary
            // unset; a zone without an ENABLED bit counts as on, and an off zone shows its color
            // at half brightness.
            int swatch = zone.state().has(WireState.PRIMARY)
                    ? zone.state().primary()
                    : (menu.red() << 16) | (menu.green() << 8) | menu.blue();
            boolean on = !zone.state().has(WireState.ENABLED) || zone.state().enabled();
            g.fill(x + 2, y + 2, x + CARD_WIDTH - 24, y + 22,
                    0xFF000000 | (on ? swatch : dim(swatch)));
            // The selected card and the card being dragged get the accent outline.
            outline(g, x, y, CARD_WIDTH, CARD_HEIGHT,
                    zone.key().equals(selectedKey) || zone.key().equals(draggedKey)
                            ? ControllerScreen.ACCENT : 0xFF2E3D4B);
        }
        if (dragging && dragTargetIndex >= 0) {
            // Turns the zone index back into a grid slot; a target scrolled out of view gets no
            // highlight.
            int targetSlot = dragTargetIndex - scroll * GRID_COLUMNS;
            if (targetSlot >= 0 && targetSlot < cards.size() && cards.get(targetSlot).visible) {
                Button target = cards.get(targetSlot);
                outline(g, target.getX(), target.getY() - 24, CARD_WIDTH, CARD_HEIGHT, 0xFFFFC857);
            }
            // The ghost is centered horizontally on the pointer with its top 24 pixels above it,
            // so the pointer sits on the ghost's button row.
            int ghostX = (int) dragMouseX - CARD_WIDTH / 2, ghostY = (int) dragMouseY - 24;
            g.fill(ghostX, ghostY, ghostX + CARD_WIDTH, ghostY + CARD_HEIGHT, 0xB9222D39);
            outline(g, ghostX, ghostY, CARD_WIDTH, CARD_HEIGHT, ControllerScreen.ACCENT);
        }
    }

    /**
     * Draws the title text of the open page in panel-relative coordinates.
     */
    void renderLabels(GuiGraphicsExtractor g) {
        switch (view) {
            case GRID -> renderGridLabels(g);
            case ZONE -> renderZoneLabels(g);
            case EFFECTS -> renderEffectLabels(g);
            case GROUPS -> renderListLabels(g, "gui.teldezo.group.title",
                    "gui.teldezo.group.help");
            case GROUP -> { renderEditorLabel(g, selectedGroup() == null ? "" : selectedGroup().name()); g.text(font, Component.translatable("gui.teldezo.group.priority"), 316, 60, ControllerScreen.MUTED, false); }
            case GROUP_EFFECTS -> renderEditorLabel(g, selectedGroup() == null ? "" : selectedGroup().name() + " — Effects");
            case FIXTURES -> renderListLabels(g, "gui.teldezo.fixture.title",
                    "gui.teldezo.fixture.help");
            case PATTERNS -> renderListLabels(g, "gui.teldezo.pattern.title",
                    "gui.teldezo.pattern.help");
            case PATTERN -> renderEditorLabel(g, selectedPattern() == null ? "" : selectedPattern().name());
            case PATTERN_EFFECTS -> renderEditorLabel(g, selectedPattern() == null ? "" : selectedPattern().name() + " — Effects");
            case SCENES -> renderListLabels(g, "gui.teldezo.scene.title",
                    "gui.teldezo.scene.help");
            case SCENE -> renderEditorLabel(g, selectedScene() == null ? "" : selectedScene().name());
        }
    }

    /**
     * Titles are cut to 300 pixels with an ellipsis by trim().
     */
    private void renderEditorLabel(GuiGraphicsExtractor g, String title) { g.text(font, trim(title, 300), 16, 60, ControllerScreen.TEXT, false); }

    private void renderGridLabels(GuiGraphicsExtractor g) {
        g.text(font, Component.translatable("gui.teldezo.zone.title"),
                16, 60, ControllerScreen.TEXT, false);
        g.text(font, Component.translatable("gui.teldezo.zone.unassigned",
                unassignedFixtures), 274, 60, unassignedFixtures > 0 ? ControllerScreen.WARN : ControllerScreen.MUTED, false);
        if (zones.isEmpty()) {
            g.text(font, Component.translatable("gui.teldezo.zone.empty"),
                    16, 80, ControllerScreen.MUTED, false);
        }
    }

    private void renderZoneLabels(GuiGraphicsExtractor g) {
        SmartHomeSyncPayload.Zone zone = selected();
        if (zone == null) return;
        // The name is cut to 190 pixels so the fixture and pixel counts fit after it with an 8
        // pixel gap.
        String visibleName = trim(zone.name(), 190);
        g.text(font, visibleName, 16, 60, ControllerScreen.TEXT, false);
        g.text(font, Component.translatable("gui.teldezo.zone.counts",
                zone.fixtureCount(), zone.pixelCount()),
                16 + font.width(visibleName) + 8, 60, ControllerScreen.ACCENT, false);
    }

    private void renderEffectLabels(GuiGraphicsExtractor g) {
        SmartHomeSyncPayload.Zone zone = selected();
        if (zone == null) return;
        g.text(font, trim(zone.name() + " — " + Component.translatable("gui.teldezo.tab.effects").getString(), 280),
                16, 60, ControllerScreen.TEXT, false);
    }

    private void renderListLabels(GuiGraphicsExtractor g, String titleKey, String helpKey) {
        g.text(font, Component.translatable(titleKey), 16, 60, ControllerScreen.TEXT, false);
        g.text(font, Component.translatable(helpKey), 16, 70, ControllerScreen.MUTED, false);
        // Draws a placeholder line when the open list has no entries.
        if (listSize() == 0) {
            g.text(font, Component.translatable("gui.teldezo.list.empty"),
                    16, 82, ControllerScreen.MUTED, false);
        }
    }

    /**
     * Falls back to the controller's effect when the zone leaves it unset, and clamps so an
     * ordinal outside EffectType still yields a name.
     */
    private String effectName(SmartHomeSyncPayload.Zone zone) {
        int ordinal = zone.state().has(WireState.EFFECT)
                ? zone.state().effect()
                : menu.effectOrdinal();
        EffectType[] values = EffectType.values();
        return Component.translatable("effect.teldezo."
                + values[Mth.clamp(ordinal, 0, values.length - 1)]
                .name().toLowerCase(Locale.ROOT)).getString();
    }

    /**
     * Halves each channel by shifting it right one bit and keeping seven bits, so 0xFF8040 becomes
     * 0x7F4020.
     */
    private static int dim(int packed) {
        return (((packed >>> 17) & 0x7F) << 16) | (((packed >>> 9) & 0x7F) << 8) | ((packed >>> 1) & 0x7F);
    }

    private void open(View target) {
        // A pending edit goes to the page it was made on before the view changes; the shared name
        // box and the list scroll are reset for the new page.
        flush();
        view = target;
        renaming = false;
        listScroll = 0;
        nameBox.setValue("");
        refresh();
    }

    /**
     * Zone subpages return to the zone page, which itself falls back to the grid if the zone is
     * gone. A pending edit goes out first, to the page it was made on, as it does when open() leaves
     * a page; from the group and pattern lists the zone page loads the zone's own values again.
     */
    private void goBack() {
        flush();
        view = switch (view) {
            case EFFECTS, FIXTURES -> View.ZONE;
            // The zone editor's fields are shared with the group and pattern editors, so they are
            // refilled from the zone before it shows again.
            case GROUPS, PATTERNS -> { loadSelectedIntoEditor(); yield View.ZONE; }
            case GROUP -> View.GROUPS;
            case GROUP_EFFECTS -> View.GROUP;
            case PATTERN -> View.PATTERNS;
            case PATTERN_EFFECTS -> View.PATTERN;
            case SCENES -> View.GRID;
            case SCENE -> View.SCENES;
            default -> View.GRID;
        };
        if (view == View.ZONE && selected() == null) view = View.GRID;
        refresh();
    }

    /**
     * Card button handler: resolves the slot through the current scroll, drops any rename in
     * progress and loads the zone before showing it.
     */
    private void openZone(int slot) {
        SmartHomeSyncPayload.Zone zone = zoneAt(slot);
        if (zone == null) return;
        selectedKey = zone.key();
        renaming = false;
        loadSelectedIntoEditor();
        view = View.ZONE;
        refresh();
    }

    /**
     * The ENABLED bit is added to the mask so the flipped power is explicit. Every other field and
     * mask bit is sent back unchanged.
     */
    private void togglePower(int slot) {
        SmartHomeSyncPayload.Zone zone = zoneAt(slot);
        if (zone == null) return;
        // A zone with no ENABLED bit counts as on, so the first press on such a zone sends off.
        boolean on = !zone.state().has(WireState.ENABLED) || zone.state().enabled();
        WireState current = zone.state();
        WireState flipped = new WireState(current.presentMask() | WireState.ENABLED,
                !on, current.primary(), current.secondary(), current.brightness(),
                current.effect(), current.bpm(), current.transitionTicks(),
                current.speed(), current.width(), current.easing());
        ClientPacketDistributor.sendToServer(ZoneCommandPayload.setState(menu.controllerPos(), zone.key(), flipped));
    }

    /**
     * Linear search by selectedKey; null when nothing is selected or the zone is missing from the
     * latest sync.
     */
    private SmartHomeSyncPayload.Zone selected() {
        for (SmartHomeSyncPayload.Zone zone : zones) if (zone.key().equals(selectedKey)) return zone;
        return null;
    }

    private SmartHomeSyncPayload.Group selectedGroup() {
        // Groups are searched only inside the selected zone, so a group key from another zone
        // never matches.
        SmartHomeSyncPayload.Zone zone = selected();
        if (zone == null) return null;
        for (SmartHomeSyncPayload.Group group : zone.groups()) {
            if (group.key().equals(selectedGroupKey)) return group;
        }
        return null;
    }

    /**
     * Pattern lookup goes to the shared library cache rather than to this panel's lists.
     */
    private PatternLibrarySyncPayload.Entry selectedPattern() {
        return PatternLibraryClientCache.get(selectedPatternKey);
    }

    private SmartHomeSyncPayload.Scene selectedScene() {
        for (SmartHomeSyncPayload.Scene scene : scenes) {
            if (scene.key().equals(selectedSceneKey)) return scene;
        }
        return null;
    }

    /**
     * Adds three zones per scrolled row to the slot; null past the end, so with 11 zones at scroll
     * 1 slot 8 gives index 11 and an empty card.
     */
    private SmartHomeSyncPayload.Zone zoneAt(int slot) {
        int index = scroll * GRID_COLUMNS + slot;
        return index >= 0 && index < zones.size() ? zones.get(index) : null;
    }

    /**
     * Fills the editor from the selected zone and uses the controller's value for each field the
     * zone leaves unset; with no zone it reads WireState.INHERIT instead. Any pending debounced
     * edit is dropped, so it is not sent for the newly loaded zone.
     */
    private void loadSelectedIntoEditor() {
        SmartHomeSyncPayload.Zone zone = selected();
        WireState state = zone == null ? WireState.INHERIT : zone.state();
        editMask = ALL_STATE_FIELDS;
        enabled = state.has(WireState.ENABLED) ? state.enabled() : menu.enabled();
        primaryColor = state.has(WireState.PRIMARY) ? state.primary()
                : (menu.red() << 16) | (menu.green() << 8) | menu.blue();
        secondaryColor = state.has(WireState.SECONDARY) ? state.secondary()
                : menu.secondaryColor();
        editingSecondary = false;
        loadEditedColor();
        // An unset brightness loads as 1.0, the top of the slider.
        brightness.setActualValue(state.has(WireState.BRIGHTNESS) ? state.brightness() : 1.0);
        bpm.setBeatsPerMinute(state.has(WireState.BPM) ? state.bpm() : menu.beatsPerMinute());
        speed.setActualValue(state.has(WireState.SPEED) ? state.speed() : menu.programSpeed());
        width.setActualValue(state.has(WireState.WIDTH) ? state.width() : menu.programWidth());
        easing = Mth.clamp(state.has(WireState.EASING) ? state.easing() : menu.easingOrdinal(),
                0, Easing.values().length - 1);
        effect = Mth.clamp(state.has(WireState.EFFECT) ? state.effect() : menu.effectOrdinal(),
                0, EffectType.values().length - 1);
        // An unset transition loads as 0 ticks, and a value between steps rounds up, so 15 ticks
        // selects 20.
        transitionIndex = transitionIndexOf(state.has(WireState.TRANSITION)
                ? state.transitionTicks() : 0);
        loadedKey = selectedKey;
        sendTicks = -1;
    }

    /**
     * Each field falls back in three levels: the group's value, else the zone's, else the
     * controller's. editMask takes the group's presentMask so the inherit toggles show which
     * fields the group sets itself.
     */
    private void loadGroupIntoEditor(SmartHomeSyncPayload.Group group) {
        SmartHomeSyncPayload.Zone zone = selected();
        if (group == null || zone == null) return;
        WireState state = group.state();
        WireState broader = zone.state();
        editMask = state.presentMask();
        enabled = state.has(WireState.ENABLED) ? state.enabled()
                : broader.has(WireState.ENABLED) ? broader.enabled() : menu.enabled();
        primaryColor = state.has(WireState.PRIMARY) ? state.primary()
                : broader.has(WireState.PRIMARY) ? broader.primary()
                : (menu.red() << 16) | (menu.green() << 8) | menu.blue();
        secondaryColor = state.has(WireState.SECONDARY) ? state.secondary()
                : broader.has(WireState.SECONDARY) ? broader.secondary() : menu.secondaryColor();
        brightness.setActualValue(state.has(WireState.BRIGHTNESS) ? state.brightness()
                : broader.has(WireState.BRIGHTNESS) ? broader.brightness() : 1.0);
        bpm.setBeatsPerMinute(state.has(WireState.BPM) ? state.bpm()
                : broader.has(WireState.BPM) ? broader.bpm() : menu.beatsPerMinute());
        speed.setActualValue(state.has(WireState.SPEED) ? state.speed()
                : broader.has(WireState.SPEED) ? broader.speed() : menu.programSpeed());
        width.setActualValue(state.has(WireState.WIDTH) ? state.width()
                : broader.has(WireState.WIDTH) ? broader.width() : menu.programWidth());
        easing = Mth.clamp(state.has(WireState.EASING) ? state.easing()
                : broader.has(WireState.EASING) ? broader.easing() : menu.easingOrdinal(),
                0, Easing.values().length - 1);
        effect = Mth.clamp(state.has(WireState.EFFECT) ? state.effect()
                : broader.has(WireState.EFFECT) ? broader.effect() : menu.effectOrdinal(),
                0, EffectType.values().length - 1);
        transitionIndex = transitionIndexOf(state.has(WireState.TRANSITION) ? state.transitionTicks()
                : broader.has(WireState.TRANSITION) ? broader.transitionTicks() : 0);
        // Opening a group starts on the primary colour; a sync in the open editor keeps the one edited.
        editingSecondary &= isGroupEditor();
        loadEditedColor();
        // The box always shows the synced priority after a load, dropping unapplied typing.
        priorityBox.setValue(Integer.toString(group.priority()));
        sendTicks = -1;
    }

    /**
     * Patterns carry no power, brightness or transition, so those fields keep whatever the editor
     * held before.
     */
    private void loadPatternIntoEditor(PatternLibrarySyncPayload.Entry pattern) {
        if (pattern == null) return;
        editMask = ALL_STATE_FIELDS;
        primaryColor = pattern.primary();
        secondaryColor = pattern.secondary();
        effect = Mth.clamp(pattern.effect(), 0, EffectType.values().length - 1);
        bpm.setBeatsPerMinute(pattern.bpm());
        speed.setActualValue(pattern.speed());
        width.setActualValue(pattern.width());
        easing = Mth.clamp(pattern.easing(), 0, Easing.values().length - 1);
        editingSecondary = false;
        loadEditedColor();
        sendTicks = -1;
    }

    /**
     * Returns the first step at or above ticks, else the last one: 15 gives index 3 (20 ticks) and
     * 150 gives index 5 (100 ticks).
     */
    private static int transitionIndexOf(int ticks) {
        for (int index = 0; index < TRANSITION_STEPS.length; index++) if (TRANSITION_STEPS[index] >= ticks) return index;
        return TRANSITION_STEPS.length - 1;
    }

    private void queueSend() {
        // The color is captured even in the pattern editor, because editedPattern() and listAdd()
        // read the fields later.
        captureEditedColor();
        if (isPatternEditor()) return; // Pattern drafts are sent only through the save button.
        sendTicks = 4;
    }

    /**
     * Sends only a debounced edit that is still waiting; open(), goBack() and identify() call it
     * before leaving a page.
     */
    void flush() { if (sendTicks > 0) sendNow(); }

    /**
     * Packs the editor fields into one WireState. Nothing is sent without a selected zone, and the
     * pattern editor sends nothing here. transitionIndex 2, for example, sends 10 transition
     * ticks.
     */
    private void sendNow() {
        sendTicks = -1; captureEditedColor();
        SmartHomeSyncPayload.Zone zone = selected();
        if (zone == null) return;
        sentTicks = 6;
        // Zone edits mark every field present; group edits mark only the fields in editMask.
        WireState state = new WireState(isGroupEditor() ? editMask : ALL_STATE_FIELDS,
                enabled, primaryColor, secondaryColor, (float) brightness.actualValue(),
                effect, bpm.beatsPerMinute(), TRANSITION_STEPS[transitionIndex],
                (float) speed.actualValue(), (float) width.actualValue(), easing);
        if (isGroupEditor()) {
            SmartHomeSyncPayload.Group group = selectedGroup();
            // A group that vanished before the send gets no packet.
            if (group != null) ClientPacketDistributor.sendToServer(SmartEditPayload.groupState(menu.controllerPos(), group.key(), state));
        } else if (!isPatternEditor()) {
            ClientPacketDistributor.sendToServer(ZoneCommandPayload.setState(menu.controllerPos(), zone.key(), state));
        }
    }

    private boolean isGroupEditor() { return view == View.GROUP || view == View.GROUP_EFFECTS; }

    private boolean isPatternEditor() { return view == View.PATTERN || view == View.PATTERN_EFFECTS; }

    private void captureEditedColor() {
        // Packs the channels as 0xRRGGBB, so red 255, green 128 and blue 0 give 0xFF8000.
        int packed = (red.channel() << 16) | (green.channel() << 8) | blue.channel();
        if (editingSecondary) secondaryColor = packed; else primaryColor = packed;
    }

    private void loadEditedColor() {
        int packed = editingSecondary ? secondaryColor : primaryColor;
        red.setChannel((packed >>> 16) & 0xFF); green.setChannel((packed >>> 8) & 0xFF); blue.setChannel(packed & 0xFF);
    }

    /**
     * The sliders are saved into the old color before the switch, so an edit made just before it
     * is kept.
     */
    private void switchEditedColor() { captureEditedColor(); editingSecondary = !editingSecondary; loadEditedColor(); refresh(); }

    private void toggleField(int field) {
        if (!isGroupEditor()) return;
        // XOR flips one bit, so a set field becomes inherited and an inherited one becomes set;
        // the change is sent at once.
        editMask ^= field; sendNow(); refresh();
    }

    /**
     * For groups, power cycles through inherit, on, off and back to inherit by way of the ENABLED
     * bit of editMask. For zones it simply toggles.
     */
    private void cycleEditorPower() {
        if (isGroupEditor()) {
            // A cleared ENABLED bit means inherit, so the first press sets the bit with power on.
            if ((editMask & WireState.ENABLED) == 0) { editMask |= WireState.ENABLED; enabled = true; }
            else if (enabled) enabled = false; else editMask &= ~WireState.ENABLED;
        } else enabled = !enabled;
        powerButton.setMessage(powerLabel()); sendNow(); refresh();
    }

    /**
     * An empty or blank name sends nothing. The lowercased name becomes selectedKey, so the new
     * card is outlined once a sync holding it arrives; the zone page is not opened.
     */
    private void createZone() {
        String name = newZoneBox.getValue().strip();
        if (name.isEmpty()) return;
        ClientPacketDistributor.sendToServer(ZoneCommandPayload.create(menu.controllerPos(), name));
        selectedKey = name.toLowerCase(Locale.ROOT); newZoneBox.setValue("");
    }

    private void renameZone() {
        SmartHomeSyncPayload.Zone zone = selected();
        if (zone == null) return;
        // Opens the rename row with the current name; the color editor and navigation stay hidden
        // until confirmRename() or goBackIfNested().
        renaming = true; renameBox.setValue(zone.name()); renameBox.setFocused(true); refresh();
    }

    /**
     * The name is read the same way for zones, patterns and scenes. Built-in patterns are never
     * renamed. The editor takes on the new key in tick() only once the server has renamed the item;
     * a name whose key is already taken is refused by the server, so that rename sets no key.
     */
    private void confirmRename() {
        String name = renameBox.getValue().strip();
        // An empty name keeps the box open and focused rather than sending.
        if (name.isEmpty()) { renameBox.setFocused(true); return; }
        String key = name.toLowerCase(Locale.ROOT);
        // Cleared first so a key left from an earlier rename is not adopted by a later sync.
        renamedKey = "";
        if (view == View.ZONE) {
            SmartHomeSyncPayload.Zone zone = selected(); if (zone == null) return;
            if (indexOfZone(key) < 0) renamedKey = key;
            ClientPacketDistributor.sendToServer(ZoneCommandPayload.rename(menu.controllerPos(), zone.key(), name));
        } else if (isPatternEditor()) {
            PatternLibrarySyncPayload.Entry pattern = selectedPattern();
            if (pattern == null || pattern.builtIn()) return;
            if (PatternLibraryClientCache.get(key) == null) renamedKey = key;
            ClientPacketDistributor.sendToServer(PatternCommandPayload.rename(menu.controllerPos(), pattern.key(), name));
        } else if (view == View.SCENE) {
            SmartHomeSyncPayload.Scene scene = selectedScene(); if (scene == null) return;
            if (scenes.stream().noneMatch(other -> other.key().equals(key))) renamedKey = key;
            ClientPacketDistributor.sendToServer(SmartEditPayload.renameScene(menu.controllerPos(), scene.key(), name));
        }
        // The row closes right after sending; the new name shows once the server syncs it back.
        renaming = false; renameBox.setFocused(false); refresh();
    }

    /**
     * Sends a create with the name plus " copy", then the original zone's state addressed by the
     * lowercased name, the same key form createZone() and confirmRename() assume.
     */
    private void duplicateZone() {
        SmartHomeSyncPayload.Zone zone = selected();
        if (zone == null) return;
        String name = zone.name() + " copy";
        ClientPacketDistributor.sendToServer(ZoneCommandPayload.create(menu.controllerPos(), name));
        ClientPacketDistributor.sendToServer(ZoneCommandPayload.setState(menu.controllerPos(),
                name.toLowerCase(Locale.ROOT), zone.state()));
    }

    /**
     * Two-press delete: the first press only arms and relabels the button, and a second press
     * within 40 ticks sends the delete and returns to the grid.
     */
    private void deleteZone() {
        SmartHomeSyncPayload.Zone zone = selected();
        if (zone == null) return;
        if (deleteArmedTicks <= 0) { deleteArmedTicks = DELETE_CONFIRM_TICKS; deleteButton.setMessage(deleteLabel()); return; }
        deleteArmedTicks = 0; deleteButton.setMessage(deleteLabel());
        ClientPacketDistributor.sendToServer(ZoneCommandPayload.delete(menu.controllerPos(), zone.key()));
        selectedKey = ""; view = View.GRID; refresh();
    }

    private void identify() {
        // Collects the world position of each fixture whose zoneKey equals this zone's key and
        // passes them to the highlight renderer, then closes the screen.
        SmartHomeSyncPayload.Zone zone = selected(); if (zone == null) return;
        List<BlockPos> positions = new ArrayList<>();
        for (SmartHomeSyncPayload.Fixture fixture : fixtures) if (fixture.zoneKey().equals(zone.key())) positions.add(fixture.pos());
        ZoneHighlightRenderer.highlight(positions);
        // Closing this way skips onClose, so a room edit still in its debounce is sent here.
        flush();
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Entry count of the open list page; 0 on every other page, which also pins listScroll to 0 in
     * refresh().
     */
    private int listSize() {
        return switch (view) {
            case GROUPS -> selected() == null ? 0 : selected().groups().size();
            case FIXTURES -> fixtures.size();
            case PATTERNS -> PatternLibraryClientCache.patterns().size();
            case SCENES -> scenes.size();
            default -> 0;
        };
    }

    private void listRowClicked(int row) {
        int index = listScroll + row;
        switch (view) {
            // The group is loaded while the view is still GROUPS, so loadGroupIntoEditor() resets
            // the editor to the primary color before the group page opens.
            case GROUPS -> {
                SmartHomeSyncPayload.Zone zone = selected(); if (zone == null || index >= zone.groups().size()) return;
                SmartHomeSyncPayload.Group group = zone.groups().get(index);
                selectedGroupKey = group.key(); loadGroupIntoEditor(group); view = View.GROUP; refresh();
            }
            // Toggles assignment: a fixture already in this zone is unassigned, and any other
            // fixture is sent as assigned to this zone.
            case FIXTURES -> {
                if (index >= fixtures.size() || selected() == null) return;
                SmartHomeSyncPayload.Fixture fixture = fixtures.get(index);
                ClientPacketDistributor.sendToServer(fixture.zoneKey().equals(selectedKey)
                        ? SmartEditPayload.unassignFixture(menu.controllerPos(), fixture.fixtureId())
                        : SmartEditPayload.assignFixture(menu.controllerPos(), selectedKey, fixture.fixtureId()));
            }
            // Applies the pattern to the zone and returns to the zone page; loadedKey is cleared
            // so the next sync reloads the zone with the applied values.
            case PATTERNS -> {
                List<PatternLibrarySyncPayload.Entry> patterns = PatternLibraryClientCache.patterns();
                if (index >= patterns.size() || selected() == null) return;
                ClientPacketDistributor.sendToServer(PatternCommandPayload.applyToZone(menu.controllerPos(), patterns.get(index).key(), selectedKey));
                loadedKey = null; view = View.ZONE; refresh();
            }
            // Applies the scene by key without checking for a selected zone.
            case SCENES -> {
                if (index >= scenes.size()) return;
                ClientPacketDistributor.sendToServer(SmartEditPayload.applyScene(menu.controllerPos(), scenes.get(index).key()));
            }
            default -> {}
        }
    }

    /**
     * Action column: deletes a group without a confirm step, or opens the pattern or scene page;
     * fixture rows have no action button.
     */
    private void listActionClicked(int row) {
        int index = listScroll + row;
        switch (view) {
            case GROUPS -> {
                SmartHomeSyncPayload.Zone zone = selected(); if (zone == null || index >= zone.groups().size()) return;
                ClientPacketDistributor.sendToServer(SmartEditPayload.deleteGroup(menu.controllerPos(), zone.groups().get(index).key()));
            }
            case PATTERNS -> {
                List<PatternLibrarySyncPayload.Entry> patterns = PatternLibraryClientCache.patterns();
                if (index >= patterns.size()) return;
                PatternLibrarySyncPayload.Entry pattern = patterns.get(index);
                selectedPatternKey = pattern.key(); loadPatternIntoEditor(pattern); view = View.PATTERN; refresh();
            }
            case SCENES -> {
                if (index >= scenes.size()) return; selectedSceneKey = scenes.get(index).key(); view = View.SCENE; refresh();
            }
            default -> {}
        }
    }

    /**
     * Creates an item from the shared name box. A group starts at priority 0, a pattern takes the
     * editor's current values with an empty key, and a scene is requested by name only. The box is
     * cleared only when a request went out.
     */
    private void listAdd() {
        String name = nameBox.getValue().strip(); if (name.isEmpty()) return;
        switch (view) {
            case GROUPS -> {
                if (selected() == null) return;
                ClientPacketDistributor.sendToServer(SmartEditPayload.createGroup(menu.controllerPos(), selectedKey, name, 0));
            }
            case PATTERNS -> ClientPacketDistributor.sendToServer(PatternCommandPayload.create(menu.controllerPos(), name,
                    new PatternLibrarySyncPayload.Entry("", name, false, effect, primaryColor, secondaryColor,
                            (float) speed.actualValue(), (float) width.actualValue(), easing, bpm.beatsPerMinute())));
            case SCENES -> ClientPacketDistributor.sendToServer(SmartEditPayload.captureScene(menu.controllerPos(), name));
            default -> { return; }
        }
        nameBox.setValue("");
    }

    /**
     * Opens the effects subpage of whichever editor is open, so the effect grid writes into that
     * editor's fields.
     */
    private void openEffectsEditor() { view = isGroupEditor() ? View.GROUP_EFFECTS : isPatternEditor() ? View.PATTERN_EFFECTS : View.EFFECTS; refresh(); }

    /**
     * Parses the text and clamps it to -1000 through 1000, so "2500" sends 1000 and shows it; text
     * that is not a number restores the group's current priority and sends nothing.
     */
    private void applyPriority() {
        SmartHomeSyncPayload.Group group = selectedGroup(); if (group == null) return;
        try {
            int priority = Mth.clamp(Integer.parseInt(priorityBox.getValue().strip()), -1000, 1000);
            priorityBox.setValue(Integer.toString(priority));
            ClientPacketDistributor.sendToServer(SmartEditPayload.groupPriority(menu.controllerPos(), group.key(), priority));
        } catch (NumberFormatException ignored) { priorityBox.setValue(Integer.toString(group.priority())); }
    }

    /**
     * Pattern and scene pages reuse the zone's rename row; built-in patterns and other pages never
     * open it.
     */
    private void beginNestedRename() {
        String name;
        if (isPatternEditor()) { PatternLibrarySyncPayload.Entry pattern = selectedPattern(); if (pattern == null || pattern.builtIn()) return; name = pattern.name(); }
        else if (view == View.SCENE) { SmartHomeSyncPayload.Scene scene = selectedScene(); if (scene == null) return; name = scene.name(); }
        else return;
        renaming = true; renameBox.setValue(name); renameBox.setFocused(true); refresh();
    }

    /**
     * Builds a pattern entry from the editor fields under the selected key, not built-in, with the
     * given name.
     */
    private PatternLibrarySyncPayload.Entry editedPattern(String name) {
        captureEditedColor();
        return new PatternLibrarySyncPayload.Entry(selectedPatternKey, name, false, effect, primaryColor,
                secondaryColor, (float) speed.actualValue(), (float) width.actualValue(), easing, bpm.beatsPerMinute());
    }

    /**
     * Built-in patterns cannot be saved; this is the only path by which a pattern draft reaches
     * the server.
     */
    private void savePattern() {
        PatternLibrarySyncPayload.Entry pattern = selectedPattern(); if (pattern == null || pattern.builtIn()) return;
        ClientPacketDistributor.sendToServer(PatternCommandPayload.update(menu.controllerPos(), pattern.key(), editedPattern(pattern.name())));
    }

    /**
     * For a built-in pattern apply becomes duplicate, creating a copy named with " copy"; a user
     * pattern is applied to the selected zone, and a scene is applied by key.
     */
    private void applyNested() {
        if (isPatternEditor()) {
            PatternLibrarySyncPayload.Entry pattern = selectedPattern(); if (pattern == null) return;
            if (pattern.builtIn()) ClientPacketDistributor.sendToServer(PatternCommandPayload.duplicate(menu.controllerPos(), pattern.key(), pattern.name() + " copy"));
            else if (selected() != null) ClientPacketDistributor.sendToServer(PatternCommandPayload.applyToZone(menu.controllerPos(), pattern.key(), selectedKey));
        } else if (view == View.SCENE) {
            SmartHomeSyncPayload.Scene scene = selectedScene(); if (scene != null) ClientPacketDistributor.sendToServer(SmartEditPayload.applyScene(menu.controllerPos(), scene.key()));
        }
    }

    /**
     * Uses the same two-press arming as deleteZone() through the shared deleteArmedTicks; a
     * built-in pattern is never deleted even when armed.
     */
    private void deleteNested() {
        if (deleteArmedTicks <= 0) { deleteArmedTicks = DELETE_CONFIRM_TICKS; refresh(); return; }
        deleteArmedTicks = 0;
        if (isPatternEditor()) {
            PatternLibrarySyncPayload.Entry pattern = selectedPattern(); if (pattern == null || pattern.builtIn()) return;
            ClientPacketDistributor.sendToServer(PatternCommandPayload.delete(menu.controllerPos(), pattern.key()));
            selectedPatternKey = ""; view = View.PATTERNS;
        } else if (view == View.SCENE) {
            SmartHomeSyncPayload.Scene scene = selectedScene(); if (scene == null) return;
            ClientPacketDistributor.sendToServer(SmartEditPayload.deleteScene(menu.controllerPos(), scene.key()));
            selectedSceneKey = ""; view = View.SCENES;
        }
        refresh();
    }

    private void refresh() {
        // Every page flag includes pageShown, so while the page is hidden no widget built here is
        // shown.
        boolean grid = pageShown && view == View.GRID;
        boolean zoneView = pageShown && view == View.ZONE;
        boolean groupView = pageShown && view == View.GROUP;
        boolean patternView = pageShown && view == View.PATTERN;
        boolean sceneView = pageShown && view == View.SCENE;
        boolean effectsView = pageShown && (view == View.EFFECTS || view == View.GROUP_EFFECTS || view == View.PATTERN_EFFECTS);
        boolean list = pageShown && (view == View.GROUPS || view == View.FIXTURES || view == View.PATTERNS || view == View.SCENES);
        // Card labels show name, fixture count and effect, and the power label is green when the
        // zone counts as on.
        for (int index = 0; index < cards.size(); index++) {
            SmartHomeSyncPayload.Zone zone = zoneAt(index);
            cards.get(index).visible = grid && zone != null;
            cardPower.get(index).visible = grid && zone != null;
            if (zone != null) {
                boolean on = !zone.state().has(WireState.ENABLED) || zone.state().enabled();
                cards.get(index).setMessage(Component.literal(zone.name() + " · "
                        + zone.fixtureCount() + " fx · " + effectName(zone)));
                cardPower.get(index).setMessage(Component.literal("O").withStyle(on ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
            }
        }
        newZoneBox.visible = grid; newZoneButton.visible = grid; scenesButton.visible = grid;
        // Every editor widget is hidden and made active first, so the rules below only switch on
        // what the current page uses and no disabled state carries over to another page.
        for (AbstractWidget widget : zoneWidgets()) { widget.visible = false; widget.active = true; }
        for (AbstractWidget widget : List.of(powerButton, renameButton, duplicateButton, deleteButton)) widget.visible = zoneView;
        boolean builtInPattern = selectedPattern() != null && selectedPattern().builtIn();
        boolean colorEditor = (zoneView || groupView || patternView) && !renaming;
        for (AbstractWidget widget : List.of(red, green, blue, brightness, effectsButton, colorTargetButton)) widget.visible = colorEditor;
        for (AbstractWidget widget : List.of(groupsButton, fixturesButton, patternsButton, identifyButton)) widget.visible = zoneView && !renaming;
        for (Button preset : presetButtons) preset.visible = colorEditor;
        colorInheritButton.visible = groupView && !renaming;
        brightnessInheritButton.visible = groupView && !renaming;
        powerButton.visible = (zoneView || groupView) && !renaming;
        priorityBox.visible = groupView && !renaming; priorityApplyButton.visible = groupView && !renaming;
        // A built-in pattern shows only apply, labelled duplicate, and back; a user pattern shows
        // rename, save, apply-free delete and back.
        editorRenameButton.visible = (patternView && !builtInPattern || sceneView) && !renaming;
        editorSaveButton.visible = patternView && !builtInPattern && !renaming;
        editorApplyButton.visible = (patternView && builtInPattern || sceneView) && !renaming;
        editorDeleteButton.visible = (patternView && !builtInPattern || sceneView) && !renaming;
        editorBackButton.visible = (groupView || patternView || sceneView) && !renaming;
        // Scenes have no save button, so apply moves into that slot next to delete; for a built-in
        // pattern apply sits in the delete slot, whose button is hidden then.
        if (sceneView) editorApplyButton.setX(leftPos + 16 + 98); else editorApplyButton.setX(leftPos + 16 + 196);
        editorApplyButton.setMessage(Component.translatable(patternView && builtInPattern ? "gui.teldezo.zone.duplicate" : "gui.teldezo.action.apply"));
        editorDeleteButton.setMessage(nestedDeleteLabel());
        boolean anyRename = (zoneView || patternView || sceneView) && renaming;
        renameBox.visible = anyRename; renameConfirmButton.visible = anyRename;
        for (AbstractWidget widget : List.of(bpm, speed, width, easingButton, effectsBackButton)) widget.visible = effectsView;
        // Patterns carry no transition, so the transition button is hidden on the pattern effects
        // page.
        transitionButton.visible = effectsView && view != View.PATTERN_EFFECTS;
        for (Button effectButton : effectGrid) effectButton.visible = effectsView;
        boolean groupEffects = pageShown && view == View.GROUP_EFFECTS;
        for (Button button : List.of(effectInheritButton, bpmInheritButton, speedInheritButton, widthInheritButton, easingInheritButton, transitionInheritButton)) {
            button.visible = groupEffects;
        }
        if (zoneView) { powerButton.setMessage(powerLabel()); deleteButton.setMessage(deleteLabel()); }
        if (groupView) powerButton.setMessage(powerLabel());
        if (effectsView) { easingButton.setMessage(easingLabel()); transitionButton.setMessage(transitionLabel()); updateEffectGrid(); }
        colorTargetButton.setMessage(colorTargetLabel());
        // The color inherit toggle follows the color currently being edited.
        colorInheritButton.setMessage(inheritLabel(editingSecondary ? WireState.SECONDARY : WireState.PRIMARY));
        brightnessInheritButton.setMessage(inheritLabel(WireState.BRIGHTNESS));
        effectInheritButton.setMessage(inheritLabel(WireState.EFFECT)); bpmInheritButton.setMessage(inheritLabel(WireState.BPM));
        speedInheritButton.setMessage(inheritLabel(WireState.SPEED)); widthInheritButton.setMessage(inheritLabel(WireState.WIDTH));
        easingInheritButton.setMessage(inheritShortLabel(WireState.EASING)); transitionInheritButton.setMessage(inheritShortLabel(WireState.TRANSITION));
        boolean editablePattern = !isPatternEditor() || !builtInPattern;
        // In a group editor a control is usable only while its field is set in editMask, and a
        // built-in pattern makes the color and effect controls read-only.
        boolean colorSet = !isGroupEditor() || (editMask & (editingSecondary ? WireState.SECONDARY : WireState.PRIMARY)) != 0;
        red.active = colorSet && editablePattern; green.active = colorSet && editablePattern; blue.active = colorSet && editablePattern;
        for (Button preset : presetButtons) preset.active = colorSet && editablePattern;
        brightness.active = (!isGroupEditor() || (editMask & WireState.BRIGHTNESS) != 0) && editablePattern;
        if (effectsView) {
            boolean effectSet = !isGroupEditor() || (editMask & WireState.EFFECT) != 0;
            // The AND keeps updateEffectGrid()'s choice of disabling the effect currently in use.
            for (Button button : effectGrid) button.active &= effectSet && editablePattern;
            bpm.active = (!isGroupEditor() || (editMask & WireState.BPM) != 0) && editablePattern;
            speed.active = (!isGroupEditor() || (editMask & WireState.SPEED) != 0) && editablePattern;
            width.active = (!isGroupEditor() || (editMask & WireState.WIDTH) != 0) && editablePattern;
            easingButton.active = (!isGroupEditor() || (editMask & WireState.EASING) != 0) && editablePattern;
            // Transition skips the built-in pattern check because its button is hidden on pattern
            // pages.
            transitionButton.active = !isGroupEditor() || (editMask & WireState.TRANSITION) != 0;
        }

        int size = listSize();
        // Clamped here because the list may have shrunk since the last scroll; 9 entries allow
        // listScroll 0 to 3.
        listScroll = Mth.clamp(listScroll, 0, Math.max(0, size - LIST_ROWS));
        for (int row = 0; row < LIST_ROWS; row++) {
            int index = listScroll + row; boolean present = list && index < size;
            listRows.get(row).visible = present; listActions.get(row).visible = present && view != View.FIXTURES;
            if (present) { listRows.get(row).setMessage(listLabel(index)); listActions.get(row).setMessage(listActionLabel(index)); }
        }
        nameBox.visible = list && view != View.FIXTURES; addButton.visible = list && view != View.FIXTURES; backButton.visible = list;
        if (list) nameBox.setHint(Component.translatable(switch (view) {
            case GROUPS -> "gui.teldezo.group.new"; case PATTERNS -> "gui.teldezo.pattern.new";
            default -> "gui.teldezo.scene.new"; }));
    }

    /**
     * Every zone, group, pattern and scene editor widget, used only for the hide-and-activate
     * reset in refresh().
     */
    private List<AbstractWidget> zoneWidgets() {
        List<AbstractWidget> widgets = new ArrayList<>(List.of(powerButton, deleteButton, renameButton, duplicateButton,
                renameBox, renameConfirmButton, red, green, blue, brightness, bpm, speed, width,
                easingButton, transitionButton, effectsButton, effectsBackButton, groupsButton, fixturesButton,
                patternsButton, identifyButton, colorTargetButton, colorInheritButton, brightnessInheritButton,
                effectInheritButton, bpmInheritButton, speedInheritButton, widthInheritButton,
                easingInheritButton, transitionInheritButton, priorityBox, priorityApplyButton,
                editorRenameButton, editorSaveButton, editorDeleteButton, editorApplyButton, editorBackButton));
        widgets.addAll(effectGrid);
        widgets.addAll(presetButtons);
        return widgets;
    }

    /**
     * Row text for the open list page; refresh() calls it only for indexes below listSize().
     */
    private Component listLabel(int index) {
        return switch (view) {
            case GROUPS -> { SmartHomeSyncPayload.Group group = selected().groups().get(index);
                yield Component.literal(group.name() + "  p" + group.priority() + "  " + group.fixtureCount() + " fx"); }
            case FIXTURES -> { SmartHomeSyncPayload.Fixture fixture = fixtures.get(index);
                // The owner column marks fixtures of the selected zone and names any other owning
                // zone.
                String owner = fixture.zoneKey().isEmpty() ? "unassigned" : fixture.zoneKey().equals(selectedKey)
                        ? "> this zone" : zoneName(fixture.zoneKey());
                yield Component.literal(Component.translatable(fixture.nameKey()).getString() + " · "
                        + fixture.pos().toShortString() + " · " + fixture.pixels() + " px · " + owner); }
            case PATTERNS -> { PatternLibrarySyncPayload.Entry pattern = PatternLibraryClientCache.patterns().get(index);
                // Built-in patterns are marked with a leading asterisk.
                yield Component.literal((pattern.builtIn() ? "* " : "") + pattern.name()); }
            case SCENES -> { SmartHomeSyncPayload.Scene scene = scenes.get(index);
                yield Component.literal(scene.name() + "  " + scene.zoneCount() + " zones"); }
            default -> Component.empty();
        };
    }

    private Component listActionLabel(int index) {
        return switch (view) {
            case GROUPS -> Component.translatable("gui.teldezo.action.delete");
            case PATTERNS, SCENES -> Component.translatable("gui.teldezo.action.manage");
            default -> Component.empty();
        };
    }

    /**
     * Falls back to the raw key when that zone is missing from the latest sync.
     */
    private String zoneName(String key) {
        for (SmartHomeSyncPayload.Zone zone : zones) if (zone.key().equals(key)) return zone.name();
        return key;
    }

    /**
     * The effect in use is disabled so it reads as selected; with no selected zone every effect
     * button is disabled.
     */
    private void updateEffectGrid() { for (int index = 0; index < effectGrid.size(); index++) effectGrid.get(index).active = index != effect && selected() != null; }

    /**
     * Cuts the text so it fits maxWidth including the ellipsis; text that already fits comes back
     * unchanged.
     */
    private String trim(String name, int maxWidth) {
        if (font.width(name) <= maxWidth) return name;
        return font.plainSubstrByWidth(name, maxWidth - font.width("...")) + "...";
    }

    /**
     * Group editors show Inherit while ENABLED is cleared in editMask, and the on or off state
     * otherwise.
     */
    private Component powerLabel() {
        if (isGroupEditor() && (editMask & WireState.ENABLED) == 0) return Component.translatable("gui.teldezo.inherit");
        return Component.translatable(enabled ? "gui.teldezo.power.on" : "gui.teldezo.power.off");
    }

    private Component colorTargetLabel() { return Component.translatable(editingSecondary ? "gui.teldezo.color.secondary" : "gui.teldezo.color.primary"); }

    private Component inheritLabel(int field) { return Component.translatable((editMask & field) == 0 ? "gui.teldezo.inherit" : "gui.teldezo.override"); }

    /**
     * One-letter form for the narrow 48-pixel easing and transition toggles.
     */
    private Component inheritShortLabel(int field) { return Component.literal((editMask & field) == 0 ? "Z" : "O"); }

    private Component deleteLabel() { return Component.translatable(deleteArmedTicks > 0 ? "gui.teldezo.zone.delete_confirm" : "gui.teldezo.zone.delete"); }

    private Component nestedDeleteLabel() { return Component.translatable(deleteArmedTicks > 0 ? "gui.teldezo.action.delete_confirm" : "gui.teldezo.action.delete"); }

    private Component easingLabel() { return Component.translatable("easing.teldezo." + Easing.values()[easing].name().toLowerCase(Locale.ROOT)); }

    private Component transitionLabel() { return Component.translatable("gui.teldezo.zone.transition", TRANSITION_STEPS[transitionIndex]); }

    /**
     * Four fills one pixel thick along the edges of the rectangle.
     */
    private static void outline(GuiGraphicsExtractor g, int x, int y, int width, int height, int color) {
        g.fill(x, y, x + width, y + 1, color); g.fill(x, y + height - 1, x + width, y + height, color);
        g.fill(x, y, x + 1, y + height, color); g.fill(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Slider that maps its 0 to 1 position onto minimum through maximum and reports each change
     * the player makes through onChanged.
     */
    private static final class ZoneSlider extends AbstractSliderButton {
        private final Component label; private final double minimum; private final double maximum;
        private final boolean percent; private final Runnable onChanged;

        private ZoneSlider(int x, int y, int width, Component label, double minimum,
                           double maximum, double actualValue, boolean percent,
                           Runnable onChanged) {
            // The start value is normalized to a position, so a speed of 1.0 on the 0 to 4 slider
            // starts at 0.25.
            super(x, y, width, 20, Component.empty(),
                    Mth.clamp((actualValue - minimum) / (maximum - minimum), 0.0, 1.0));
            this.label = label; this.minimum = minimum; this.maximum = maximum;
            this.percent = percent; this.onChanged = onChanged; updateMessage();
        }

        /**
         * A width slider at position 0.5 gives 0.01 + 0.5 * 0.99 = 0.505.
         */
        private double actualValue() { return minimum + value * (maximum - minimum); }

        /**
         * Writes the position directly without calling applyValue(), so loading values into the
         * editor triggers no send; values out of range pin to an end.
         */
        private void setActualValue(double actualValue) {
            value = Mth.clamp((actualValue - minimum) / (maximum - minimum), 0.0, 1.0);
            updateMessage();
        }

        @Override
        protected void updateMessage() { setMessage(percent
                ? Component.translatable("gui.teldezo.percent_value", label,
                Math.round(actualValue() * 100.0))
                : Component.literal(label.getString() + "  " + String.format(Locale.ROOT, "%.2f", actualValue()))); }

        /**
         * Runs on each position change the player makes, feeding queueSend's debounce.
         */
        @Override protected void applyValue() { onChanged.run(); }
    }
}
