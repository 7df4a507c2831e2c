// Plain stand-in for Minecraft: the client's copy of the server level, fed block changes and block-entity update tags.
//
// Host hooks: hostPairServer(serverLevel), hostReceiveChunk(serverChunk), hostReceiveBlock(pos, state, updateTag), hostReset().
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.server.HostIO;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jetbrains.annotations.Nullable;

/**
 * Game time follows the paired server level when there is one, else this level's own counter;
 * hostReset fires the level event with false, marks every block entity removed, then drops all
 * chunks and clears light.
 */
public class ClientLevel extends Level implements net.minecraft.client.renderer.block.BlockAndTintGetter {
    private final List<Player> players = new ArrayList<>();
    @Nullable
    private ServerLevel server;

    public ClientLevel() { super(true); }

    public void hostPairServer(ServerLevel server) { this.server = server; }

    @Override public List<Player> players() { return players; }

    @Override
    public long getGameTime() { return server != null ? server.getGameTime() : gameTime; }

    public void hostReset() {
        HostIO.fireLevelEvent(this, false);
        for (LevelChunk chunk : chunks.values()) for (BlockEntity entity : chunk.getBlockEntities().values()) entity.setRemoved();
        chunks.clear();
        lightEngine.hostClear();
    }

    /** Copies a whole server chunk: states, then block entities with their update tags. */
    public void hostReceiveChunk(LevelChunk source) {
        // Block entities of a chunk already held here are marked removed and that chunk is dropped
        // before the copy, so none of them survive it.
        LevelChunk chunk = hostLoadedChunk(source.getPos().x, source.getPos().z);
        if (chunk != null) for (BlockEntity entity : chunk.getBlockEntities().values()) entity.setRemoved();
        chunks.remove(source.getPos().pack());
        chunk = hostChunk(source.getPos().x, source.getPos().z);
        for (int index = 0; index < source.getSections().length; index++) {
            LevelChunkSection from = source.getSections()[index];
            if (from.hasOnlyAir()) continue;
            LevelChunkSection to = chunk.getSections()[index];
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) to.setBlockState(x, y, z, from.getBlockState(x, y, z));
        }
        for (BlockEntity serverEntity : source.getBlockEntities().values()) {
            BlockPos pos = serverEntity.getBlockPos();
            BlockState state = chunk.getBlockState(pos);
            if (!(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntity entity = block.newBlockEntity(pos, state);
            if (entity == null) continue;
            entity.setLevel(this);
            entity.handleUpdateTag(HostIO.input(serverEntity.getUpdateTag(net.minecraft.core.RegistryAccess.EMPTY)));
            chunk.setBlockEntity(entity);
            entity.onLoad();
            lightEngine.checkBlock(pos);
        }
    }

    /** Applies one block change from the server, then its block-entity data packet if there is one. */
    public void hostReceiveBlock(BlockPos pos, BlockState state, @Nullable CompoundTag data) {
        hostChunk(pos.getX() >> 4, pos.getZ() >> 4);
        if (getBlockState(pos) != state) setBlock(pos, state, Block.UPDATE_ALL);
        BlockEntity entity = getBlockEntity(pos);
        if (entity != null && data != null) {
            entity.onDataPacket(Connection.HOST, HostIO.input(data));
        }
        lightEngine.checkBlock(pos);
    }

    @Override public String toString() { return "ClientLevel"; }
}
