// Stand-in of Minecraft's Player (Minecraft is not served here): profile, inventory and ender chest.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();
    public final InventoryMenu inventoryMenu = new InventoryMenu();

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile getGameProfile() { return profile; }

    public Component getName() { return Component.literal(profile.getName()); }

    public Inventory getInventory() { return inventory; }

    public PlayerEnderChestContainer getEnderChestInventory() { return enderChest; }

    public ItemStack getMainHandItem() { return inventory.getItem(inventory.selected); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Item lists are written and read with an empty registry lookup, where Minecraft passes
        // the level's registry access.
        tag.put("Inventory", inventory.createTag(NO_REGISTRIES));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.put("EnderItems", enderChest.createTag(NO_REGISTRIES));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        inventory.fromTag(tag.getList("Inventory", 10), NO_REGISTRIES);
        inventory.selected = tag.getInt("SelectedItemSlot");
        enderChest.fromTag(tag.getList("EnderItems", 10), NO_REGISTRIES);
    }
}
