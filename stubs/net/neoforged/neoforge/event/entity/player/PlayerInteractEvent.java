// Stand-in of NeoForge's PlayerInteractEvent (NeoForge is not served here).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;
    private final Direction face;
    private final ItemStack itemStack;

    /**
     * Takes the item stack directly and no hand, unlike NeoForge, where the event keeps an
     * InteractionHand and getItemStack reads the player's stack in that hand.
     */
    protected PlayerInteractEvent(Player player, ItemStack itemStack, BlockPos pos, Direction face) {
        super(player);
        this.itemStack = itemStack;
        this.pos = pos;
        this.face = face;
    }

    public Level getLevel() { return getEntity().level(); }

    public BlockPos getPos() { return pos; }

    public Direction getFace() { return face; }

    public ItemStack getItemStack() { return itemStack; }

    /** A right click on a block with the held item. */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public RightClickBlock(Player player, ItemStack itemStack, BlockPos pos, Direction face) {
            super(player, itemStack, pos, face);
        }

        public void setCancellationResult(InteractionResult result) { cancellationResult = result; }

        public InteractionResult getCancellationResult() { return cancellationResult; }
    }
}
