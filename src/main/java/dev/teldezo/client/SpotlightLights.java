/*
 * Tracks, for each spotlight fixture, the block it lights and its color scaled by intensity, so a
 * colored-light renderer can read them. put and remove mark GpuVolumeColoredLightRenderer's
 * sources dirty only when an entry's lit position or color changes or an entry disappears. forEach
 * drops entries not refreshed within one second while it visits the rest. Keys are the fixture's
 * BlockPos.asLong.
 */
package dev.teldezo.client;

import dev.teldezo.client.lighting.GpuVolumeColoredLightRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;

public final class SpotlightLights {
    /**
     * One second in nanoseconds.
     */
    private static final long STALE_NANOS = 1_000_000_000L;
    private static final Map<Long, Entry> ENTRIES = new HashMap<>();

    private record Entry(long litPos, int color, long seenNanos) {
    }

    public static void put(BlockPos fixture, BlockPos lit, int packedColor, float intensity,
                           boolean coloredLighting) {
        // With colored lighting off, the fixture contributes no entry.
        if (!coloredLighting) {
            remove(fixture);
            return;
        }
        int scaled = scale(packedColor, intensity);
        // The entry is always replaced, which refreshes seenNanos even when nothing else changed
        // and keeps it from going stale.
        Entry previous = ENTRIES.put(fixture.asLong(), new Entry(lit.asLong(), scaled, System.nanoTime()));
        if (previous == null || previous.litPos != lit.asLong() || previous.color != scaled) {
            GpuVolumeColoredLightRenderer.markSourcesDirty();
        }
    }

    public static void remove(BlockPos fixture) {
        if (ENTRIES.remove(fixture.asLong()) != null) {
            GpuVolumeColoredLightRenderer.markSourcesDirty();
        }
    }

    public static void forEach(BiConsumer<BlockPos, Integer> visitor) {
        long now = System.nanoTime();
        Iterator<Entry> iterator = ENTRIES.values().iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            // Stale entries are dropped during the visit without marking sources dirty.
            if (now - entry.seenNanos > STALE_NANOS) {
                iterator.remove();
                continue;
            }
            visitor.accept(BlockPos.of(entry.litPos), entry.color);
        }
    }

    public static void clear() {
        ENTRIES.clear();
    }

    private static int scale(int packed, float amount) {
        // Intensity is clamped to 0..1 and each channel is truncated; for example, 0xFF8040 at 0.5
        // gives 127, 64 and 32, which is 0x7F4020, with alpha dropped.
        float value = Math.max(0.0F, Math.min(1.0F, amount));
        int red = (int) (((packed >>> 16) & 0xFF) * value);
        int green = (int) (((packed >>> 8) & 0xFF) * value);
        int blue = (int) ((packed & 0xFF) * value);
        return red << 16 | green << 8 | blue;
    }

    private SpotlightLights() {
    }
}
