/*
 * Client-side container screen for a controller, split into four pages (output color, effects,
 * spotlights, network). Every control sits in one shared button list, and showPage flags which
 * page's buttons apply. Clicks and slider callbacks update local copies of state. They then send a
 * numeric code and value through LegacyPackets.controller with the controller's position, and set
 * suppressSyncTicks so func_73876_c does not copy the container's values back for eight calls.
 * Once that counter is zero, each call pulls enabled, effect, spotlight and color state from the
 * container, skipping sliders being dragged. func_73866_w_ must run before drawing, because
 * drawOutputLabels reads the channel sliders without a null check.
 */
package dev.teldezo.legacy;

import dev.teldezo.domain.network.ControllerTier;
import dev.teldezo.domain.program.EffectType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
final class LegacyControllerGui extends GuiContainer {
    /**
     * Colors for the drawing methods; each keeps a nonzero top byte, which drawOutputLabels also
     * adds to its preview color with 0xFF000000.
     */
    private static final int PANEL = 0xEE18202A;
    private static final int PANEL_INNER = 0xEE222D39;
    private static final int BORDER = 0xFF384A5C;
    private static final int TEXT = 0xFFE7F1F8;
    private static final int MUTED = 0xFF9AAEBD;
    private static final int GOOD = 0xFF62E38B;
    private static final int WARN = 0xFFFFC857;
    private static final int ACCENT = 0xFF61D7FF;
    /**
     * Packed 0xRRGGBB values, matched by index to PRESET_NAMES and to button ids 20 through 27;
     * the click handler's fixed range of 20 to 27 assumes exactly eight entries.
     */
    private static final int[] PRESETS = {
            0xFFFFFF, 0xFF9329, 0xFF1818, 0x23FF5A, 0x1EDCFF, 0x4B46FF,
            0xFF2DE1, 0xFF5014
    };
    private static final String[] PRESET_NAMES = {
            "White", "Warm", "Red", "Green", "Cyan", "Blue", "Pink", "Amber"
    };

    /**
     * Declaration order matters: a tab's id is 100 plus the ordinal, its x position comes from the
     * ordinal, and showPage disables the tab whose index equals the selected ordinal.
     */
    private enum Page {
        OUTPUT("Output"),
        EFFECTS("Effects"),
        SPOTLIGHTS("Spotlights"),
        NETWORK("Network");

        final String label;

        Page(String label) {
            this.label = label;
        }
    }

    private final LegacyControllerContainer controller;
    private final Map<Page, List<GuiButton>> pageButtons = new EnumMap<Page, List<GuiButton>>(Page.class);
    private final List<GuiButton> tabs = new ArrayList<GuiButton>();
    private final List<GuiButton> effectButtons = new ArrayList<GuiButton>();
    private LegacyChannelSlider red;
    private LegacyChannelSlider green;
    private LegacyChannelSlider blue;
    private final List<GuiButton> movementButtons = new ArrayList<GuiButton>();
    private final List<GuiButton> goboButtons = new ArrayList<GuiButton>();
    private final List<LegacyValueSlider> spotSliders = new ArrayList<LegacyValueSlider>();
    private GuiButton clearAims;
    /**
     * Ten spotlight settings read from the container on setup; index 0 holds the movement choice
     * and 7 the gobo choice, while the others change only through spotChanged after setup.
     */
    private final int[] localSpot = new int[10];
    private GuiButton power;
    /**
     * Static, so the page last shown outlives this screen and becomes the starting page of the
     * next instance.
     */
    private static Page rememberedPage = Page.OUTPUT;
    private Page page = rememberedPage;
    private boolean localEnabled;
    private int localEffect;
    // Ticks during which server state is not copied back, so local edits are not overwritten.
    private int suppressSyncTicks;

    /**
     * The background fill spans field_146999_f by field_147000_g from its corner, so these two
     * values size the whole panel.
     */
    LegacyControllerGui(LegacyControllerContainer controller) {
        super(controller);
        this.controller = controller;
        this.field_146999_f = 360;
        this.field_147000_g = 252;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Every list is emptied before rebuilding so a repeated call does not keep stale buttons;
        // pageButtons gets fresh lists below for the same reason.
        field_146292_n.clear();
        tabs.clear();
        effectButtons.clear();
        movementButtons.clear();
        goboButtons.clear();
        spotSliders.clear();
        // localSpot must be filled before buildSpotlights, which sets each slider from it.
        for (int setting = 0; setting < localSpot.length; setting++) {
            localSpot[setting] = controller.spotSetting(setting);
        }
        for (Page value : Page.values()) {
            pageButtons.put(value, new ArrayList<GuiButton>());
        }
        localEnabled = controller.enabled();
        // Clamped so localEffect is always a valid EffectType index, since the header and the
        // effect buttons index by it.
        localEffect = clamp(controller.effect(), 0, EffectType.values().length - 1);

        Page[] pages = Page.values();
        for (int i = 0; i < pages.length; i++) {
            // Tabs get ids 100 to 103 and sit 86 apart, e.g. the third tab (i = 2) starts at x
            // offset 12 + 172 = 184.
            GuiButton tab = new GuiButton(100 + i, field_147003_i + 12 + i * 86, field_147009_r + 31, 82, 20, pages[i].label);
            tabs.add(tab);
            field_146292_n.add(tab);
        }
        power = new GuiButton(0, field_147003_i + 288, field_147009_r + 6, 60, 20, powerLabel());
        field_146292_n.add(power);

        buildOutput();
        buildEffects();
        buildSpotlights();
        buildNetwork();
        // Applies the per-page flags for the starting page, which may be the remembered one rather
        // than OUTPUT.
        showPage(page);
    }

    private void buildOutput() {
        int packed = controller.color();
        // The packed color is split into bytes, e.g. 0x123456 gives red 0x12, green 0x34 and blue
        // 0x56.
        red = add(Page.OUTPUT, new LegacyChannelSlider(60, field_147003_i + 20, field_147009_r + 77, 208,
                "R", packed >>> 16 & 0xFF, this));
        green = add(Page.OUTPUT, new LegacyChannelSlider(61, field_147003_i + 20, field_147009_r + 104, 208,
                "G", packed >>> 8 & 0xFF, this));
        blue = add(Page.OUTPUT, new LegacyChannelSlider(62, field_147003_i + 20, field_147009_r + 131, 208,
                "B", packed & 0xFF, this));
        for (int i = 0; i < PRESETS.length; i++) {
            // Four presets per row, e.g. i = 5 gives column 1, row 1, so offsets 80 across and 198
            // down.
            int column = i % 4;
            int row = i / 4;
            add(Page.OUTPUT, new GuiButton(20 + i, field_147003_i + 20 + column * 80, field_147009_r + 175 + row * 23,
                    74, 20, PRESET_NAMES[i]));
        }
    }

    private void buildEffects() {
        EffectType[] effects = EffectType.values();
        for (int i = 0; i < effects.length; i++) {
            int column = i % 4;
            int row = i / 4;
            // Effect ids are 40 plus the EffectType ordinal, which the click handler subtracts
            // back out.
            GuiButton button = add(Page.EFFECTS, new GuiButton(40 + i, field_147003_i + 20 + column * 80, field_147009_r + 68 + row * 22,
                    76, 20, pretty(effects[i])));
            effectButtons.add(button);
        }
        // Ids 2 and 3 both send code 3, with -10 and +10 respectively.
        add(Page.EFFECTS, new GuiButton(2, field_147003_i + 20, field_147009_r + 186, 72, 20, "-10 BPM"));
        add(Page.EFFECTS, new GuiButton(3, field_147003_i + 260, field_147009_r + 186, 72, 20, "+10 BPM"));
    }

    private static final String[] MOVEMENTS = {
            "Hold", "Circle", "Figure 8", "Pan sweep", "Tilt sweep",
            "Ballyhoo", "Fan", "Wave", "Random"
    };

    private void buildSpotlights() {
        for (int i = 0; i < MOVEMENTS.length; i++) {
            int column = i % 3;
            int row = i / 3;
            // Movement ids are 200 plus the index into MOVEMENTS, three buttons per row.
            movementButtons.add(add(Page.SPOTLIGHTS, new GuiButton(200 + i, field_147003_i + 20 + column * 76,
                    field_147009_r + 70 + row * 22, 72, 20, MOVEMENTS[i])));
        }
        clearAims = add(Page.SPOTLIGHTS, new GuiButton(230, field_147003_i + 252, field_147009_r + 70, 88, 20,
                "Clear aims"));
        // Each slider id is 210 plus the number given after its label (211 with 1 up to 218 with
        // 8); Pan and Tilt allow negatives, and Speed reaches 4000.
        spotSliders.add(add(Page.SPOTLIGHTS, new LegacyValueSlider(211, field_147003_i + 20, field_147009_r + 140,
                156, "Pan", 1, -1000, 1000, this)));
        spotSliders.add(add(Page.SPOTLIGHTS, new LegacyValueSlider(212, field_147003_i + 184, field_147009_r + 140,
                156, "Tilt", 2, -1000, 1000, this)));
        spotSliders.add(add(Page.SPOTLIGHTS, new LegacyValueSlider(213, field_147003_i + 20, field_147009_r + 162,
                156, "Size", 3, 0, 1000, this)));
        spotSliders.add(add(Page.SPOTLIGHTS, new LegacyValueSlider(214, field_147003_i + 184, field_147009_r + 162,
                156, "Speed", 4, 0, 4000, this)));
        spotSliders.add(add(Page.SPOTLIGHTS, new LegacyValueSlider(215, field_147003_i + 20, field_147009_r + 184,
                156, "Spread", 5, 0, 1000, this)));
        spotSliders.add(add(Page.SPOTLIGHTS, new LegacyValueSlider(216, field_147003_i + 184, field_147009_r + 184,
                156, "Zoom", 6, 0, 1000, this)));
        spotSliders.add(add(Page.SPOTLIGHTS, new LegacyValueSlider(218, field_147003_i + 20, field_147009_r + 206,
                156, "Strobe", 8, 0, 1000, this)));
        // Gobo ids from 220 map to localSpot[7] values from 0, which index PATTERNS.
        for (int i = 0; i < PATTERNS.length; i++) {
            goboButtons.add(add(Page.SPOTLIGHTS, new GuiButton(220 + i, field_147003_i + 184 + i * 20,
                    field_147009_r + 206, 18, 20, String.valueOf(i + 1))));
        }
        // Restores each slider from localSpot, indexed by the slider's own setting().
        for (LegacyValueSlider slider : spotSliders) {
            slider.setValue(localSpot[slider.setting()]);
        }
    }

    private void buildNetwork() {
        add(Page.NETWORK, new GuiButton(6, field_147003_i + 224, field_147009_r + 212, 108, 20, "Rescan network"));
    }

    /**
     * Registers the button both with its page and with field_146292_n, returning it with its own
     * type so callers can keep slider references.
     */
    private <T extends GuiButton> T add(Page target, T button) {
        pageButtons.get(target).add(button);
        field_146292_n.add(button);
        return button;
    }

    /**
     * No bounds check: an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    void showPageForTest(int index) {
        showPage(Page.values()[index]);
    }

    private void showPage(Page selected) {
        page = selected;
        rememberedPage = selected;
        // field_146125_m ends up true only for buttons of the selected page; the power button and
        // tabs are not in pageButtons, so they are untouched.
        for (Map.Entry<Page, List<GuiButton>> entry : pageButtons.entrySet()) {
            for (GuiButton button : entry.getValue()) {
                button.field_146125_m = entry.getKey() == selected;
            }
        }
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).field_146124_l = i != selected.ordinal();
        }
        refreshControls();
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // Tab clicks return here, before suppressSyncTicks is set, since they change no controller
        // state.
        if (button.field_146127_k >= 100 && button.field_146127_k < 100 + Page.values().length) {
            showPage(Page.values()[button.field_146127_k - 100]);
            return;
        }
        if (button.field_146127_k == 0) {
            // The label flips at once from the local flag; the packet itself carries code 0 with
            // value 0, not the new state.
            localEnabled = !localEnabled;
            LegacyPackets.controller(controller.pos(), 0, 0);
        } else if (button.field_146127_k >= 20 && button.field_146127_k < 28) {
            // Moving the sliders first lets sendColor pack the preset from their values.
            int packed = PRESETS[button.field_146127_k - 20];
            red.setValue(packed >>> 16 & 0xFF);
            green.setValue(packed >>> 8 & 0xFF);
            blue.setValue(packed & 0xFF);
            sendColor();
        } else if (button.field_146127_k >= 40 && button.field_146127_k < 40 + EffectType.values().length) {
            // E.g. id 43 selects effect index 3 and sends code 5 with value 3.
            localEffect = button.field_146127_k - 40;
            LegacyPackets.controller(controller.pos(), 5, localEffect);
        } else if (button.field_146127_k == 2) {
            LegacyPackets.controller(controller.pos(), 3, -10);
        } else if (button.field_146127_k == 3) {
            LegacyPackets.controller(controller.pos(), 3, 10);
        } else if (button.field_146127_k == 6) {
            LegacyPackets.controller(controller.pos(), 6, 0);
        } else if (button.field_146127_k >= 200 && button.field_146127_k < 200 + MOVEMENTS.length) {
            // Codes 20 and 27 match spotChanged's 20 plus setting for settings 0 and 7.
            localSpot[0] = button.field_146127_k - 200;
            LegacyPackets.controller(controller.pos(), 20, localSpot[0]);
        } else if (button.field_146127_k >= 220 && button.field_146127_k < 220 + PATTERNS.length) {
            localSpot[7] = button.field_146127_k - 220;
            LegacyPackets.controller(controller.pos(), 27, localSpot[7]);
        } else if (button.field_146127_k == 230) {
            LegacyPackets.controller(controller.pos(), 29, 0);
        }
        // Set after every non-tab click, including ids that matched no branch, so the container's
        // older state does not overwrite the local change.
        suppressSyncTicks = 8;
        refreshControls();
    }

    void spotChanged(int setting, int value) {
        localSpot[setting] = value;
        // Sends 20 plus the setting index, e.g. setting 3 with value 500 sends code 23 and 500.
        LegacyPackets.controller(controller.pos(), 20 + setting, value);
        suppressSyncTicks = 8;
    }

    void channelChanged() {
        sendColor();
        suppressSyncTicks = 8;
    }

    private void sendColor() {
        // Packs the three channels, e.g. 18, 52 and 86 give 0x123456, sent with code 2.
        LegacyPackets.controller(controller.pos(), 2,
                red.value() << 16 | green.value() << 8 | blue.value());
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        // After a click sets 8, the next eight calls only count down from 8 to 0, and the ninth
        // copies container state back.
        if (suppressSyncTicks > 0) {
            suppressSyncTicks--;
        } else {
            localEnabled = controller.enabled();
            localEffect = clamp(controller.effect(), 0, EffectType.values().length - 1);
            for (LegacyValueSlider slider : spotSliders) {
                // A slider being dragged keeps its position so the sync does not fight the user's
                // drag.
                if (!slider.dragging()) {
                    slider.setValue(controller.spotSetting(slider.setting()));
                }
            }
            // Movement and gobo have no slider, so their local copies are refreshed directly.
            localSpot[0] = controller.spotSetting(0);
            localSpot[7] = controller.spotSetting(7);
            // The channel sliders only exist after the screen is set up. The sync updates all three
            // together, so it waits while any of them is dragged.
            if (red != null && !red.dragging() && !green.dragging() && !blue.dragging()) {
                int packed = controller.color();
                red.setValue(packed >>> 16 & 0xFF);
                green.setValue(packed >>> 8 & 0xFF);
                blue.setValue(packed & 0xFF);
            }
        }
        // Runs on every call, even while suppressed, so button states follow local values.
        refreshControls();
    }

    private void refreshControls() {
        // power and clearAims are null until func_73866_w_ builds them, so these refreshes are
        // guarded.
        if (power != null) power.field_146126_j = powerLabel();
        for (int i = 0; i < effectButtons.size(); i++) {
            effectButtons.get(i).field_146124_l = i != localEffect;
        }
        for (int i = 0; i < movementButtons.size(); i++) {
            movementButtons.get(i).field_146124_l = i != localSpot[0];
        }
        for (int i = 0; i < goboButtons.size(); i++) {
            goboButtons.get(i).field_146124_l = i != localSpot[7];
        }
        if (clearAims != null) {
            // Enabled only while the container reports at least one aim, and the label shows that
            // count.
            clearAims.field_146124_l = controller.focusCount() > 0;
            clearAims.field_146126_j = controller.focusCount() > 0
                    ? "Clear " + controller.focusCount() + " aims" : "No aims";
        }
    }

    private String powerLabel() {
        return localEnabled ? "POWER ON" : "POWER OFF";
    }

    @Override
    protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
        func_73734_a(field_147003_i, field_147009_r, field_147003_i + field_146999_f, field_147009_r + field_147000_g, PANEL);
        outline(field_147003_i, field_147009_r, field_146999_f, field_147000_g, BORDER);
        // The inner box runs from offset (10, 58) to 10 short of the right edge and 12 short of
        // the bottom, with its own outline.
        func_73734_a(field_147003_i + 10, field_147009_r + 58, field_147003_i + field_146999_f - 10,
                field_147009_r + field_147000_g - 12, PANEL_INNER);
        outline(field_147003_i + 10, field_147009_r + 58, field_146999_f - 20, field_147000_g - 70, 0xFF2E3D4B);
    }

    @Override
    protected void func_146979_b(int mouseX, int mouseY) {
        field_146289_q.func_78276_b(controllerTitle(), 12, 10, TEXT);
        // In manual mode the effect name is replaced by a warning-colored label; otherwise
        // localEffect names the current effect.
        field_146289_q.func_78276_b(controller.manualMode()
                ? "Manual output" : pretty(EffectType.values()[localEffect]),
                12, 21, controller.manualMode() ? WARN : MUTED);

        if (page == Page.OUTPUT) {
            drawOutputLabels();
        } else if (page == Page.EFFECTS) {
            drawEffectsLabels();
        } else if (page == Page.SPOTLIGHTS) {
            drawSpotlightLabels();
        } else {
            drawNetworkLabels();
        }
    }

    private void drawOutputLabels() {
        field_146289_q.func_78276_b("OUTPUT CHANNELS", 20, 59, MUTED);
        // The preview forces a full top byte; the hex label formats the same channels, e.g. 255,
        // 0, 128 as #FF0080.
        int preview = 0xFF000000 | red.value() << 16
                | green.value() << 8 | blue.value();
        func_73734_a(250, 77, 332, 127, preview);
        outline(250, 77, 82, 50, 0xFF778B99);
        String hex = String.format(Locale.ROOT, "#%02X%02X%02X",
                red.value(), green.value(), blue.value());
        field_146289_q.func_78276_b(hex, 270, 134, TEXT);
        field_146289_q.func_78276_b("PRESETS", 20, 162, MUTED);
    }

    private void drawEffectsLabels() {
        field_146289_q.func_78276_b("CHOOSE AN EFFECT", 20, 59, MUTED);
        // The tempo is read from the container each draw, so it reflects the BPM buttons only
        // after the container updates.
        field_146289_q.func_78276_b("Tempo: " + controller.bpm() + " BPM", 136, 192, TEXT);
        field_146289_q.func_78276_b("Effects update immediately and preserve the selected tempo.",
                20, 214, MUTED);
    }

    /**
     * Indexed by localSpot[7]; its length also sets how many gobo buttons are built and the click
     * handler's id range.
     */
    private static final String[] PATTERNS = {
            "Single", "Fan 3", "Fan 7", "Fan 15", "Tunnel", "Sheet", "Grid", "Starfield"
    };

    private void drawSpotlightLabels() {
        field_146289_q.func_78276_b("MOVEMENT", 20, 60, MUTED);
        field_146289_q.func_78276_b("Point wand", 252, 96, ACCENT);
        field_146289_q.func_78276_b("aims override", 252, 106, MUTED);
        field_146289_q.func_78276_b("pan and tilt.", 252, 116, MUTED);
        // The gobo number is shown from 1 while the stored index starts at 0.
        field_146289_q.func_78276_b("Gobo " + (localSpot[7] + 1) + " / laser: "
                + PATTERNS[localSpot[7]], 184, 230, MUTED);
    }

    private void drawNetworkLabels() {
        ControllerTier tier = controller.tier();
        field_146289_q.func_78276_b("Tier: " + pretty(tier), 20, 65, TEXT);
        field_146289_q.func_78276_b("Network: " + controller.networkDisplayId(),
                20, 80, ACCENT);
        field_146289_q.func_78276_b("Ports: " + tier.ports()
                + "   Max path: " + tier.maximumPathLength(), 200, 65, MUTED);
        // Modes that ignore gameplay limits show full unlimited bars instead of a ratio.
        if (controller.mode().ignoresGameplayLimits()) {
            unlimitedMeter(20, 101, 312, "ENERGY", ACCENT);
            unlimitedMeter(20, 139, 312, "PIXELS: " + controller.pixels(), GOOD);
        } else {
            meter(20, 101, 312, "ENERGY", controller.energy(),
                    Math.max(1, controller.energyCapacity()), ACCENT);
            meter(20, 139, 312, "PIXELS", controller.pixels(), Math.max(1, controller.capacity()),
                    controller.pixels() > controller.capacity() ? WARN : GOOD);
        }
        field_146289_q.func_78276_b("Refresh: " + tier.refreshRate() + " Hz",
                20, 181, TEXT);
        // The status uses energy alone, so it can show a warning even in unlimited modes when
        // energy is zero.
        field_146289_q.func_78276_b(controller.energy() > 0 ? "Network healthy" : "No FE - connect a power source",
                178, 181, controller.energy() > 0 ? GOOD : WARN);
    }

    private void unlimitedMeter(int x, int y, int width, String label, int color) {
        field_146289_q.func_78276_b(label, x, y, MUTED);
        String amount = "Unlimited";
        // The amount is right-aligned by subtracting its func_78256_a result from the right edge.
        field_146289_q.func_78276_b(amount, x + width - field_146289_q.func_78256_a(amount), y, TEXT);
        func_73734_a(x, y + 12, x + width, y + 20, color);
    }

    private String controllerTitle() {
        switch (controller.mode()) {
            case CREATIVE:
                return "Creative RGB Controller";
            case SCREEN:
                return "RGB Screen Controller";
            case SMART_HOME:
                return "RGB Smart Home Controller";
            case WIRELESS_SMART_HOME:
                return "Wireless RGB Controller";
            default:
                // Modes without their own case fall back to the generic title.
                return "RGB Controller";
        }
    }

    private void meter(int x, int y, int width, String label, int value, int maximum, int color) {
        field_146289_q.func_78276_b(label, x, y, MUTED);
        String amount = value + " / " + maximum;
        field_146289_q.func_78276_b(amount, x + width - field_146289_q.func_78256_a(amount), y, TEXT);
        func_73734_a(x, y + 12, x + width, y + 20, 0xFF10171E);
        // E.g. width 312, value 50 and maximum 200 give 0.25 × 312 = 78; a negative value clamps
        // to 0.
        int filled = clamp((int) Math.round(width * Math.min(1.0D, value / (double) maximum)), 0, width);
        func_73734_a(x, y + 12, x + filled, y + 20, color);
    }

    private static void outline(int x, int y, int width, int height, int color) {
        // Draws strips one unit thick along the top, bottom, left and right edges of the box.
        func_73734_a(x, y, x + width, y + 1, color);
        func_73734_a(x, y + height - 1, x + width, y + height, color);
        func_73734_a(x, y, x + 1, y + height, color);
        func_73734_a(x + width - 1, y, x + width, y + height, color);
    }

    private static String pretty(Enum<?> value) {
        // E.g. a constant named SOME_VALUE becomes "Some value".
        String raw = value.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(raw.charAt(0)) + raw.substring(1);
    }

    private static int clamp(int value, int minimum, int maximum) {
        // If minimum exceeds maximum the result is minimum, e.g. clamp(5, 0, -1) gives 0.
        return Math.max(minimum, Math.min(maximum, value));
    }
}
