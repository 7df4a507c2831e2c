/*
 * Walks a cable network outward from a controller block and reports what that controller can
 * drive. scan runs a budget-limited breadth-first walk: networkNeighbors gives each step's
 * candidates, isNetworkNode filters them, and pathCost charges path length. Fixtures, racks,
 * injectors, sensors and redstone interfaces are recorded on the way. It then adds rack capacity,
 * admits fixtures nearest first up to the pixel limits, and numbers every admitted pixel. Sensor
 * and interface states are folded into alarm, output and brightness values, and all working state
 * lives in locals of one scan call.
 */
package dev.teldezo.network;

import dev.teldezo.block.CableBlock;
import dev.teldezo.block.ControllerBlock;
import dev.teldezo.block.FixtureBlock;
import dev.teldezo.block.SurfaceTopology;
import dev.teldezo.block.entity.ControllerRackBlockEntity;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.block.entity.PowerInjectorBlockEntity;
import dev.teldezo.block.entity.RedstoneInterfaceBlockEntity;
import dev.teldezo.block.entity.RedstoneInterfaceMode;
import dev.teldezo.config.TeldeZoConfig;
import dev.teldezo.domain.network.CableTier;
import dev.teldezo.domain.network.ControllerMode;
import dev.teldezo.domain.network.ControllerTier;
import dev.teldezo.domain.network.FaultCode;
import dev.teldezo.domain.network.NetworkFault;
import dev.teldezo.domain.network.PixelAddress;
import dev.teldezo.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class WorldNetworkScanner {
    private WorldNetworkScanner() {}

    /**
     * Same as the four-argument scan with the mode fixed to ControllerMode.STANDARD.
     */
    public static ScanResult scan(ServerLevel level, BlockPos controllerPos, ControllerTier tier) {
        return scan(level, controllerPos, tier, ControllerMode.STANDARD);
    }

    public static ScanResult scan(
            ServerLevel level,
            BlockPos controllerPos,
            ControllerTier tier,
            ControllerMode mode) {
        int budget = TeldeZoConfig.NETWORK_SCAN_BUDGET.getAsInt();
        ArrayDeque<PathState> queue = new ArrayDeque<>();
        // Lowest distance at which each position has been queued; a position is queued again only
        // when a strictly shorter way to it is found.
        Map<BlockPos, Integer> bestDistance = new HashMap<>();
        // Fixtures are recorded on the first arrival only, because detection below runs every time
        // a node is met as a neighbour, including arrivals that are then not queued.
        Set<BlockPos> fixturePositions = new HashSet<>();
        List<FixtureCandidate> candidates = new ArrayList<>();
        Set<BlockPos> seenRacks = new HashSet<>();
        List<ControllerRackBlockEntity> racks = new ArrayList<>();
        List<PowerInjectorBlockEntity> powerInjectors = new ArrayList<>();
        List<RedstoneInterfaceBlockEntity> interfaces = new ArrayList<>();
        List<NetworkFault> faults = new ArrayList<>();
        // The walk starts at the controller with distance 0 and the controller tier's native cable
        // tier, so a path's tier never rises above it.
        queue.add(new PathState(controllerPos, 0, tier.nativeCableTier()));
        bestDistance.put(controllerPos, 0);
        int inspected = 0;
        boolean alarm = false;
        boolean hasEnableGate = false;
        // Starts true so that, with no enable gate present, the output check depends on the
        // disable gates alone.
        boolean enableGateMatched = true;
        boolean hasDisableGate = false;
        // Brightness factor from 0 to 1 that each analog interface can only lower.
        double analogScale = 1.0D;
        // The budget caps how many states are taken off the queue, not how many blocks are read;
        // with a budget of 500 the loop stops after the 500th state even if work remains.
        while (!queue.isEmpty() && inspected++ < budget) {
            PathState state = queue.removeFirst();
            BlockState currentState = level.getBlockState(state.pos());
            boolean incomingRepeater = currentState.is(ModBlocks.RGB_REPEATER.get());
            for (BlockPos neighbor : networkNeighbors(level, state.pos(), currentState)) {
                // A neighbour in an unloaded chunk is neither read nor queued, and it is reported
                // once for each inspected node that touches it.
                if (!level.hasChunkAt(neighbor)) {
                    faults.add(fault(FaultCode.UNLOADED_PATH, neighbor, "Path reaches an unloaded chunk"));
                    continue;
                }
                BlockState neighborState = level.getBlockState(neighbor);
                Block neighborBlock = neighborState.getBlock();
                // A block that isn't a network node ends the path there, and any controller other
                // than this one is a boundary too, so the walk never passes through a second
                // controller.
                if (!isNetworkNode(neighborBlock)
                        || neighborBlock instanceof ControllerBlock && !neighbor.equals(controllerPos)) {
                    continue;
                }
                CableTier cableTier = state.tier();
                // The path tier is the weakest cable crossed so far, e.g. a high-tier path through
                // one low-tier cable stays low-tier for every block behind it.
                if (neighborBlock instanceof CableBlock cable) {
                    cableTier = CableTier.weakest(state.tier(), cable.tier());
                }
                // Cables, hubs and repeaters add 1 and other nodes add 0, but anything reached
                // from a repeater restarts at 1: a cable right after a repeater is at 1 however
                // far the repeater is, and a fixture beside that cable is also at 1.
                int distance = incomingRepeater ? 1 : state.distance() + pathCost(neighborState);
                // The limit is the shorter of the controller tier's and the path tier's maximum,
                // or unbounded when the mode ignores gameplay limits.
                int pathLimit = mode.ignoresGameplayLimits()
                        ? Integer.MAX_VALUE
                        : Math.min(tier.maximumPathLength(), cableTier.maximumPathLength());
                // An out-of-range neighbour is not queued, so nothing beyond it is reached along
                // this path.
                if (distance > pathLimit) {
                    // A node already reached within range is not reported again from a longer way back.
                    if (!bestDistance.containsKey(neighbor)) faults.add(fault(FaultCode.OUT_OF_RANGE, neighbor, "Cable path exceeds " + pathLimit));
                    continue;
                }

                // A candidate keeps the tier and distance of its first arrival, and later shorter
                // paths do not update it; a fixture that isn't addressable is still marked as seen
                // and is never reconsidered.
                if (neighborState.getBlock() instanceof FixtureBlock
                        && fixturePositions.add(neighbor.immutable())
                        && level.getBlockEntity(neighbor) instanceof FixtureBlockEntity fixture
                        && fixture.isAddressable()) {
                    candidates.add(new FixtureCandidate(fixture, neighbor.immutable(), cableTier, distance));
                }
                if (neighborState.is(ModBlocks.CONTROLLER_SERVER_RACK.get())
                        && seenRacks.add(neighbor.immutable())
                        && level.getBlockEntity(neighbor) instanceof ControllerRackBlockEntity rack) {
                    racks.add(rack);
                }
                // Injectors are deduplicated by entity in the list, while racks and fixtures are
                // deduplicated by position in a set.
                if (neighborState.is(ModBlocks.POWER_INJECTOR.get())
                        && level.getBlockEntity(neighbor) instanceof PowerInjectorBlockEntity injector
                        && !powerInjectors.contains(injector)) {
                    powerInjectors.add(injector);
                }
                // The alarm is raised when any non-spectator player overlaps the sensor's block
                // grown by 4 on every side, a 9 by 9 by 9 box.
                if (neighborState.is(ModBlocks.PRESENCE_SENSOR.get())
                        && !level.getEntitiesOfClass(Player.class, new AABB(neighbor).inflate(4.0D), e -> !e.isSpectator()).isEmpty()) {
                    alarm = true;
                }
                // A vibration sensor raises the alarm while it receives a redstone signal from any
                // side.
                if (neighborState.is(ModBlocks.VIBRATION_SENSOR.get()) && level.hasNeighborSignal(neighbor)) {
                    alarm = true;
                }
                // Interface states are folded each time the interface is met; repeating OR, AND
                // and minimum gives the same result, so this is harmless.
                if (neighborState.is(ModBlocks.REDSTONE_INTERFACE.get())
                        && level.getBlockEntity(neighbor) instanceof RedstoneInterfaceBlockEntity interfaceMachine) {
                    if (!interfaces.contains(interfaceMachine)) interfaces.add(interfaceMachine);
                    RedstoneInterfaceMode modeValue = interfaceMachine.mode();
                    boolean powered = interfaceMachine.active();
                    switch (modeValue) {
                        case ALARM -> alarm |= powered;
                        case ENABLE_WHEN_POWERED -> {
                            hasEnableGate = true;
                            // Every enable gate must be powered, and one unpowered gate clears the
                            // flag for the rest of the scan.
                            enableGateMatched &= powered;
                        }
                        // Any single powered disable gate turns the output off.
                        case DISABLE_WHEN_POWERED -> hasDisableGate |= powered;
                        // The lowest strength wins, scaled from 0–15 down to 0–1; strength 6 gives
                        // 0.4.
                        case ANALOG_BRIGHTNESS -> analogScale = Math.min(analogScale, interfaceMachine.effectiveStrength() / 15.0D);
                        default -> { }
                    }
                }

                // A neighbour is queued again when this path beats its best so far, so with
                // repeaters and zero-cost nodes one position may be expanded more than once.
                Integer best = bestDistance.get(neighbor);
                if (best != null && distance >= best) continue;
                bestDistance.put(neighbor.immutable(), distance);
                queue.addLast(new PathState(neighbor.immutable(), distance, cableTier));
            }
        }
        // Work left on the queue means part of the network was not walked; what was found is still
        // returned.
        if (!queue.isEmpty()) faults.add(fault(FaultCode.BANDWIDTH_LIMIT, controllerPos, "Network scan budget exceeded"));

        // Capacity is summed as a long so that adding racks to Integer.MAX_VALUE in limitless mode
        // cannot wrap, then clamped to int; e.g. a tier maximum of 1024 plus racks adding 512 and
        // 256 gives 1792.
        long rackCapacity = mode.ignoresGameplayLimits() ? Integer.MAX_VALUE : tier.maximumPixels();
        int modules = 0;
        for (ControllerRackBlockEntity rack : racks) {
            rackCapacity += rack.addedPixelCapacity();
            modules += rack.moduleCount();
        }
        int controllerCapacity = (int) Math.min(Integer.MAX_VALUE, rackCapacity);
        int totalPixels = 0;
        int refresh = tier.refreshRate();
        List<FixtureBlockEntity> admitted = new ArrayList<>();
        // Nearest fixtures are admitted first, and ties are broken by packed position so that the
        // order does not depend on discovery order.
        candidates.sort(Comparator.comparingInt(FixtureCandidate::distance)
                .thenComparing(candidate -> candidate.pos().asLong()));
        for (FixtureCandidate candidate : candidates) {
            int logicalPixels = candidate.fixture().logicalPixels();
            // Each fixture is checked against the controller capacity and against its path tier's
            // pixel maximum, both compared with the running network total. A rejected fixture
            // doesn't stop smaller ones behind it: with capacity 100 and fixtures of 60, 50 and 30
            // pixels, 60 and 30 are admitted and 50 is reported.
            if (!mode.ignoresGameplayLimits()
                    && (totalPixels + logicalPixels > controllerCapacity
                    || totalPixels + logicalPixels > candidate.tier().maximumPixels())) {
                faults.add(fault(FaultCode.PIXEL_LIMIT, candidate.pos(), "Pixel capacity exceeded"));
                continue;
            }
            admitted.add(candidate.fixture());
            totalPixels += logicalPixels;
            if (!mode.ignoresGameplayLimits()) {
                // The refresh rate drops to that of the slowest path tier among the admitted
                // fixtures.
                refresh = Math.min(refresh, candidate.tier().refreshRate());
            }
            // A fixture on a path weaker than the controller's native tier is still admitted, and
            // it is only reported.
            if (!mode.ignoresGameplayLimits() && !candidate.tier().supports(tier.nativeCableTier())) {
                faults.add(fault(FaultCode.TIER_MISMATCH, candidate.pos(), "Lower-tier cable bottleneck"));
            }
        }

        // Pixels are numbered across the network in admission order: fixtures of 3 and 2 pixels
        // give network indexes 0–2 and 3–4, with fixture pixels 0–2 and 0–1.
        List<PixelEndpoint> endpoints = new ArrayList<>(totalPixels);
        int networkIndex = 0;
        for (FixtureBlockEntity fixture : admitted) {
            for (int i = 0; i < fixture.logicalPixels(); i++) {
                endpoints.add(new PixelEndpoint(new PixelAddress(fixture.fixtureId(), i), fixture.getBlockPos(), i, networkIndex++));
            }
        }
        // The output is on unless an enable gate is unpowered or a disable gate is powered; with
        // no interfaces at all it is on.
        boolean output = (!hasEnableGate || enableGateMatched) && !hasDisableGate;
        return new ScanResult(List.copyOf(admitted), List.copyOf(endpoints), List.copyOf(powerInjectors),
                List.copyOf(interfaces), totalPixels, controllerCapacity, modules, refresh,
                alarm, output, analogScale,
                List.copyOf(faults));
    }

    /**
     * Only cables, hubs and repeaters use up path length; fixtures, sensors, racks and other nodes
     * are free, so chaining them does not shorten reach.
     */
    private static int pathCost(BlockState state) {
        Block block = state.getBlock();
        return block instanceof CableBlock
                || state.is(ModBlocks.BRANCH_HUB.get())
                || state.is(ModBlocks.RGB_REPEATER.get()) ? 1 : 0;
    }

    /**
     * A plain block gets all six adjacent positions. A surface fixture keeps an adjacent surface
     * fixture only if one of its own active links points there, and keeps other adjacent positions
     * unchanged. It then appends linked peers that aren't adjacent, skipping itself and
     * duplicates.
     */
    private static List<BlockPos> networkNeighbors(ServerLevel level, BlockPos pos, BlockState currentState) {
        List<BlockPos> neighbors = new ArrayList<>(10);
        boolean onSurface = SurfaceTopology.isSurfaceFixture(currentState);
        List<SurfaceTopology.SurfaceLink> ownLinks = onSurface
                ? SurfaceTopology.activeLinks(level, pos, currentState)
                : List.of();
        for (Direction direction : Direction.values()) {
            BlockPos candidate = pos.relative(direction);
            // An unloaded neighbour is not read here, which would load it; the scan reports it.
            if (onSurface && level.hasChunkAt(candidate) && SurfaceTopology.isSurfaceFixture(level.getBlockState(candidate))) {
                boolean approvedLink = false;
                for (SurfaceTopology.SurfaceLink link : ownLinks) {
                    if (link.peerPos().equals(candidate)) {
                        approvedLink = true;
                        break;
                    }
                }
                if (approvedLink) neighbors.add(candidate.immutable());
            } else {
                neighbors.add(candidate.immutable());
            }
        }
        for (SurfaceTopology.SurfaceLink link : ownLinks) {
            BlockPos peer = link.peerPos();
            if (!peer.equals(pos) && !neighbors.contains(peer)) neighbors.add(peer);
        }
        return neighbors;
    }

    /**
     * scan uses this to decide where a path may continue, and any block not listed here ends the
     * walk.
     */
    public static boolean isNetworkNode(Block block) {
        return block instanceof CableBlock
                || block instanceof FixtureBlock
                || block instanceof ControllerBlock
                || block == ModBlocks.CONTROLLER_SERVER_RACK.get()
                || block == ModBlocks.BRANCH_HUB.get()
                || block == ModBlocks.RGB_REPEATER.get()
                || block == ModBlocks.POWER_INJECTOR.get()
                || block == ModBlocks.PRESENCE_SENSOR.get()
                || block == ModBlocks.VIBRATION_SENSOR.get()
                || block == ModBlocks.REDSTONE_INTERFACE.get();
    }

    /**
     * Faults carry the position as its short text form rather than as a BlockPos.
     */
    private static NetworkFault fault(FaultCode code, BlockPos pos, String detail) {
        return new NetworkFault(code, pos.toShortString(), detail);
    }

    /**
     * A queue entry holds a position, its distance from the controller or the last repeater, and
     * the weakest cable tier on the way to it.
     */
    private record PathState(BlockPos pos, int distance, CableTier tier) {}
    private record FixtureCandidate(FixtureBlockEntity fixture, BlockPos pos, CableTier tier, int distance) {}
    /**
     * networkIndex is unique across the whole scan, while fixturePixel is unique only within its
     * fixture.
     */
    public record PixelEndpoint(PixelAddress address, BlockPos fixturePos, int fixturePixel, int networkIndex) {}
    /**
     * pixels is the admitted total and maximumPixels the clamped controller capacity;
     * redstoneBrightness is the 0–1 analog factor, and faults may repeat a code and position.
     */
    public record ScanResult(List<FixtureBlockEntity> fixtures, List<PixelEndpoint> endpoints,
                             List<PowerInjectorBlockEntity> powerInjectors,
                             List<RedstoneInterfaceBlockEntity> redstoneInterfaces,
                             int pixels, int maximumPixels, int rackModules,
                             int refreshRate, boolean sensorAlarm, boolean redstoneOutputEnabled,
                             double redstoneBrightness, List<NetworkFault> faults) {}
}
