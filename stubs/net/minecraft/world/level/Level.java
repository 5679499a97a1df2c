// Stand-in of Minecraft's Level (Minecraft is not served here): a dimension's world.
package net.minecraft.world.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    /**
     * Fixed false here, while in Minecraft it is true for client-side levels.
     */
    public final boolean isClientSide = false;
    private final ResourceKey<Level> dimension;
    private final RandomSource random;

    protected Level(ResourceKey<Level> dimension, RandomSource random) {
        this.dimension = dimension;
        this.random = random;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public RandomSource getRandom() { return random; }
}
