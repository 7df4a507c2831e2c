/*
 * Keeps a per-level index of loaded controllers by block position, so lookups need not search the
 * world. register adds a controller and remove drops one by position. Before filtering by
 * permission, distance or network id, every lookup prunes entries whose block entity is removed,
 * and the two player lookups also prune entries whose chunk is no longer loaded.
 */
package dev.teldezo.network;

import dev.teldezo.block.entity.ControllerBlockEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public final class LoadedControllerIndex {
    /**
     * Levels are weak keys, so an unloaded level can be collected; the wrapper serialises access
     * to the outer map, and each level's inner map is a ConcurrentHashMap.
     */
    private static final Map<ServerLevel, Map<BlockPos, ControllerBlockEntity>> LEVELS =
            Collections.synchronizedMap(new WeakHashMap<>());

    public static void register(ServerLevel level, ControllerBlockEntity controller) {
        // Stores an immutable copy of the position, so later changes to a mutable position passed
        // in cannot alter the key.
        LEVELS.computeIfAbsent(level, ignored -> new ConcurrentHashMap<>())
                .put(controller.getBlockPos().immutable(), controller);
    }

    public static void remove(ServerLevel level, BlockPos pos) {
        Map<BlockPos, ControllerBlockEntity> controllers = LEVELS.get(level);
        if (controllers != null) {
            controllers.remove(pos);
        }
    }

    public static Optional<ControllerBlockEntity> nearestAuthorized(ServerLevel level, Player player) {
        Map<BlockPos, ControllerBlockEntity> controllers = LEVELS.get(level);
        if (controllers == null) {
            return Optional.empty();
        }
        controllers.entrySet().removeIf(entry -> entry.getValue().isRemoved() || !level.hasChunkAt(entry.getKey()));
        // Keeps controllers the player may control within 64 blocks (distSqr at most 4096) and
        // returns the closest, or empty if none qualify.
        return controllers.values().stream()
                .filter(controller -> controller.mayControl(player))
                .filter(controller -> controller.getBlockPos().distSqr(player.blockPosition()) <= 64.0D * 64.0D)
                .min(Comparator.comparingDouble(controller -> controller.getBlockPos().distSqr(player.blockPosition())));
    }

    public static Optional<ControllerBlockEntity> byNetworkId(ServerLevel level, Player player, UUID networkId) {
        Map<BlockPos, ControllerBlockEntity> controllers = LEVELS.get(level);
        if (controllers == null) {
            return Optional.empty();
        }
        controllers.entrySet().removeIf(entry -> entry.getValue().isRemoved() || !level.hasChunkAt(entry.getKey()));
        // Returns the first matching controller the player may control, at any distance; the inner
        // map has no order, so if two controllers share an id, which one is returned is not fixed.
        return controllers.values().stream()
                .filter(controller -> controller.networkId().equals(networkId))
                .filter(controller -> controller.mayControl(player))
                .findFirst();
    }

    public static void requestScansNear(ServerLevel level, BlockPos pos, double radius) {
        Map<BlockPos, ControllerBlockEntity> controllers = LEVELS.get(level);
        if (controllers == null) {
            return;
        }
        // Compares squared distances, so a radius of 16 admits controllers with distSqr up to 256.
        double radiusSquared = radius * radius;
        controllers.entrySet().removeIf(entry -> entry.getValue().isRemoved());
        controllers.values().stream()
                .filter(controller -> controller.getBlockPos().distSqr(pos) <= radiusSquared)
                .forEach(ControllerBlockEntity::requestNetworkScan);
    }

    private LoadedControllerIndex() {
    }
}
