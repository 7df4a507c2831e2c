/*
 * Keeps only the newest smart-home payload; each accept replaces the previous one whatever
 * controller it was for.
 */
package dev.teldezo.client;

import dev.teldezo.network.SmartHomeSyncPayload;

import net.minecraft.core.BlockPos;

/**
 * Lightweight cache for the latest {@link SmartHomeSyncPayload} received from the server.
 */
public final class SmartHomeClientCache {

    /**
     * volatile makes each write visible to reads from any thread.
     */
    private static volatile SmartHomeSyncPayload snapshot;

    private SmartHomeClientCache() {
    }

    public static void accept(SmartHomeSyncPayload payload) {
        snapshot = payload;
    }

    public static SmartHomeSyncPayload get(BlockPos controllerPos) {
        // Read once into a local, so the null check and the position match both use the same
        // payload.
        SmartHomeSyncPayload current = snapshot;
        return current != null && current.controllerPos().equals(controllerPos) ? current : null;
    }

    public static SmartHomeSyncPayload snapshot() {
        return snapshot;
    }

    public static void clear() {
        snapshot = null;
    }
}
