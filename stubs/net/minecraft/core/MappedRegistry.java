// Stand-in of Minecraft's MappedRegistry (Minecraft is not served here): a registry kept in a map.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();

    public T register(ResourceLocation id, T value) {
        values.put(id, value);
        return value;
    }

    @Override
    public T get(ResourceLocation id) { return values.get(id); }

    @Override
    public boolean containsKey(ResourceLocation id) { return values.containsKey(id); }
}
