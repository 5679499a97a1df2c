// Stand-in of Minecraft's Registry (Minecraft is not served here): values by id.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    T get(ResourceLocation id);

    boolean containsKey(ResourceLocation id);
}
