// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: holds a level's saved data by id and writes it through its codec, kept in memory or in files of a data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<String, Loaded<?>> loaded = new LinkedHashMap<>();
    private final Map<String, CompoundTag> stored;
    private final Path dataFolder;

    private record Loaded<T extends SavedData>(SavedDataType<T> type, T data) {
        void saveTo(Map<String, CompoundTag> stored) {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.put("data", type.codec().encodeStart(NbtOps.INSTANCE, data).getOrThrow());
                stored.put(type.id(), file);
                data.setDirty(false);
            }
        }
    }

    /** @param stored the saved tags by id: read when a type is first asked for, written by {@link #saveAll()} */
    public DimensionDataStorage(Map<String, CompoundTag> stored) {
        this(stored, null);
    }

    /** Reads each type's file {@code <id>.dat} from the folder when first asked for; {@link #saveAll()} writes them there. */
    public DimensionDataStorage(Path dataFolder) {
        this(new HashMap<>(), dataFolder);
    }

    private DimensionDataStorage(Map<String, CompoundTag> stored, Path dataFolder) {
        this.stored = stored;
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) loaded.computeIfAbsent(type.id(), id -> {
            CompoundTag file = stored.get(id);
            if (file == null && dataFolder != null && Files.exists(dataFolder.resolve(id + ".dat"))) {
                try {
                    file = NbtIo.readCompressed(dataFolder.resolve(id + ".dat"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            T data = file == null ? type.constructor().get()
                    : type.codec().parse(NbtOps.INSTANCE, file.getCompoundOrEmpty("data")).getOrThrow();
            return new Loaded<>(type, data);
        }).data();
    }

    public void saveAll() {
        loaded.values().forEach(entry -> entry.saveTo(stored));
        if (dataFolder == null) return;
        try {
            for (Map.Entry<String, CompoundTag> file : stored.entrySet()) NbtIo.writeCompressed(file.getValue(), dataFolder.resolve(file.getKey() + ".dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
