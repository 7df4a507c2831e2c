/*
 * Walks the block network reachable from a controller breadth-first and totals what it finds:
 * fixtures and their pixels, power injectors, rack modules, and the combined redstone output
 * state. It moves through the six neighbours of every network block and through each fixture's
 * active surface links, but never past another controller. It then checks the pixel total against
 * the tier's capacity, which rack modules multiply, switches off the fixtures that don't fit and
 * drops them from the result.
 */
package dev.teldezo.legacy;

import dev.teldezo.domain.network.ControllerMode;
import dev.teldezo.domain.network.ControllerTier;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

final class LegacyNetworkScanner
{
    /**
     * Totals for one scan; with no redstone sensors, output stays enabled at full brightness 1.0.
     */
    static final class Scan
    {
        final List<LegacyFixtureTile> fixtures = new ArrayList<LegacyFixtureTile>();
        final List<LegacyPowerTile> injectors = new ArrayList<LegacyPowerTile>();
        int pixels;
        int rackModules;
        boolean outputEnabled = true;
        double redstoneBrightness = 1.0;
    }

    static Scan scan(World world, BlockPos controller, ControllerTier tier, ControllerMode mode)
    {
        Scan result = new Scan();
        ArrayDeque<BlockPos> frontier = new ArrayDeque<BlockPos>();
        Set<BlockPos> visited = new HashSet<BlockPos>();
        frontier.add(controller);
        // Stops after 65536 distinct positions, counting non-network positions that were dequeued,
        // so the work on very large structures has a limit.
        while (!frontier.isEmpty() && visited.size() < 65536)
        {
            BlockPos position = frontier.removeFirst();
            // A position can be queued several times before it is visited; this skips the later
            // copies.
            if (!visited.add(position))
            {
                continue;
            }
            Block block = world.func_180495_p(position).func_177230_c();
            if (!LegacyContent.isNetworkBlock(block))
            {
                continue;
            }
            TileEntity tile = world.func_175625_s(position);
            // Another controller ends the walk at its own position, so separate controller
            // networks don't merge.
            if (tile instanceof LegacyControllerTile && !position.equals(controller))
            {
                continue;
            }
            if (tile instanceof LegacyFixtureTile)
            {
                LegacyFixtureTile fixture = (LegacyFixtureTile) tile;
                result.fixtures.add(fixture);
                result.pixels += fixture.logicalPixels();
                // Link targets are queued without checks; the network-block test runs when they
                // are dequeued.
                for (LegacySurfaceTopology.Link link : LegacySurfaceTopology.activeLinks(world, position, fixture))
                {
                    frontier.add(link.pos);
                }
            }
            else if (tile instanceof LegacyPowerTile)
            {
                result.injectors.add((LegacyPowerTile) tile);
            }
            else if (tile instanceof LegacyRackTile)
            {
                result.rackModules += ((LegacyRackTile) tile).modules();
            }
            else if (tile instanceof LegacyRedstoneTile)
            {
                LegacyRedstoneTile sensor = (LegacyRedstoneTile) tile;
                // Any one sensor with output disabled disables the whole network, and the dimmest
                // sensor sets the brightness.
                result.outputEnabled &= sensor.outputEnabled();
                result.redstoneBrightness = Math.min(result.redstoneBrightness, sensor.brightness());
            }
            for (EnumFacing side : EnumFacing.values())
            {
                BlockPos next = position.func_177972_a(side);
                if (!visited.contains(next)
                        && LegacyContent.isNetworkBlock(world.func_180495_p(next).func_177230_c()))
                {
                    frontier.add(next);
                }
            }
        }
        // Each rack module adds one more tier's worth: with maximumPixels 100 and 2 modules, the
        // cap is 300.
        int capacity = mode.ignoresGameplayLimits()
                ? Integer.MAX_VALUE
                : tier.maximumPixels() * (1 + result.rackModules);
        if (!mode.ignoresGameplayLimits() && result.pixels > capacity)
        {
            int remaining = capacity;
            List<LegacyFixtureTile> active = new ArrayList<LegacyFixtureTile>();
            // Fixtures are admitted greedily in discovery order, and one that doesn't fit is
            // switched off while a smaller later one may still fit. With capacity 10 and fixtures
            // of 8, 4 and 2, the 8 and the 2 stay and the 4 goes off.
            for (LegacyFixtureTile fixture : result.fixtures)
            {
                if (remaining < fixture.logicalPixels())
                {
                    fixture.turnOff();
                    continue;
                }
                active.add(fixture);
                remaining -= fixture.logicalPixels();
            }
            result.fixtures.clear();
            result.fixtures.addAll(active);
            // The admitted total is capacity minus what is left, 10 - 0 = 10 in that example.
            result.pixels = capacity - remaining;
        }
        return result;
    }

    private LegacyNetworkScanner() {}
}
