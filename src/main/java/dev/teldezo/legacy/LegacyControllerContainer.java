/*
 * Mirrors a controller tile's state into a client-side container through 21 integer window
 * properties. On the server, func_75142_b encodes the current state, compares it with the last
 * sent values and pushes only the changes to listeners. On the client, func_75137_b writes each
 * received 16-bit piece into the fields. The getters then reassemble and scale those pieces, and
 * the values they do not sync are read straight from the tile.
 */
package dev.teldezo.legacy;

import dev.teldezo.domain.network.ControllerMode;
import dev.teldezo.domain.network.ControllerTier;

import java.util.Arrays;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IContainerListener;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;

final class LegacyControllerContainer extends Container {
    private final LegacyControllerTile controller;
    /**
     * One slot per property id 0..20. Filling it with Integer.MIN_VALUE makes the first sync send
     * every property whose value differs from that.
     */
    private final int[] last = new int[21];
    private int enabled;
    private int effect;
    private int bpm;
    private int color;
    private int energy;
    private int pixels;
    private int capacity;
    /**
     * Holds the raw values for property ids 11..20 in order; it is not seeded by the constructor
     * and starts at zeros.
     */
    private final int[] spot = new int[10];

    /**
     * Seeds the scalar fields from the tile, so the getters have values before the first property
     * update arrives.
     */
    LegacyControllerContainer(LegacyControllerTile controller) {
        this.controller = controller;
        Arrays.fill(last, Integer.MIN_VALUE);
        enabled = controller.enabled() ? 1 : 0;
        effect = controller.effect().ordinal();
        bpm = controller.bpm();
        color = controller.color().packed();
        energy = controller.energyStored();
        pixels = controller.pixelCount();
        capacity = controller.capacity();
    }

    @Override
    public void func_75142_b() {
        super.func_75142_b();
        // Color, energy, pixel count and capacity are split into halves with ids 3/4, 5/6, 7/8 and
        // 9/10.
        int packed = controller.color().packed();
        // Window properties travel as 16-bit values, so wide ints are sent as low and high halves.
        int[] values = {
                controller.enabled() ? 1 : 0,
                controller.effect().ordinal(),
                controller.bpm(),
                packed & 0xffff,
                packed >>> 16,
                controller.energyStored() & 0xffff,
                controller.energyStored() >>> 16,
                controller.pixelCount() & 0xffff,
                controller.pixelCount() >>> 16,
                controller.capacity() & 0xffff,
                controller.capacity() >>> 16,
                controller.movement().type().ordinal(),
                (int)Math.round(controller.movement().pan() * 1000.0D) + 1000,
                (int)Math.round(controller.movement().tilt() * 1000.0D) + 1000,
                (int)Math.round(controller.movement().size() * 1000.0D),
                (int)Math.round(controller.movement().speed() * 250.0D),
                (int)Math.round(controller.movement().spread() * 1000.0D),
                (int)Math.round(controller.zoom() * 1000.0D),
                controller.gobo(),
                (int)Math.round(controller.strobe() * 1000.0D),
                controller.focusCount()
        };
        // Only changed ids go out, and each one goes to every listener; the cache is updated after
        // sending so the same value is not sent again.
        for (int id = 0; id < values.length; id++) {
            if (values[id] != last[id]) {
                for (IContainerListener listener : field_75149_d) listener.func_71112_a(this, id, values[id]);
                last[id] = values[id];
            }
        }
    }

    public void func_75137_b(int id, int value) {
        // Masking recovers an unsigned 16-bit value even if the transport sign-extends it, for
        // example a low half 0x8000 arriving as -32768 becomes 32768.
        int unsigned = value & 0xffff;
        switch(id) {
            case 0: enabled = unsigned; break;
            case 1: effect = unsigned; break;
            case 2: bpm = unsigned; break;
            // Each half replaces only its own 16 bits and keeps the other half, so the low and
            // high updates can arrive in either order.
            case 3: color = (color & 0xffff0000) | unsigned; break;
            case 4: color = (color & 0xffff) | (unsigned << 16); break;
            case 5: energy = (energy & 0xffff0000) | unsigned; break;
            case 6: energy = (energy & 0xffff) | (unsigned << 16); break;
            case 7: pixels = (pixels & 0xffff0000) | unsigned; break;
            case 8: pixels = (pixels & 0xffff) | (unsigned << 16); break;
            case 9: capacity = (capacity & 0xffff0000) | unsigned; break;
            case 10: capacity = (capacity & 0xffff) | (unsigned << 16); break;
            default:
                // Ids 11..20 map to spot[0..9]; any other id is ignored.
                if (id >= 11 && id < 21) spot[id - 11] = unsigned;
                break;
        }
    }

    boolean enabled() { return enabled != 0; }
    int effect() { return effect; }
    int bpm() { return bpm; }
    /**
     * Only the low 24 bits are returned as RGB, whatever is in the high byte.
     */
    int color() { return color & 0xffffff; }
    int energy() { return energy; }
    /**
     * Capacity, manual mode, network id, tier, mode and position are read from the tile directly,
     * not from synced fields.
     */
    int energyCapacity() { return controller.energyCapacity(); }
    int pixels() { return pixels; }
    int capacity() { return capacity; }
    /**
     * Settings come back in thousandths: pan and tilt lose their +1000 offset and speed is
     * multiplied by 4 to undo its 250 scale. For example, a speed of 1.2 is sent as 300 and
     * returned as 1200, and a pan of -0.5 is sent as 500 and returned as -500. A setting outside
     * 0..9 throws.
     */
    int spotSetting(int setting) { switch(setting) {
        case 1: case 2: return spot[setting] - 1000;
        case 4: return spot[4] * 4;
        default: return spot[setting];
    } }
    int focusCount() { return spot[9]; }
    boolean manualMode() { return controller.manualMode(); }
    String networkDisplayId() { return controller.networkDisplayId(); }
    ControllerTier tier() { return controller.tier(); }
    ControllerMode mode() { return controller.mode(); }
    BlockPos pos() { return controller.func_174877_v(); }

    /**
     * The tile must still be valid and the player within a squared distance of 4096, that is 64
     * blocks, of its position.
     */
    public boolean func_75145_c(EntityPlayer player) {
        return !controller.func_145837_r() && player.func_174831_c(controller.func_174877_v()) <= 4096.0D;
    }

    /**
     * Shift-click never moves anything and always returns the empty stack.
     */
    public ItemStack func_82846_b(EntityPlayer player, int index) {
        return ItemStack.field_190927_a;
    }
}
