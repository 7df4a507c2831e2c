/*
 * Draws the console's network status page and its three action buttons. build lays out the
 * buttons, while renderBackground redraws each frame from the console's ControllerMenu values:
 * tier, ports and path length, network id, rack modules, energy and pixel meters, refresh rate,
 * output brightness and a fault or alarm summary. The private meter helper draws each labelled bar
 * with its numbers.
 */
package dev.teldezo.client.console;

import dev.teldezo.domain.network.ControllerTier;
import dev.teldezo.menu.ControllerMenu;
import dev.teldezo.network.ShowCommandPayload;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

final class NetworkPage extends ConsolePage {
    NetworkPage(ShowConsoleScreen console) {
        super(console);
    }

    @Override
    void build() {
        // Three 110 px buttons line the bottom edge, right-aligned with 4 px gaps: rescan
        // rightmost, then debug, then resync.
        int buttonWidth = 110;
        int buttonY = y + height - 18;
        add(new FlatButton(x + width - buttonWidth, buttonY, buttonWidth, 16,
                Component.translatable("gui.teldezo.console.rescan"), button -> console.sendSettings(true)));
        add(new FlatButton(x + width - buttonWidth * 2 - 4, buttonY, buttonWidth, 16,
                Component.translatable(console.debugMode() ? "gui.teldezo.debug.on" : "gui.teldezo.debug.off"), button -> {
                    // The label and selected state are fixed when build runs, so after flipping
                    // the mode the page must be rebuilt to show the new state.
                    console.setDebugMode(!console.debugMode());
                    console.requestRebuild();
                }).selected(console.debugMode()).accent(ConsoleTheme.WARN));
        add(new FlatButton(x + width - buttonWidth * 3 - 8, buttonY, buttonWidth, 16,
                Component.translatable("gui.teldezo.console.resync"), button -> console.command(ShowCommandPayload.RESTART, 0)));
    }

    @Override
    void renderBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ControllerMenu menu = console.consoleMenu();
        Font font = font();
        ControllerTier[] tiers = ControllerTier.values();
        // An out-of-range ordinal is clamped to the first or last tier instead of throwing.
        ControllerTier tier = tiers[Mth.clamp(menu.tierOrdinal(), 0, tiers.length - 1)];

        int split = x + width / 2;

        graphics.text(font, Component.translatable("gui.teldezo.network.tier",
                        Component.translatable("tier.teldezo." + tier.name().toLowerCase(Locale.ROOT))),
                x, y + 2, ConsoleTheme.TEXT, false);
        graphics.text(font, Component.translatable("gui.teldezo.network.ports_path", menu.portCount(), menu.maximumPathLength()),
                split, y + 2, ConsoleTheme.MUTED, false);
        graphics.text(font, Component.translatable("gui.teldezo.network.id", menu.networkDisplayId()),
                x, y + 14, ConsoleTheme.ACCENT, false);
        graphics.text(font, Component.translatable("gui.teldezo.network.racks", menu.rackModules()),
                split, y + 14, ConsoleTheme.MUTED, false);

        // The maximum is at least 1 so meter never divides by zero.
        meter(graphics, x, y + 32, width, Component.translatable("gui.teldezo.network.energy"),
                menu.energy(), Math.max(1, menu.energyCapacity()), ConsoleTheme.ACCENT);

        int required = menu.reachablePixels();
        int capacity = menu.maximumPixels();
        meter(graphics, x, y + 62, width, Component.translatable("gui.teldezo.network.pixels"),
                required, Math.max(1, capacity), required > capacity ? ConsoleTheme.BAD : ConsoleTheme.GOOD);

        graphics.text(font, Component.translatable("gui.teldezo.network.refresh",
                        menu.refreshRate(), menu.nativeRefreshRate()),
                x, y + 94, menu.refreshRate() < menu.nativeRefreshRate() ? ConsoleTheme.WARN : ConsoleTheme.TEXT, false);
        // Brightness is a fraction shown as a rounded percent, e.g. 0.754 shows 75; anything below
        // 0.999 is flagged.
        graphics.text(font, Component.translatable("gui.teldezo.network.output", Math.round(menu.suppliedBrightness() * 100.0)),
                split, y + 94, menu.suppliedBrightness() < 0.999 ? ConsoleTheme.WARN : ConsoleTheme.TEXT, false);

        // Faults outrank an active alarm, which outranks the healthy state; the colour and the
        // text follow the same order.
        int status = menu.faultCount() > 0 ? ConsoleTheme.BAD : menu.alarmActive() ? ConsoleTheme.WARN : ConsoleTheme.GOOD;
        Component text = menu.faultCount() > 0
                ? Component.translatable("gui.teldezo.network.fault_status", menu.faultCount())
                : menu.alarmActive() ? Component.translatable("gui.teldezo.network.alarm")
                : Component.translatable("gui.teldezo.network.healthy");
        graphics.text(font, text, x, y + 114, status, false);
        // An alarm without faults still gets the scan help.
        Component diagnostic = menu.faultCount() > 0
                ? Component.translatable("gui.teldezo.network.fault_help")
                : Component.translatable("gui.teldezo.network.scan_help");
        graphics.textWithWordWrap(font, diagnostic, x, y + 128, width, ConsoleTheme.MUTED);
    }

    private void meter(GuiGraphicsExtractor graphics, int mx, int my, int mw, Component label, int current, int maximum, int color) {
        Font font = font();
        graphics.text(font, label, mx, my, ConsoleTheme.MUTED, false);
        // Locale.ROOT with %,d groups digits with commas whatever the player's locale, e.g. 12,345
        // / 100,000.
        String value = String.format(Locale.ROOT, "%,d / %,d", current, maximum);
        graphics.text(font, value, mx + mw - font.width(value), my, ConsoleTheme.TEXT, false);
        graphics.fill(mx, my + 12, mx + mw, my + 20, 0xFF0B0F13);
        // The ratio is capped at 1 and the width is clamped to the bar: with mw 200, 50 of 200
        // fills 50 px, over capacity fills all 200 and a negative value fills none.
        int filled = Mth.clamp((int) Math.round(mw * Math.min(1.0, current / (double) maximum)), 0, mw);
        graphics.fill(mx, my + 12, mx + filled, my + 20, color);
        ConsoleTheme.outline(graphics, mx, my + 12, mw, 8, ConsoleTheme.LINE);
    }
}
