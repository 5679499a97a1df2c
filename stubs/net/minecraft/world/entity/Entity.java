// Stand-in of Minecraft's Entity (Minecraft is not served here): position, motion, level and data attachments.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class Entity {
    protected static final HolderLookup.Provider NO_REGISTRIES = new HolderLookup.Provider() {};
    private final EntityType<?> type;
    private final Map<AttachmentType<?>, INBTSerializable<CompoundTag>> attachments = new LinkedHashMap<>();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private int portalCooldown;
    public boolean hurtMarked;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    /** Host side: puts the entity in another level without any event. */
    public void setLevel(Level level) { this.level = level; }

    public void discard() {
        // Does nothing unless the level is a ServerLevel, while Minecraft's discard marks the
        // entity removed on either side.
        if (level instanceof ServerLevel server) server.removeEntity(this);
    }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setPortalCooldown() { portalCooldown = 300; }

    @SuppressWarnings("unchecked")
    public <T extends INBTSerializable<CompoundTag>> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> t.create());
    }

    /**
     * Position goes under separate X, Y, Z, Yaw and Pitch keys, and UUID and motion are not saved,
     * while Minecraft writes Pos, Motion and Rotation lists and the UUID.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        CompoundTag data = new CompoundTag();
        attachments.forEach((t, v) -> data.put(t.id(), v.serializeNBT(NO_REGISTRIES)));
        tag.put("neoforge:attachments", data);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        attachments.clear();
        CompoundTag data = tag.getCompound("neoforge:attachments");
        for (String id : data.getAllKeys()) {
            AttachmentType<?> t = AttachmentType.BY_ID.get(id);
            if (t != null) getData(t).deserializeNBT(NO_REGISTRIES, data.getCompound(id));
        }
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}

    protected void readAdditionalSaveData(CompoundTag tag) {}
}
