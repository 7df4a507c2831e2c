// Plain stand-in for NeoForge: what a payload handler knows about the receiving side (player, work queue, reply).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving player: the client player for client-bound payloads, the sender's ServerPlayer for server-bound ones. */
    Player player();

    /** Work runs on the main thread right after the handler returns, in queue order. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);

    /** Sends a payload back the way this one came. */
    void reply(CustomPacketPayload payload);

    void disconnect(Component reason);

    /** True when this payload was sent by the server to the client. */
    boolean hostClientBound();
}
