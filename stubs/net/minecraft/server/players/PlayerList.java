// Stand-in of Minecraft's PlayerList (Minecraft is not served here): online players, operators, and player data
// saved in <world>/playerdata/ when a player quits or the server stops.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final Path playerData;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<String> ops = new HashSet<>();

    public PlayerList(MinecraftServer server, Path playerData) {
        this.server = server;
        this.playerData = playerData;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void op(String name) { ops.add(name.toLowerCase()); }

    /**
     * Every operator gets level 4 here and nothing is written to ops.json; Minecraft keeps each
     * operator's level in ops.json.
     */
    public int getOpLevel(String name) { return ops.contains(name.toLowerCase()) ? 4 : 0; }

    /** An offline-mode login: back where and as the player was, or at the overworld spawn in survival. */
    public ServerPlayer join(String name) throws IOException {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        server.getProfileCache().add(profile);
        Path file = playerData.resolve(profile.getId() + ".dat");
        ServerLevel level = server.overworld();
        ServerPlayer player;
        if (Files.exists(file)) {
            CompoundTag tag = NbtIo.readCompressed(file);
            ServerLevel saved = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension"))));
            if (saved != null) level = saved;
            player = new ServerPlayer(server, level, profile);
            player.load(tag);
        } else {
            player = new ServerPlayer(server, level, profile);
            BlockPos spawn = level.getSharedSpawnPos();
            // New players land on the exact spawn block centre; Minecraft spreads them around
            // spawn within the spawnRadius game rule.
            player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        }
        players.add(player);
        level.addPlayer(player);
        player.connection.show("joined in " + level.dimension().location() + " at " + player.blockPosition()
                + " (" + player.gameMode.getGameModeForPlayer().getName() + ")");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        players.remove(player);
        player.serverLevel().removePlayer(player);
        player.connection.show("left the game");
    }

    public void saveAll() { players.forEach(this::save); }

    private void save(ServerPlayer player) {
        try {
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), playerData.resolve(player.getUUID() + ".dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A respawn after death: at the overworld spawn, without a change-of-dimension event, then PlayerRespawnEvent. */
    public void respawn(ServerPlayer player) {
        ServerLevel ow = server.overworld();
        BlockPos spawn = ow.getSharedSpawnPos();
        // The same player object is moved; Minecraft builds a new ServerPlayer and prefers the
        // player's bed or respawn anchor over world spawn.
        player.serverLevel().removePlayer(player);
        player.setLevel(ow);
        ow.addPlayer(player);
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        player.connection.show("respawned at " + ow.dimension().location() + " " + spawn);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

}
