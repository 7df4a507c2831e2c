// Plain stand-in for Minecraft: the integrated server: one overworld paired with a client level, its players and the world folder.
//
// Host hooks:
//   MinecraftServer.hostStart(worldDir)   creates the server, a flat overworld and the paired ClientLevel;
//                                         loads worldDir if it holds a save. worldDir may be null (no saving).
//   hostAddPlayer(name)                   a ServerPlayer at (0.5, -60, 0.5) with its client LocalPlayer.
//   hostPlayer(name) / hostPlayers()
//   hostTick()                            one game tick: server level tick (+ client flush), menu data to client menus,
//                                         client level tick.
//   hostSave() / hostLoad()               write / read the world folder (chunks, saved data, players).
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    @Nullable
    private final Path worldDir;
    private final ServerLevel overworld;
    private final ClientLevel clientLevel;
    private final List<ServerPlayer> players = new ArrayList<>();

    private MinecraftServer(@Nullable Path worldDir) {
        this.worldDir = worldDir;
        Blocks.hostBootstrap();
        Items.hostBootstrap();
        // Only one level exists here, the overworld; Minecraft's server creates a level for each
        // dimension.
        this.overworld = new ServerLevel(this, worldDir);
        this.clientLevel = new ClientLevel();
        overworld.pairClient(clientLevel);
        HostIO.fireLevelEvent(overworld, true);
        HostIO.fireLevelEvent(clientLevel, true);
    }

    public static MinecraftServer hostStart(@Nullable Path worldDir) {
        MinecraftServer server = new MinecraftServer(worldDir);
        // A world folder without a chunks subfolder starts as the fresh flat world, with nothing
        // loaded.
        if (worldDir != null && Files.isDirectory(worldDir.resolve("chunks"))) server.hostLoad();
        return server;
    }

    public ServerLevel overworld() { return overworld; }
    public ClientLevel hostClientLevel() { return clientLevel; }
    @Nullable public Path hostWorldDir() { return worldDir; }
    public List<ServerPlayer> hostPlayers() { return players; }

    public ServerPlayer hostAddPlayer(String name) {
        LocalPlayer local = new LocalPlayer(clientLevel, name);
        local.setUUID(java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        ServerPlayer player = new ServerPlayer(this, overworld, local, name);
        player.setPos(0.5, -60.0, 0.5);
        local.setPos(0.5, -60.0, 0.5);
        players.add(player);
        overworld.players().add(player);
        clientLevel.players().add(local);
        return player;
    }

    @Nullable
    public ServerPlayer hostPlayer(String name) {
        for (ServerPlayer player : players) if (player.getScoreboardName().equals(name)) return player;
        return null;
    }

    public void hostTick() {
        overworld.hostTick();
        for (ServerPlayer player : new ArrayList<>(players)) player.hostSyncMenu();
        overworld.hostFlushToClient();
        clientLevel.hostTick();
    }

    public void hostSave() {
        Objects.requireNonNull(worldDir, "no world folder");
        overworld.hostSave(worldDir);
        CompoundTag level = new CompoundTag();
        // The world folder holds SNBT text files, not Minecraft's level.dat and region files.
        level.putLong("game_time", overworld.getGameTime());
        ListTag playerList = new ListTag();
        for (ServerPlayer player : players) playerList.add(savePlayer(player));
        level.put("players", playerList);
        try {
            HostIO.writeSnbt(worldDir.resolve("level.snbt"), level);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void hostLoad() {
        Objects.requireNonNull(worldDir, "no world folder");
        // Menus are closed before the reload replaces every chunk.
        for (ServerPlayer player : players) if (player.hasContainerOpen()) player.closeContainer();
        overworld.hostLoad(worldDir);
        try {
            CompoundTag level = HostIO.readSnbt(worldDir.resolve("level.snbt"));
            if (level == null) return;
            overworld.hostSetGameTime(level.getLongOr("game_time", 0L));
            ListTag playerList = level.getListOrEmpty("players");
            for (int i = 0; i < playerList.size(); i++) {
                CompoundTag tag = playerList.getCompoundOrEmpty(i);
                String name = tag.getStringOr("name", "");
                ServerPlayer player = hostPlayer(name);
                // Players named in the save but not present are added, so a load can create
                // players.
                if (player == null) player = hostAddPlayer(name);
                loadPlayer(player, tag);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Keeps only name, position, rotation, creative flag, selected slot and the non-empty
     * inventory slots keyed by index; Minecraft's player data holds far more, such as health.
     */
    private static CompoundTag savePlayer(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.putString("name", player.getScoreboardName());
        tag.putDouble("x", player.getX());
        tag.putDouble("y", player.getY());
        tag.putDouble("z", player.getZ());
        tag.putFloat("yaw", player.getYRot());
        tag.putFloat("pitch", player.getXRot());
        tag.putBoolean("creative", player.isCreative());
        tag.putInt("selected", player.getInventory().getSelectedSlot());
        CompoundTag items = new CompoundTag();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) items.put(Integer.toString(slot), stack.hostSave());
        }
        tag.put("inventory", items);
        return tag;
    }

    private static void loadPlayer(ServerPlayer player, CompoundTag tag) {
        player.setPos(tag.getDoubleOr("x", 0.5), tag.getDoubleOr("y", -60.0), tag.getDoubleOr("z", 0.5));
        player.hostClient().setPos(player.getX(), player.getY(), player.getZ());
        player.setYRot(tag.getFloatOr("yaw", 0.0F));
        player.setXRot(tag.getFloatOr("pitch", 0.0F));
        player.hostSetCreative(tag.getBooleanOr("creative", false));
        Inventory inventory = player.getInventory();
        inventory.clearContent();
        inventory.setSelectedSlot(tag.getIntOr("selected", 0));
        CompoundTag items = tag.getCompoundOrEmpty("inventory");
        for (String key : items.keySet()) {
            try {
                // Slot keys that are not integers are skipped silently.
                inventory.setItem(Integer.parseInt(key), ItemStack.hostLoad(items.getCompoundOrEmpty(key)));
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
