// Plain stand-in for Minecraft: the client-side player (in the client level), paired with its ServerPlayer.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class LocalPlayer extends Player {
    @Nullable
    private ServerPlayer server;

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    public void hostPairServer(ServerPlayer server) { this.server = server; }
    @Nullable public ServerPlayer hostServer() { return server; }

    @Override public ClientLevel level() { return (ClientLevel) level; }

    @Override public boolean isCreative() { return server != null ? server.isCreative() : super.isCreative(); }
    @Override public boolean isShiftKeyDown() { return server != null ? server.isShiftKeyDown() : super.isShiftKeyDown(); }

    /** Closing the screen closes the client menu and tells the server. */
    @Override
    public void closeContainer() {
        hostCloseLocal();
        if (server != null && server.hasContainerOpen()) server.hostCloseFromClient();
    }

    public void hostCloseLocal() { super.closeContainer(); }

    @Override public String toString() { return "LocalPlayer[" + getScoreboardName() + "]"; }
}
