// Stand-in of Minecraft's ServerPlayer (Minecraft is not served here): a connected player on the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public void sendSystemMessage(Component message) {
        connection.show(ServerGamePacketListenerImpl.render(message));
    }

    /** Moves the player; a change of level posts PlayerChangedDimensionEvent, as the host does. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative,
                              float yaw, float pitch) {
        ServerLevel from = serverLevel();
        moveTo(x, y, z, yaw, pitch);
        if (from != level) {
            from.removePlayer(this);
            setLevel(level);
            level.addPlayer(this);
        }
        connection.show("at " + level.dimension().location() + " " + x + " " + y + " " + z);
        if (from != level) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        return true;
    }

    public boolean setGameMode(GameType mode) {
        if (!gameMode.changeGameModeForPlayer(mode)) return false;
        // Minecraft also updates the player's abilities and tells other players of the new mode;
        // this only sends the packet.
        connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, mode.getId()));
        return true;
    }

    /**
     * Does nothing here; Minecraft sends the player's abilities to the client.
     */
    public void onUpdateAbilities() {}

    public PlayerAdvancements getAdvancements() { return advancements; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), new Vec3(getX(), getY(), getZ()), this,
                server.getPlayerList().getOpLevel(getGameProfile().getName()), getGameProfile().getName());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        tag.putString("Dimension", level().dimension().location().toString());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        gameMode.changeGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")));
    }
}
