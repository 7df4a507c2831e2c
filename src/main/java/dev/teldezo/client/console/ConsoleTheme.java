package dev.teldezo.client.console;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The console design system: a dark palette and shared drawing primitives.
 */
public final class ConsoleTheme {
    // Surfaces.
    public static final int BACKDROP = 0xf20d1116;
    /**
     * All values are packed ARGB; alpha 0xff makes them opaque.
     */
    public static final int PANEL = 0xff151b22;
    public static final int PANEL_RAISED = 0xff1c242e;
    public static final int PANEL_HOVER = 0xff26313d;
    public static final int LINE = 0xff2c3844;
    public static final int LINE_BRIGHT = 0xff3f5061;

    // Type.
    public static final int TEXT = 0xffe9f1f7;
    public static final int MUTED = 0xff8c9dab;
    public static final int FAINT = 0xff5b6b79;

    // Intent colours.
    public static final int ACCENT = 0xff4cc9f0;
    public static final int ACCENT_DIM = 0xff1d4e63;
    public static final int MAGENTA = 0xfff72585;
    public static final int GOOD = 0xff4ade80;
    public static final int GOOD_DIM = 0xff174a2c;
    public static final int WARN = 0xffffc857;
    public static final int BAD = 0xffff5470;
    public static final int BAD_DIM = 0xff5a1826;

    private ConsoleTheme() {
    }

    /** A 1px rectangle outline. */
    public static void outline(GuiGraphicsExtractor graphics, int left, int top, int width, int height, int color) {
        // Top and bottom rows span the full width; the sides skip the corners so no pixel is drawn
        // twice.
        graphics.fill(left, top, left + width, top + 1, color);
        graphics.fill(left, top + height - 1, left + width, top + height, color);
        graphics.fill(left, top + 1, left + 1, top + height - 1, color);
        graphics.fill(left + width - 1, top + 1, left + width, top + height - 1, color);
    }

    /** A panel frame: filled surface with a 1px border. */
    public static void panel(GuiGraphicsExtractor graphics, int left, int top, int width, int height) {
        graphics.fill(left, top, left + width, top + height, PANEL);
        outline(graphics, left, top, width, height, LINE);
    }

    /** A section heading drawn in the faint tone. */
    public static void heading(GuiGraphicsExtractor graphics, Font font, String text, int x, int y) {
        graphics.text(font, text, x, y, FAINT, false);
    }

    /** Force a packed RGB colour fully opaque. */
    public static int opaque(int rgb) {
        // Any alpha in the argument is discarded.
        return 0xff000000 | (rgb & 0xffffff);
    }

    /** Scale an ARGB colour's RGB channels by {@code factor}, keeping alpha. */
    public static int darken(int argb, float factor) {
        int a = argb & 0xff000000;
        // Factor should be in 0..1; above 1 a channel can pass 255 and spill into the neighbouring
        // channel.
        int r = (int) (((argb >>> 16) & 0xff) * factor);
        int g = (int) (((argb >>> 8) & 0xff) * factor);
        int b = (int) ((argb & 0xff) * factor);
        return a | (r << 16) | (g << 8) | b;
    }

    /** A readable ink (dark or light) to put on the given packed RGB colour. */
    public static int contrast(int packedRgb) {
        // Weighted channel sum with green counting most, e.g. yellow 0xffff00 is about 237 and
        // gets dark ink, blue about 18 gets white.
        double luminance = 0.2126 * ((packedRgb >>> 16) & 0xff)
            + 0.7152 * ((packedRgb >>> 8) & 0xff)
            + 0.0722 * (packedRgb & 0xff);
        return luminance > 150 ? 0xff10151a : 0xffffffff;
    }
}
