// Plain stand-in for NeoForge: what a payload handler knows about the receiving side (player, work queue, reply).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving player: the client player for client-bound payloads, the sender's ServerPlayer for server-bound ones. */
    Player player();

    /** Work runs on the main thread right after the handler returns, in queue order. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
