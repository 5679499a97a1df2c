package com.dralatix.guard;

import com.dralatix.PlanConfig;
import com.dralatix.session.PlanState;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.PortalShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Lets a player in a plan world light a Nether portal using flint &amp;
 * steel or a fire charge.
 *
 * <p>The hook:
 *
 * <ol>
 *   <li>checks the player is inside a plan session,</li>
 *   <li>checks the held item is {@code flint_and_steel} or
 *       {@code fire_charge},</li>
 *   <li>checks the clicked block is obsidian and the block in front of
 *       the clicked face is air,</li>
 *   <li>looks for an empty portal frame there via
 *       {@link PortalShape#findEmptyPortalShape},</li>
 *   <li>refuses with a message if the Nether is disabled,</li>
 *   <li>otherwise lights it via {@link PortalShape#createPortalBlocks},
 *       plays the flint &amp; steel sound and cancels the interaction.</li>
 * </ol>
 *
 * <p>Travel through the lit portal is routed by {@link PortalGuard}.
 */
public final class PortalLightGuard {

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Block changes and sounds must come from the server side.
        if (event.getLevel().isClientSide) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!PlanState.isInCreativeSession(player)) return;

        ItemStack item = event.getItemStack();
        if (!item.is(Items.FLINT_AND_STEEL) && !item.is(Items.FIRE_CHARGE)) return;

        ServerLevel level = (ServerLevel) event.getLevel();
        BlockPos hit = event.getPos();
        // Only a click on obsidian can light a portal frame.
        if (!level.getBlockState(hit).is(Blocks.OBSIDIAN)) return;

        // The fire position is the block in front of the clicked face, where vanilla would place
        // the flame.
        BlockPos firePos = hit.relative(event.getFace());
        if (!level.getBlockState(firePos).isAir()) return;

        // Tries a frame along X first, then along Z.
        Optional<PortalShape> shape = PortalShape.findEmptyPortalShape(level, firePos, Direction.Axis.X);
        if (shape.isEmpty()) shape = PortalShape.findEmptyPortalShape(level, firePos, Direction.Axis.Z);
        if (shape.isEmpty()) return; // no portal frame; vanilla handles the click

        if (!PlanConfig.allowNether()) {
            player.sendSystemMessage(Component.literal("The Nether is disabled in plan worlds."));
            // Cancelled with FAIL so the item doesn't place fire either.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        shape.get().createPortalBlocks();
        level.playSound(null, firePos, SoundEvents.FLINTANDSTEEL_USE,
            SoundSource.BLOCKS, 1.0f,
            level.getRandom().nextFloat() * 0.4f + 0.8f);
        // Cancelled so vanilla doesn't also handle the click and place fire inside the new portal.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private PortalLightGuard() {}
}
