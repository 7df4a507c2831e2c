// Plain stand-in for NeoForge: server-to-client sending; each payload is encoded, decoded afresh and queued in HostNetwork.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        HostNetwork.hostSendToClient(player, payload);
        for (CustomPacketPayload more : payloads) {
            HostNetwork.hostSendToClient(player, more);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (Player player : level.players()) {
            if (player instanceof ServerPlayer serverPlayer) {
                sendToPlayer(serverPlayer, payload, payloads);
            }
        }
    }

    /** One flat world: every player in the level tracks every loaded chunk. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        sendToPlayersInDimension(level, payload, payloads);
    }

    /** Goes to the connected client's player (the only one with a client in this host). */
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        HostNetwork.hostSendToClient(null, payload);
        for (CustomPacketPayload more : payloads) {
            HostNetwork.hostSendToClient(null, more);
        }
    }
}
