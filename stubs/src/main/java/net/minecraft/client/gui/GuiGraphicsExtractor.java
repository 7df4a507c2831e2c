// Plain stand-in for Minecraft: draws a screen into a java.awt image (fills, gradients, fixed-width text, scissor, textures).
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Coordinates are GUI pixels; the image ({@link #hostImage()}) is {@code scale} times larger.
 */
public class GuiGraphicsExtractor {
    private static final Map<Identifier, BufferedImage> TEXTURES = new HashMap<>();
    private static java.awt.Font awtFont;
    private static boolean awtFontFailed;

    private final int guiWidth;
    private final int guiHeight;
    private final int scale;
    private final BufferedImage image;
    private final int[] pixels;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight, int scale) {
        System.setProperty("java.awt.headless", "true");
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.scale = Math.max(1, scale);
        this.image = new BufferedImage(guiWidth * this.scale, guiHeight * this.scale, BufferedImage.TYPE_INT_ARGB);
        this.pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        java.util.Arrays.fill(pixels, 0xFF000000);
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public BufferedImage hostImage() {
        return image;
    }

    // ---- Fills ----

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fillGradient(x1, y1, x2, y2, color, color);
    }

    /** A vertical gradient from {@code top} to {@code bottom} (ARGB, alpha blended). */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        int[] box = transformBox(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
        int[] clip = clip();
        int left = Math.max(box[0] * scale, clip[0] * scale);
        int right = Math.min(box[2] * scale, clip[2] * scale);
        int upper = Math.max(box[1] * scale, clip[1] * scale);
        int lower = Math.min(box[3] * scale, clip[3] * scale);
        int span = Math.max(1, (box[3] - box[1]) * scale - 1);
        for (int py = upper; py < lower; py++) {
            int color = top == bottom ? top : lerpColor(top, bottom, (py - box[1] * scale) / (float) span);
            for (int px = left; px < right; px++) blend(px, py, color);
        }
    }

    // ---- Text ----

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty()) return;
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        int gx = Math.round(at.x);
        int gy = Math.round(at.y);
        // Text colours with no alpha byte are drawn opaque.
        int argb = (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
        if (shadow) drawString(text, gx + 1, gy + 1, (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2));
        drawString(text, gx, gy, argb);
    }

    /** Parts of the text with a colour in their style are drawn in it; the rest in {@code color}. */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text == null) return;
        int[] column = {x};
        // Only each part's colour is used here, so bold, italic, underline and the other style
        // flags are ignored, unlike the game, which renders them.
        text.visit((style, part) -> {
            int partColor = style != null && style.getColor() != null
                    ? (color & 0xFF000000) | (style.getColor().getValue() & 0xFFFFFF) : color;
            text(font, part, column[0], y, partColor, shadow);
            column[0] += font.width(part);
            return java.util.Optional.empty();
        }, net.minecraft.network.chat.Style.EMPTY);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text == null ? "" : FormattedCharSequence.hostString(text), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        centeredText(font, text.getString(), centerX, y, color);
    }

    /**
     * The component is wrapped as plain text, so its styles are dropped; the game keeps each
     * part's style when it wraps.
     */
    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        int line = 0;
        for (String part : font.hostWrap(text.getString(), width)) {
            text(font, part, x, y + line++ * font.lineHeight, color, false);
        }
    }

    // ---- Scissor ----

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] box = transformBox(x1, y1, x2, y2);
        int[] outer = clip();
        scissors.push(new int[] {Math.max(box[0], outer[0]), Math.max(box[1], outer[1]),
                Math.min(box[2], outer[2]), Math.min(box[3], outer[3])});
    }

    public void disableScissor() {
        // Popping with no scissor set does nothing here, whereas the game throws on a scissor
        // stack underflow.
        if (!scissors.isEmpty()) scissors.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] clip = clip();
        return x >= clip[0] && x < clip[2] && y >= clip[1] && y < clip[3];
    }

    // ---- Textures ----

    /**
     * Draws region (u, v, width, height) of a texture of size textureWidth x textureHeight,
     * loaded from {@code assets/<namespace>/<path>} on the classpath; a missing texture shows as
     * a grey box with a cross.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
        // The pipeline argument is ignored and textures come straight from the classpath; for a
        // texture it cannot find, the game draws its magenta and black missing-texture pattern
        // rather than this grey box.
        BufferedImage source = texture(texture);
        if (source == null) {
            fill(x, y, x + width, y + height, 0xFF3A3A3A);
            for (int i = 0; i < Math.min(width, height); i++) {
                fill(x + i, y + i, x + i + 1, y + i + 1, 0xFF8A8A8A);
                fill(x + width - 1 - i, y + i, x + width - i, y + i + 1, 0xFF8A8A8A);
            }
            return;
        }
        for (int dy = 0; dy < height; dy++) {
            for (int dx = 0; dx < width; dx++) {
                int sx = (int) ((u + dx) / textureWidth * source.getWidth());
                int sy = (int) ((v + dy) / textureHeight * source.getHeight());
                if (sx < 0 || sy < 0 || sx >= source.getWidth() || sy >= source.getHeight()) continue;
                fill(x + dx, y + dy, x + dx + 1, y + dy + 1, source.getRGB(sx, sy));
            }
        }
    }

    private static BufferedImage texture(Identifier id) {
        return TEXTURES.computeIfAbsent(id, key -> {
            String path = "assets/" + key.getNamespace() + "/" + key.getPath();
            try (InputStream in = GuiGraphicsExtractor.class.getClassLoader().getResourceAsStream(path)) {
                return in == null ? null : ImageIO.read(in);
            } catch (IOException e) {
                return null;
            }
        });
    }

    // ---- Internals ----

    private int[] clip() {
        return scissors.isEmpty() ? new int[] {0, 0, guiWidth, guiHeight} : scissors.peek();
    }

    private int[] transformBox(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(new Vector2f(x1, y1));
        Vector2f b = pose.transformPosition(new Vector2f(x2, y2));
        return new int[] {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
    }

    private void blend(int px, int py, int color) {
        if (px < 0 || py < 0 || px >= image.getWidth() || py >= image.getHeight()) return;
        int alpha = color >>> 24;
        if (alpha == 0) return;
        int index = py * image.getWidth() + px;
        if (alpha == 255) {
            pixels[index] = color;
            return;
        }
        int under = pixels[index];
        int r = mix((under >> 16) & 0xFF, (color >> 16) & 0xFF, alpha);
        int g = mix((under >> 8) & 0xFF, (color >> 8) & 0xFF, alpha);
        int b = mix(under & 0xFF, color & 0xFF, alpha);
        pixels[index] = 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int mix(int under, int over, int alpha) {
        return (under * (255 - alpha) + over * alpha) / 255;
    }

    private static int lerpColor(int from, int to, float t) {
        t = Math.max(0, Math.min(1, t));
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            result |= (Math.round(a + (b - a) * t) & 0xFF) << shift;
        }
        return result;
    }

    /** One glyph per 6 px cell; AWT draws the glyph, or a small block when no font is available. */
    private void drawString(String text, int x, int y, int argb) {
        int[] clip = clip();
        int cell = Font.CHAR_WIDTH;
        int index = 0;
        // Every character takes one 6 px cell and § codes are drawn as plain characters, unlike
        // the game's font, which has proportional glyph widths and reads § codes as format
        // changes.
        for (int offset = 0; offset < text.length(); ) {
            int codepoint = text.codePointAt(offset);
            offset += Character.charCount(codepoint);
            int cx = x + index++ * cell;
            if (Character.isWhitespace(codepoint)) continue;
            if (!drawGlyph(codepoint, cx, y, argb, clip)) {
                int[] saved = clip;
                for (int gy = 1; gy < 8; gy++) {
                    for (int gx = 0; gx < 5; gx++) {
                        int px = cx + gx;
                        int py = y + gy;
                        if (px < saved[0] || px >= saved[2] || py < saved[1] || py >= saved[3]) continue;
                        if ((gx + gy) % 2 == 0) {
                            for (int sy = 0; sy < scale; sy++) for (int sx = 0; sx < scale; sx++) blend(px * scale + sx, py * scale + sy, argb);
                        }
                    }
                }
            }
        }
    }

    private boolean drawGlyph(int codepoint, int cx, int y, int argb, int[] clip) {
        if (awtFontFailed) return false;
        try {
            if (awtFont == null || awtFont.getSize2D() != 9 * scale) {
                awtFont = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 1).deriveFont((float) (9 * scale));
            }
            Graphics2D g = image.createGraphics();
            try {
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                g.setFont(awtFont);
                g.setColor(new java.awt.Color(argb, true));
                g.setClip(clip[0] * scale, clip[1] * scale, (clip[2] - clip[0]) * scale, (clip[3] - clip[1]) * scale);
                g.drawString(new String(Character.toChars(codepoint)), cx * scale, (y + 7) * scale);
            } finally {
                g.dispose();
            }
            return true;
        } catch (Throwable noFonts) {
            awtFontFailed = true;
            return false;
        }
    }
}
