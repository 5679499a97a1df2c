package com.dralatix.mixin;

import com.mojang.logging.LogUtils;
import com.dralatix.PlanConfig;
import com.dralatix.dimension.PlanDimensions;

import net.minecraft.server.level.ServerLevel;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Build-world seed scrambling for every pool dimension.
 *
 * <p>{@link #plan$reseed} either returns the configured seed for the dimension's mode, or keeps
 * every slot made of this world's seed but rearranged per slot with a salt, so each slot gets
 * a different world from the same server seed.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelSeedMixin {

    private static final Logger PLAN_LOG = LogUtils.getLogger();
    /**
     * Makes the activation line print once per JVM run. The flag is never reset.
     */
    private static volatile boolean plan$announced = false;

    @Inject(
            method = "getSeed",
            at = @At("RETURN"),
            cancellable = true)
    private void plan$reseed(CallbackInfoReturnable<Long> cir) {
        // The cast goes through Object because this mixin class is not typed as a ServerLevel at
        // compile time.
        ServerLevel self = (ServerLevel) (Object) this;
        // Only the plan dimensions, never the server's real worlds:
        if (!PlanDimensions.isCreativeDim(self.dimension())) return;
        // Two modes per world kind (normal | flat), chosen in the config:
        //   RANDOM -> the server seed, scrambled with a per-slot salt.
        //   SET    -> the configured seed builds every project of that kind.
        // Flat slots follow the SUPERFLAT settings, every other slot the REGULAR ones.
        boolean flat = self.dimension().location().getPath().startsWith("flat_");
        // A slot counts as flat only by its "flat_" path prefix. Normal, nether and end slots all
        // follow the REGULAR settings.
        boolean random = flat
                ? PlanConfig.SUPERFLAT_RANDOM_SEED.get()
                : PlanConfig.REGULAR_RANDOM_SEED.get();
        String custom = flat ? PlanConfig.SUPERFLAT_SEED.get() : PlanConfig.REGULAR_SEED.get();
        // A blank or null configured seed falls through to RANDOM mode even when random is off.
        if (!random && custom != null && !custom.isBlank()) {
            // SET mode: a number is used as a number; anything else is hashed.
            long parsed;
            try {
                // "123" becomes 123. " 12 " is trimmed and becomes 12, but a text seed is hashed
                // as written, without trimming.
                parsed = Long.parseLong(custom.trim());
            } catch (NumberFormatException e) {
                // String.hashCode is an int widened to long, so text seeds only cover the 32-bit
                // range.
                parsed = custom.hashCode();
            }
            cir.setReturnValue(parsed);
            return;
        }
        // RANDOM mode: a per-slot salt arranges the same server seed differently for every slot.
        long salt = PlanDimensions.seedSalt(self.dimension());
        // A salt of 0 is treated as "no salt".
        if (salt == 0L) salt = self.dimension().location().getPath().hashCode(); // no salt: fall back to the path hash
        if (!plan$announced) {
            plan$announced = true;
            PLAN_LOG.info("[plan] Per-dimension seed scrambling is ACTIVE.");
        }
        // getReturnValueJ is the seed this getSeed call was about to return, taken as a primitive
        // long.
        cir.setReturnValue(PlanDimensions.scramble(cir.getReturnValueJ(), salt));
    }
}
