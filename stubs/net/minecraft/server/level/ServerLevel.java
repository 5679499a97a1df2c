// Stand-in of Minecraft's ServerLevel (Minecraft is not served here): one dimension of the server. Blocks come
// from its generator unless set; chunks of a level without players are saved and unloaded after each tick.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProgressListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final Path folder;
    private final int minY;
    private final int height;
    private final ServerChunkCache chunkSource;
    private final WorldBorder worldBorder = new WorldBorder();
    private final DimensionDataStorage dataStorage;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Long, NoiseColumn> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<Long> forcedChunks = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private long gameTime;
    private BlockPos sharedSpawn;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder, int minY, int height,
                       ChunkGenerator generator, long seed) {
        super(dimension, RandomSource.create(seed ^ dimension.location().hashCode()));
        this.server = server;
        this.folder = folder;
        this.minY = minY;
        this.height = height;
        this.chunkSource = new ServerChunkCache(generator, new RandomState(seed));
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel getLevel() { return this; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public long getSeed() { return chunkSource.randomState().seed(); }

    public long getGameTime() { return gameTime; }

    public int getSeaLevel() { return chunkSource.getGenerator().getSeaLevel(); }

    @Override
    public int getMinBuildHeight() { return minY; }

    @Override
    public int getMaxBuildHeight() { return minY + height; }

    public BlockPos getSharedSpawnPos() {
        // The spawn is worked out once from the column at 0,0 and then cached, where Minecraft
        // reads it from saved level data.
        if (sharedSpawn == null) sharedSpawn = new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
        return sharedSpawn;
    }

    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(folder.resolve("region"), x, z));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (pos.getY() < minY || pos.getY() >= minY + height) return Blocks.AIR.defaultBlockState();
        BlockState set = getChunk(pos.getX() >> 4, pos.getZ() >> 4).blocks.get(pos);
        if (set != null) return set;
        // Unset blocks come from the generator's base column, which has no trees, ores or
        // structures, unlike the chunks of a Minecraft world.
        NoiseColumn column = columns.computeIfAbsent(ChunkPos.asLong(pos.getX(), pos.getZ()), k ->
                chunkSource.getGenerator().getBaseColumn(pos.getX(), pos.getZ(), this, chunkSource.randomState()));
        return column.getBlock(pos.getY());
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < minY || pos.getY() >= minY + height) return false;
        getChunk(pos.getX() >> 4, pos.getZ() >> 4).set(pos, state);
        // Only an oak sign gets a block entity here. Minecraft gives one to every block that has
        // one, such as chests and other signs.
        if (state.is(Blocks.OAK_SIGN)) blockEntities.put(pos, new SignBlockEntity(pos));
        else blockEntities.remove(pos);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** One above the highest non-air block of the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The type is ignored, so every kind counts any non-air block, whereas Minecraft's
        // heightmap kinds differ over leaves, fluids and passable blocks.
        for (int y = minY + height - 1; y >= minY; y--)
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        return minY;
    }

    public Set<Long> getForcedChunks() { return forcedChunks; }

    public boolean setChunkForced(int x, int z, boolean forced) {
        return forced ? forcedChunks.add(ChunkPos.asLong(x, z)) : forcedChunks.remove(ChunkPos.asLong(x, z));
    }

    public Iterable<Entity> getAllEntities() { return Collections.unmodifiableList(entities); } // live, as the host's

    public void addFreshEntity(Entity entity) { entities.add(entity); }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<ServerPlayer> players() { return players; }

    public void addPlayer(ServerPlayer player) { players.add(player); }

    public void removePlayer(ServerPlayer player) { players.remove(player); }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /**
     * Only the world border is checked here; Minecraft also refuses players inside spawn
     * protection.
     */
    public boolean mayInteract(Player player, BlockPos pos) { return worldBorder.isWithinBounds(pos); }

    /** Writes changed chunks and saved data to the level's folder. */
    public void save(ProgressListener progress, boolean flush, boolean skipSave) {
        if (skipSave) return;
        chunks.values().forEach(LevelChunk::save);
        dataStorage.save();
    }

    /** Host side: one game tick. */
    public void tick() { gameTime++; }

    /** Host side, after a tick: a level nobody is in saves and unloads its chunks that are not forced. */
    public void unloadIdleChunks() {
        if (!players.isEmpty()) return;
        chunks.entrySet().removeIf(e -> {
            if (forcedChunks.contains(e.getKey())) return false;
            e.getValue().save();
            return true;
        });
    }
}
