// Stand-in of Minecraft's ResourceOrTagKeyArgument (Minecraft is not served here): an id or #tag of a registry.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class ResourceOrTagKeyArgument<T> implements ArgumentType<String> {
    /**
     * Ignores the registry and yields a plain string, unlike Minecraft's typed key-or-tag result.
     */
    public static <T> ResourceOrTagKeyArgument<T> resourceOrTagKey(ResourceKey<? extends Registry<T>> registry) {
        return new ResourceOrTagKeyArgument<>();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String id = reader.getString().substring(start, reader.getCursor());
        if (!id.matches("#?([a-z0-9_.-]+:)?[a-z0-9_./-]+")) throw new CommandSyntaxException("Invalid ID '" + id + "'");
        return id;
    }
}
