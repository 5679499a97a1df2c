// Stand-in of the Curios API (Curios is not served here): a player's curio slots (ring x2, charm x1), kept as
// a data attachment so they are saved with the player.
package top.theillusivec4.curios.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class CuriosApi {
    public static final AttachmentType<CuriosInventory> ATTACHMENT =
            AttachmentType.serializable("curios:inventory", CuriosInventory::new);

    public static Optional<CuriosInventory> getCuriosInventory(LivingEntity entity) {
        // Always gives a present inventory for any entity, unlike Curios, which gives an empty
        // Optional for an entity without a curios handler.
        return Optional.of(entity.getData(ATTACHMENT));
    }

    /** The player's curios, by slot id. */
    public static class CuriosInventory implements INBTSerializable<CompoundTag> {
        private final Map<String, StacksHandler> curios = new LinkedHashMap<>();

        public CuriosInventory() {
            // Slots are fixed here, while in Curios the slot types and their counts come from data
            // and entity configuration.
            curios.put("ring", new StacksHandler(2));
            curios.put("charm", new StacksHandler(1));
        }

        public Map<String, StacksHandler> getCurios() { return curios; }

        @Override
        public CompoundTag serializeNBT(HolderLookup.Provider provider) {
            CompoundTag tag = new CompoundTag();
            curios.forEach((k, v) -> tag.put(k, v.stacks.items.createTag(provider)));
            return tag;
        }

        @Override
        public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
            curios.forEach((k, v) -> v.stacks.items.fromTag(tag.getList(k, 10), provider));
        }
    }

    /** One slot id's stacks. */
    public static class StacksHandler {
        private final DynamicStackHandler stacks;

        StacksHandler(int size) { stacks = new DynamicStackHandler(size); }

        public DynamicStackHandler getStacks() { return stacks; }
    }

    /** Item slots, in the item-handler style. */
    public static class DynamicStackHandler {
        private final SimpleContainer items;

        DynamicStackHandler(int size) { items = new SimpleContainer(size); }

        public int getSlots() { return items.getContainerSize(); }

        public ItemStack getStackInSlot(int slot) { return items.getItem(slot); }

        public void setStackInSlot(int slot, ItemStack stack) { items.setItem(slot, stack); }
    }

    private CuriosApi() {}
}
