// Stand-in of Minecraft's LevelChunk (Minecraft is not served here): the blocks set in one 16x16 column,
// saved as <level folder>/region/c.X.Z.dat.
package net.minecraft.world.level.chunk;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Path file;
    private boolean dirty;

    public LevelChunk(Path regionFolder, int x, int z) {
        // Each chunk gets its own compressed NBT file of its set blocks, unlike Minecraft's region
        // files that each hold many chunks.
        this.file = regionFolder.resolve("c." + x + "." + z + ".dat");
        if (!Files.exists(file)) return;
        try {
            ListTag list = NbtIo.readCompressed(file).getList("Blocks", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag b = list.getCompound(i);
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(b.getString("Id")));
                if (block != null) blocks.put(new BlockPos(b.getInt("X"), b.getInt("Y"), b.getInt("Z")), block.defaultBlockState());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read chunk " + file, e);
        }
    }

    public void set(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        dirty = true;
    }

    public void save() {
        if (!dirty) return;
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag b = new CompoundTag();
            b.putInt("X", pos.getX());
            b.putInt("Y", pos.getY());
            b.putInt("Z", pos.getZ());
            b.putString("Id", state.getBlock().getId().toString());
            list.add(b);
        });
        CompoundTag tag = new CompoundTag();
        tag.put("Blocks", list);
        try {
            NbtIo.writeCompressed(tag, file);
            dirty = false;
        } catch (IOException e) {
            throw new IllegalStateException("Could not save chunk " + file, e);
        }
    }
}
