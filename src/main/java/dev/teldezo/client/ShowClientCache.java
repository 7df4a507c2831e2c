/*
 * Holds in static fields the last show state the server synced for a single controller: its
 * position, revision, decoded program and playback, the layer and cue limits, and the fixture
 * list. accept replaces everything from a ShowSyncPayload, decoding the program and playback
 * through ShowNbt, and clear restores the defaults. isFor tells whether the cached state belongs
 * to a given controller.
 */
package dev.teldezo.client;

import dev.teldezo.block.entity.ShowNbt;
import dev.teldezo.domain.show.CuePlayback;
import dev.teldezo.domain.show.ShowProgram;
import dev.teldezo.network.ShowSyncPayload;

import java.util.List;

import net.minecraft.core.BlockPos;

public final class ShowClientCache {
    private static BlockPos controllerPos;
    /**
     * -1 means no payload has been accepted since start or the last clear.
     */
    private static long revision = -1L;
    private static ShowProgram program = ShowProgram.DEFAULT;
    private static CuePlayback playback = new CuePlayback();
    private static int maximumLayers = 1;
    private static int maximumCues;
    private static List<ShowSyncPayload.Fixture> fixtures = List.of();

    public static void accept(ShowSyncPayload payload) {
        controllerPos = payload.controllerPos();
        revision = payload.revision();
        program = ShowNbt.load(payload.program());
        playback = ShowNbt.loadPlayback(payload.playback());
        // Limits are clamped, so a payload with 0 layers is stored as 1 and negative cue counts as
        // 0.
        maximumLayers = Math.max(1, payload.maximumLayers());
        maximumCues = Math.max(0, payload.maximumCues());
        // Stored as an unmodifiable list.
        fixtures = List.copyOf(payload.fixtures());
    }

    public static boolean isFor(BlockPos pos) {
        // With nothing cached, controllerPos is null and this returns false.
        return pos.equals(controllerPos);
    }

    public static long revision() {
        return revision;
    }

    public static ShowProgram program() {
        return program;
    }

    public static CuePlayback playback() {
        return playback;
    }

    public static int maximumLayers() {
        return maximumLayers;
    }

    public static int maximumCues() {
        return maximumCues;
    }

    public static List<ShowSyncPayload.Fixture> fixtures() {
        return fixtures;
    }

    public static void clear() {
        controllerPos = null;
        revision = -1L;
        program = ShowProgram.DEFAULT;
        playback = new CuePlayback();
        fixtures = List.of();
    }

    private ShowClientCache() {
    }
}
