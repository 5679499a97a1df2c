// Stand-in of NeoForge's AttachmentType (NeoForge is not served here): serializable data attached to an entity.
package net.neoforged.neoforge.attachment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T extends INBTSerializable<CompoundTag>> {
    /** Every type made, by id, so that a saved entity finds its attachments again. */
    public static final Map<String, AttachmentType<?>> BY_ID = new ConcurrentHashMap<>();
    private final String id;
    private final Supplier<T> factory;

    private AttachmentType(String id, Supplier<T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public static <T extends INBTSerializable<CompoundTag>> AttachmentType<T> serializable(String id, Supplier<T> factory) {
        AttachmentType<T> type = new AttachmentType<>(id, factory);
        BY_ID.put(id, type);
        return type;
    }

    public String id() { return id; }

    public T create() { return factory.get(); }
}
