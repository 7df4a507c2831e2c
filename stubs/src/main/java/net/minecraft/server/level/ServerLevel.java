// Plain stand-in for Minecraft: the server level: flat terrain, client mirroring, saved data and the world folder.
//
// Host hooks:
//   new ServerLevel(server, worldDir)   flat world (bedrock y=-64, dirt -63..-62, grass -61), 5x5 chunks pre-made.
//   pairClient(clientLevel)              block changes and block-entity update tags then reach that client level.
//   hostTick()                           one tick (Level.hostTick) and a flush to the client.
//   hostFlushToClient()                  sends the changed blocks / block-entity data / new chunks now.
//   hostSave(dir) / hostLoad(dir)        chunks as SNBT under dir/chunks, saved data under dir/data.
//   hostStateFromString("ns:id[p=v]")    parses a block state the way BlockState.toString writes it.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.HostIO;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.saveddata.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<BlockPos> clientDirty = new LinkedHashSet<>();
    private final Set<Long> clientNewChunks = new LinkedHashSet<>();
    @Nullable
    private ClientLevel client;
    private boolean loading;

    public ServerLevel(MinecraftServer server, @Nullable Path worldDir) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(worldDir == null ? null : worldDir.resolve("data"));
        // Pre-builds the 25 chunks from -2 to 2 on both axes; Minecraft generates chunks on demand
        // through a chunk generator instead.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) hostChunk(x, z);
    }

    @Override protected ChunkSource createChunkSource() { return new ServerChunkCache(this); }
    @Override public ServerChunkCache getChunkSource() { return (ServerChunkCache) super.getChunkSource(); }

    public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    /**
     * Always the empty registry access, not the server's registries as in Minecraft; block-entity
     * saves below use it.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    @Override public List<ServerPlayer> players() { return players; }

    public void pairClient(ClientLevel client) {
        this.client = client;
        client.hostPairServer(this);
        for (LevelChunk chunk : chunks.values()) clientNewChunks.add(chunk.getPos().pack());
        hostFlushToClient();
    }

    // ---- terrain and chunk events ----

    @Override
    protected void hostChunkCreated(LevelChunk chunk) {
        // Chunks rebuilt from a save get no flat terrain, so air-only sections left out of the
        // save stay air.
        if (loading) return;
        LevelChunkSection bottom = chunk.getSections()[0];
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
            bottom.setBlockState(x, 0, z, Blocks.BEDROCK.defaultBlockState());
            bottom.setBlockState(x, 1, z, Blocks.DIRT.defaultBlockState());
            bottom.setBlockState(x, 2, z, Blocks.DIRT.defaultBlockState());
            bottom.setBlockState(x, 3, z, Blocks.GRASS_BLOCK.defaultBlockState());
        }
        clientNewChunks.add(chunk.getPos().pack());
        HostIO.fireChunkLoad(this, chunk, true);
    }

    // ---- client mirror ----

    @Override
    protected void hostBlockChanged(BlockPos pos, BlockState old, BlockState state, int flags) {
        clientDirty.add(pos.immutable());
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        clientDirty.add(pos.immutable());
    }

    public void hostFlushToClient() {
        if (client == null) { clientDirty.clear(); clientNewChunks.clear(); return; }
        // Repeats while either set is non-empty, at most 8 rounds; whatever is still queued after
        // that stays for the next flush.
        for (int guard = 0; guard < 8 && (!clientNewChunks.isEmpty() || !clientDirty.isEmpty()); guard++) {
            List<Long> newChunks = new ArrayList<>(clientNewChunks);
            clientNewChunks.clear();
            for (long packed : newChunks) {
                LevelChunk chunk = hostLoadedChunk(ChunkPos.getX(packed), ChunkPos.getZ(packed));
                if (chunk != null) client.hostReceiveChunk(chunk);
            }
            List<BlockPos> dirty = new ArrayList<>(clientDirty);
            clientDirty.clear();
            for (BlockPos pos : dirty) {
                BlockEntity entity = getBlockEntity(pos);
                CompoundTag data = null;
                // Only a ClientboundBlockEntityDataPacket update packet carries block-entity data
                // to the client; any other packet type sends the block state alone.
                if (entity != null && entity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) data = packet.getTag();
                client.hostReceiveBlock(pos, getBlockState(pos), data);
            }
        }
    }

    @Override
    public void hostTick() {
        super.hostTick();
        hostFlushToClient();
    }

    // ---- save / load ----

    public void hostSave(Path dir) {
        try {
            Path chunkDir = dir.resolve("chunks");
            Files.createDirectories(chunkDir);
            try (Stream<Path> old = Files.list(chunkDir)) {
                // Old chunk files are deleted first so chunks no longer held are not reloaded
                // later.
                for (Path file : old.toList()) Files.deleteIfExists(file);
            }
            for (LevelChunk chunk : chunks.values()) {
                HostIO.writeSnbt(chunkDir.resolve("c." + chunk.getPos().x + "." + chunk.getPos().z + ".snbt"), saveChunk(chunk));
            }
            dataStorage.hostSetFolder(dir.resolve("data"));
            dataStorage.saveAll(true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private CompoundTag saveChunk(LevelChunk chunk) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", chunk.getPos().x);
        tag.putInt("z", chunk.getPos().z);
        ListTag sections = new ListTag();
        LevelChunkSection[] array = chunk.getSections();
        for (int index = 0; index < array.length; index++) {
            LevelChunkSection section = array[index];
            if (section.hasOnlyAir()) continue;
            Map<BlockState, Integer> palette = new LinkedHashMap<>();
            int[] data = new int[4096];
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                BlockState state = section.getBlockState(x, y, z);
                // Palette indices follow first appearance in y, z, x order: a fresh flat section
                // gives bedrock 0, dirt 1, grass 2, air 3.
                data[y << 8 | z << 4 | x] = palette.computeIfAbsent(state, s -> palette.size());
            }
            CompoundTag sectionTag = new CompoundTag();
            sectionTag.putInt("y", chunk.getSectionYFromSectionIndex(index));
            ListTag paletteTag = new ListTag();
            for (BlockState state : palette.keySet()) paletteTag.add(StringTag.valueOf(state.toString()));
            sectionTag.put("palette", paletteTag);
            sectionTag.put("data", new IntArrayTag(data));
            sections.add(sectionTag);
        }
        tag.put("sections", sections);
        ListTag entities = new ListTag();
        for (BlockEntity entity : chunk.getBlockEntities().values()) entities.add(entity.saveWithFullMetadata(registryAccess()));
        tag.put("block_entities", entities);
        return tag;
    }

    /** Replaces every chunk with the ones saved in dir (missing folder: a fresh flat world). */
    public void hostLoad(Path dir) {
        for (LevelChunk chunk : chunks.values()) {
            for (BlockEntity entity : chunk.getBlockEntities().values()) { entity.onChunkUnloaded(); entity.setRemoved(); }
        }
        chunks.clear();
        lightEngine.hostClear();
        clientDirty.clear();
        clientNewChunks.clear();
        dataStorage.hostClear();
        dataStorage.hostSetFolder(dir.resolve("data"));
        if (client != null) client.hostReset();
        List<LevelChunk> loaded = new ArrayList<>();
        Path chunkDir = dir.resolve("chunks");
        loading = true;
        try {
            if (Files.isDirectory(chunkDir)) {
                try (Stream<Path> files = Files.list(chunkDir)) {
                    for (Path file : files.sorted().toList()) {
                        CompoundTag tag = HostIO.readSnbt(file);
                        if (tag != null) loaded.add(loadChunk(tag));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            loading = false;
        }
        if (loaded.isEmpty()) {
            for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) hostChunk(x, z);
        }
        for (LevelChunk chunk : loaded) {
            clientNewChunks.add(chunk.getPos().pack());
            // onLoad runs only after every saved chunk is in place.
            for (BlockEntity entity : new ArrayList<>(chunk.getBlockEntities().values())) entity.onLoad();
            for (int index = 0; index < chunk.getSections().length; index++) {
                LevelChunkSection section = chunk.getSections()[index];
                if (section.hasOnlyAir()) continue;
                int baseY = chunk.getSectionYFromSectionIndex(index) << 4;
                for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                    BlockState state = section.getBlockState(x, y, z);
                    // Light is rechecked only for blocks other than air and the three terrain
                    // blocks.
                    if (state.isAir() || state.is(Blocks.DIRT) || state.is(Blocks.BEDROCK) || state.is(Blocks.GRASS_BLOCK)) continue;
                    lightEngine.checkBlock(new BlockPos(chunk.getPos().getMinBlockX() + x, baseY + y, chunk.getPos().getMinBlockZ() + z));
                }
            }
            HostIO.fireChunkLoad(this, chunk, false);
        }
        hostFlushToClient();
    }

    private LevelChunk loadChunk(CompoundTag tag) {
        ChunkPos pos = new ChunkPos(tag.getIntOr("x", 0), tag.getIntOr("z", 0));
        LevelChunk chunk = hostChunk(pos.x, pos.z);
        ListTag sections = tag.getListOrEmpty("sections");
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag sectionTag = sections.getCompoundOrEmpty(i);
            int index = chunk.getSectionIndexFromSectionY(sectionTag.getIntOr("y", 0));
            if (index < 0 || index >= chunk.getSections().length) continue;
            ListTag paletteTag = sectionTag.getListOrEmpty("palette");
            BlockState[] palette = new BlockState[paletteTag.size()];
            for (int p = 0; p < palette.length; p++) palette[p] = hostStateFromString(paletteTag.getStringOr(p, "minecraft:air"));
            int[] data = sectionTag.getIntArray("data").orElseGet(() -> new int[4096]);
            LevelChunkSection section = chunk.getSections()[index];
            for (int j = 0; j < Math.min(4096, data.length); j++) {
                // Indices outside the palette read as air; a data array longer than 4096 is cut at
                // 4096.
                BlockState state = data[j] >= 0 && data[j] < palette.length ? palette[data[j]] : Blocks.AIR.defaultBlockState();
                // Index j holds x in bits 0-3, z in 4-7 and y in 8-11; j = 273 gives x 1, y 1, z
                // 1.
                section.setBlockState(j & 15, j >> 8 & 15, j >> 4 & 15, state);
            }
        }
        ListTag entities = tag.getListOrEmpty("block_entities");
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag entityTag = entities.getCompoundOrEmpty(i);
            BlockPos pos2 = new BlockPos(entityTag.getIntOr("x", 0), entityTag.getIntOr("y", 0), entityTag.getIntOr("z", 0));
            BlockState state = chunk.getBlockState(pos2);
            // A saved block entity is restored only if the block now at its position is an
            // EntityBlock; otherwise its data is dropped.
            if (!(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntity entity = block.newBlockEntity(pos2, state);
            if (entity == null) continue;
            entity.hostLoad(entityTag);
            entity.setLevel(this);
            chunk.setBlockEntity(entity);
        }
        // Entity blocks saved without data still get their block entity.
        for (int index = 0; index < chunk.getSections().length; index++) {
            LevelChunkSection section = chunk.getSections()[index];
            if (section.hasOnlyAir() || !section.maybeHas(BlockState::hasBlockEntity)) continue;
            int baseY = chunk.getSectionYFromSectionIndex(index) << 4;
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                BlockState state = section.getBlockState(x, y, z);
                if (!state.hasBlockEntity()) continue;
                BlockPos at = new BlockPos(pos.getMinBlockX() + x, baseY + y, pos.getMinBlockZ() + z);
                if (chunk.getBlockEntity(at) != null) continue;
                BlockEntity entity = ((EntityBlock) state.getBlock()).newBlockEntity(at, state);
                if (entity != null) { entity.setLevel(this); chunk.setBlockEntity(entity); }
            }
        }
        return chunk;
    }

    /** Parses "namespace:path[prop=value,...]"; unknown blocks become air, unknown values keep the default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState hostStateFromString(String text) {
        String id = text;
        String props = "";
        int bracket = text.indexOf('[');
        if (bracket >= 0) {
            id = text.substring(0, bracket);
            props = text.substring(bracket + 1, text.endsWith("]") ? text.length() - 1 : text.length());
        }
        Block block = Block.hostById(id.trim());
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        if (!props.isBlank()) {
            for (String pair : props.split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) continue;
                Property property = block.getStateDefinition().getProperty(kv[0].trim());
                if (property == null) continue;
                java.util.Optional value = property.getValue(kv[1].trim());
                if (value.isPresent()) state = state.setValue(property, (Comparable) value.get());
            }
        }
        return state;
    }

    @Override public String toString() { return "ServerLevel[overworld]"; }
}
