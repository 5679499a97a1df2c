// Stand-in of Minecraft's MinecraftServer (Minecraft is not served here): the world folder, its levels (the
// overworld, the Nether, the End and one level per dimension data file on the classpath), players, commands and ticks.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.BorderChangeListener;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    /** The live levels; the first Map field of this class (the mod finds it by reflection). */
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Path worldPath;
    private final RegistryAccess registryAccess = new RegistryAccess() {};
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final GameProfileCache profileCache;
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final long seed;
    private int tickCount;
    /** Where what players see is printed. */
    public final Consumer<String> output;

    public MinecraftServer(Path worldPath, Consumer<String> output) throws IOException {
        this.worldPath = worldPath;
        this.output = output;
        Path levelDat = worldPath.resolve("level.dat");
        if (Files.exists(levelDat)) {
            // Reads a top-level Seed long, whereas Minecraft's level.dat keeps the seed inside its
            // Data compound, so a world saved by Minecraft gives 0 here because getLong gives 0
            // for a missing key.
            seed = NbtIo.readCompressed(levelDat).getLong("Seed");
        } else {
            seed = worldPath.toAbsolutePath().getFileName().toString().hashCode(); // the folder name as level-seed text
            CompoundTag tag = new CompoundTag();
            tag.putLong("Seed", seed);
            NbtIo.writeCompressed(tag, levelDat);
        }
        profileCache = new GameProfileCache(worldPath.resolve("usercache.json"));
        playerList = new PlayerList(this, worldPath.resolve("playerdata"));
        addLevel(Level.OVERWORLD, worldPath, "minecraft:overworld", new NoiseBasedChunkGenerator("minecraft:overworld"));
        addLevel(Level.NETHER, worldPath.resolve("DIM-1"), "minecraft:the_nether", new NoiseBasedChunkGenerator("minecraft:nether"));
        addLevel(Level.END, worldPath.resolve("DIM1"), "minecraft:the_end", new NoiseBasedChunkGenerator("minecraft:end"));
        // Minecraft takes extra dimensions from the dimension registry built from datapacks. Here
        // they come only from data folders on the classpath, sorted by path within each folder.
        loadDimensionFiles();
    }

    /** data/NS/dimension/PATH.json on the classpath: a level NS:PATH of that dimension type, with its generator. */
    private void loadDimensionFiles() throws IOException {
        Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
        while (roots.hasMoreElements()) {
            Path data;
            try {
                data = Path.of(roots.nextElement().toURI());
            } catch (URISyntaxException | IllegalArgumentException e) {
                continue; // only folders on the classpath
            }
            List<Path> files;
            try (Stream<Path> walk = Files.walk(data)) {
                files = walk.filter(p -> p.getParent().getFileName().toString().equals("dimension")
                        && p.toString().endsWith(".json")).sorted().toList();
            }
            for (Path file : files) {
                String ns = file.getParent().getParent().getFileName().toString();
                String path = file.getFileName().toString().replace(".json", "");
                JsonObject json;
                try (Reader r = Files.newBufferedReader(file)) {
                    json = JsonParser.parseReader(r).getAsJsonObject();
                }
                JsonObject gen = json.getAsJsonObject("generator");
                MapCodec<? extends ChunkGenerator> codec =
                        BuiltInRegistries.CHUNK_GENERATOR.get(ResourceLocation.parse(gen.get("type").getAsString()));
                if (codec == null) throw new IOException("Unknown chunk generator " + gen.get("type") + " in " + file);
                addLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(ns, path)),
                        worldPath.resolve("dimensions").resolve(ns).resolve(path), json.get("type").getAsString(), codec.decode(gen));
            }
        }
    }

    private void addLevel(ResourceKey<Level> key, Path folder, String dimensionType, ChunkGenerator generator) {
        boolean overworldLike = dimensionType.equals("minecraft:overworld");
        ServerLevel level = new ServerLevel(this, key, folder, overworldLike ? -64 : 0, overworldLike ? 384 : 256, generator, seed);
        if (!levels.isEmpty()) overworld().getWorldBorder().addListener(new BorderChangeListener.DelegateBorderChangeListener(level.getWorldBorder()));
        levels.put(key, level);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public PlayerList getPlayerList() { return playerList; }

    public GameProfileCache getProfileCache() { return profileCache; }

    public Commands getCommands() { return commands; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public int getTickCount() { return tickCount; }

    public Path getWorldPath(LevelResource resource) { return worldPath.resolve(resource.id()).normalize(); }

    /** Runs the task on the server thread at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public boolean hasPendingTasks() { return !tasks.isEmpty(); }

    /** One tick: ServerTickEvent.Pre, the tasks queued before it, the live levels, ServerTickEvent.Post. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        // Tasks always wait for the next tick here, even when execute is called on the server
        // thread, where Minecraft's server runs such a task at once. The count n is fixed before
        // the loop, so tasks queued by these ones wait one more tick.
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.unloadIdleChunks();
    }

    /** Saves the players, every live level and the profile cache. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.saveAll();
        for (ServerLevel level : levels.values()) level.save(null, true, false);
        profileCache.save();
    }
}
