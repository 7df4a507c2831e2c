// Plain stand-in for Minecraft: a level of flat chunks with block entities, tickers, neighbour/shape updates, redstone and light.
//
// Host hooks (used by the host runner and by ServerLevel/ClientLevel):
//   hostTick()                      one game tick: LevelTickEvent.Pre, game time +1, scheduled block ticks,
//                                   block-entity tickers (EntityBlock.getTicker), LevelTickEvent.Post.
//   hostChunk(x, z) / hostLoadedChunk(x, z) / hostChunks()   chunk access (server creates flat chunks on demand).
//   hostDrop(x, y, z, stack) / hostDrops()                    items popped into the world (kept in a list).
//   hostBlockLight(pos)                                        block light at pos from the light engine.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.HostIO;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 384;

    protected final boolean isClientSide;
    protected final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    protected final LevelLightEngine lightEngine = new LevelLightEngine(this);
    public final RandomSource random = HostIO.random();
    protected long gameTime;
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final List<HostDrop> drops = new ArrayList<>();
    private final ChunkSource chunkSource;

    public record HostDrop(double x, double y, double z, ItemStack stack) {}
    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
        this.chunkSource = createChunkSource();
    }

    protected ChunkSource createChunkSource() { return new ChunkSource(this); }

    public ChunkSource getChunkSource() { return chunkSource; }

    @Override public boolean isClientSide() { return isClientSide; }
    @Override public int getMinY() { return MIN_Y; }
    @Override public int getHeight() { return HEIGHT; }
    @Override public long getGameTime() { return gameTime; }
    public void hostSetGameTime(long time) { this.gameTime = time; }
    public LevelLightEngine getLightEngine() { return lightEngine; }

    // ---- chunks ----

    @Nullable
    public LevelChunk hostLoadedChunk(int chunkX, int chunkZ) { return chunks.get(ChunkPos.asLong(chunkX, chunkZ)); }

    public Map<Long, LevelChunk> hostChunks() { return chunks; }

    /** The chunk, created if absent (server: flat terrain; client: empty). */
    public LevelChunk hostChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(chunkX, chunkZ));
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(ChunkPos.asLong(chunkX, chunkZ), chunk);
            hostChunkCreated(chunk);
        }
        return chunk;
    }

    /** Fills a freshly created chunk; the server generates flat terrain and fires ChunkEvent.Load. */
    protected void hostChunkCreated(LevelChunk chunk) {}

    public LevelChunk getChunkAt(BlockPos pos) { return hostChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override public boolean hasChunk(int chunkX, int chunkZ) { return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ)); }

    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos) && hasChunkAt(pos); }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Out-of-height positions read as plain air here. Minecraft returns void air for them.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        LevelChunk chunk = isClientSide ? hostLoadedChunk(pos.getX() >> 4, pos.getZ() >> 4) : getChunkAt(pos);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        // Only chunks that are already loaded are searched, and null comes back otherwise.
        // Minecraft's getBlockEntity goes through getChunkAt, which loads the chunk.
        LevelChunk chunk = hostLoadedChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity entity) {
        BlockPos pos = entity.getBlockPos();
        LevelChunk chunk = getChunkAt(pos);
        BlockEntity old = chunk.getBlockEntity(pos);
        if (old != null && old != entity) old.setRemoved();
        entity.setLevel(this);
        entity.clearRemoved();
        chunk.setBlockEntity(entity);
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = hostLoadedChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockEntity removed = chunk == null ? null : chunk.removeBlockEntity(pos);
        if (removed != null) removed.setRemoved();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        Block oldBlock = old.getBlock();
        Block newBlock = state.getBlock();
        boolean blockChanged = oldBlock != newBlock;
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        BlockEntity oldEntity = chunk.getBlockEntity(pos);
        if (blockChanged && oldEntity != null && (flags & Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS) == 0) {
            oldEntity.preRemoveSideEffects(pos, old);
        }
        chunk.setBlockState(pos, state);
        if (oldEntity != null && (blockChanged || !state.hasBlockEntity())) {
            chunk.removeBlockEntity(pos);
            oldEntity.setRemoved();
        }
        if (!isClientSide && blockChanged) {
            old.affectNeighborsAfterRemoval((ServerLevel) this, pos, moved);
            if (chunk.getBlockState(pos) != state) return true; // replaced again by a removal hook
            state.onPlace(this, pos, old, moved);
            if (chunk.getBlockState(pos) != state) return true;
        }
        if (state.hasBlockEntity()) {
            BlockEntity entity = chunk.getBlockEntity(pos);
            if (entity == null) {
                entity = ((EntityBlock) newBlock).newBlockEntity(pos, state);
                if (entity != null) {
                    entity.setLevel(this);
                    chunk.setBlockEntity(entity);
                    entity.onLoad();
                }
            } else {
                entity.setBlockState(state);
            }
        }
        lightEngine.checkBlock(pos);
        // setBlock never calls sendBlockUpdated in this stub. Minecraft calls it when the
        // UPDATE_CLIENTS flag is set.
        hostBlockChanged(pos, old, state, flags);
        if (!isClientSide) {
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, newBlock);
            // Only the six direct neighbours are reshaped, and only on the server. Minecraft also
            // runs indirect shape updates, such as diagonal redstone wire, and does shape updates
            // on the client as well.
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
            }
        }
        return true;
    }

    /** Server: remember the change for the client mirror. */
    protected void hostBlockChanged(BlockPos pos, BlockState old, BlockState state, int flags) {}

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // Neighbours are visited in Direction.values() order: down, up, north, south, west, east.
        // Minecraft's shape updates go west, east, north, south, down, up.
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = getBlockState(neighborPos);
            if (neighbor.isAir()) continue;
            BlockState updated = neighbor.updateShape(this, this, neighborPos, direction.getOpposite(), pos, state, random);
            if (updated != neighbor) {
                if (updated.isAir()) destroyBlock(neighborPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
                else setBlock(neighborPos, updated, flags, recursionLeft);
            }
        }
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // This always leaves air. Minecraft puts the fluid state's block there, so removing a
        // waterlogged block leaves water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos);
        // This always leaves air and shows no break effects. Minecraft places the block's fluid
        // state instead and plays the break particles and sound.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    /** Tells the client a block (and its block entity) changed; only the server does anything. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void updateNeighborsAt(BlockPos pos, Block block) { updateNeighborsAt(pos, block, null); }

    public void updateNeighborsAt(BlockPos pos, Block block, @Nullable Orientation orientation) {
        for (Direction direction : new Direction[] {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH}) {
            neighborChanged(pos.relative(direction), block, orientation);
        }
    }

    public void neighborChanged(BlockPos pos, Block block, @Nullable Orientation orientation) {
        if (isClientSide) return;
        getBlockState(pos).handleNeighborChanged(this, pos, block, orientation, false);
    }

    // ---- redstone ----

    public int getDirectSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getDirectSignal(pos.relative(direction), direction));
            if (best >= 15) break;
        }
        return best;
    }

    /** Signal arriving from the block at pos (weak signal, plus strong power conducted through a solid block). */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(direction), direction));
            if (best >= 15) return 15;
        }
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) { return getBestNeighborSignal(pos) > 0; }

    // ---- light ----

    public int hostBlockLight(BlockPos pos) { return lightEngine.getBlockLight(pos); }

    // ---- ticks ----

    /** One game tick of this level (see the header). */
    public void hostTick() {
        HostIO.fireLevelTick(this, true);
        gameTime++;
        if (!isClientSide && !scheduledTicks.isEmpty()) {
            List<ScheduledTick> due = new ArrayList<>();
            scheduledTicks.removeIf(tick -> {
                if (tick.due <= gameTime) { due.add(tick); return true; }
                return false;
            });
            // Ticks are ordered by due time only, and the stable sort keeps scheduling order for
            // ties. Minecraft also orders them by tick priority.
            due.sort(Comparator.comparingLong(ScheduledTick::due));
            for (ScheduledTick tick : due) {
                BlockState state = getBlockState(tick.pos);
                if (state.is(tick.block)) state.tick((ServerLevel) this, tick.pos, random);
            }
        }
        List<BlockEntity> entities = new ArrayList<>();
        for (LevelChunk chunk : new ArrayList<>(chunks.values())) entities.addAll(chunk.getBlockEntities().values());
        for (BlockEntity entity : entities) {
            if (entity.isRemoved() || getBlockEntity(entity.getBlockPos()) != entity) continue;
            tickBlockEntity(entity);
        }
        HostIO.fireLevelTick(this, false);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T entity) {
        BlockState state = entity.getBlockState();
        if (!(state.getBlock() instanceof EntityBlock block)) return;
        // The block is asked for its ticker on every tick. Minecraft binds the ticker when the
        // block entity is added and rebinds it when the state changes.
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) entity.getType());
        if (ticker != null) ticker.tick(this, entity.getBlockPos(), state, entity);
    }

    // ---- entities, sounds, drops ----

    public abstract List<? extends Player> players();

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        // Only players are searched. Minecraft's getEntitiesOfClass finds every loaded entity of
        // the class in the box.
        for (Player player : players()) {
            if (type.isInstance(player) && player.getBoundingBox().intersects(box) && filter.test(type.cast(player))) out.add(type.cast(player));
        }
        return out;
    }

    /**
     * This does nothing in the stub. Minecraft plays the sound on the client or sends it to nearby
     * players on the server.
     */
    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void hostDrop(double x, double y, double z, ItemStack stack) {
        if (!stack.isEmpty()) drops.add(new HostDrop(x, y, z, stack.copy()));
    }

    public List<HostDrop> hostDrops() { return drops; }

    // ---- capabilities (NeoForge) ----

    @Nullable
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return net.neoforged.neoforge.capabilities.HostCapabilities.lookup(this, pos, capability, context);
    }

    // ---- ray casting ----

    /** Walks the voxels along the ray; any non-air block (full cube in the host) is hit. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int stepX = Double.compare(dx, 0), stepY = Double.compare(dy, 0), stepZ = Double.compare(dz, 0);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? (x + 1 - from.x) : (from.x - x));
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? (y + 1 - from.y) : (from.y - y));
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? (z + 1 - from.z) : (from.z - z));
        Direction face = Direction.getNearest(-dx, -dy, -dz);
        double t = 0;
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            // Every non-air block counts as a full cube here, and fluids are never hit. Minecraft
            // clips against each block's shape for the chosen mode, and against fluids when asked.
            boolean solid = !state.isAir() && (context.block() != ClipContext.Block.COLLIDER || state.blocksMotion());
            if (solid) {
                Vec3 hit = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
                return new BlockHitResult(hit, face, pos, guard == 0);
            }
            if (x == endX && y == endY && z == endZ) break;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                t = tMaxX; x += stepX; tMaxX += tDeltaX; face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY < tMaxZ) {
                t = tMaxY; y += stepY; tMaxY += tDeltaY; face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ; z += stepZ; tMaxZ += tDeltaZ; face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) break;
        }
        // Here a miss faces along the ray, from start toward end. Minecraft's miss uses the
        // direction from the end point back toward the start.
        return BlockHitResult.miss(to, Direction.getNearest(dx, dy, dz), BlockPos.containing(to));
    }
}
