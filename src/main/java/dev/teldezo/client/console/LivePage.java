/*
 * Provides the Live console page: a column of layer bars on the left and, to its right, a tabbed
 * editor for whichever layer is selected. Each build() clears the widgets, clamps the selection,
 * adds the stack buttons and tab buttons, then hands off to one buildX method for the active tab.
 * renderBackground draws the layer bars and any text the active tab needs, and mouseClicked turns
 * clicks on a bar into a selection or an enable toggle. selectedLayer, tab and editingSecondary
 * are static, so they outlive each rebuild of the page. Every change passes a transform to the
 * console's edit methods, followed by requestRebuild() when the set of selected or active widgets
 * has to change.
 */
package dev.teldezo.client.console;

import dev.teldezo.block.SpotlightKind;
import dev.teldezo.client.ShowClientCache;
import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectSpec;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.show.BeamSpec;
import dev.teldezo.domain.show.BlendMode;
import dev.teldezo.domain.show.LaserPattern;
import dev.teldezo.domain.show.MovementSpec;
import dev.teldezo.domain.show.MovementType;
import dev.teldezo.domain.show.PixelMapping;
import dev.teldezo.domain.show.ShowCue;
import dev.teldezo.domain.show.ShowGroup;
import dev.teldezo.domain.show.ShowLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.DoubleFunction;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * The Live console: the layer stack (each bar wears a live effect swatch) and, for
 * the selected layer, a tabbed editor — Color, Effect, Layer, Move, Beam.
 */
final class LivePage extends ConsolePage {

    /**
     * Pixel width of the layer-stack column; the editor begins 8 px to its right.
     */
    private static final int LAYER_COLUMN = 108;
    /**
     * Vertical pitch of one layer bar; each bar is drawn ROW - 2 = 22 px tall, which leaves a 2 px
     * gap between bars.
     */
    private static final int ROW = 24;

    /** The editor tabs. */
    enum Tab { COLOR, EFFECT, LAYER, MOVE, BEAM }

    /** The quick-color palette (packed RGB) under the picker. */
    private static final int[] PRESETS = {
            0xFFFFFF, 0xFFD6A0, 0xFF9329, 0xFF2020,
            0xFF6A00, 0xFFD000, 0x40FF60, 0x00FFC8,
            0x1EDCFF, 0x2040FF, 0x8A2BFF, 0xFF2DE1};

    /**
     * Index into the live layer list. It is static so it survives page rebuilds, and it is
     * re-clamped in build() and checked in refresh() because the stack can shrink under it.
     */
    static int selectedLayer;
    /**
     * The editor tab that build() and renderBackground both switch on; static for the same reason
     * as selectedLayer.
     */
    static Tab tab = Tab.COLOR;

    /**
     * When true, the picker and the preset swatches write the effect's secondary (B) color instead
     * of the primary (A).
     */
    private static boolean editingSecondary;

    /**
     * Set only while the COLOR tab is built and reset to null on every build, so refresh() only
     * syncs a picker that is on screen.
     */
    private ColorPicker picker;
    /**
     * Collects the sliders made during the current build; it is cleared at the start of each
     * build.
     */
    private final List<FlatSlider> sliders = new ArrayList<>();

    LivePage(ShowConsoleScreen console) {
        super(console);
    }

    /**
     * Looks the layer up through the console on every call rather than caching it, so callbacks
     * that fire long after build still see the current layer.
     */
    private ShowLayer layer() {
        return console.layer(selectedLayer);
    }

    /**
     * Applies the transform to whichever layer is selected at the moment the callback runs, not at
     * build time.
     */
    private void editLayer(UnaryOperator<ShowLayer> change) {
        console.editLayer(selectedLayer, change);
    }

    /**
     * Lifts an effect transform into a layer transform: the layer's current effect is transformed
     * and stored back with withEffect.
     */
    private void editEffect(UnaryOperator<EffectSpec> change) {
        editLayer(layer -> layer.withEffect(change.apply(layer.effect())));
    }

    /**
     * Left edge of the editor area. With LAYER_COLUMN = 108 it sits at x + 116.
     */
    private int editorX() {
        return x + LAYER_COLUMN + 8;
    }

    /**
     * Width left for the editor after the layer column and the 8 px gap; a page 400 px wide leaves
     * 284.
     */
    private int editorWidth() {
        return width - LAYER_COLUMN - 8;
    }

    @Override
    void build() {
        // Widgets are rebuilt from scratch, so stale slider references and the picker from another
        // tab are dropped first.
        sliders.clear();
        picker = null;
        // Pulls the selection back into range after the stack has shrunk; for example, 3 layers
        // with selectedLayer 5 gives 2.
        selectedLayer = Mth.clamp(selectedLayer, 0, console.program().live().layers().size() - 1);

        // Layer stack controls.
        int addY = y + height - 16;
        // The add button is enabled only below the cache's layer maximum; addLayer itself also
        // enforces ShowCue.MAX_LAYERS.
        add(new FlatButton(x, addY, 25, 16, Component.literal("+"),
                        button -> addLayer()))
                .active = console.program().live().layers().size() < ShowClientCache.maximumLayers();
        // Removal is enabled only while more than one layer exists, the same guard removeLayer
        // applies.
        add(new FlatButton(x + 27, addY, 25, 16, Component.literal("−"),
                        button -> removeLayer()))
                .active = console.program().live().layers().size() > 1;
        // Move-up works only when a layer sits above the selection (index 0 is the top bar).
        add(new FlatButton(x + 54, addY, 25, 16, Component.literal("▲"),
                        button -> moveLayer(-1)))
                .active = selectedLayer > 0;
        // Move-down works only when the selection is not the last layer.
        add(new FlatButton(x + 81, addY, 25, 16, Component.literal("▼"),
                        button -> moveLayer(1)))
                .active = selectedLayer < console.program().live().layers().size() - 1;

        // The tab buttons.
        int ex = editorX();
        int ew = editorWidth();
        Tab[] tabs = Tab.values();
        // Splits the editor width across the tabs with 2 px gaps; integer division drops the
        // remainder. For example, ew 284 with 5 tabs gives (284 - 8) / 5 = 55.
        int tabWidth = (ew - 2 * (tabs.length - 1)) / tabs.length;
        for (int index = 0; index < tabs.length; index++) {
            Tab candidate = tabs[index];
            add(new FlatButton(ex + index * (tabWidth + 2), y, tabWidth, 16,
                            Component.translatable("gui.teldezo.console.tab."
                                    + candidate.name().toLowerCase(Locale.ROOT)),
                            button -> {
                                // Only the tab field changes here; the rebuild that follows
                                // creates the new tab's widgets and moves the selected highlight.
                                tab = candidate;
                                console.requestRebuild();
                            })
                    .selected(candidate == tab));
        }

        int top = y + 22;
        // Exactly one tab's widgets exist at a time; renderBackground switches on the same field
        // to draw matching text.
        switch (tab) {
            case COLOR -> buildColor(ex, top, ew);
            case EFFECT -> buildEffect(ex, top, ew);
            case LAYER -> buildLayer(ex, top, ew);
            case MOVE -> buildMove(ex, top, ew);
            case BEAM -> buildBeam(ex, top, ew);
        }
    }

    /**
     * Builds the A/B toggle, the color picker, a 4-wide preset palette, and the swap and black-B
     * helpers.
     */
    private void buildColor(int ex, int top, int ew) {
        // A/B target toggle.
        add(new FlatButton(ex, top, 72, 16,
                        Component.translatable("gui.teldezo.console.primary"),
                        button -> { editingSecondary = false; console.requestRebuild(); })
                .selected(!editingSecondary));
        // The two toggle buttons only flip editingSecondary and rebuild, so the picker is
        // recreated with the other color's value.
        add(new FlatButton(ex + 74, top, 72, 16,
                        Component.translatable("gui.teldezo.console.secondary"),
                        button -> { editingSecondary = true; console.requestRebuild(); })
                .selected(editingSecondary));

        // The picker is at most 110 px tall and shrinks on short pages, reserving 44 px for the
        // toggles and margins.
        int pickerHeight = Math.min(110, height - 44);
        // The picker gets at most 170 px of width and always leaves 118 px for the palette. Its
        // callback writes through setCurrentColor, which picks A or B.
        picker = add(new ColorPicker(ex, top + 22, Math.min(170, ew - 118), pickerHeight,
                currentColor(), packed -> setCurrentColor(packed)));

        // The preset palette to the right of the picker.
        int sx = ex + Math.min(170, ew - 118) + 10;
        // Swatch size is the room right of the palette start, minus 10 px of gaps, divided across
        // 4 columns and clamped to 14–20. For example, ew 284 gives sx - ex = 176, so (284 - 176 -
        // 10) / 4 = 24, clamped to 20.
        int swatch = Math.max(14, Math.min(20, (ew - (sx - ex) - 5 * 2) / 4));
        for (int index = 0; index < PRESETS.length; index++) {
            final int color = PRESETS[index];
            // Four swatches per row with rows 16 px apart; the 12 presets fill three rows ending
            // at top + 68, above the swap button at top + 74.
            add(new FlatButton(sx + (index % 4) * (swatch + 2), top + 22 + (index / 4) * 16,
                    swatch, 14, Component.empty(), button -> {
                // Writes the preset into the effect, then pushes it into the picker directly so
                // the picker shows it without a rebuild.
                setCurrentColor(color);
                picker.setColor(color);
            }) {
                @Override
                protected void drawContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
                    // Paints the preset color inside a 2 px inset so the button frame stays
                    // visible around it.
                    graphics.fill(getX() + 2, getY() + 2, getX() + width - 2, getY() + height - 2,
                            ConsoleTheme.opaque(color));
                }
            });
        }

        // Swap / solid-black helpers under the palette.
        add(new FlatButton(sx, top + 74, 4 * (swatch + 2) - 2, 16,
                Component.translatable("gui.teldezo.console.swap"),
                button -> editEffect(effect -> new EffectSpec(effect.type(), effect.secondary(), effect.primary(),
                        effect.speed(), effect.width(), effect.easing()))));
        // This button and the swap button above it both rebuild the whole EffectSpec: swap
        // exchanges primary and secondary, and this one keeps the primary and sets the secondary
        // to black. Neither rebuilds the page, so the picker is brought back in line by refresh().
        add(new FlatButton(sx, top + 92, 4 * (swatch + 2) - 2, 16,
                Component.translatable("gui.teldezo.console.black_b"),
                button -> editEffect(effect -> new EffectSpec(effect.type(), effect.primary(), RgbColor.BLACK,
                        effect.speed(), effect.width(), effect.easing()))));
    }

    /**
     * Builds a 3-column grid of effect-type tiles, the speed and size sliders, and a row of easing
     * buttons.
     */
    private void buildEffect(int ex, int top, int ew) {
        EffectType[] effects = EffectType.values();
        int columns = 3;
        int tileWidth = (ew - 2 * (columns - 1)) / columns;
        int tileHeight = 17;
        for (int index = 0; index < effects.length; index++) {
            final EffectType type = effects[index];
            // Each tile previews the current effect with only its type swapped, read through a
            // supplier so the preview follows later color and speed edits and the console tempo.
            add(new EffectTile(ex + (index % columns) * (tileWidth + 2),
                    top + (index / columns) * (tileHeight + 2), tileWidth, tileHeight,
                    Component.translatable("effect.teldezo." + type.name().toLowerCase(Locale.ROOT)),
                    () -> withType(layer().effect(), type), console::beatsPerMinute,
                    button -> {
                        // A rebuild follows so the selected tile highlight moves to the new type.
                        editEffect(effect -> withType(effect, type));
                        console.requestRebuild();
                    })
                    .selected(layer().effect().type() == type));
        }
        // The sliders sit below room for six tile rows (6 × 19 + 4 = 118 px), whatever the number
        // of effect types.
        int sy = top + 6 * (tileHeight + 2) + 4;
        // Two sliders share one row: each takes half the width, less the 2 px gap.
        int half = (ew - 2) / 2;
        // Speed runs 0–4 and is shown with two decimals, so 1.5 reads "1.50x".
        sliders.add(add(new FlatSlider(ex, sy, half, 16,
                ShowConsoleScreen.tr("gui.teldezo.console.speed"), 0.0, 4.0, layer().effect().speed(),
                value -> String.format(Locale.ROOT, "%.2fx", value),
                value -> editEffect(effect -> new EffectSpec(effect.type(), effect.primary(), effect.secondary(),
                        value, effect.width(), effect.easing())))));
        // Size (the effect width) runs 0.01–1 and is shown as a rounded percent, so 0.08 reads
        // "8%".
        sliders.add(add(new FlatSlider(ex + half + 2, sy, half, 16,
                ShowConsoleScreen.tr("gui.teldezo.console.size"), 0.01, 1.0, layer().effect().width(),
                value -> Math.round(value * 100.0) + "%",
                value -> editEffect(effect -> new EffectSpec(effect.type(), effect.primary(), effect.secondary(),
                        effect.speed(), value, effect.easing())))));
        // The easing curve row.
        Easing[] easings = Easing.values();
        // Easing buttons share one row the same way the tabs do, with 2 px gaps.
        int easingWidth = (ew - 2 * (easings.length - 1)) / easings.length;
        for (int index = 0; index < easings.length; index++) {
            final Easing easing = easings[index];
            add(new FlatButton(ex + index * (easingWidth + 2), sy + 20, easingWidth, 16,
                            Component.translatable("easing.teldezo." + easing.name().toLowerCase(Locale.ROOT)),
                            button -> {
                                // The speed, width and colors stay as they are; only the easing
                                // changes, and the rebuild moves the highlight.
                                editEffect(effect -> new EffectSpec(effect.type(), effect.primary(), effect.secondary(),
                                        effect.speed(), effect.width(), easing));
                                console.requestRebuild();
                            })
                    .selected(layer().effect().easing() == easing));
        }
    }

    /**
     * Builds the blend-mode grid, the opacity slider, the pixel-mapping grid and the group-target
     * cycler, at fixed y offsets that the headings in renderBackground line up with.
     */
    private void buildLayer(int ex, int top, int ew) {
        ShowLayer layer = layer();
        // One third of the editor width after two 2 px gaps, shared by the blend and mapping
        // grids.
        int third = (ew - 4) / 3;
        BlendMode[] blends = BlendMode.values();
        for (int index = 0; index < blends.length; index++) {
            final BlendMode blend = blends[index];
            // Three buttons per row, 18 px apart, starting under the "blend" heading drawn at top.
            add(new FlatButton(ex + (index % 3) * (third + 2), top + 10 + (index / 3) * 18, third, 16,
                            Component.translatable("gui.teldezo.console.blend."
                                    + blend.name().toLowerCase(Locale.ROOT)),
                            button -> {
                                editLayer(value -> value.withBlend(blend));
                                console.requestRebuild();
                            })
                    .selected(layer.blend() == blend));
        }

        // Placed at top + 48, which leaves room for two rows of blend buttons (top + 10 and top +
        // 28).
        sliders.add(add(new FlatSlider(ex, top + 48, ew, 16,
                ShowConsoleScreen.tr("gui.teldezo.console.opacity"), 0.0, 1.0, layer.opacity(),
                value -> Math.round(value * 100.0) + "%",
                value -> editLayer(current -> current.withOpacity(value)))));

        // The mapping grid starts at top + 78, under the "mapping" heading drawn at top + 68.
        PixelMapping[] mappings = PixelMapping.values();
        for (int index = 0; index < mappings.length; index++) {
            final PixelMapping mapping = mappings[index];
            add(new FlatButton(ex + (index % 3) * (third + 2), top + 78 + (index / 3) * 18, third, 16,
                            Component.translatable("gui.teldezo.console.mapping."
                                    + mapping.name().toLowerCase(Locale.ROOT)),
                            button -> {
                                editLayer(value -> value.withMapping(mapping));
                                console.requestRebuild();
                            })
                    .selected(layer.mapping() == mapping));
        }

        // The target cycler — ALL → each declared group → back to ALL.
        add(new FlatButton(ex, top + 144, ew, 16, targetLabel(layer), button -> {
            // Works out the next target: from ALL it goes to the first group, and from a group to
            // the one after it. It stays empty when there are no groups, when the current group is
            // the last, or when the current name matches no group.
            List<ShowGroup> groups = console.program().groups();
            String next = "";
            if (layer().targetsAll()) {
                if (!groups.isEmpty()) {
                    next = groups.get(0).name();
                }
            } else {
                for (int index = 0; index < groups.size(); index++) {
                    // Names are matched ignoring case; if two groups share a name, the last match
                    // decides the next one.
                    if (groups.get(index).name().equalsIgnoreCase(layer().group())) {
                        next = index + 1 < groups.size() ? groups.get(index + 1).name() : "";
                    }
                }
            }
            String target = next;
            // next is copied into an effectively final local so the lambda can capture it.
            editLayer(value -> value.withGroup(target));
            // Relabels the button in place instead of rebuilding. It reads layer() again because
            // the layer captured at build time is stale after the edit.
            button.setMessage(targetLabel(layer()));
        }));
    }

    /**
     * Shows the ALL label, or the group label with the group name filled in.
     */
    private Component targetLabel(ShowLayer layer) {
        return layer.targetsAll()
                ? Component.translatable("gui.teldezo.console.target_all")
                : Component.translatable("gui.teldezo.console.target_group", layer.group());
    }

    /**
     * Builds the movement on/off switch, the pan/tilt pad, the pattern grid, the size/speed/spread
     * sliders, a home button and the aim-clear button. When movement is off, all of them except
     * the switch and aim-clear are inactive.
     */
    private void buildMove(int ex, int top, int ew) {
        ShowLayer layer = layer();
        // A null movement means the layer does not control movement; every control below keys off
        // this flag.
        boolean controlled = layer.movement() != null;
        add(new FlatButton(ex, top, ew, 16,
                        Component.translatable(controlled ? "gui.teldezo.console.move_on"
                                : "gui.teldezo.console.move_off"),
                        button -> {
                            // Switches between no movement and MovementSpec.HOME, then rebuilds so
                            // every control's active state follows.
                            editLayer(value -> value.withMovement(value.movement() == null ? MovementSpec.HOME : null));
                            console.requestRebuild();
                        })
                .selected(controlled).accent(ConsoleTheme.MAGENTA));

        // The 2D pan/tilt pad.
        int pad = Math.min(96, height - 44);
        // The pad reads the live movement through a supplier and writes pan and tilt back;
        // editMovement ignores the write while movement is null.
        PanTiltPad panTilt = add(new PanTiltPad(ex, top + 22, pad,
                () -> layer().movement(),
                (pan, tilt) -> editMovement(current -> new MovementSpec(current.type(), pan, tilt,
                        current.size(), current.speed(), current.spread()))));
        panTilt.active = controlled;

        // The pattern buttons and the size/speed/spread sliders to the right of the pad.
        int gx = ex + pad + 6;
        int gw = ew - pad - 6;
        int third = (gw - 4) / 3;
        MovementType[] types = MovementType.values();
        for (int index = 0; index < types.length; index++) {
            final MovementType type = types[index];
            FlatButton button = add(new FlatButton(gx + (index % 3) * (third + 2),
                            top + 22 + (index / 3) * 18, third, 16,
                            Component.translatable("gui.teldezo.console.movement."
                                    + type.name().toLowerCase(Locale.ROOT)),
                            pressed -> {
                                editMovement(current -> new MovementSpec(type, current.pan(), current.tilt(),
                                        current.size(), current.speed(), current.spread()));
                                console.requestRebuild();
                            })
                    .selected(controlled && layer.movement().type() == type).accent(ConsoleTheme.MAGENTA));
            button.active = controlled;
        }
        // Falls back to HOME so the disabled sliders still get starting values when there is no
        // movement.
        MovementSpec spec = controlled ? layer.movement() : MovementSpec.HOME;
        // The sliders start below three rows of pattern buttons (3 × 18 = 54) plus a 2 px gap.
        int sy = top + 22 + 54 + 2;
        sliders.add(movementSlider(gx, sy, gw, "gui.teldezo.console.move_size", 0.0, 1.0, spec.size(),
                value -> Math.round(value * 100.0) + "%",
                (current, value) -> new MovementSpec(current.type(), current.pan(), current.tilt(), value,
                        current.speed(), current.spread()), controlled));
        // Movement speed runs to 8x, twice the effect speed range.
        sliders.add(movementSlider(gx, sy + 18, gw, "gui.teldezo.console.move_speed", 0.0, 8.0, spec.speed(),
                value -> String.format(Locale.ROOT, "%.2fx", value),
                (current, value) -> new MovementSpec(current.type(), current.pan(), current.tilt(), current.size(),
                        value, current.spread()), controlled));
        sliders.add(movementSlider(gx, sy + 36, gw, "gui.teldezo.console.move_spread", 0.0, 1.0, spec.spread(),
                value -> Math.round(value * 100.0) + "%",
                (current, value) -> new MovementSpec(current.type(), current.pan(), current.tilt(), current.size(),
                        current.speed(), value), controlled));

        // Home below the pad, and the aim reset under the sliders.
        FlatButton home = add(new FlatButton(ex, top + 26 + pad, pad, 16,
                Component.translatable("gui.teldezo.console.move_home"),
                button -> editMovement(current -> new MovementSpec(current.type(), 0.0, 0.0, current.size(),
                        current.speed(), current.spread()))));
        // Home recenters pan and tilt to 0 and keeps the pattern, size, speed and spread.
        home.active = controlled;

        // The number of entries in the layer's focus map feeds the aim button's label and its
        // enabled state.
        int aimed = layer.focus().size();
        FlatButton clearAim = add(new FlatButton(gx, sy + 54, gw, 16,
                aimed == 0 ? Component.translatable("gui.teldezo.console.wand_aim_none")
                        : Component.translatable("gui.teldezo.console.wand_aim_clear", aimed),
                button -> {
                    // Clears every focus entry by storing an empty immutable map.
                    editLayer(value -> value.withFocus(Map.of()));
                    console.requestRebuild();
                }).accent(ConsoleTheme.MAGENTA));
        clearAim.active = aimed > 0;
    }

    /**
     * Builds one movement slider whose changes go through editMovement, so it cannot create
     * movement on a layer that has none.
     */
    private FlatSlider movementSlider(int sx, int sy, int sw, String key, double min, double max, double value,
                                      DoubleFunction<String> format,
                                      BiFunction<MovementSpec, Double, MovementSpec> apply,
                                      boolean enabled) {
        FlatSlider slider = add(new FlatSlider(sx, sy, sw, 16,
                ShowConsoleScreen.tr(key), min, max, value, format,
                changed -> editMovement(current -> apply.apply(current, changed)))
                .accent(ConsoleTheme.MAGENTA));
        slider.active = enabled;
        return slider;
    }

    /**
     * Leaves the layer unchanged when it has no movement, so pad drags and slider changes arriving
     * then do nothing.
     */
    private void editMovement(UnaryOperator<MovementSpec> change) {
        editLayer(value -> value.movement() == null ? value : value.withMovement(change.apply(value.movement())));
    }

    /**
     * Builds the beam on/off switch, the dimmer/zoom/strobe sliders and a row of gobo buttons.
     * These follow the same enable rules as the Move tab.
     */
    private void buildBeam(int ex, int top, int ew) {
        ShowLayer layer = layer();
        boolean controlled = layer.beam() != null;
        add(new FlatButton(ex, top, ew, 16,
                        Component.translatable(controlled ? "gui.teldezo.console.beam_on"
                                : "gui.teldezo.console.beam_off"),
                        button -> {
                            // Switches between no beam and BeamSpec.OPEN, then rebuilds so the
                            // sliders and gobos change their active state.
                            editLayer(value -> value.withBeam(value.beam() == null ? BeamSpec.OPEN : null));
                            console.requestRebuild();
                        })
                .selected(controlled).accent(ConsoleTheme.WARN));

        // OPEN provides starting slider values while the layer has no beam.
        BeamSpec beam = controlled ? layer.beam() : BeamSpec.OPEN;
        // The dimmer, zoom and strobe sliders.
        sliders.add(beamSlider(ex, top + 22, ew, "gui.teldezo.console.dimmer", beam.dimmer(),
                (current, value) -> new BeamSpec(value, current.zoom(), current.gobo(), current.strobe()),
                controlled));
        sliders.add(beamSlider(ex, top + 40, ew, "gui.teldezo.console.zoom", beam.zoom(),
                (current, value) -> new BeamSpec(current.dimmer(), value, current.gobo(), current.strobe()),
                controlled));
        sliders.add(beamSlider(ex, top + 58, ew, "gui.teldezo.console.strobe", beam.strobe(),
                (current, value) -> new BeamSpec(current.dimmer(), current.zoom(), current.gobo(), value),
                controlled));

        // The gobo row.
        int size = Math.min(28, (ew - 3 * 7) / 8);
        // Gobo buttons are square at min(28, (ew − 21) / 8), which sizes them for 8 columns with 3
        // px gaps. ew 284 gives 263 / 8 = 32, capped at 28.
        for (int gobo = 0; gobo < BeamSpec.GOBO_COUNT; gobo++) {
            final int index = gobo;
            // Each gobo index has its own texture, named by that index.
            Identifier texture = Identifier.fromNamespaceAndPath("teldezo",
                    "textures/misc/gobo_" + gobo + ".png");
            FlatButton button = add(new FlatButton(ex + gobo * (size + 3), top + 82, size, size,
                    Component.empty(), pressed -> {
                // Keeps dimmer, zoom and strobe and sets only the gobo index; it does nothing if
                // the beam was switched off.
                editLayer(value -> value.beam() == null ? value : value.withBeam(new BeamSpec(
                        value.beam().dimmer(), value.beam().zoom(), index, value.beam().strobe())));
                console.requestRebuild();
            }) {
                @Override
                protected void drawContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
                    // Draws the whole gobo texture scaled into the button, inside a 2 px inset.
                    graphics.blit(RenderPipelines.GUI_TEXTURED, texture, getX() + 2, getY() + 2, 0.0F, 0.0F,
                            width - 4, height - 4, width - 4, height - 4);
                }
            }.selected(controlled && beam.gobo() == index).accent(ConsoleTheme.WARN));
            button.active = controlled;
        }
    }

    /**
     * Builds one beam slider. All three beam values share a 0–1 range shown as a percent, and a
     * change does nothing while the layer has no beam.
     */
    private FlatSlider beamSlider(int sx, int sy, int sw, String key, double value,
                                  BiFunction<BeamSpec, Double, BeamSpec> apply, boolean enabled) {
        FlatSlider slider = add(new FlatSlider(sx, sy, sw, 16,
                ShowConsoleScreen.tr(key), 0.0, 1.0, value,
                changed -> Math.round(changed * 100.0) + "%",
                changed -> editLayer(current -> current.beam() == null ? current
                        : current.withBeam(apply.apply(current.beam(), changed)))).accent(ConsoleTheme.WARN));
        slider.active = enabled;
        return slider;
    }

    /**
     * Returns the packed RGB of whichever color, A or B, the picker is editing.
     */
    private int currentColor() {
        EffectSpec effect = layer().effect();
        return (editingSecondary ? effect.secondary() : effect.primary()).packed();
    }

    /**
     * Unpacks the picked value and replaces only the color being edited, keeping the other color
     * and the timing fields.
     */
    private void setCurrentColor(int packed) {
        RgbColor color = RgbColor.fromPacked(packed);
        editEffect(effect -> editingSecondary
                ? new EffectSpec(effect.type(), effect.primary(), color, effect.speed(), effect.width(),
                        effect.easing())
                : new EffectSpec(effect.type(), color, effect.secondary(), effect.speed(), effect.width(),
                        effect.easing()));
    }

    /**
     * Copies the effect with a new type and every other field kept.
     */
    private static EffectSpec withType(EffectSpec effect, EffectType type) {
        return new EffectSpec(type, effect.primary(), effect.secondary(), effect.speed(), effect.width(),
                effect.easing());
    }

    /**
     * Inserts a new layer just below the selection and selects it.
     */
    private void addLayer() {
        List<ShowLayer> layers = new ArrayList<>(console.program().live().layers());
        // The add is refused once the stack holds ShowCue.MAX_LAYERS layers or the cache maximum,
        // whichever is smaller.
        if (layers.size() >= Math.min(ShowCue.MAX_LAYERS, ShowClientCache.maximumLayers())) {
            return;
        }
        // New layers start as a white-on-black SPARKLE at speed 1, width 0.08 and linear easing,
        // blended with ADD.
        ShowLayer added = ShowLayer.DEFAULT
                .withEffect(new EffectSpec(EffectType.SPARKLE, RgbColor.WHITE, RgbColor.BLACK, 1.0, 0.08,
                        Easing.LINEAR))
                .withBlend(BlendMode.ADD);
        // With 3 layers and layer 1 selected, the new layer goes to index 2 and the selection
        // moves to it.
        layers.add(selectedLayer + 1, added);
        console.edit(program -> program.withLive(program.live().withLayers(layers)));
        selectedLayer++;
        console.requestRebuild();
    }

    /**
     * Removes the selected layer, but never the last one left.
     */
    private void removeLayer() {
        List<ShowLayer> layers = new ArrayList<>(console.program().live().layers());
        if (layers.size() <= 1) {
            return;
        }
        layers.remove(selectedLayer);
        console.edit(program -> program.withLive(program.live().withLayers(layers)));
        // Selection moves to the layer above; removing index 0 keeps the selection at 0, which is
        // now the old index 1.
        selectedLayer = Math.max(0, selectedLayer - 1);
        console.requestRebuild();
    }

    /**
     * Moves the selected layer by delta places, where −1 is up, and the selection follows it.
     */
    private void moveLayer(int delta) {
        List<ShowLayer> layers = new ArrayList<>(console.program().live().layers());
        int target = selectedLayer + delta;
        if (target < 0 || target >= layers.size()) {
            return;
        }
        // Removing first and then inserting at target works in both directions: selected 2 with
        // delta −1 puts the layer at index 1.
        ShowLayer moved = layers.remove(selectedLayer);
        layers.add(target, moved);
        console.edit(program -> program.withLive(program.live().withLayers(layers)));
        selectedLayer = target;
        console.requestRebuild();
    }

    /**
     * If the selection no longer exists, it rebuilds so build() clamps it. Otherwise it syncs the
     * picker to the effect, which covers changes made outside the picker, such as swap.
     */
    @Override
    void refresh() {
        if (selectedLayer >= console.program().live().layers().size()) {
            console.requestRebuild();
            return;
        }
        if (picker != null) {
            picker.setColor(currentColor());
        }
    }

    /**
     * Draws the layer bars on the left and the per-tab text that sits behind the widgets.
     */
    @Override
    void renderBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = font();
        List<ShowLayer> layers = console.program().live().layers();

        ConsoleTheme.heading(graphics, font, Component.translatable("gui.teldezo.console.layers",
                layers.size(), ShowClientCache.maximumLayers()).getString(), x + 2, y + 4);
        int rowsTop = y + 16;
        for (int index = 0; index < layers.size(); index++) {
            ShowLayer layer = layers.get(index);
            // Bars start 16 px below the top, under the heading, and use the same geometry as the
            // hit-testing in mouseClicked.
            int ry = rowsTop + index * ROW;
            boolean selected = index == selectedLayer;
            boolean hovered = inside(mouseX, mouseY, x, ry, LAYER_COLUMN, ROW - 2);
            // Selection wins over hover for the bar's fill.
            int rowFill = selected ? ConsoleTheme.PANEL_HOVER : hovered ? ConsoleTheme.PANEL_RAISED : ConsoleTheme.PANEL;
            graphics.fill(x, ry, x + LAYER_COLUMN, ry + ROW - 2, rowFill);
            ConsoleTheme.outline(graphics, x, ry, LAYER_COLUMN, ROW - 2,
                    selected ? ConsoleTheme.ACCENT : ConsoleTheme.LINE);

            // Enabled swatch — click to toggle.
            int eye = layer.enabled() ? ConsoleTheme.ACCENT : ConsoleTheme.PANEL;
            // The enable indicator is a 9 × 9 box; the click area in mouseClicked is a slightly
            // larger 13 × 13 around it.
            graphics.fill(x + 4, ry + 6, x + 13, ry + 15, eye);
            ConsoleTheme.outline(graphics, x + 4, ry + 6, 9, 9, ConsoleTheme.LINE_BRIGHT);

            // A live effect swatch strip.
            drawEffectStrip(graphics, layer.effect(), console.beatsPerMinute(),
                    x + 17, ry + 3, 87, 6, index + 1L);

            String name = Component.translatable("effect.teldezo." + layer.effect().type().name()
                    .toLowerCase(Locale.ROOT)).getString();
            // The tag is the first three letters of the blend name, or empty for NORMAL. A layer
            // targeting a group gets "@group" in front, for example "@stage ADD".
            String tag = layer.blend() == BlendMode.NORMAL ? "" : layer.blend().name().substring(0, 3);
            if (!layer.targetsAll()) {
                tag = "@" + layer.group() + (tag.isEmpty() ? "" : " " + tag);
            }
            // Keep the tag readable and the name clear of it.
            int tagWidth = font.width(tag);
            // The name may use the 87 px strip width minus the tag width and a 3 px gap, and it is
            // cut to fit that.
            int nameRoom = 87 - tagWidth - 3;
            if (font.width(name) > nameRoom) {
                name = font.plainSubstrByWidth(name, nameRoom);
            }
            graphics.text(font, name, x + 17, ry + 11, layer.enabled() ? ConsoleTheme.TEXT : ConsoleTheme.FAINT, false);
            // The tag is right-aligned 4 px inside the bar's right edge.
            graphics.text(font, tag, x + LAYER_COLUMN - 4 - tagWidth, ry + 11, ConsoleTheme.MUTED, false);

            // A dot on layers that drive movement or optics — one dot, the tab has the detail.
            if (layer.movement() != null || layer.beam() != null) {
                // The indicator dot sits in the bar's top-right corner.
                graphics.fill(x + LAYER_COLUMN - 4, ry + 2, x + LAYER_COLUMN - 2, ry + 4, ConsoleTheme.MAGENTA);
            }
        }

        // Editor contents.
        int ex = editorX();
        int top = y + 22;
        switch (tab) {
            case COLOR -> {
                EffectSpec effect = layer().effect();
                // Recomputes the palette x and the spot below the picker with the same formulas
                // buildColor uses, so the text lines up with the widgets.
                int sx = ex + Math.min(170, editorWidth() - 118) + 10;
                int by = top + 22 + Math.min(110, height - 44) + 6;
                // The A/B swatches are drawn only when they fit above the page bottom.
                if (by + 12 < y + height) {
                    drawSwatch(graphics, ex, by, effect.primary().packed(), "A");
                    drawSwatch(graphics, ex + 60, by, effect.secondary().packed(), "B");
                }
                // Shows the edited color as six hex digits, so 0xFF9329 reads "#FF9329".
                String hex = String.format(Locale.ROOT, "#%06X", currentColor());
                graphics.text(font, hex, sx, top + 114, ConsoleTheme.TEXT, false);
            }
            case MOVE, BEAM -> {
                // Counts the cached fixtures whose kind is zero or greater.
                long spots = ShowClientCache.fixtures().stream()
                        .filter(fixture -> fixture.kind() >= 0).count();
                // On Move the hint goes below the home button, or at top + 150 if that is lower;
                // on Beam it goes below the gobo row.
                int hy = tab == Tab.MOVE
                        ? Math.max(top + 26 + Math.min(96, height - 44) + 22, top + 150)
                        : top + 82 + 32;
                // With lasers present, name the pattern the selected gobo index stands for.
                boolean lasers = ShowClientCache.fixtures().stream()
                        .anyMatch(fixture -> fixture.kind() == SpotlightKind.LASER.ordinal());
                if (tab == Tab.BEAM && lasers) {
                    // Uses gobo index 0 when the layer has no beam.
                    int gobo = layer().beam() == null ? 0 : layer().beam().gobo();
                    String pattern = LaserPattern.of(gobo).name().toLowerCase(Locale.ROOT);
                    graphics.text(font, Component.translatable("gui.teldezo.console.laser." + pattern),
                            ex, hy, ConsoleTheme.MAGENTA, false);
                    hy += 12;
                }
                // The hint is drawn only if it starts at least 8 px above the page bottom.
                if (hy < y + height - 8) {
                    Component hint = spots == 0
                            ? Component.translatable("gui.teldezo.console.no_spotlights")
                            : Component.translatable("gui.teldezo.console.spotlights", spots);
                    graphics.textWithWordWrap(font, hint, ex, hy, editorWidth(),
                            spots == 0 ? ConsoleTheme.WARN : ConsoleTheme.MUTED);
                }
            }
            case LAYER -> {
                ConsoleTheme.heading(graphics, font,
                        ShowConsoleScreen.tr("gui.teldezo.console.blend"), ex, top);
                ConsoleTheme.heading(graphics, font,
                        ShowConsoleScreen.tr("gui.teldezo.console.mapping"), ex, top + 68);
                ConsoleTheme.heading(graphics, font,
                        ShowConsoleScreen.tr("gui.teldezo.console.target"), ex, top + 134);
                // A plain-language line for the mapping in play.
                String help = Component.translatable("gui.teldezo.console.mapping_help."
                        + layer().mapping().name().toLowerCase(Locale.ROOT)).getString();
                // The mapping help goes under the target cycler at top + 144.
                int hy = top + 166;
                if (hy < y + height - 8) {
                    graphics.textWithWordWrap(font, Component.literal(help), ex, hy, editorWidth(), ConsoleTheme.MUTED);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Draws a 56 × 12 color chip with its label in a contrasting text color.
     */
    private void drawSwatch(GuiGraphicsExtractor graphics, int sx, int sy, int packed, String label) {
        graphics.fill(sx, sy, sx + 56, sy + 12, ConsoleTheme.opaque(packed));
        ConsoleTheme.outline(graphics, sx, sy, 56, 12, ConsoleTheme.LINE_BRIGHT);
        graphics.text(font(), label, sx + 3, sy + 2, ConsoleTheme.contrast(packed), false);
    }

    /** Draw the layer's effect as a sampled color strip. */
    static void drawEffectStrip(GuiGraphicsExtractor graphics, EffectSpec effect, int bpm,
                                int sx, int sy, int sw, int sh, long seed) {
        // Draws one 1 px column per pixel of width. Each column samples the effect at a position
        // from 0 to 1, with the tempo clamped to 20–400 bpm; with sw 87, column 43 samples at 43 /
        // 86 = 0.5.
        int samples = Math.max(1, sw);
        for (int index = 0; index < samples; index++) {
            double position = samples == 1 ? 0.0 : (double) index / (samples - 1);
            int color = EffectTile.sample(effect, Mth.clamp(bpm, 20, 400), position, index, seed);
            graphics.fill(sx + index, sy, sx + index + 1, sy + sh, ConsoleTheme.opaque(color));
        }
    }

    /**
     * Handles clicks only inside the layer column and returns true when a bar took the click.
     */
    @Override
    boolean mouseClicked(double mouseX, double mouseY, int button) {
        List<ShowLayer> layers = console.program().live().layers();
        int rowsTop = y + 16;
        for (int index = 0; index < layers.size(); index++) {
            int ry = rowsTop + index * ROW;
            if (!inside(mouseX, mouseY, x, ry, LAYER_COLUMN, ROW - 2)) {
                continue;
            }
            // Clicking the enable area toggles that layer without a rebuild; clicking anywhere
            // else on the bar selects it and rebuilds the editor for it.
            if (inside(mouseX, mouseY, x + 2, ry + 4, 13, 13)) {
                int toggled = index;
                console.editLayer(toggled, layer -> layer.withEnabled(!layer.enabled()));
            } else {
                selectedLayer = index;
                console.requestRebuild();
            }
            return true;
        }
        return false;
    }
}
