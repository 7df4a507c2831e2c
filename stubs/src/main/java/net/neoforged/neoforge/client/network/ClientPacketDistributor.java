// Plain stand-in for NeoForge: client-to-server sending through HostNetwork (encoded, decoded afresh, queued).
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.HostNetwork;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        HostNetwork.hostSendToServer(payload);
        for (CustomPacketPayload more : payloads) {
            HostNetwork.hostSendToServer(more);
        }
    }
}
