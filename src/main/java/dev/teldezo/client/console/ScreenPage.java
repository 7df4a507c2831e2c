/*
 * Console page for a screen's orientation and test patterns. build adds a row of rotate and flip
 * buttons and a row of three pattern buttons, each sending a payload to the server for the menu's
 * controller position; renderBackground shows the title, the screen size and two help texts.
 */
package dev.teldezo.client.console;

import dev.teldezo.menu.ControllerMenu;
import dev.teldezo.network.SetScreenTestPatternPayload;
import dev.teldezo.network.SetScreenTransformPayload;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

final class ScreenPage extends ConsolePage {
    ScreenPage(ShowConsoleScreen console) {
        super(console);
    }

    @Override
    void build() {
        ControllerMenu menu = console.consoleMenu();
        // Three equal buttons with two 2 px gaps share the width, e.g. width 304 gives 100 px
        // each.
        int third = (width - 4) / 3;
        // Each transform button resends all three values, read from the menu at click time,
        // changing only its own; rotation steps through 0 to 3 and wraps, so 3 becomes 0.
        add(new FlatButton(x, y + 30, third, 16, Component.translatable("gui.teldezo.screen.rotate"),
                button -> transform((menu.screenRotation() + 1) & 3, menu.screenFlipHorizontal(), menu.screenFlipVertical())));
        add(new FlatButton(x + third + 2, y + 30, third, 16, Component.translatable("gui.teldezo.screen.flip_h"),
                button -> transform(menu.screenRotation(), !menu.screenFlipHorizontal(), menu.screenFlipVertical())));
        add(new FlatButton(x + third * 2 + 4, y + 30, third, 16, Component.translatable("gui.teldezo.screen.flip_v"),
                button -> transform(menu.screenRotation(), menu.screenFlipHorizontal(), !menu.screenFlipVertical())));

        String[] patterns = {"gui.teldezo.screen.pattern_cycle", "gui.teldezo.screen.pattern_grid", "gui.teldezo.screen.pattern_rgb"};
        for (int i = 0; i < patterns.length; i++) {
            // A copy of i is made for the lambda; the pattern number sent is the button's array
            // index, 0 to 2.
            int pattern = i;
            add(new FlatButton(x + i * (third + 2), y + 52, third, 16, Component.translatable(patterns[i]),
                    button -> ClientPacketDistributor.sendToServer(
                            new SetScreenTestPatternPayload(menu.controllerPos(), pattern))));
        }
    }

    private void transform(int rotation, boolean horizontal, boolean vertical) {
        ClientPacketDistributor.sendToServer(new SetScreenTransformPayload(console.consoleMenu().controllerPos(), rotation, horizontal, vertical));
    }

    @Override
    void renderBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ControllerMenu menu = console.consoleMenu();
        Font font = font();
        graphics.text(font, Component.translatable("gui.teldezo.screen.title"), x, y + 2, ConsoleTheme.TEXT, false);
        graphics.text(font, Component.translatable("gui.teldezo.screen.size", menu.screenWidth(), menu.screenHeight()),
                x, y + 14, ConsoleTheme.ACCENT, false);
        graphics.textWithWordWrap(font, Component.translatable("gui.teldezo.screen.help"), x, y + 78, width, ConsoleTheme.MUTED);
        graphics.textWithWordWrap(font, Component.translatable("gui.teldezo.screen.cc_help"), x, y + 100, width, ConsoleTheme.MUTED);
    }
}
