// Stand-in of Minecraft's DimensionDataStorage (Minecraft is not served here): named SavedData cached and kept in <name>.dat files.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    public static final int DATA_VERSION = 3955;
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public Path getDataFile(String name) { return dataFolder.resolve(name + ".dat"); }

    /** The cached data for name; else read from its file, else a fresh one. Unreadable files give a fresh one. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        T data = null;
        Path file = getDataFile(name);
        if (Files.isRegularFile(file)) {
            try {
                data = factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), registries);
            } catch (IOException | RuntimeException e) {
                System.err.println("[DimensionDataStorage] Could not load " + file + ": " + e);
            }
        }
        if (data == null) data = factory.constructor().get();
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty cached data to its file and clears its dirty flag. */
    public synchronized void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            root.putInt("DataVersion", DATA_VERSION);
            try {
                NbtIo.writeCompressed(root, getDataFile(e.getKey()));
                data.setDirty(false);
            } catch (IOException ex) {
                System.err.println("[DimensionDataStorage] Could not save " + e.getKey() + ": " + ex);
            }
        }
    }
}
