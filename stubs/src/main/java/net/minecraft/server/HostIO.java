// Plain stand-in helper for Minecraft's server side: tag I/O, registry ids, codecs and event firing shared by the WORLD stubs.
package net.minecraft.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public final class HostIO {
    public static String keyId(ResourceKey<?> key) { return key.identifier().toString(); }

    /** The id of a registered value (block, item, block-entity type, menu type...) from the global registries. */
    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String registryId(Object value) {
        // Returns the id from the first registry, in HOST_REGISTRIES iteration order, that knows
        // the value, or null if none does.
        for (Registry<?> registry : Registry.HOST_REGISTRIES.values()) {
            Identifier id = ((Registry) registry).getKey(value);
            if (id != null) return id.toString();
        }
        return null;
    }

    /** Copies every registered block and item into the host id tables. */
    public static void registryScan() {
        for (Block block : Registry.hostRegistry(Registries.BLOCK)) block.hostId();
        for (Item item : Registry.hostRegistry(Registries.ITEM)) item.hostId();
    }

    public static <B extends Block> MapCodec<B> blockCodec(Function<BlockBehaviour.Properties, B> factory) {
        // The codec stores nothing: decoding ignores its input and always builds a new block from
        // default properties.
        return MapCodec.unit(() -> factory.apply(BlockBehaviour.Properties.of()));
    }

    public static RandomSource random() { return RandomSource.create(); }

    // ---- tags ----

    public static ValueOutput output(CompoundTag tag) { return ValueOutput.hostRoot(tag); }

    public static ValueInput input(CompoundTag tag) { return ValueInput.hostRoot(tag); }

    public static <T> Tag encode(Codec<T> codec, T value) { return codec.hostEncode(value).getOrThrow(); }

    public static <T> T decode(Codec<T> codec, Tag tag) { return codec.hostDecode(tag).getOrThrow(); }

    public static void writeSnbt(Path file, CompoundTag tag) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, tag.toString(), StandardCharsets.UTF_8);
    }

    @Nullable
    public static CompoundTag readSnbt(Path file) throws IOException {
        // A missing file gives null rather than an error, while a file that fails to parse becomes
        // an IOException naming the path.
        if (!Files.exists(file)) return null;
        try {
            return TagParser.parseCompoundFully(Files.readString(file, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("Bad SNBT in " + file + ": " + e.getMessage(), e);
        }
    }

    // ---- events ----

    /** Posts LevelTickEvent.Pre/Post on NeoForge.EVENT_BUS. */
    public static void fireLevelTick(Level level, boolean pre) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(pre
                ? new net.neoforged.neoforge.event.tick.LevelTickEvent.Pre(level)
                : new net.neoforged.neoforge.event.tick.LevelTickEvent.Post(level));
    }

    /** Posts ChunkEvent.Load on NeoForge.EVENT_BUS. */
    public static void fireChunkLoad(Level level, LevelChunk chunk, boolean newChunk) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Load(level, chunk, newChunk));
    }

    /** Posts LevelEvent.Load or LevelEvent.Unload on NeoForge.EVENT_BUS. */
    public static void fireLevelEvent(Level level, boolean load) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(load
                ? new net.neoforged.neoforge.event.level.LevelEvent.Load(level)
                : new net.neoforged.neoforge.event.level.LevelEvent.Unload(level));
    }
}
