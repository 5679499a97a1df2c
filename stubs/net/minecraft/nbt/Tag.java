// Stand-in of Minecraft's Tag (Minecraft is not served here): a serializable NBT value.
package net.minecraft.nbt;

import java.io.Serializable;

/**
 * Minecraft's Tag is not Serializable; this one is.
 */
public interface Tag extends Serializable {
    int TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10;

    byte getId();

    Tag copy();

    String getAsString();
}
