/*
 * Client screen for a lighting controller's menu. It lays out widgets on several tabbed pages:
 * colour channels and presets, effect choice with tempo and shape, network diagnostics, screen
 * transforms and test patterns, smart-home zones, and optional colored-light tuning. Only one page
 * is visible at a time. Field state is copied from the synced menu in init and sent back to the
 * server as payloads: buttons send at once, while slider moves are debounced by tick counters that
 * containerTick counts down. Widgets are rebuilt when the menu's mode changes or when the first
 * data sync arrives, and the last page shown is kept in the client config.
 */
package dev.teldezo.client;

import dev.teldezo.block.entity.FixtureVisualUpdateDispatcher;
import dev.teldezo.client.lighting.ColoredLightManager;
import dev.teldezo.config.TeldeZoClientConfig;
import dev.teldezo.domain.network.ControllerMode;
import dev.teldezo.domain.network.ControllerTier;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.smarthome.SmartLightingState;
import dev.teldezo.menu.ControllerMenu;
import dev.teldezo.network.SetControllerStatePayload;
import dev.teldezo.network.SetScreenTestPatternPayload;
import dev.teldezo.network.SetScreenTransformPayload;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * A container screen for ControllerMenu; all its widgets are rebuilt by init, so per-build state
 * lives in the fields below and is reset from the menu on every rebuild.
 */
public final class ControllerScreen extends AbstractContainerScreen<ControllerMenu> {
    /**
     * Tabs of the screen; the ordinal is what the client config stores as the last page, so
     * reordering constants changes which page a saved value restores.
     */
    private enum Page {
        OUTPUT("gui.teldezo.tab.output"), EFFECTS("gui.teldezo.tab.effects"),
        NETWORK("gui.teldezo.tab.network"), LIGHTING("gui.teldezo.tab.lighting"),
        SPECIAL("gui.teldezo.tab.special"), ZONES("gui.teldezo.tab.zones");

        private final String translationKey;

        Page(String translationKey) {
            this.translationKey = translationKey;
        }

        private Component label() {
            return Component.translatable(translationKey);
        }
    }

    /**
     * ARGB colours with alpha in the high byte; PANEL and PANEL_INNER are partly translucent, the
     * rest opaque.
     */
    static final int PANEL = 0xE618202A;
    static final int PANEL_INNER = 0xD9222D39;
    static final int BORDER = 0xFF384A5C;
    static final int TEXT = 0xFFE7F1F8;
    static final int MUTED = 0xFF9AAEBD;
    static final int GOOD = 0xFF62E38B;
    static final int WARN = 0xFFFFC857;
    static final int BAD = 0xFFFF5C6C;
    static final int ACCENT = 0xFF61D7FF;
    /**
     * Every widget registered through addPageWidget, grouped by page so showPage can toggle
     * visibility per page.
     */
    private final Map<Page, List<AbstractWidget>> pageWidgets = new EnumMap<>(Page.class);
    /**
     * Holds only the tabs visible for the current mode, so pages without a tab have no entry here.
     */
    private final Map<Page, Button> tabButtons = new EnumMap<>(Page.class);
    /**
     * Kept in EffectType ordinal order; updateEffectButtons relies on the list index matching the
     * ordinal.
     */
    private final List<Button> effectButtons = new ArrayList<>();
    private Page page = Page.OUTPUT;
    private ChannelSlider red;
    private ChannelSlider green;
    private ChannelSlider blue;
    private BpmSlider bpmSlider;
    private LightingSlider intensitySlider;
    private LightingSlider radiusSlider;
    private Button powerButton;
    private Button debugButton;
    private Button controllerLightingButton;
    private boolean enabled;
    private boolean debugMode;
    private boolean controllerColoredLighting;
    private int effect;
    private int beatsPerMinute;
    /**
     * Countdown timers in ticks: -1 or 0 means nothing is pending, a positive value counts down in
     * containerTick and the action fires on the tick it reaches 0.
     */
    private int controllerUpdateTicks = -1;
    private int lightingUpdateTicks = -1;
    private int lightingSaveTicks = -1;

    /** Read from the client config each time the widgets are built. */
    private boolean experimentalLighting;

    private int screenRotation;
    private boolean screenFlipHorizontal;
    private boolean screenFlipVertical;

    private ShapeSlider speedSlider;
    private ShapeSlider widthSlider;
    private Button easingButton;
    private double programSpeed = SmartLightingState.DEFAULT_SPEED;
    private double programWidth = SmartLightingState.DEFAULT_WIDTH;
    private int easing;
    private ZonePanel zonePanel;
    /**
     * The mode the current widgets were built for; containerTick compares it with the menu's live
     * mode to decide on a rebuild.
     */
    private ControllerMode builtMode;
    /** Built before the menu's first data sync (BPM is never below 20 once synced). */
    private boolean awaitingSync;

    public ControllerScreen(ControllerMenu menu, Inventory inventory, Component title) {
        // The screen image is 420 by 280 pixels, centred by the superclass into leftPos and
        // topPos.
        super(menu, inventory, title, 420, 280);
        // Labels are drawn manually with a compact header; vanilla inventory labels are hidden.
        this.inventoryLabelY = 10000;
    }

    @Override
    protected void init() {
        super.init();
        // Each init, including the one rebuildWidgets runs, overwrites these fields from the menu,
        // so local values not yet sent are replaced by the synced ones.
        enabled = menu.enabled();
        debugMode = menu.debugMode();
        // Clamping keeps later EffectType.values()[effect] lookups in range even if the synced
        // ordinal is out of bounds.
        effect = Mth.clamp(menu.effectOrdinal(), 0, EffectType.values().length - 1);
        // Same 20 to 400 range as BpmSlider, so the slider position and this field agree.
        beatsPerMinute = Mth.clamp(menu.beatsPerMinute(), 20, 400);
        controllerColoredLighting = menu.coloredLightingEnabled();
        screenRotation = menu.screenRotation();
        screenFlipHorizontal = menu.screenFlipHorizontal();
        screenFlipVertical = menu.screenFlipVertical();
        experimentalLighting = TeldeZoClientConfig.experimentalColoredLightingEnabled();
        // A negative synced speed or a non-positive width is treated as unset and replaced with the
        // default speed and width; a speed of 0 is one the slider sets.
        programSpeed = menu.programSpeed() < 0 ? SmartLightingState.DEFAULT_SPEED : menu.programSpeed();
        programWidth = menu.programWidth() <= 0 ? SmartLightingState.DEFAULT_WIDTH : menu.programWidth();
        easing = Mth.clamp(menu.easingOrdinal(), 0, Easing.values().length - 1);
        builtMode = menu.mode();
        // Before the first sync the menu reports a BPM below 20; extractBackground watches for the
        // real value and rebuilds.
        awaitingSync = menu.beatsPerMinute() < 20;
        // Restores the saved tab, clamping the stored ordinal, then falls back to NETWORK for any
        // page this mode or the lighting setting does not build.
        page = Page.values()[Mth.clamp(TeldeZoClientConfig.CONTROLLER_LAST_PAGE.getAsInt(), 0, Page.values().length - 1)];
        if (page == Page.LIGHTING && !experimentalLighting) {
            page = Page.NETWORK;
        }
        if (page == Page.SPECIAL && menu.mode() == ControllerMode.STANDARD) {
            page = Page.NETWORK;
        }
        if (page == Page.ZONES && !menu.mode().isSmartHome()) {
            page = Page.NETWORK;
        }

        // Fresh lists per build, so widgets from a previous build are not kept in the page map
        // after a rebuild.
        for (Page value : Page.values()) {
            pageWidgets.put(value, new ArrayList<>());
        }
        tabButtons.clear();

        int tabY = topPos + 30;
        // Tab order is fixed: the three base pages first, then SPECIAL, ZONES and LIGHTING as the
        // mode and config allow.
        List<Page> visiblePages = new ArrayList<>(List.of(Page.OUTPUT, Page.EFFECTS, Page.NETWORK));
        if (menu.mode() != ControllerMode.STANDARD) {
            visiblePages.add(Page.SPECIAL);
        }
        if (menu.mode().isSmartHome()) {
            visiblePages.add(Page.ZONES);
        }
        if (experimentalLighting) {
            visiblePages.add(Page.LIGHTING);
        }
        int tabGap = 4;
        int tabAreaWidth = imageWidth - 24;
        // Tabs share the width left after gaps: with 3 tabs (396 - 8) / 3 = 129 pixels each, with
        // all 6 tabs (396 - 20) / 6 = 62 after integer division.
        int tabWidth = (tabAreaWidth - tabGap * (visiblePages.size() - 1)) / visiblePages.size();
        for (int index = 0; index < visiblePages.size(); index++) {
            Page tab = visiblePages.get(index);
            Button button = addRenderableWidget(Button.builder(tab.label(), ignored -> showPage(tab))
                .bounds(leftPos + 12 + index * (tabWidth + tabGap), tabY, tabWidth, 20).build());
            tabButtons.put(tab, button);
        }

        // The power toggle is added directly rather than to a page, so it stays visible on every
        // tab; it sends the new state at once.
        powerButton = addRenderableWidget(Button.builder(powerLabel(), button -> {
            enabled = !enabled;
            button.setMessage(powerLabel());
            sendState();
        }).bounds(leftPos + imageWidth - 72, topPos + 6, 60, 20).build());

        // All pages are built before showPage, which then hides every widget not on the selected
        // page.
        buildOutputPage();
        buildEffectsPage();
        buildNetworkPage();
        if (menu.mode() != ControllerMode.STANDARD) {
            buildSpecialPage();
        }
        if (menu.mode().isSmartHome()) {
            // The zone panel registers its widgets through this callback, so they are shown and
            // hidden with the ZONES page.
            zonePanel = new ZonePanel(menu, font, leftPos, topPos);
            zonePanel.build(widget -> addPageWidget(Page.ZONES, widget));
        }
        if (experimentalLighting) {
            buildLightingPage();
        }
        showPage(page);
    }

    private void buildOutputPage() {
        int x = leftPos + 20;
        int y = topPos + 68;
        // Channel sliders start from the menu's colour and queue a debounced send on each move
        // rather than sending per drag step.
        red = addPageWidget(Page.OUTPUT, new ChannelSlider(x, y, 208, "R", menu.red(), this::queueControllerUpdate));
        green = addPageWidget(Page.OUTPUT, new ChannelSlider(x, y + 27, 208, "G", menu.green(), this::queueControllerUpdate));
        blue = addPageWidget(Page.OUTPUT, new ChannelSlider(x, y + 54, 208, "B", menu.blue(), this::queueControllerUpdate));

        // Presets form a 4 by 2 grid: index 5 (Blue) is column 1, row 1, at leftPos + 100 and
        // topPos + 194.
        int[][] presets = {{255,255,255},{255,147,41},{255,24,24},{35,255,90},{30,220,255},{75,70,255},{255,45,225},{255,80,20}};
        String[] names = {"White","Warm","Red","Green","Cyan","Blue","Pink","Amber"};
        for (int index = 0; index < presets.length; index++) {
            int[] color = presets[index];
            int column = index % 4;
            int row = index / 4;
            addPageWidget(Page.OUTPUT, Button.builder(Component.literal(names[index]), ignored -> {
                // setChannel does not run the sliders' applyValue, so no debounced send is queued;
                // the state goes out immediately instead.
                red.setChannel(color[0]); green.setChannel(color[1]); blue.setChannel(color[2]); sendState();
            }).bounds(leftPos + 20 + column * 80, topPos + 171 + row * 23, 74, 20).build());
        }
        // Sends the current state at once, cancelling any debounced send still counting down.
        addPageWidget(Page.OUTPUT, Button.builder(Component.translatable("gui.teldezo.apply"), ignored -> sendState())
            .bounds(leftPos + 250, topPos + 135, 82, 20).build());
    }

    private void buildEffectsPage() {
        effectButtons.clear();
        int startX = leftPos + 20;
        int startY = topPos + 67;
        EffectType[] effects = EffectType.values();
        for (int index = 0; index < effects.length; index++) {
            EffectType type = effects[index];
            // Effects are laid out six per row: index 7 lands in column 1, row 1.
            int column = index % 6;
            int row = index / 6;
            Button button = addPageWidget(Page.EFFECTS, Button.builder(effectLabel(type), ignored -> {
                // Selecting an effect greys out its button via updateEffectButtons and sends the
                // new state immediately.
                effect = type.ordinal();
                updateEffectButtons();
                sendState();
            }).bounds(startX + column * 64, startY + row * 26, 62, 22).build());
            effectButtons.add(button);
        }

        // The tempo slider is built from the clamped field, not the raw menu value.
        bpmSlider = addPageWidget(Page.EFFECTS, new BpmSlider(leftPos + 20, topPos + 153, 204, beatsPerMinute, this::queueControllerUpdate));
        debugButton = addPageWidget(Page.EFFECTS, Button.builder(debugLabel(), button -> {
            debugMode = !debugMode;
            button.setMessage(debugLabel());
            sendState();
        }).bounds(leftPos + 234, topPos + 153, 98, 20).build());

        // Speed spans 0 to 4 and width 0.01 to 1; both debounce their sends like the colour
        // sliders.
        speedSlider = addPageWidget(Page.EFFECTS, new ShapeSlider(leftPos + 20, topPos + 177, 204,
                Component.translatable("gui.teldezo.shape.speed"), 0, 4, programSpeed, this::queueControllerUpdate));
        widthSlider = addPageWidget(Page.EFFECTS, new ShapeSlider(leftPos + 20, topPos + 199, 204,
                Component.translatable("gui.teldezo.shape.width"), 0.01, 1, programWidth, this::queueControllerUpdate));
        easingButton = addPageWidget(Page.EFFECTS, Button.builder(easingLabel(), button -> {
            // Cycles through the easing values and wraps to 0 after the last one.
            easing = (easing + 1) % Easing.values().length;
            button.setMessage(easingLabel());
            sendState();
        }).bounds(leftPos + 234, topPos + 177, 98, 20).build());

        updateEffectButtons();
    }

    private Component easingLabel() {
        // The translation key is built from the lower-cased enum name, so renaming a constant
        // needs a matching language entry.
        return Component.translatable("easing.teldezo."
            + Easing.values()[easing].name().toLowerCase(Locale.ROOT));
    }

    private void buildNetworkPage() {
        // The only path that sends the state with requestRescan set to true.
        addPageWidget(Page.NETWORK, Button.builder(Component.translatable("gui.teldezo.network.rescan_hint"),
                ignored -> sendState(true)).bounds(leftPos + 224, topPos + 212, 108, 20).build());
    }

    private void buildLightingPage() {
        // Lighting sliders write the client config directly on each move, then schedule a settings
        // notify after 4 ticks and a save after 20.
        intensitySlider = addPageWidget(Page.LIGHTING, new LightingSlider(leftPos + 20, topPos + 82, 212,
                Component.translatable("gui.teldezo.light.intensity"), 0, 1,
                TeldeZoClientConfig.coloredLightIntensity(),
                TeldeZoClientConfig::setColoredLightIntensity, this::queueLightingUpdate));
        radiusSlider = addPageWidget(Page.LIGHTING, new LightingSlider(leftPos + 20, topPos + 115, 212,
                Component.translatable("gui.teldezo.light.range"), 4, 64,
                TeldeZoClientConfig.coloredLightRange(),
                value -> TeldeZoClientConfig.setColoredLightRange((int) Math.round(value)), this::queueLightingUpdate));
        addPageWidget(Page.LIGHTING, Button.builder(Component.translatable("gui.teldezo.light.reset"),
                ignored -> resetLightingSettings()).bounds(leftPos + 242, topPos + 98, 90, 20).build());
        controllerLightingButton = addPageWidget(Page.LIGHTING, Button.builder(controllerLightingLabel(), button -> {
            // Toggles the controller-wide coloured-lighting flag, which travels in the controller
            // state payload.
            controllerColoredLighting = !controllerColoredLighting; button.setMessage(controllerLightingLabel()); sendState();
        }).bounds(leftPos + 20, topPos + 145, 312, 20).build());
    }

    private void buildSpecialPage() {
        // Only screen modes get buttons on this page; other non-standard modes show labels only.
        if (menu.mode().isScreen()) {
            addPageWidget(Page.SPECIAL, Button.builder(Component.translatable("gui.teldezo.screen.rotate"), ignored -> {
                // Masking with 3 keeps rotation in 0 to 3: from 3 it becomes 4 & 3 = 0.
                screenRotation = (screenRotation + 1) & 3; sendScreenTransform();
            }).bounds(leftPos + 20, topPos + 92, 96, 20).build());
            addPageWidget(Page.SPECIAL, Button.builder(Component.translatable("gui.teldezo.screen.flip_h"), ignored -> {
                screenFlipHorizontal = !screenFlipHorizontal; sendScreenTransform();
            }).bounds(leftPos + 126, topPos + 92, 96, 20).build());
            addPageWidget(Page.SPECIAL, Button.builder(Component.translatable("gui.teldezo.screen.flip_v"), ignored -> {
                screenFlipVertical = !screenFlipVertical; sendScreenTransform();
            }).bounds(leftPos + 232, topPos + 92, 96, 20).build());
            // Each of the three pattern buttons sends its own fixed pattern index in a separate
            // payload.
            addPageWidget(Page.SPECIAL, Button.builder(Component.translatable("gui.teldezo.screen.pattern_cycle"), ignored -> sendScreenTestPattern(0))
                .bounds(leftPos + 20, topPos + 121, 96, 20).build());
            addPageWidget(Page.SPECIAL, Button.builder(Component.translatable("gui.teldezo.screen.pattern_grid"), ignored -> sendScreenTestPattern(1))
                .bounds(leftPos + 126, topPos + 121, 96, 20).build());
            addPageWidget(Page.SPECIAL, Button.builder(Component.translatable("gui.teldezo.screen.pattern_rgb"), ignored -> sendScreenTestPattern(2))
                .bounds(leftPos + 232, topPos + 121, 96, 20).build());
        }
    }

    /**
     * Screen transforms use their own payload, separate from the controller state sent by
     * sendState.
     */
    private void sendScreenTransform() {
        ClientPacketDistributor.sendToServer(new SetScreenTransformPayload(menu.controllerPos(),
                screenRotation, screenFlipHorizontal, screenFlipVertical));
    }

    private void sendScreenTestPattern(int pattern) {
        ClientPacketDistributor.sendToServer(new SetScreenTestPatternPayload(menu.controllerPos(), pattern));
    }

    /**
     * Registers the widget with the screen for rendering and input, records it under its page, and
     * returns it for field assignment.
     */
    private <T extends AbstractWidget> T addPageWidget(Page target, T widget) {
        pageWidgets.get(target).add(addRenderableWidget(widget));
        return widget;
    }

    private void showPage(Page target) {
        // With experimental lighting off no LIGHTING widgets exist, so a request for that page
        // shows NETWORK instead.
        Page selected = target == Page.LIGHTING && !experimentalLighting ? Page.NETWORK : target;
        page = selected;
        // The page is stored only when it changed, and the save is deferred by reusing the 20-tick
        // lighting save timer.
        if (TeldeZoClientConfig.CONTROLLER_LAST_PAGE.getAsInt() != selected.ordinal()) {
            TeldeZoClientConfig.setControllerLastPage(selected.ordinal());
            lightingSaveTicks = 20;
        }
        // Only the selected page's widgets stay visible; widgets of other pages are hidden, not
        // removed.
        pageWidgets.forEach((candidate, widgets) -> widgets.forEach(widget -> widget.visible = candidate == selected));
        // The tab of the shown page is disabled, which also marks it as current.
        tabButtons.forEach((candidate, button) -> button.active = candidate != selected);
        if (zonePanel != null) {
            // Tells the zone panel whether its page is now shown.
            zonePanel.onPageShown(selected == Page.ZONES);
        }
    }

    private void resetLightingSettings() {
        TeldeZoClientConfig.resetColoredLightTuning();
        // Moves both sliders to the defaults so they match the reset config.
        intensitySlider.setActualValue(TeldeZoClientConfig.DEFAULT_COLORED_LIGHT_INTENSITY);
        radiusSlider.setActualValue(TeldeZoClientConfig.DEFAULT_COLORED_LIGHT_RANGE);
        FixtureVisualUpdateDispatcher.notifySettingsChanged();
        TeldeZoClientConfig.save();
        // resetLightingSettings notifies and saves immediately, so any queued notify or save from
        // earlier slider moves is cancelled rather than fired after the reset. setActualValue only
        // moves the sliders and never calls their setter, so the config itself is changed only by
        // resetColoredLightTuning.
        lightingUpdateTicks = -1;
        lightingSaveTicks = -1;
    }

    private Component powerLabel() {
        return Component.translatable(enabled ? "gui.teldezo.power.on" : "gui.teldezo.power.off");
    }

    private Component debugLabel() {
        return Component.translatable(debugMode ? "gui.teldezo.debug.on" : "gui.teldezo.debug.off");
    }

    private Component controllerLightingLabel() {
        return Component.translatable(controllerColoredLighting
            ? "gui.teldezo.light.controller_on"
            : "gui.teldezo.light.controller_off");
    }

    private static Component effectLabel(EffectType type) {
        return Component.translatable("effect.teldezo." + type.name().toLowerCase(Locale.ROOT));
    }

    /**
     * The selected effect's button is made inactive and all labels are refreshed; index i must be
     * effect ordinal i.
     */
    private void updateEffectButtons() {
        for (int index = 0; index < effectButtons.size(); index++) {
            Button button = effectButtons.get(index);
            button.active = index != effect;
            button.setMessage(effectLabel(EffectType.values()[index]));
        }
    }

    /**
     * Each call restarts the 4-tick countdown, so a continuous drag sends once, 4 ticks after the
     * last movement.
     */
    private void queueControllerUpdate() { controllerUpdateTicks = 4; }
    /**
     * The settings notify follows 4 ticks after the last lighting change and the config save 20
     * ticks after it.
     */
    private void queueLightingUpdate() {
        lightingUpdateTicks = 4;
        lightingSaveTicks = 20;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Set to 4, the counter fires on the fourth tick; it then rests at 0 until re-armed.
        if (controllerUpdateTicks > 0 && --controllerUpdateTicks == 0) sendState();
        if (lightingUpdateTicks > 0 && --lightingUpdateTicks == 0) FixtureVisualUpdateDispatcher.notifySettingsChanged();
        if (lightingSaveTicks > 0 && --lightingSaveTicks == 0) TeldeZoClientConfig.save();
        if (zonePanel != null) zonePanel.tick();
        // A mode change on the server alters which tabs and pages exist, so the whole screen is
        // rebuilt through init.
        if (builtMode != null && menu.mode() != builtMode) {
            rebuildWidgets();
        }
    }

    /** Routes typing to the zone panel's focused text box and lets ESC step back within the zone editor. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // While any text box of the zone panel has focus, every key except ESC goes to the focused
        // box and is reported handled, so nothing further up the chain (such as the inventory key)
        // acts on it.
        if (zonePanel != null && zonePanel.isTypingInTextBox() && event.key() != GLFW.GLFW_KEY_ESCAPE) {
            // The focused widget's result is ignored; the key is always reported handled.
            if (getFocused() != null) getFocused().keyPressed(event);
            return true;
        }
        // On the zones page ESC first steps back out of a nested zone view; only when there is
        // nothing to go back to does it reach the superclass and close the screen.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE && page == Page.ZONES && zonePanel != null && zonePanel.goBackIfNested()) {
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // The zone panel gets scroll input first on its page and consumes it when it returns true.
        if (page == Page.ZONES && zonePanel != null && zonePanel.mouseScrolled(deltaY)) return true;
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks on the zones page go to the zone panel before the screen's own widgets.
        if (page == Page.ZONES && zonePanel != null
                && zonePanel.mouseClicked(event.x(), event.y(), event.button())) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drags on the zones page reach the zone panel before the screen's widgets.
        if (page == Page.ZONES && zonePanel != null
                && zonePanel.mouseDragged(event.x(), event.y(), event.button())) return true;
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Releases on the zones page reach the zone panel before the screen's widgets.
        if (page == Page.ZONES && zonePanel != null
                && zonePanel.mouseReleased(event.x(), event.y(), event.button())) return true;
        return super.mouseReleased(event);
    }

    private void sendState() { sendState(false); }

    private void sendState(boolean requestRescan) {
        // Any debounced send still pending is superseded by this one.
        controllerUpdateTicks = -1;
        // Nothing is sent before the output page's sliders exist.
        if (red == null || green == null || blue == null) return;
        // Slider values are copied into the fields first, so the payload and the fields agree; a
        // missing slider keeps the previous field value.
        beatsPerMinute = bpmSlider == null ? beatsPerMinute : bpmSlider.beatsPerMinute();
        programSpeed = speedSlider == null ? programSpeed : speedSlider.actualValue();
        programWidth = widthSlider == null ? programWidth : widthSlider.actualValue();
        // Speed and width are narrowed to float for the payload.
        ClientPacketDistributor.sendToServer(new SetControllerStatePayload(menu.controllerPos(), red.channel(), green.channel(), blue.channel(), enabled, effect, beatsPerMinute, debugMode, controllerColoredLighting, requestRescan,
            (float) programSpeed, (float) programWidth, easing));
    }

    @Override
    public void onClose() {
        // A debounced edit still counting down goes out while the server menu is still open.
        if (controllerUpdateTicks > 0) sendState();
        // The zone panel's flush runs before the superclass closes the screen.
        if (zonePanel != null) zonePanel.flush();
        super.onClose();
    }

    @Override
    public void removed() {
        // A save still waiting (from lighting changes or a page switch) is written now, since
        // containerTick no longer runs once the screen is gone.
        if (lightingSaveTicks > 0) TeldeZoClientConfig.save();
        // Both client caches are emptied when the screen leaves.
        SmartHomeClientCache.clear();
        PatternLibraryClientCache.clear();
        super.removed();
    }

    @Override public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The widgets take the controller's values once the first data sync has arrived.
        if (awaitingSync && menu.beatsPerMinute() >= 20) rebuildWidgets();
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Draws the outer panel and border, then an inner panel inset 10 pixels at the sides,
        // starting 57 below the top and ending 12 above the bottom, 211 pixels tall.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, PANEL);
        outline(graphics, leftPos, topPos, imageWidth, imageHeight, BORDER);
        graphics.fill(leftPos + 10, topPos + 57, leftPos + imageWidth - 10, topPos + imageHeight - 12, PANEL_INNER);
        outline(graphics, leftPos + 10, topPos + 57, imageWidth - 20, imageHeight - 69, 0xFF2E3D4B);

        // Zone panel background is drawn only while its page is shown.
        if (page == Page.ZONES && zonePanel != null) zonePanel.renderBg(graphics);

        if (page == Page.OUTPUT && red != null) {
            // Packs the channels into an opaque ARGB colour: red 255, green 147, blue 41 gives
            // 0xFFFF9329.
            int preview = 0xFF000000 | (red.channel() << 16) | (green.channel() << 8) | blue.channel();
            graphics.fill(leftPos + 250, topPos + 76, leftPos + 332, topPos + 126, preview);
            outline(graphics, leftPos + 250, topPos + 76, 82, 50, 0xFF778B99);
        }
    }

    @Override protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, 12, 10, TEXT, false);
        // The header shows the manual-mode notice in the warning colour, or else the current
        // effect's name in the muted colour.
        Component mode = menu.manualMode()
            ? Component.translatable("gui.teldezo.mode.manual")
            : effectLabel(EffectType.values()[effect]);
        graphics.text(font, mode, 12, 20, menu.manualMode() ? WARN : MUTED, false);
        switch (page) {
            case OUTPUT -> renderOutputLabels(graphics);
            case EFFECTS -> renderEffectsLabels(graphics);
            case NETWORK -> renderNetworkLabels(graphics);
            case LIGHTING -> renderLightingLabels(graphics);
            case SPECIAL -> renderSpecialLabels(graphics);
            case ZONES -> { if (zonePanel != null) zonePanel.renderLabels(graphics); }
            default -> {
            }
        }
    }

    private void renderOutputLabels(GuiGraphicsExtractor graphics) {
        graphics.text(font, Component.translatable("gui.teldezo.output.channels"), 20, 58, MUTED, false);
        if (red != null) {
            // Shows the same colour as hex, for example 255, 147, 41 as #FF9329.
            String hex = String.format(Locale.ROOT, "#%02X%02X%02X", red.channel(), green.channel(), blue.channel());
            graphics.centeredText(font, hex, 291, 128, TEXT);
        }
        graphics.text(font, Component.translatable("gui.teldezo.output.presets"), 20, 158, MUTED, false);
        if (menu.manualMode()) {
            graphics.text(font, Component.translatable("gui.teldezo.manual_warning"), 20, 222, WARN, false);
        }
    }

    private void renderEffectsLabels(GuiGraphicsExtractor graphics) {
        graphics.text(font, Component.translatable("gui.teldezo.effects.choose"), 20, 58, MUTED, false);
        graphics.text(font, Component.translatable("gui.teldezo.shape.help"), 20, 225, MUTED, false);
        if (menu.alarmActive()) {
            graphics.text(font, Component.translatable("gui.teldezo.alarm_override"), 20, 236, BAD, false);
        }
    }

    private void renderNetworkLabels(GuiGraphicsExtractor graphics) {
        ControllerTier[] tiers = ControllerTier.values();
        // The tier ordinal is clamped so the lookup stays in range.
        ControllerTier tier = tiers[Mth.clamp(menu.tierOrdinal(), 0, tiers.length - 1)];
        graphics.text(font, Component.translatable("gui.teldezo.network.tier",
            Component.translatable("tier.teldezo." + tier.name().toLowerCase(Locale.ROOT))), 20, 62, TEXT, false);
        graphics.text(font, Component.translatable("gui.teldezo.network.ports_path",
            menu.portCount(), menu.maximumPathLength()), 200, 62, MUTED, false);
        graphics.text(font, Component.translatable("gui.teldezo.network.id", menu.networkDisplayId()), 20, 74, ACCENT, false);
        graphics.text(font, Component.translatable("gui.teldezo.network.racks", menu.rackModules()), 200, 74, MUTED, false);

        renderMeter(graphics, 20, 94, 312, Component.translatable("gui.teldezo.network.energy"), menu.energy(),
            Math.max(1, menu.energyCapacity()), ACCENT);
        renderMeter(graphics, 20, 127, 312, Component.translatable("gui.teldezo.network.pixels"), menu.reachablePixels(),
            Math.max(1, menu.maximumPixels()), menu.reachablePixels() > menu.maximumPixels() ? BAD : GOOD);

        graphics.text(font, Component.translatable("gui.teldezo.network.refresh",
            menu.refreshRate(), menu.nativeRefreshRate()), 20, 161, menu.refreshRate() < menu.nativeRefreshRate() ? WARN : TEXT, false);
        graphics.text(font, Component.translatable("gui.teldezo.network.output",
            Math.round(menu.suppliedBrightness() * 100.0)), 190, 161, menu.suppliedBrightness() < 0.999 ? WARN : TEXT, false);

        // Faults take precedence over an active alarm, and an alarm over the healthy state, for
        // both colour and text.
        int statusColor = menu.faultCount() > 0 ? BAD : menu.alarmActive() ? WARN : GOOD;
        Component status = menu.faultCount() > 0
            ? Component.translatable("gui.teldezo.network.fault_status", menu.faultCount())
            : menu.alarmActive() ? Component.translatable("gui.teldezo.network.alarm")
            : Component.translatable("gui.teldezo.network.healthy");
        graphics.text(font, status, 20, 187, statusColor, false);
        Component diagnostic = menu.faultCount() > 0
            ? Component.translatable("gui.teldezo.network.fault_help")
            : Component.translatable("gui.teldezo.network.scan_help");
        graphics.text(font, diagnostic, 20, 199, MUTED, false);
    }

    private void renderLightingLabels(GuiGraphicsExtractor graphics) {
        ColoredLightManager.ActiveBackend backend = ColoredLightManager.activeBackend();
        Component status = controllerColoredLighting
            ? Component.literal(ColoredLightManager.diagnosticStatus())
            : Component.translatable("gui.teldezo.light.veil_controller_disabled");
        // Warning colour when no coloured-light backend is active or the controller has coloured
        // lighting off.
        graphics.text(font, status, 20, 67, backend == ColoredLightManager.ActiveBackend.OFF || !controllerColoredLighting ? WARN : GOOD, false);
        graphics.text(font, Component.translatable("gui.teldezo.light.intensity_help"), 20, 177, TEXT, false);
        graphics.text(font, Component.translatable("gui.teldezo.light.radius_help"), 20, 190, MUTED, false);
        graphics.text(font, Component.translatable("gui.teldezo.light.client_override_help"), 20, 207, MUTED, false);
        if (backend == ColoredLightManager.ActiveBackend.OFF) {
            graphics.text(font, Component.translatable("gui.teldezo.light.vanilla_note"), 20, 222, WARN, false);
        }
    }

    private void renderSpecialLabels(GuiGraphicsExtractor graphics) {
        // Special-page text depends on the mode: screen, smart home, or a mode that ignores
        // gameplay limits, checked in that order.
        if (menu.mode().isScreen()) {
            graphics.text(font, Component.translatable("gui.teldezo.screen.title"), 20, 64, TEXT, false);
            graphics.text(font, Component.translatable("gui.teldezo.screen.size", menu.screenWidth(), menu.screenHeight()), 20, 76, ACCENT, false);
            graphics.text(font, Component.translatable("gui.teldezo.screen.help"), 20, 154, MUTED, false);
            graphics.text(font, Component.translatable("gui.teldezo.screen.cc_help"), 20, 168, MUTED, false);
        } else if (menu.mode().isSmartHome()) {
            graphics.text(font, Component.translatable("gui.teldezo.smart.title"), 20, 64, TEXT, false);
            graphics.text(font, Component.translatable("gui.teldezo.smart.counts", menu.zoneCount(),
                    menu.assignedFixtureCount()), 20, 80, ACCENT, false);
            graphics.text(font, Component.translatable("gui.teldezo.smart.help"), 20, 104, MUTED, false);
            graphics.text(font, Component.translatable("gui.teldezo.smart.zones_help"), 20, 118, MUTED, false);
            graphics.text(font, Component.translatable("gui.teldezo.smart.cc_help"), 20, 132, MUTED, false);
            if (menu.mode().supportsWirelessRemote()) {
                graphics.text(font, Component.translatable("gui.teldezo.smart.wireless"), 20, 156, GOOD, false);
            }
        } else if (menu.mode().ignoresGameplayLimits()) {
            graphics.text(font, Component.translatable("gui.teldezo.creative.title"), 20, 64, TEXT, false);
            graphics.text(font, Component.translatable("gui.teldezo.creative.help"), 20, 82, GOOD, false);
        }
    }

    private void renderMeter(GuiGraphicsExtractor graphics, int x, int y, int width, Component label,
                             int current, int maximum, int color) {
        graphics.text(font, label, x, y, MUTED, false);
        String value = String.format(Locale.ROOT, "%,d / %,d", current, maximum);
        graphics.text(font, value, x + width - font.width(value), y, TEXT, false);
        graphics.fill(x, y + 12, x + width, y + 20, 0xFF10171E);
        // Fill width scales with current over maximum and is capped at full: width 312 with 500 of
        // 1000 fills 156 pixels, and a negative current clamps to 0.
        int filled = Mth.clamp((int) Math.round(width * Math.min(1.0, (double) current / maximum)), 0, width);
        graphics.fill(x, y + 12, x + filled, y + 20, color);
    }

    /**
     * Draws four one-pixel edges inside the given rectangle, so the outline does not grow it.
     */
    private static void outline(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * The slider position runs 0 to 1 and maps to a channel of 0 to 255; 128 becomes 0.502 and
     * rounds back to 128.
     */
    static final class ChannelSlider extends AbstractSliderButton {
        private final String channelName;
        private final Runnable onChanged;
        ChannelSlider(int x, int y, int width, String channelName, int channel, Runnable onChanged) {
            super(x, y, width, 20, Component.empty(), Mth.clamp(channel, 0, 255) / 255.0);
            this.channelName = channelName; this.onChanged = onChanged; updateMessage();
        }
        int channel() { return (int) Math.round(value * 255.0); }
        /**
         * Moves the slider without calling applyValue, so no debounced update is queued.
         */
        void setChannel(int channel) { value = Mth.clamp(channel, 0, 255) / 255.0; updateMessage(); }
        @Override protected void updateMessage() { setMessage(Component.literal(channelName + "  " + channel())); }
        @Override protected void applyValue() { onChanged.run(); }
    }

    /** Slider mapping its position onto [minimum, maximum] for the program shape settings. */
    static final class ShapeSlider extends AbstractSliderButton {
        private final Component label;
        private final double minimum;
        private final double maximum;
        private final Runnable onChanged;
        ShapeSlider(int x, int y, int width, Component label, double minimum, double maximum,
                    double actualValue, Runnable onChanged) {
            // The starting position is the value's share of the range, clamped to 0 to 1: speed
            // 1.0 on 0 to 4 starts at 0.25.
            super(x, y, width, 20, Component.empty(), Mth.clamp((actualValue - minimum)
                / (maximum - minimum), 0, 1));
            this.label = label; this.minimum = minimum; this.maximum = maximum; this.onChanged = onChanged;
            updateMessage();
        }
        /**
         * Maps the position back linearly: width at position 0.5 gives 0.01 + 0.5 * 0.99 = 0.505.
         */
        double actualValue() { return minimum + value * (maximum - minimum); }
        @Override protected void updateMessage() {
            setMessage(Component.literal(label.getString() + "  "
                + String.format(Locale.ROOT, "%.2f", actualValue())));
        }
        @Override protected void applyValue() { onChanged.run(); }
    }

    /** Effect tempo slider covering 20 to 400 BPM. */
    static final class BpmSlider extends AbstractSliderButton {
        private final Runnable onChanged;
        BpmSlider(int x, int y, int width, int beatsPerMinute, Runnable onChanged) {
            // 120 BPM starts at (120 - 20) / 380, about 0.263.
            super(x, y, width, 20, Component.empty(), (Mth.clamp(beatsPerMinute, 20, 400) - 20) / 380.0);
            this.onChanged = onChanged;
            updateMessage();
        }
        /**
         * The inverse mapping rounds to whole beats: position 0.263 gives 20 + 100 = 120.
         */
        int beatsPerMinute() { return 20 + (int) Math.round(value * 380.0); }
        void setBeatsPerMinute(int beatsPerMinute) {
            // Like setChannel, this only moves the slider and does not run applyValue.
            value = (Mth.clamp(beatsPerMinute, 20, 400) - 20) / 380.0;
            updateMessage();
        }
        @Override protected void updateMessage() {
            setMessage(Component.translatable("gui.teldezo.bpm", beatsPerMinute()));
        }
        @Override protected void applyValue() { onChanged.run(); }
    }

    /**
     * A slider that writes its value straight into client config through the setter and then
     * queues the follow-up notify and save.
     */
    private static final class LightingSlider extends AbstractSliderButton {
        private final Component label;
        private final double minimum;
        private final double maximum;
        private final DoubleConsumer setter;
        private final Runnable onChanged;

        private LightingSlider(int x, int y, int width, Component label, double minimum, double maximum,
                               double actualValue, DoubleConsumer setter, Runnable onChanged) {
            // Initial position is the value's share of the range: range 16 on 4 to 64 gives 12 /
            // 60 = 0.2.
            super(x, y, width, 20, Component.empty(), (actualValue - minimum) / (maximum - minimum));
            this.label = label;
            this.minimum = minimum;
            this.maximum = maximum;
            this.setter = setter;
            this.onChanged = onChanged;
            updateMessage();
        }

        private double actualValue() { return minimum + value * (maximum - minimum); }

        private void setActualValue(double actualValue) {
            // Clamped to 0 to 1, so a default outside the range pins the slider to an end.
            value = Mth.clamp((actualValue - minimum) / (maximum - minimum), 0, 1);
            updateMessage();
        }

        @Override protected void updateMessage() {
            // Ranges over 2 are shown as whole blocks and smaller ones as a percentage: intensity
            // 0.75 shows as 75.
            if (maximum > 2) {
                setMessage(Component.translatable("gui.teldezo.blocks_value", label, Math.round(actualValue())));
            } else {
                setMessage(Component.translatable("gui.teldezo.percent_value", label, Math.round(actualValue() * 100.0)));
            }
        }

        @Override protected void applyValue() {
            // The config is updated before the notify and save timers are armed, so the later
            // notify sees the new value.
            setter.accept(actualValue());
            onChanged.run();
        }
    }
}
