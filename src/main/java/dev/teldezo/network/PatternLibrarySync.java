/*
 * Both methods build a PatternLibrarySyncPayload from the level's library and its revision number.
 * broadcast builds the payload once and sends that one instance to each player in the level whose
 * open menu is a ControllerMenu.
 */
package dev.teldezo.network;

import dev.teldezo.menu.ControllerMenu;
import dev.teldezo.pattern.PatternLibraryData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sends the level's pattern library to a player, or to every player with a controller menu open. */
public final class PatternLibrarySync {
    private PatternLibrarySync() {
    }

    /**
     * The library is sent to this player only, whatever menu the player has open.
     */
    public static void sendTo(ServerPlayer player, ServerLevel level) {
        PatternLibraryData data = PatternLibraryData.get(level);
        PacketDistributor.sendToPlayer(
            player,
            PatternLibrarySyncPayload.of(data.library(), data.revision())
        );
    }

    public static void broadcast(ServerLevel level) {
        PatternLibraryData data = PatternLibraryData.get(level);
        PatternLibrarySyncPayload payload = PatternLibrarySyncPayload.of(
            data.library(),
            data.revision()
        );
        for (Player player : level.players()) {
            if (player instanceof ServerPlayer serverPlayer
                && serverPlayer.containerMenu instanceof ControllerMenu
            ) {
                PacketDistributor.sendToPlayer(serverPlayer, payload);
            }
        }
    }
}
