// Plain stand-in for Minecraft: the saved data of a level, read from and written to <world>/data/<namespace>/<path>.snbt.
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.HostIO;

import org.jetbrains.annotations.Nullable;

public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new LinkedHashMap<>();
    @Nullable
    private Path dataFolder;

    public DimensionDataStorage(@Nullable Path dataFolder) { this.dataFolder = dataFolder; }

    public void hostSetFolder(@Nullable Path folder) { this.dataFolder = folder; }

    private Path file(Identifier id) { return dataFolder.resolve(id.getNamespace()).resolve(id.getPath() + ".snbt"); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T existing = get(type);
        if (existing != null) return existing;
        T created = type.constructor().get();
        set(type, created);
        return created;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData cached = cache.get(type.id());
        if (cached != null) return (T) cached;
        // A miss is not cached here, so each get of absent data reads the folder again; Minecraft
        // remembers the miss.
        T loaded = read(type);
        if (loaded != null) { cache.put(type.id(), loaded); types.put(type.id(), type); }
        return loaded;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
        types.put(type.id(), type);
        data.setDirty();
    }

    @Nullable
    private <T extends SavedData> T read(SavedDataType<T> type) {
        if (dataFolder == null) return null;
        try {
            CompoundTag root = HostIO.readSnbt(file(type.id()));
            if (root == null) return null;
            Tag data = root.get("data");
            return data == null ? null : HostIO.decode(type.codec(), data);
        } catch (IOException e) {
            // A read failure propagates here; Minecraft logs it and treats the data as absent.
            throw new UncheckedIOException(e);
        }
    }

    /** Writes every dirty saved data (all of them when force is set). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveAll(boolean force) {
        if (dataFolder == null) return;
        for (Map.Entry<Identifier, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!force && !data.isDirty()) continue;
            SavedDataType type = types.get(entry.getKey());
            CompoundTag root = new CompoundTag();
            // Written as plain SNBT under a data key, whereas Minecraft writes compressed NBT .dat
            // files that also carry a data version.
            root.put("data", HostIO.encode(type.codec(), data));
            try {
                HostIO.writeSnbt(file(entry.getKey()), root);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        }
    }

    public void hostClear() { cache.clear(); types.clear(); }
}
