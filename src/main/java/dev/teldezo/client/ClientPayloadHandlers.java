/*
 * Applies decoded network payloads on the client. Frame payloads are pushed into
 * FixtureBlockEntity instances in the current client level. Smart-home, pattern-library and show
 * syncs are handed whole to their client caches. The frame handlers do nothing while no level is
 * loaded, and they skip positions whose block entity is not a FixtureBlockEntity.
 */
package dev.teldezo.client;

import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.network.PatternLibrarySyncPayload;
import dev.teldezo.network.RgbNetworkFramePayload;
import dev.teldezo.network.ShowSyncPayload;
import dev.teldezo.network.SmartHomeSyncPayload;
import dev.teldezo.network.SpotlightFramePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientPayloadHandlers {

    public static void handleNetworkFrame(RgbNetworkFramePayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        // colorOffset walks one flat colors array that all fixtures share, so each fixture's slice
        // starts where the previous fixture's length ended; for example, lengths 8 and 16 give
        // offsets 0 and 8.
        int colorOffset = 0;
        for (int i = 0; i < payload.fixturePositions().size(); i++) {
            int length = payload.fixtureLengths()[i];
            if (level.getBlockEntity(payload.fixturePositions().get(i)) instanceof FixtureBlockEntity fixture) {
                fixture.applyClientNetworkFrame(
                        payload.colors(), colorOffset, length,
                        payload.enabled(), payload.coloredLightingEnabled());
            }
            // The offset advances even for positions without a fixture, so later fixtures keep
            // their own slices; when the payload is disabled it stays 0 for every fixture.
            if (payload.enabled()) colorOffset += length;
        }
    }

    public static void handleSmartHomeSync(SmartHomeSyncPayload payload) {
        SmartHomeClientCache.accept(payload);
    }

    public static void handlePatternLibrarySync(PatternLibrarySyncPayload payload) {
        PatternLibraryClientCache.accept(payload);
    }

    public static void handleSpotlightFrame(SpotlightFramePayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        for (int i = 0; i < payload.positions().size(); i++) {
            if (level.getBlockEntity(payload.positions().get(i)) instanceof FixtureBlockEntity fixture) {
                // states() is paired with positions() by index, while a single intervalTicks value
                // applies to every fixture.
                fixture.applyClientSpot(payload.states()[i], payload.intervalTicks());
            }
        }
    }

    public static void handleShowSync(ShowSyncPayload payload) {
        ShowClientCache.accept(payload);
    }

    private ClientPayloadHandlers() {
    }
}
