// Stand-in of the Accessories mod's capability (Accessories is not served here): a player's accessory slots
// (ring x2, necklace x1), kept as a data attachment so they are saved with the player.
package io.wispforest.accessories.api;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class AccessoriesCapability implements INBTSerializable<CompoundTag> {
    public static final AttachmentType<AccessoriesCapability> ATTACHMENT =
            AttachmentType.serializable("accessories:inventory", AccessoriesCapability::new);
    private final Map<String, AccessoriesContainer> containers = new LinkedHashMap<>();

    public AccessoriesCapability() {
        containers.put("ring", new AccessoriesContainer(2));
        containers.put("necklace", new AccessoriesContainer(1));
    }

    public static AccessoriesCapability get(LivingEntity entity) { return entity.getData(ATTACHMENT); }

    public Map<String, AccessoriesContainer> getContainers() { return containers; }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        containers.forEach((k, v) -> tag.put(k, v.accessories.createTag(provider)));
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        containers.forEach((k, v) -> v.accessories.fromTag(tag.getList(k, 10), provider));
    }

    /** One slot type's container. */
    public static class AccessoriesContainer {
        private final SimpleContainer accessories;

        AccessoriesContainer(int size) { accessories = new SimpleContainer(size); }

        public Container getAccessories() { return accessories; }
    }
}
