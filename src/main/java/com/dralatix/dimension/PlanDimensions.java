package com.dralatix.dimension;

import com.dralatix.pool.DimensionPool;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Dimensions créatives dédiées aux plans. */
public final class PlanDimensions {
    public static final String MODID = "plan";

    // Dimensions créatives statiques
    public static final ResourceKey<Level> CREATIVE_FLAT = key("creative_flat");
    public static final ResourceKey<Level> CREATIVE_NORMAL = key("creative_normal");
    public static final ResourceKey<Level> CREATIVE_NETHER = key("creative_nether");
    public static final ResourceKey<Level> CREATIVE_END = key("creative_end");

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath(MODID, path));
    }

    // NB: garder toutes les constantes déclarées AVANT cet ensemble (init ordre)
    public static final Set<ResourceKey<Level>> CREATIVE_DIMS = Set.of(
            CREATIVE_FLAT, CREATIVE_NORMAL, CREATIVE_NETHER, CREATIVE_END);

    /** Vrai pour les 4 dims créatives statiques ET toutes les dims du pool. */
    public static boolean isCreativeDim(ResourceKey<Level> key) {
        // Pool slots count as creative too, so checks through here also cover dynamic dimensions.
        return CREATIVE_DIMS.contains(key)
                || DimensionPool.isSlot(key);
    }

    /** Vrai si la dim est un slot Nether (chemin nether_*). */
    public static boolean isNetherSlot(ResourceKey<Level> key) {
        // Only the path prefix is checked, in any namespace. Null gives false.
        return key != null && key.location().getPath().startsWith("nether_");
    }

    /** Vrai si la dim est un slot End (chemin end_*). */
    public static boolean isEndSlot(ResourceKey<Level> key) {
        return key != null && key.location().getPath().startsWith("end_");
    }

    /**
     * Sel fixe par dimension créative statique (normal, nether, end) ;
     * 0 pour toute autre dimension.
     */
    public static long seedSalt(ResourceKey<Level> dim) {
        // dim must not be null. CREATIVE_FLAT and every pool slot fall through to 0.
        if (dim.equals(CREATIVE_NORMAL)) {
            return 5786071426126534433L;
        }
        if (dim.equals(CREATIVE_NETHER)) {
            return 5786071426126464340L;
        }
        if (dim.equals(CREATIVE_END)) {
            return 5786071426125876804L;
        }
        return 0L;
    }

    // Résultats de scramble() mémorisés ; thread-safe par ConcurrentHashMap.
    private static final Map<Long, Long> SCRAMBLE_CACHE =
            new ConcurrentHashMap<>();

    /** Mélange déterministe de (seed, salt) : SHA-256, sinon mix 64 bits de repli. */
    public static long scramble(long seed, long salt) {
        // Wraps on overflow. Seed and salt are folded into a single long cache key.
        long cacheKey = seed * 1099511628211L + salt;   // premier FNV 64 bits
        Long cached = SCRAMBLE_CACHE.get(cacheKey);
        if (cached != null) return cached;
        long result;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Hashes 16 bytes, seed then salt in big-endian order. The result is the first 8
            // digest bytes read big-endian, so it does not depend on the platform.
            byte[] digest = md.digest(ByteBuffer.allocate(16)
                    .putLong(seed).putLong(salt).array());
            result = ByteBuffer.wrap(digest, 0, 8).getLong();
        } catch (Exception e) {
            // Used only if SHA-256 is unavailable. It gives different values than the digest path
            // for the same input.
            long h = seed ^ salt;
            h ^= h >>> 33; h *= 0xFF51AFD7ED558CCDL; h ^= h >>> 33; h *= 0xC4CEB9FE1A85EC55L; h ^= h >>> 33;
            result = h;
        }
        // Concurrent callers may both compute an entry. Both get the same value, so the second put
        // changes nothing. Entries are never removed.
        SCRAMBLE_CACHE.put(cacheKey, result);
        return result;
    }

    private PlanDimensions() { }
}
