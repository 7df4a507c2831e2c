/*
 * Edits a colour as hue, saturation and brightness and reports it as packed RGB. setColor converts
 * incoming RGB into the three fields through toHsv. Drawing renders a square of columns running
 * from white to full saturation at the current hue, each fading to black downward, beside a
 * vertical hue strip, with markers at the current values. A click's x position decides whether the
 * gesture edits hue or the square, and that choice holds through the following drags; each pick
 * recomputes the colour and passes it to onChange.
 */
package dev.teldezo.client.console;

import dev.teldezo.domain.color.RgbColor;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * A compact HSV colour picker: a saturation/brightness square plus a hue
 * strip.
 */
public final class ColorPicker extends AbstractWidget {
    private static final int HUE_WIDTH = 10;
    private static final int GAP = 4;

    private final IntConsumer onChange;
    private float hue;
    private float saturation = 1f;
    private float brightness = 1f;
    /**
     * Set on click and kept for the whole drag, so dragging across from the square onto the strip
     * keeps editing the square.
     */
    private boolean draggingHue;

    public ColorPicker(int x, int y, int width, int height, int initialRgb, IntConsumer onChange) {
        super(x, y, width, height, Component.literal("Colour"));
        this.onChange = onChange;
        setColor(initialRgb);
    }

    /**
     * Only updates the fields; onChange is not called here, only by pick.
     */
    public void setColor(int rgb) {
        int r = (rgb >>> 16) & 0xff;
        int g = (rgb >>> 8) & 0xff;
        int b = rgb & 0xff;
        float[] hsv = toHsv(r, g, b);
        // Keep the current hue for pure greys / blacks (hue is undefined there).
        if (hsv[1] > 0.001f && hsv[2] > 0.001f) {
            hue = hsv[0];
        }
        // Black gives saturation 0 from toHsv, so the previous saturation is kept and setting
        // black only moves the marker to the bottom of the same column.
        if (hsv[2] > 0.001f) {
            saturation = hsv[1];
        }
        brightness = hsv[2];
    }

    /**
     * All results are in 0..1, and hue is counted in sixths of a turn before the final division.
     * For r=255, g=128, b=0: max is r, d=255, h=128/255=0.502, then /6 = 0.084, with s=1 and v=1.
     * The +6 when g<b wraps negative red-sector hues back into range.
     */
    static float[] toHsv(int r, int g, int b) {
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        float v = max / 255f;
        float s = max == 0 ? 0f : (max - min) / (float) max;
        float h = 0f;
        if (max != min) {
            float d = max - min;
            if (max == r) {
                h = (g - b) / d + (g < b ? 6f : 0f);
            } else if (max == g) {
                h = (b - r) / d + 2f;
            } else {
                h = (r - g) / d + 4f;
            }
            h /= 6f;
        }
        return new float[] { h, s, v };
    }

    public int color() {
        return RgbColor.hsv(hue, saturation, brightness).packed();
    }

    private int squareWidth() {
        return width - HUE_WIDTH - GAP;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = getX();
        int top = getY();
        int squareWidth = squareWidth();
        for (int x = 0; x < squareWidth; x++) {
            // Column 0 is saturation 0 and the last column is saturation 1; Math.max avoids
            // dividing by zero for a one-pixel-wide square.
            float sat = x / (float) Math.max(1, squareWidth - 1);
            int column = 0xff000000 | RgbColor.hsv(hue, sat, 1f).packed();
            int darkColumn = 0xff000000;
            graphics.fillGradient(left + x, top, left + x + 1, top + height, column, darkColumn);
        }
        int hueLeft = left + squareWidth + GAP;
        for (int y = 0; y < height; y++) {
            // Hue runs from 0 at the top to just under 1 at the bottom, matching pick's mapping.
            float segmentHue = y / (float) height;
            int segment = 0xff000000 | RgbColor.hsv(segmentHue, 1f, 1f).packed();
            graphics.fill(hueLeft, top + y, hueLeft + HUE_WIDTH, top + y + 1, segment);
        }
        ConsoleTheme.outline(graphics, left - 1, top - 1, squareWidth + 2, height + 2, ConsoleTheme.LINE_BRIGHT);
        ConsoleTheme.outline(graphics, hueLeft - 1, top - 1, HUE_WIDTH + 2, height + 2, ConsoleTheme.LINE_BRIGHT);

        // These invert pick's mapping, so brightness 1 sits on the top row and saturation 1 on the
        // last column.
        int markerX = left + Math.round(saturation * (squareWidth - 1));
        int markerY = top + Math.round((1f - brightness) * (height - 1));
        ConsoleTheme.outline(graphics, markerX - 3, markerY - 3, 7, 7, 0xff000000);
        ConsoleTheme.outline(graphics, markerX - 2, markerY - 2, 5, 5, 0xffffffff);
        int hueMarkerY = top + Math.round(hue * (height - 1));
        graphics.fill(hueLeft - 2, hueMarkerY - 1, hueLeft + HUE_WIDTH + 2, hueMarkerY + 2, 0xffffffff);
        graphics.fill(hueLeft - 1, hueMarkerY, hueLeft + HUE_WIDTH + 1, hueMarkerY + 1, 0xff000000);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Clicks from the middle of the gap rightward count as the strip: with x=0 and width 100,
        // squareWidth is 86 and any x >= 88 edits hue.
        draggingHue = mouseX >= getX() + squareWidth() + GAP / 2.0;
        pick(mouseX, mouseY);
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        pick(event.x(), event.y());
    }

    private void pick(double mouseX, double mouseY) {
        if (draggingHue) {
            // The 0.999 cap stops the bottom edge from reaching hue 1, which would show the same
            // red as the top.
            hue = (float) Mth.clamp((mouseY - getY()) / height, 0.0, 0.999);
        } else {
            saturation = (float) Mth.clamp((mouseX - getX()) / (squareWidth() - 1), 0.0, 1.0);
            brightness = (float) Mth.clamp(1.0 - (mouseY - getY()) / (height - 1), 0.0, 1.0);
        }
        // onChange fires on every click and drag step, even if the values did not change.
        onChange.accept(color());
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        defaultButtonNarrationText(narrationElementOutput);
    }
}
