// Stand-in of Minecraft's GameProfileCache (Minecraft is not served here): everyone who ever joined, kept in usercache.json.
package net.minecraft.server.players;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Path file;
    /**
     * Kept as a UUID-to-name map with no expiry dates; Minecraft's usercache.json is a list of
     * entries with name, uuid and expiresOn.
     */
    private final Map<String, String> namesById = new LinkedHashMap<>();

    public GameProfileCache(Path file) throws IOException {
        this.file = file;
        if (Files.exists(file))
            namesById.putAll(new Gson().<Map<String, String>>fromJson(Files.readString(file), new TypeToken<Map<String, String>>() {}.getType()));
    }

    public void add(GameProfile profile) { namesById.put(profile.getId().toString(), profile.getName()); }

    public Optional<GameProfile> get(UUID id) {
        String name = namesById.get(id.toString());
        return name == null ? Optional.empty() : Optional.of(new GameProfile(id, name));
    }

    public Optional<GameProfile> get(String name) {
        for (Map.Entry<String, String> e : namesById.entrySet())
            if (e.getValue().equalsIgnoreCase(name)) return Optional.of(new GameProfile(UUID.fromString(e.getKey()), e.getValue()));
        return Optional.empty();
    }

    public void save() {
        try {
            Files.writeString(file, new Gson().toJson(namesById));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
