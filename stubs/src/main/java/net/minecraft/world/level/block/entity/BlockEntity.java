// Plain stand-in for Minecraft: per-block data with save/load through ValueInput/ValueOutput and client update tags.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.HostIO;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    @Nullable public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }

    /** Marks the chunk dirty; the host's save writes every chunk, so there is nothing to mark. */
    public void setChanged() {}

    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }

    /** Called once the entity is in a level (after placement or chunk load). */
    public void onLoad() {}

    public void onChunkUnloaded() {}

    /** Called before the block holding this entity is replaced. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {}

    protected void loadAdditional(ValueInput input) {}

    protected void saveAdditional(ValueOutput output) {}

    public final void loadWithComponents(ValueInput input) { loadAdditional(input); }

    public final void hostLoad(CompoundTag tag) { loadWithComponents(HostIO.input(tag)); }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(HostIO.output(tag));
        return tag;
    }

    public final CompoundTag saveWithId(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        String id = type.hostId();
        if (id != null) tag.putString("id", id);
        return tag;
    }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithId(registries);
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    /** Data sent to the client with the chunk and after block updates; empty by default. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    /** Client side: applies an update tag (chunk data). */
    public void handleUpdateTag(ValueInput input) { loadWithComponents(input); }

    /** Client side: applies a block-entity data packet. */
    public void onDataPacket(Connection connection, ValueInput input) { loadWithComponents(input); }

    /** Asks the client renderer to refresh model data; the host frame reads every block's model anew. */
    public void requestModelDataUpdate() {}

    @Override
    public String toString() { return getClass().getSimpleName() + "@" + worldPosition.toShortString(); }
}
