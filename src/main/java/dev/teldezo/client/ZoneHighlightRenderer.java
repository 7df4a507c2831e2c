package dev.teldezo.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.teldezo.client.lighting.GpuVolumeColoredLightRenderer;

import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Util;

/**
 * Outlines a zone's fixtures in the world for a while after the zone panel's identify button closes
 * the screen: each fixture's block-entity renderer draws a pulsing glow shell around its block.
 * A new highlight replaces the previous one.
 */
public final class ZoneHighlightRenderer {
    /** How long a highlight lasts. */
    static final long DURATION_MILLIS = 10_000L;
    /** The shell stands this far outside the block, so it is not hidden by the fixture's faces. */
    private static final float GROW = 0.03F;
    private static final float RED = 0x4C / 255.0F;
    private static final float GREEN = 0xC9 / 255.0F;
    private static final float BLUE = 0xF0 / 255.0F;

    private static Set<BlockPos> positions = Set.of();
    private static long expiresAt;

    public static void highlight(List<BlockPos> fixtures) {
        // Immutable copies, so later changes to mutable positions cannot break lookups.
        positions = Set.copyOf(fixtures.stream().map(BlockPos::immutable).toList());
        expiresAt = Util.getMillis() + DURATION_MILLIS;
    }

    public static boolean isHighlighted(BlockPos pos) {
        if (positions.isEmpty()) return false;
        if (Util.getMillis() >= expiresAt) {
            positions = Set.of();
            return false;
        }
        return positions.contains(pos);
    }

    /** Draws the shell for a highlighted fixture; the pose is at the fixture's block origin. */
    static void submit(BlockPos pos, PoseStack pose, SubmitNodeCollector collector) {
        if (!isHighlighted(pos)) return;
        long now = Util.getMillis();
        // Pulses twice a second between 0.25 and 0.65 alpha, fading out over the last second.
        float pulse = 0.45F + 0.2F * (float) Math.sin(now / 1000.0 * Math.PI * 4.0);
        float fade = Math.min(1.0F, (expiresAt - now) / 1000.0F);
        float alpha = pulse * fade;
        collector.submitCustomGeometry(pose, GpuVolumeColoredLightRenderer.LIGHT,
                (entry, consumer) -> shell(entry, consumer, alpha));
    }

    private static void shell(PoseStack.Pose pose, VertexConsumer consumer, float alpha) {
        float lo = -GROW;
        float hi = 1.0F + GROW;
        // Bottom, top, north, south, west, east.
        quad(pose, consumer, alpha, lo, lo, lo, hi, lo, lo, hi, lo, hi, lo, lo, hi);
        quad(pose, consumer, alpha, lo, hi, lo, lo, hi, hi, hi, hi, hi, hi, hi, lo);
        quad(pose, consumer, alpha, lo, lo, lo, lo, hi, lo, hi, hi, lo, hi, lo, lo);
        quad(pose, consumer, alpha, lo, lo, hi, hi, lo, hi, hi, hi, hi, lo, hi, hi);
        quad(pose, consumer, alpha, lo, lo, lo, lo, lo, hi, lo, hi, hi, lo, hi, lo);
        quad(pose, consumer, alpha, hi, lo, lo, hi, hi, lo, hi, hi, hi, hi, lo, hi);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer consumer, float alpha,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3) {
        consumer.addVertex(pose, x0, y0, z0).setColor(RED, GREEN, BLUE, alpha);
        consumer.addVertex(pose, x1, y1, z1).setColor(RED, GREEN, BLUE, alpha);
        consumer.addVertex(pose, x2, y2, z2).setColor(RED, GREEN, BLUE, alpha);
        consumer.addVertex(pose, x3, y3, z3).setColor(RED, GREEN, BLUE, alpha);
    }

    private ZoneHighlightRenderer() {
    }
}
