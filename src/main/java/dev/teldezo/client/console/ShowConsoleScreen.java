package dev.teldezo.client.console;

import dev.teldezo.block.entity.ShowNbt;
import dev.teldezo.client.ControllerScreen;
import dev.teldezo.client.PatternLibraryClientCache;
import dev.teldezo.client.ShowClientCache;
import dev.teldezo.client.SmartHomeClientCache;
import dev.teldezo.config.TeldeZoClientConfig;
import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.show.CuePlayback;
import dev.teldezo.domain.show.ShowLayer;
import dev.teldezo.domain.show.ShowProgram;
import dev.teldezo.menu.ControllerMenu;
import dev.teldezo.network.ControllerSettingsPayload;
import dev.teldezo.network.ShowCommandPayload;
import dev.teldezo.network.ShowUpdatePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The lighting desk screen: a header with power, blackout, master, tap and BPM controls,
 * a sidebar of pages, and the current page's workspace.
 *
 * Every change is optimistic and sent on a debounce; the desk adopts the authoritative copy
 * from the cache when it changes without local edits in flight.
 */
public final class ShowConsoleScreen extends AbstractContainerScreen<ControllerMenu> {
    /**
     * The header band height in pixels; the sidebar and the page workspace both start below it.
     */
    static final int HEADER = 28;
    static final int NAV_WIDTH = 66;

    enum Page {
        LIVE("gui.teldezo.console.page.live"),
        CUES("gui.teldezo.console.page.cues"),
        STAGE("gui.teldezo.console.page.stage"),
        NETWORK("gui.teldezo.console.page.network"),
        LIGHTING("gui.teldezo.console.page.lighting"),
        SCREEN("gui.teldezo.console.page.screen");

        final String key;
        Page(String key) { this.key = key; }
    }

    /**
     * Static, so reopening any desk returns to the page last shown. It is shared by every
     * controller.
     */
    private static Page lastPage = Page.LIVE;

    private final List<AbstractWidget> consoleWidgets = new ArrayList<>();

    private final LivePage livePage = new LivePage(this);
    private final CuesPage cuesPage = new CuesPage(this);
    private final StagePage stagePage = new StagePage(this);
    private final NetworkPage networkPage = new NetworkPage(this);
    private final LightingPage lightingPage = new LightingPage(this);
    private final ScreenPage screenPage = new ScreenPage(this);
    private Page page = lastPage;
    private boolean rebuildRequested;

    private ShowProgram working = ShowClientCache.program();
    /**
     * MIN_VALUE is a start value no real revision is expected to match, so the first cache
     * revision seen gets adopted.
     */
    private long adoptedRevision = Long.MIN_VALUE;
    /**
     * -1 means no program send is pending. A positive value counts down each tick, and the program
     * is sent on reaching zero.
     */
    private int sendTicks = -1;
    /**
     * Starts above the 8-tick quiet threshold, so an authoritative program can be adopted on the
     * very first tick.
     */
    private int quietTicks = 100;
    private int settingsTicks = -1;
    private boolean settingsSynced;

    private FlatButton powerButton;
    private FlatButton blackoutButton;
    private boolean powered;
    private int beatsPerMinute;
    private boolean debugMode;
    private boolean controllerLighting;
    private double masterBeforeBlackout = 1.0;
    private final List<Long> taps = new ArrayList<>();

    private FlatSlider bpmSlider;
    private FlatSlider masterSlider;

    public ShowConsoleScreen(ControllerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 600, 340);
        // Pushes the vanilla labels far off-screen. extractLabels is also empty, so they never
        // draw.
        inventoryLabelY = 10000;
        titleLabelY = 10000;
        // The cache may hold another controller's program, so start from the default rather than
        // show the wrong show.
        if (!ShowClientCache.isFor(menu.controllerPos())) working = ShowProgram.DEFAULT;
        powered = menu.enabled();
        beatsPerMinute = Mth.clamp(menu.beatsPerMinute(), 20, 400);
        debugMode = menu.debugMode();
        controllerLighting = menu.coloredLightingEnabled();
    }

    // Console footprint, shrunk to fit small screens; recomputed on every init.
    private int consoleWidth = 600;
    private int consoleHeight = 340;

    @Override
    protected void init() {
        // Recompute the footprint and relayout every child from the new box.
        consoleWidth = Math.min(600, this.width - 8);
        consoleHeight = Math.min(340, this.height - 6);
        super.init();
        // Re-centre after super.init, which positions the screen from the fixed 600x340 size.
        leftPos = (this.width - consoleWidth) / 2;
        topPos = (this.height - consoleHeight) / 2;

        // init also runs on every rebuild, so the old widget list is dropped before re-adding.
        consoleWidgets.clear();
        // The saved page may have become unavailable after a config or mode change, so fall back
        // to LIVE.
        if (!pageAvailable(page)) page = Page.LIVE;
        int right = leftPos + consoleWidth - 6;

        // ---- HEADER ----
        powerButton = add(new FlatButton(right - 46, topPos + 6, 46, 16, powerLabel(),
                button -> {
                    powered = !powered;
                    button.setMessage(powerLabel());
                    // The power button always stays selected; only its accent switches between
                    // green for on and red for off.
                    button.accent(powered ? ConsoleTheme.GOOD : ConsoleTheme.BAD).selected(true);
                    sendSettings(false);
                }).accent(powered ? ConsoleTheme.GOOD : ConsoleTheme.BAD).selected(true));
        blackoutButton = add(new FlatButton(right - 104, topPos + 6, 54, 16,
                Component.translatable("gui.teldezo.console.blackout"), b -> toggleBlackout())
                .accent(ConsoleTheme.BAD).selected(working.master() <= 0.0));
        masterSlider = add(new FlatSlider(right - 190, topPos + 6, 82, 16,
                tr("gui.teldezo.console.master"), 0.0, 1.0, working.master(),
                v -> Math.round(v * 100) + "%",
                v -> edit(p -> p.withMaster(v))));
        add(new FlatButton(right - 224, topPos + 6, 30, 16,
                Component.translatable("gui.teldezo.console.tap"), b -> tap()));
        // BPM is a fader; its changes are sent after a short debounce.
        bpmSlider = add(new FlatSlider(right - 312, topPos + 6, 84, 16,
                tr("gui.teldezo.console.bpm"), 20, 400, beatsPerMinute,
                v -> Integer.toString((int) Math.round(v)),
                v -> {
                    beatsPerMinute = (int) Math.round(v);
                    // Debounce the fader: settings are sent once BPM has held still for 5 ticks.
                    settingsTicks = 5;
                }));

        // ---- SIDEBAR ----
        int navY = topPos + HEADER + 4;
        for (Page candidate : Page.values()) {
            if (!pageAvailable(candidate)) continue;
            add(new FlatButton(leftPos + 6, navY, NAV_WIDTH - 10, 18,
                    Component.translatable(candidate.key), b -> showPage(candidate))
                    .selected(candidate == page));
            navY += 21;
        }

        ConsolePage current = currentPage();
        current.layout(leftPos + NAV_WIDTH + 2, topPos + HEADER + 4,
                consoleWidth - NAV_WIDTH - 8, consoleHeight - HEADER - 10);
        current.build();
        current.refresh();
    }

    /**
     * LIGHTING shows only with the experimental config on, and SCREEN only in screen mode.
     */
    private boolean pageAvailable(Page candidate) {
        return switch (candidate) {
            case LIGHTING -> TeldeZoClientConfig.experimentalColoredLightingEnabled();
            case SCREEN -> menu.mode().isScreen();
            default -> true;
        };
    }

    private ConsolePage currentPage() {
        return switch (page) {
            case LIVE -> livePage;
            case CUES -> cuesPage;
            case STAGE -> stagePage;
            case NETWORK -> networkPage;
            case LIGHTING -> lightingPage;
            case SCREEN -> screenPage;
        };
    }

    void showPage(Page target) {
        page = target;
        lastPage = target;
        requestRebuild();
    }

    /** Pages call this when their widget set changes. */
    void requestRebuild() {
        rebuildRequested = true;
    }

    /** The seam pages add widgets through. */
    <T extends AbstractWidget> T addConsoleWidget(T widget) {
        consoleWidgets.add(widget);
        return addRenderableWidget(widget);
    }

    private <T extends AbstractWidget> T add(T widget) {
        return addConsoleWidget(widget);
    }

    // ---- Access for the pages ----

    Font font() { return font; }
    ControllerMenu consoleMenu() { return menu; }

    static String tr(String key) {
        return Component.translatable(key).getString();
    }

    ShowProgram program() { return working; }
    CuePlayback playback() { return ShowClientCache.playback(); }
    int beatsPerMinute() { return beatsPerMinute; }

    /** Changes the local copy; the whole program syncs after the edit goes quiet. */
    void edit(UnaryOperator<ShowProgram> change) {
        try {
            working = change.apply(working);
        } catch (IllegalArgumentException rejected) {
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.sendOverlayMessage(Component.literal(rejected.getMessage()));
            }
            return;
        }
        // Send 3 ticks after the last edit. Resetting quietTicks holds off server adoption until
        // more than 8 quiet ticks have passed.
        sendTicks = 3;
        quietTicks = 0;
    }

    ShowLayer layer(int index) {
        List<ShowLayer> layers = working.live().layers();
        // Out-of-range indexes snap to the first or last layer. This expects the live scene to
        // have at least one layer.
        return layers.get(Mth.clamp(index, 0, layers.size() - 1));
    }

    void editLayer(int index, UnaryOperator<ShowLayer> change) {
        int clamped = Mth.clamp(index, 0, working.live().layers().size() - 1);
        edit(p -> p.withLive(p.live().withLayer(clamped, change.apply(layer(clamped)))));
    }

    void sendNow() {
        sendTicks = -1;
        ClientPacketDistributor.sendToServer(new ShowUpdatePayload(menu.controllerPos(),
                ShowNbt.save(working)));
    }

    void command(int action, int argument) {
        if (sendTicks > 0) sendNow(); // don't race a pending edit with a transport command
        ClientPacketDistributor.sendToServer(new ShowCommandPayload(menu.controllerPos(), action, argument));
    }

    void sendSettings(boolean rescan) {
        settingsTicks = -1;
        if (!settingsSynced) return; // never overwrite the server before we have seen its state
        ClientPacketDistributor.sendToServer(new ControllerSettingsPayload(menu.controllerPos(),
                powered, beatsPerMinute, debugMode, controllerLighting, rescan));
    }

    boolean debugMode() { return debugMode; }
    void setDebugMode(boolean value) { debugMode = value; sendSettings(false); }
    boolean controllerLighting() { return controllerLighting; }
    void setControllerLighting(boolean value) { controllerLighting = value; sendSettings(false); }

    // ---- Header actions ----

    private Component powerLabel() {
        return Component.translatable(powered ? "gui.teldezo.console.on" : "gui.teldezo.console.off");
    }

    private void toggleBlackout() {
        if (working.master() > 0.0) {
            masterBeforeBlackout = working.master();
            edit(p -> p.withMaster(0.0));
        } else {
            // With no stored level, or a stored zero, un-blackout restores full master.
            double restore = masterBeforeBlackout <= 0.0 ? 1.0 : masterBeforeBlackout;
            edit(p -> p.withMaster(restore));
        }
        sendNow(); // blackout must never wait out the debounce
        // edit does not touch the header widgets, so they are synced by hand here.
        masterSlider.setActual(working.master());
        blackoutButton.selected(working.master() <= 0.0);
    }

    private void tap() {
        long now = System.nanoTime();
        // A gap over 2 seconds starts a new tap sequence.
        if (!taps.isEmpty() && now - taps.get(taps.size() - 1) > 2_000_000_000L) taps.clear();
        taps.add(now);
        while (taps.size() > 5) taps.remove(0);
        if (taps.size() >= 2) {
            // Mean interval from the first to the last kept tap. Taps at 0, 0.5, 1.0 and 1.5 s
            // give 1.5 / 3 = 0.5 s, which is 120 BPM.
            double seconds = (taps.get(taps.size() - 1) - taps.get(0)) / 1e9 / (taps.size() - 1);
            beatsPerMinute = Mth.clamp((int) Math.round(60.0 / seconds), 20, 400);
            bpmSlider.setActual(beatsPerMinute);
            sendSettings(false);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();

        // Smart Home mode uses a different screen; stop here so this desk does no further work
        // this tick.
        if (menu.mode().isSmartHome() && minecraft != null) {
            minecraft.setScreen(new ControllerScreen(menu, minecraft.player.getInventory(), title));
            return;
        }

        adoptSettings();

        // Decrement first, so a value of 3 sends on the third tick after the edit.
        if (sendTicks > 0 && --sendTicks == 0) sendNow();
        if (settingsTicks > 0 && --settingsTicks == 0) sendSettings(false);
        quietTicks++;

        // Server echo: adopt the authoritative program when it changes under us.
        if (ShowClientCache.isFor(menu.controllerPos())
                && ShowClientCache.revision() != adoptedRevision
                && sendTicks < 0 && quietTicks > 8 && !isDragging()) {
            adoptedRevision = ShowClientCache.revision();
            working = ShowClientCache.program();
            masterSlider.setActual(working.master());
            blackoutButton.selected(working.master() <= 0.0);
            currentPage().refresh();
        }

        currentPage().tick();
    }

    /** The first authoritative settings values arrive after open; adopt them once, on the next tick or frame. */
    private void adoptSettings() {
        if (!settingsSynced && menu.beatsPerMinute() >= 20) {
            settingsSynced = true;
            powered = menu.enabled();
            beatsPerMinute = Mth.clamp(menu.beatsPerMinute(), 20, 400);
            debugMode = menu.debugMode();
            controllerLighting = menu.coloredLightingEnabled();
            bpmSlider.setActual(beatsPerMinute);
            powerButton.setMessage(powerLabel());
            powerButton.accent(powered ? ConsoleTheme.GOOD : ConsoleTheme.BAD);
            currentPage().refresh();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        adoptSettings();
        // Rebuild before rendering so pages never change the widget list mid-render.
        if (rebuildRequested) {
            rebuildRequested = false;
            // rebuildWidgets reruns init, which rebuilds the header, the sidebar and the current
            // page.
            rebuildWidgets();
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;

        graphics.fill(x, y, x + consoleWidth, y + consoleHeight, ConsoleTheme.BACKDROP);
        ConsoleTheme.outline(graphics, x, y, consoleWidth, consoleHeight, ConsoleTheme.LINE_BRIGHT);

        // Header bar, hairline, then the rainbow seam.
        graphics.fill(x + 1, y + 1, x + consoleWidth - 1, y + HEADER, ConsoleTheme.PANEL);
        graphics.fill(x + 1, y + HEADER, x + consoleWidth - 1, y + HEADER + 1, ConsoleTheme.LINE);
        long time = Util.getMillis();
        // Draws 2-pixel segments along the seam. Hue spans one full turn across the width and
        // drifts a full cycle every 6 seconds.
        for (int px = 0; px < consoleWidth - 2; px += 2) {
            float hue = ((float) px / consoleWidth + time / 6000f) % 1.0f;
            int color = 0xFF000000 | RgbColor.hsv(hue, 0.8f, 0.9f).packed();
            graphics.fill(x + 1 + px, y + HEADER, x + 3 + px, y + HEADER + 1, color);
        }
        graphics.fill(x + NAV_WIDTH - 2, y + HEADER + 1, x + NAV_WIDTH - 1, y + consoleHeight - 1, ConsoleTheme.LINE);

        // Title + live status line, clipped so they stay clear of the header controls.
        int textWidth = consoleWidth - 312 - 16;
        graphics.text(font, clip(title.getString(), textWidth), x + 8, y + 5, ConsoleTheme.TEXT, false);
        graphics.text(font, clip(statusLine().getString(), textWidth),
                x + 8, y + 16, statusColor(), false);

        currentPage().renderBackground(graphics, mouseX, mouseY, partialTick);
    }

    /** We draw our own labels; vanilla's inventory labels are permanently disabled. */
    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    }

    private String clip(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        // Reserve room for the ellipsis. Math.max keeps the width non-negative on very narrow
        // consoles.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("…"))) + "…";
    }

    private Component statusLine() {
        if (menu.alarmActive()) return Component.translatable("gui.teldezo.console.status.alarm");
        if (menu.manualMode()) return Component.translatable("gui.teldezo.console.status.manual");
        if (menu.faultCount() > 0) {
            return Component.translatable("gui.teldezo.console.status.faults", menu.faultCount());
        }
        CuePlayback playback = playback();
        // The playback index can outrun the local cue list, so it is bounds-checked before naming
        // the cue.
        if (playback.running() && playback.current() < working.cues().size()) {
            return Component.translatable("gui.teldezo.console.status.cue",
                    playback.current() + 1, working.cues().get(playback.current()).name());
        }
        return Component.translatable("gui.teldezo.console.status.live",
                String.format(Locale.ROOT, "%,d", menu.reachablePixels()));
    }

    private int statusColor() {
        if (menu.alarmActive() || menu.faultCount() > 0) return ConsoleTheme.BAD;
        if (menu.manualMode()) return ConsoleTheme.WARN;
        return playback().running() ? ConsoleTheme.GOOD : ConsoleTheme.MUTED;
    }

    // ---- Global gestures ----

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Header and sidebar widgets get the click first, then the current page. The page sees the
        // click only when no widget is under it; super would take every click on the panel.
        if (getChildAt(event.x(), event.y()).isEmpty()
                && currentPage().mouseClicked(event.x(), event.y(), event.button())) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drags go to the page first, the reverse of clicks, so page gestures win over widget
        // drags.
        if (currentPage().mouseDragged(event.x(), event.y(), event.button())) return true;
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Both handlers always run, so super sees the release even when the page claims it.
        boolean handled = currentPage().mouseReleased(event.x(), event.y(), event.button());
        return super.mouseReleased(event) || handled;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (currentPage().mouseScrolled(mouseX, mouseY, deltaY)) return true;
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While a page is typing, every key but Escape is consumed here.
        if (currentPage().isTyping() && event.key() != GLFW.GLFW_KEY_ESCAPE) {
            // Only the focused text field receives the key; super would close on the inventory key.
            if (getFocused() != null) getFocused().keyPressed(event);
            return true;
        }
        if (event.key() == GLFW.GLFW_KEY_SPACE) {
            // Space sends GO with argument 0, flushing any pending edit first.
            command(ShowCommandPayload.GO, 0);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Flush debounced program and settings changes while the menu is still open on the server,
        // so closing the screen loses no edits.
        if (sendTicks > 0) sendNow();
        if (settingsTicks > 0) sendSettings(false);
        super.onClose();
    }

    @Override
    public void removed() {
        // Flush what is still pending when another screen takes over this menu.
        if (sendTicks > 0) sendNow();
        if (settingsTicks > 0) sendSettings(false);
        // Closing when transferring to Smart Home mode must not discard the shared authoring state.
        // The Smart Home screen is not yet current here, so the menu's mode tells the transfer.
        if (!menu.mode().isSmartHome()) {
            SmartHomeClientCache.clear();
            PatternLibraryClientCache.clear();
            ShowClientCache.clear();
        }
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
