/*
 * Moves a player into and out of a project's plan dimension and swaps the player's state on each
 * crossing. Entering claims a slot through SlotAllocator. It stores either the outside state (the
 * first time in) or the snapshot of the project the player is leaving, then teleports and loads
 * the target project's inventory, ender chest, curios and accessories. Leaving saves the project
 * snapshot, clears the session, reloads the full outside tag and returns the player to the saved
 * outside position. Every teleport runs between begin and end, so the MANAGED set marks the player
 * for its whole length, and the try/finally removes the mark even when a step throws.
 */
package com.dralatix.session;

import com.mojang.logging.LogUtils;
import com.dralatix.compat.AccessoriesCompat;
import com.dralatix.compat.CuriosCompat;
import com.dralatix.dimension.PlanDimensions;
import com.dralatix.pool.SlotAllocator;
import com.dralatix.settings.EffectiveSettings;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Handles entering and leaving a plan. Entering snapshots the player's outside state,
 * claims a slot for the project, and restores that project's own snapshot (inventory,
 * ender chest, curios, accessories, and last position) if it has been visited before. Leaving reverses this.
 */
public final class SessionManager {
    private static final Logger LOG = LogUtils.getLogger();

    /** Players currently being moved by a managed teleport. */
    private static final Set<UUID> MANAGED = ConcurrentHashMap.newKeySet();

    /**
     * MANAGED is a concurrent key set, so it can be read and changed from more than one thread.
     */
    public static boolean isManaged(UUID id) { return MANAGED.contains(id); }
    private static void begin(UUID id) { MANAGED.add(id); }
    private static void end(UUID id) { MANAGED.remove(id); }

    private SessionManager() { }

    /**
     * Returns false without changing anything when there is no server or project, or when no slot
     * can be acquired; it also returns false after a rollback if the teleport was blocked.
     */
    public static boolean enter(ServerPlayer player, Project project) {
        MinecraftServer server = player.getServer();
        if (server == null || project == null) return false;
        HolderLookup.Provider prov = server.registryAccess();
        PlanSavedData data = PlanSavedData.get(server);
        UUID id = player.getUUID();

        // The offsets are read before acquire so the saved-position check below can tell whether
        // acquire changed them.
        int offsetX = project.offsetX, offsetZ = project.offsetZ; // moved to share a slot: the saved place is stale
        ServerLevel dest = SlotAllocator.acquire(server, data, project);
        if (dest == null) return false;

        // A non-null prev means the player is moving from one plan straight into another.
        Project prev = data.getSessionProject(id);
        if (prev != null) {
            // The previous project's snapshot is saved instead of the outside state, so the
            // outside backup from the first entry stays in place. For example, going from A to B
            // stores A's inventory under A and keeps the pre-A backup.
            data.setProjectInv(id, prev.id, snapshotInv(player, prov));
        } else {
            // The full entity tag lets leave restore everything at once, and the separate fields
            // hold the place and mode to return to.
            CompoundTag out = new CompoundTag();
            out.put("Full", player.saveWithoutId(new CompoundTag()));
            out.putString("Dim", player.level().dimension().location().toString());
            out.putString("Gamemode", player.gameMode.getGameModeForPlayer().getName());
            out.putDouble("X", player.getX());
            out.putDouble("Y", player.getY());
            out.putDouble("Z", player.getZ());
            out.putFloat("Yaw", player.getYRot());
            out.putFloat("Pitch", player.getXRot());
            data.setOutside(id, out);
        }

        data.setSession(id, project.id);
        data.setLastProject(id, project.id);
        PlanState.markActive(id);

        // The session data is already written at this point, so a failed teleport has to be undone
        // by hand below.
        begin(id);
        try {
            CompoundTag ci = data.getProjectInv(id, project.id);
            ServerLevel level = null;
            double x = 0; double y = 0; double z = 0;
            // The current facing is kept unless a saved position supplies one.
            float yaw = player.getYRot(); float pitch = player.getXRot();
            if (ci != null && ci.contains("Pos")) {
                CompoundTag pos = ci.getCompound("Pos");
                String dimPath = pos.getString("Dim");
                // && binds tighter than ||, so the offset check guards only the main slot. A saved
                // position in the project's nether or end slot is accepted whenever that slot is
                // set.
                boolean ok = offsetX == project.offsetX && offsetZ == project.offsetZ && dimPath.equals("plan:" + project.slot)
                        || (project.netherSlot != null && dimPath.equals("plan:" + project.netherSlot))
                        || (project.endSlot != null && dimPath.equals("plan:" + project.endSlot));
                if (ok) {
                    ServerLevel l = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimPath)));
                    if (l != null) {
                        level = l;
                        x = pos.getDouble("X"); y = pos.getDouble("Y"); z = pos.getDouble("Z");
                        yaw = pos.getFloat("Yaw"); pitch = pos.getFloat("Pitch");
                    }
                }
            }
            // On a first visit, a rejected saved place, or a dimension that is not loaded, the
            // player goes to the slot's spawn block, centred by adding 0.5 on X and Z.
            if (level == null) {
                level = dest;
                BlockPos sp = SlotAllocator.spawnFor(dest, project);
                x = sp.getX() + 0.5; y = sp.getY(); z = sp.getZ() + 0.5;
            }

            robustTeleport(player, level, x, y, z, yaw, pitch);

            // A teleport that did not change the player's dimension is treated as blocked. The
            // session pointer is put back to prev, or cleared, before any inventory has been
            // swapped.
            if (!player.level().dimension().equals(level.dimension())) {
                LOG.warn("[plan] Teleport into {} was blocked; rolling the session back.", level.dimension().location());
                if (prev != null) {
                    data.setSession(id, prev.id);
                    PlanState.markActive(id);
                    return false;
                } else {
                    data.clearSession(id);
                    PlanState.markInactive(id);
                    return false;
                }
            }

            // Curios and accessories are emptied first because they are reloaded only when a
            // snapshot exists; on a first visit the player arrives with those slots empty.
            CuriosCompat.clear(player);
            AccessoriesCompat.clear(player);

            // On a first visit ci is null and null is passed for both inventory and ender chest.
            PlayerSnapshot.loadInventory(player, ci == null ? null : ci.getCompound("Inventory"), prov);
            PlayerSnapshot.loadEnderChest(player, ci == null ? null : ci.getList("EnderChest", Tag.TAG_COMPOUND), prov);
            if (ci != null) {
                CuriosCompat.load(player, ci.getCompound("Curios"), prov);
                AccessoriesCompat.load(player, ci.getCompound("Accessories"), prov);
            }

            // The owner is resolved as a non-guest and everyone else as a guest.
            player.setGameMode(defaultGamemodeFor(player.getServer(), project, id));
            player.inventoryMenu.broadcastChanges();
            PlanWorldState.syncTo(player);
        } finally {
            end(id);
        }

        // The previous project's slot is released only after success, so a rollback can still
        // return to it.
        if (prev != null) SlotAllocator.release(server, data, prev);
        return true;
    }

    /**
     * Returns false when there is no server or the player is not in a session.
     */
    public static boolean leave(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return false;
        HolderLookup.Provider prov = server.registryAccess();
        PlanSavedData data = PlanSavedData.get(server);
        UUID id = player.getUUID();
        if (!data.isInSession(id)) return false;

        // The project is read now because the session is cleared before the slot is released.
        Project project = data.getSessionProject(id);
        // Snapshot the project state while the session is still active.
        UUID projectId = data.getSessionProjectId(id);
        // The snapshot includes Pos, which lets enter bring the player back to this spot later.
        data.setProjectInv(id, projectId, snapshotInv(player, prov));

        CompoundTag out = data.getOutside(id);

        // Velocity is captured before the full tag is loaded and before robustTeleport zeroes it,
        // then reapplied after the teleport so the player keeps the motion they had inside the
        // plan.
        Vec3 momentum = player.getDeltaMovement();

        // Mark session inactive and clear the temp invite before teleporting.
        PlanState.markInactive(id);
        data.clearSession(id);
        data.clearTempInvite(projectId, id);

        begin(id);
        try {
            if (out != null && out.contains("Full")) {
                player.load(out.getCompound("Full"));

                ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(out.getString("Dim"))));
                // If the saved dimension is missing or is a creative dimension, the player lands
                // in the overworld at the saved coordinates.
                if (level == null || PlanDimensions.isCreativeDim(level.dimension())) level = server.overworld();
                robustTeleport(player, level, out.getDouble("X"), out.getDouble("Y"), out.getDouble("Z"), out.getFloat("Yaw"), out.getFloat("Pitch"));
                player.inventoryMenu.broadcastChanges();
                // An unrecognised saved mode name falls back to survival.
                GameType gm = GameType.byName(out.getString("Gamemode"), GameType.SURVIVAL);
                player.setGameMode(gm);
                player.onUpdateAbilities();
                player.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, gm.getId()));
                player.setDeltaMovement(momentum);
                // hurtMarked plus the explicit motion packet push the restored velocity to the
                // client.
                player.hurtMarked = true;
                player.connection.send(new ClientboundSetEntityMotionPacket(player));
            } else {
                // With no outside backup, the player is put in survival at the overworld's shared
                // spawn.
                player.setGameMode(GameType.SURVIVAL);
                BlockPos s = server.overworld().getSharedSpawnPos();
                robustTeleport(player, server.overworld(), s.getX() + 0.5, s.getY(), s.getZ() + 0.5, 0f, 0f);
            }
        } finally {
            end(id);
        }

        // The backup is cleared only after restoring, so a throw before this point leaves it
        // stored.
        data.clearOutside(id);
        // Pass the captured project directly since the session has been cleared
        SlotAllocator.release(server, data, project);
        return true;
    }

    /** Ejects a player from a plan without saving project state; an outside backup left behind is given back. */
    public static void eject(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // No project snapshot is taken, so items gained in the plan since the last save are not
        // kept for the project.
        PlanState.markInactive(player.getUUID());
        PlanSavedData data = PlanSavedData.get(server);
        data.clearSession(player.getUUID());
        CompoundTag out = data.getOutside(player.getUUID());

        begin(player.getUUID());
        try {
            // The outside tag restores the inventory, but the player still goes to world spawn in
            // survival, not to the saved position.
            if (out != null && out.contains("Full")) player.load(out.getCompound("Full"));
            player.setGameMode(GameType.SURVIVAL);
            BlockPos s = server.overworld().getSharedSpawnPos();
            robustTeleport(player, server.overworld(), s.getX() + 0.5, s.getY(), s.getZ() + 0.5, 0f, 0f);
            player.onUpdateAbilities();
            player.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, GameType.SURVIVAL.getId()));
        } finally {
            end(player.getUUID());
        }
        data.clearOutside(player.getUUID());
    }


    /** Teleport the player, forcing the chunk to load and allowing dimension crossing. */
    private static void robustTeleport(ServerPlayer player, ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        // Force-load the destination chunk so the teleport can succeed.
        level.getChunk((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
        // The chunk index above floors first: x = -0.5 floors to -1, and -1 >> 4 gives chunk -1,
        // where a plain int cast would give chunk 0. Velocity is zeroed, so callers that want to
        // keep momentum must set it again afterwards.
        player.setDeltaMovement(Vec3.ZERO);
        // The empty relative set makes all coordinates and angles absolute.
        player.teleportTo(level, x, y, z, Set.of(), yaw, pitch);
    }

    /** A managed teleport to the centre of the given block, followed by a portal cooldown. */
    public static void managedTeleport(ServerPlayer player, ServerLevel level, BlockPos feet) {
        begin(player.getUUID());
        try {
            robustTeleport(player, level, feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, player.getYRot(), player.getXRot());
            // The cooldown keeps a portal at the destination from firing again at once.
            player.setPortalCooldown();
        } finally {
            end(player.getUUID());
        }
    }

    /** The gamemode on entering (EffectiveSettings.gamemode); non-owners get the guest gamemode. */
    private static GameType defaultGamemodeFor(MinecraftServer server, Project project, UUID player) {
        // An unknown mode name from the settings falls back to creative.
        return GameType.byName(EffectiveSettings.gamemode(server, project, !project.owner.equals(player)), GameType.CREATIVE);
    }

    /**
     * Builds the per-project tag that enter reads: Inventory, EnderChest, Curios, Accessories and
     * a Pos compound.
     */
    private static CompoundTag snapshotInv(ServerPlayer player, HolderLookup.Provider prov) {
        CompoundTag ci = new CompoundTag();
        ci.put("Inventory", PlayerSnapshot.saveInventory(player, prov));
        ci.put("EnderChest", PlayerSnapshot.saveEnderChest(player, prov));
        ci.put("Curios", CuriosCompat.save(player, prov));
        ci.put("Accessories", AccessoriesCompat.save(player, prov));
        CompoundTag pos = new CompoundTag();
        // The dimension is stored as a full location string, which enter compares against "plan:"
        // plus a slot name.
        pos.putString("Dim", player.level().dimension().location().toString());
        pos.putDouble("X", player.getX()); pos.putDouble("Y", player.getY()); pos.putDouble("Z", player.getZ());
        pos.putFloat("Yaw", player.getYRot()); pos.putFloat("Pitch", player.getXRot());
        ci.put("Pos", pos);
        return ci;
    }
}
