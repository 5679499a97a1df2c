// Stand-in of Minecraft's PortalShape (Minecraft is not served here): an empty obsidian frame, 2-21 wide and 3-21 tall.
package net.minecraft.world.level.portal;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;

public class PortalShape {
    private final LevelAccessor level;
    private final BlockPos bottomLeft;
    private final Direction right;
    private final int width;
    private final int height;

    private PortalShape(LevelAccessor level, BlockPos bottomLeft, Direction right, int width, int height) {
        this.level = level;
        this.bottomLeft = bottomLeft;
        this.right = right;
        this.width = width;
        this.height = height;
    }

    /** The frame around an empty block, in the plane of the axis: every inside block air, every edge obsidian. */
    public static Optional<PortalShape> findEmptyPortalShape(LevelAccessor level, BlockPos pos, Direction.Axis axis) {
        Direction right = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        Direction left = axis == Direction.Axis.X ? Direction.WEST : Direction.NORTH;
        BlockPos p = pos;
        for (int i = 0; i < 21 && level.getBlockState(p.below(1)).isAir(); i++) p = p.below(1);
        for (int i = 0; i < 21 && level.getBlockState(p.relative(left)).isAir(); i++) p = p.relative(left);
        int width = 0;
        while (width < 22 && level.getBlockState(offset(p, right, width, 0)).isAir()) width++;
        int height = 0;
        while (height < 22 && level.getBlockState(p.offset(0, height, 0)).isAir()) height++;
        if (width < 2 || width > 21 || height < 3 || height > 21) return Optional.empty();
        for (int w = -1; w <= width; w++) for (int h = -1; h <= height; h++) {
            boolean edge = w == -1 || w == width || h == -1 || h == height;
            boolean corner = (w == -1 || w == width) && (h == -1 || h == height);
            if (corner) continue;
            // Inside blocks must be air here, so fire, which Minecraft's empty-portal check also
            // accepts, makes the shape fail.
            if (edge ? !level.getBlockState(offset(p, right, w, h)).is(Blocks.OBSIDIAN) : !level.getBlockState(offset(p, right, w, h)).isAir())
                return Optional.empty();
        }
        return Optional.of(new PortalShape(level, p, right, width, height));
    }

    private static BlockPos offset(BlockPos p, Direction right, int w, int h) {
        return p.offset(right.getStepX() * w, h, right.getStepZ() * w);
    }

    public void createPortalBlocks() {
        for (int w = 0; w < width; w++) for (int h = 0; h < height; h++)
            level.setBlock(offset(bottomLeft, right, w, h), Blocks.NETHER_PORTAL.defaultBlockState(), 18);
    }
}
