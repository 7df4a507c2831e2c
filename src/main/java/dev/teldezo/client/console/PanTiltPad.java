/*
 * Square widget that plots a movement pattern and lets the user pick a pan/tilt target by clicking
 * or dragging. Each frame it reads the MovementSpec from the supplier and draws a quartered grid,
 * a 96-point trail for two fixtures, a dot following the pattern live and a box at the spec's own
 * pan and tilt. Mouse positions become pan and tilt in [-1, 1] and go to the Listener; the pad
 * keeps no position itself.
 */
package dev.teldezo.client.console;

import dev.teldezo.domain.show.MovementEngine;
import dev.teldezo.domain.show.MovementSpec;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

public final class PanTiltPad extends AbstractWidget {
    private final Supplier<MovementSpec> spec;
    private final Listener listener;

    public PanTiltPad(int x, int y, int size, Supplier<MovementSpec> spec, Listener listener) {
        super(x, y, size, size, Component.literal("Pan/tilt"));
        this.spec = spec;
        this.listener = listener;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x, y, x + width, y + height, 0xFF0B0F13);
        // Three inner lines per axis sit at the quarters; division 2 is the centre line and is
        // drawn brighter.
        for (int division = 1; division < 4; division++) {
            int offset = division * width / 4;
            int color = division == 2 ? ConsoleTheme.LINE_BRIGHT : ConsoleTheme.LINE;
            graphics.fill(x + offset, y, x + offset + 1, y + height, color);
            graphics.fill(x, y + offset, x + width, y + offset + 1, color);
        }
        ConsoleTheme.outline(graphics, x, y, width, height, active ? ConsoleTheme.LINE_BRIGHT : ConsoleTheme.LINE);

        MovementSpec motion = spec.get();
        if (motion == null) {
            return;
        }
        // One trail spans 4 / speed time units; a speed of zero or less makes the period 0, so all
        // 96 samples land on the time-0 position.
        double period = motion.speed() <= 0.0 ? 0.0 : 4.0 / motion.speed();
        for (int fixture = 0; fixture < 2; fixture++) {
            int color = fixture == 0 ? 0x904CC9F0 : 0x70F72585;
            for (int sample = 0; sample < 96; sample++) {
                double[] point = MovementEngine.position(motion, period * sample / 96.0, fixture, 2, 1L);
                // Maps -1..1 onto the pad's pixels with y flipped so +1 is at the top: for width
                // 101, 0 maps to x + 50 and 1 to x + 100.
                int sx = x + (int) Math.round((point[0] + 1.0) / 2.0 * (width - 1));
                int sy = y + (int) Math.round((1.0 - (point[1] + 1.0) / 2.0) * (height - 1));
                graphics.fill(sx, sy, sx + 1, sy + 1, color);
            }
        }

        long time = Util.getMillis();
        // Time advances one unit every 500 ms, and the dot follows fixture 0's path.
        double beat = time / 500.0;
        double[] current = MovementEngine.position(motion, beat, 0, 2, 1L);
        int cx = x + (int) Math.round((current[0] + 1.0) / 2.0 * (width - 1));
        int cy = y + (int) Math.round((1.0 - (current[1] + 1.0) / 2.0) * (height - 1));
        graphics.fill(cx - 1, cy - 1, cx + 2, cy + 2, ConsoleTheme.ACCENT);

        int tx = x + (int) Math.round((motion.pan() + 1.0) / 2.0 * (width - 1));
        int ty = y + (int) Math.round((1.0 - (motion.tilt() + 1.0) / 2.0) * (height - 1));
        ConsoleTheme.outline(graphics, tx - 3, ty - 3, 7, 7, 0xffffffff);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        pick(event.x(), event.y());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        pick(event.x(), event.y());
    }

    private void pick(double mouseX, double mouseY) {
        // Inverse of the drawing map, clamped so a drag past the edge pins at ±1: with width 101,
        // a click 25 px from the left gives pan -0.5.
        double pan = Mth.clamp((mouseX - getX()) / (width - 1) * 2.0 - 1.0, -1.0, 1.0);
        double tilt = Mth.clamp(1.0 - (mouseY - getY()) / (height - 1) * 2.0, -1.0, 1.0);
        listener.moved(pan, tilt);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    public interface Listener {
        void moved(double pan, double tilt);
    }
}
