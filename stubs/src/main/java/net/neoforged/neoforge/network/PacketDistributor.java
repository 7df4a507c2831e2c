// Plain stand-in for NeoForge: server-to-client sending; each payload is encoded, decoded afresh and queued in HostNetwork.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PacketDistributor {
    /**
     * Queues the payload in HostNetwork rather than writing it to the player's network connection,
     * as NeoForge does.
     */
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
}
