// Plain stand-in for NeoForge: the in-process connection between the server and client sides; payloads cross through their own StreamCodec.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Host side of the network. Sending encodes the payload with the StreamCodec it was registered
 * with into a RegistryFriendlyByteBuf over a Netty buffer, decodes a fresh object (every byte must
 * be read) and queues it. {@link #deliver()} (the runner calls it every tick) hands the queued
 * payloads to their handlers. The one client is Minecraft.getInstance().player and its server side
 * is that LocalPlayer's paired ServerPlayer. Client-bound payloads for any other ServerPlayer are
 * encoded but not delivered; server-bound payloads run with the ServerPlayer connected when they
 * were sent. Handler exceptions are logged and rethrown.
 */
public final class HostNetwork {
    private static final Logger LOGGER = LoggerFactory.getLogger("HostNetwork");

    private static final Map<String, Registration<?>> REGISTRATIONS = new LinkedHashMap<>();
    private static final Deque<Pending> QUEUE = new ArrayDeque<>();

    /** How one payload type crosses: its codec, its handler and the directions it may travel. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient,
            boolean toServer) {
    }

    private record Pending(boolean toClient, CustomPacketPayload payload, Player player) {
    }

    // ---- runner hooks ----

    /** Delivers the payloads queued so far (not those sent while handling them). Returns how many ran. */
    public static int deliver() {
        List<Pending> batch = new ArrayList<>(QUEUE);
        QUEUE.clear();
        for (Pending pending : batch) {
            handle(pending);
        }
        return batch.size();
    }

    public static Map<String, Registration<?>> registrations() {
        return Collections.unmodifiableMap(REGISTRATIONS);
    }

    // ---- called by PayloadRegistrar / distributors ----

    public static <T extends CustomPacketPayload> void hostRegister(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient,
            boolean toServer) {
        String id = idOf(type);
        Registration<?> existing = REGISTRATIONS.get(id);
        if (existing != null) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        REGISTRATIONS.put(id, new Registration<>(type, codec, handler, toClient, toServer));
    }

    /** target null: the connected client's player. */
    public static void hostSendToClient(ServerPlayer target, CustomPacketPayload payload) {
        CustomPacketPayload copy = roundTrip(payload, true);
        ServerPlayer connected = serverPlayer();
        boolean queued = target == null || connected == null || connected == target;
        if (queued) {
            Player receiver = target == null ? null : target.hostClient();
            QUEUE.add(new Pending(true, copy, receiver != null ? receiver : clientPlayer()));
        }
    }

    public static void hostSendToServer(CustomPacketPayload payload) {
        CustomPacketPayload copy = roundTrip(payload, false);
        ServerPlayer sender = serverPlayer();
        QUEUE.add(new Pending(false, copy, sender));
    }

    // ---- internals ----

    private static Player clientPlayer() {
        return Minecraft.getInstance().player;
    }

    private static ServerPlayer serverPlayer() {
        return clientPlayer() instanceof LocalPlayer local ? local.hostServer() : null;
    }

    private static String idOf(CustomPacketPayload.Type<?> type) {
        return String.valueOf(type.id());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CustomPacketPayload roundTrip(CustomPacketPayload payload, boolean toClient) {
        String id = idOf(payload.type());
        Registration registration = REGISTRATIONS.get(id);
        if (registration == null) {
            throw new UnsupportedOperationException("Payload " + id + " is not registered");
        }
        if (toClient ? !registration.toClient() : !registration.toServer()) {
            throw new UnsupportedOperationException("Payload " + id + " may not be sent to the " + (toClient ? "client" : "server"));
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        try {
            registration.codec().encode(buffer, payload);
            Object decoded = registration.codec().decode(buffer);
            if (buffer.readableBytes() > 0) {
                throw new DecoderException("Packet was larger than expected, found " + buffer.readableBytes()
                        + " bytes extra whilst reading packet " + id);
            }
            return (CustomPacketPayload) decoded;
        } finally {
            buffer.release();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void handle(Pending pending) {
        String id = idOf(pending.payload().type());
        Registration registration = REGISTRATIONS.get(id);
        if (registration.handler() == null) {
            return;
        }
        Context context = new Context(pending.toClient(), pending.player());
        try {
            registration.handler().handle(pending.payload(), context);
            context.runWork();
        } catch (RuntimeException exception) {
            LOGGER.error("Error handling payload " + id + ": " + exception, exception);
            throw exception;
        }
    }

    private static final class Context implements IPayloadContext {
        private final boolean toClient;
        private final Player player;
        private final List<Runnable> work = new ArrayList<>();

        private Context(boolean toClient, Player player) {
            this.toClient = toClient;
            this.player = player;
        }

        @Override
        public Player player() {
            Player current = player;
            if (current == null) {
                current = toClient ? clientPlayer() : serverPlayer();
            }
            if (current == null) {
                throw new IllegalStateException(toClient ? "No client player (Minecraft.getInstance().player)"
                        : "No ServerPlayer paired with the client player");
            }
            return current;
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> future = new CompletableFuture<>();
            work.add(() -> {
                task.run();
                future.complete(null);
            });
            return future;
        }

        private void runWork() {
            for (int i = 0; i < work.size(); i++) {
                work.get(i).run();
            }
        }
    }
}
