package com.dralatix.settings;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundOpenSignEditorPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Clearable;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Text entry via a sign editor: places a temporary sign four blocks below the player, sends the
 *  "open sign editor" packet to that player only, and reads the first line back on confirm.
 *  The previous block is restored afterwards. */
public final class SignInput {

    /**
     * State for one open sign editor: the block and block-entity data to put back, and the
     * callback to run with the text.
     */
    private static final class Pending {
        final ServerLevel level;
        final BlockPos pos;              // where the temporary sign is placed
        final BlockState previous;       // what was there before
        final CompoundTag data;          // its block entity's data (a chest's items), or null
        final Consumer<String> callback;
        final String original;
        int ticks;
        Pending(ServerLevel level, BlockPos pos, BlockState previous, CompoundTag data, String original, Consumer<String> cb) {
            this.level = level; this.pos = pos; this.previous = previous; this.data = data; this.original = original; this.callback = cb;
        }
    }

    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();
    /**
     * 20 ticks per second times 60 gives 1200 ticks, one minute before an unanswered editor is
     * closed with no callback.
     */
    private static final int TIMEOUT_TICKS = 20 * 60;

    /** Opens a sign editor for {@code player}. {@code callback} runs with the typed text on confirm. */
    public static void request(ServerPlayer player, String prompt, String current, Consumer<String> callback) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // An earlier pending request is ended and its block restored before a new sign is placed.
        cancel(player);   // one at a time

        BlockPos pos = player.blockPosition().below(4);
        BlockState previous = level.getBlockState(pos);
        BlockEntity held = level.getBlockEntity(pos);
        // The block entity is saved first so that restore() can load it back later.
        CompoundTag data = held == null ? null : held.saveWithFullMetadata(level.getServer().registryAccess());
        Clearable.tryClear(held);   // its items are kept in data; a replaced container would spill them
        // Replacing the block also drops the old block entity. This is why data was captured just
        // before.
        level.setBlockAndUpdate(pos, Blocks.OAK_SIGN.defaultBlockState());
        if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
            String initial = current == null ? "" : current;
            sign.updateText(t -> t.setMessage(0, Component.literal(initial))
                    .setMessage(1, Component.literal(""))
                    .setMessage(2, Component.literal("^ type above ^"))
                    .setMessage(3, Component.literal(prompt)), true);
            // Vanilla accepts the edit packet only from the allowed editor, so only this player
            // can write the sign.
            sign.setAllowedPlayerEditor(player.getUUID());
            sign.setChanged();

            // The request is registered before the packets go out, so the tick handler already
            // watches it when the reply comes.
            PENDING.put(player.getUUID(), new Pending(level, pos, previous, data, initial, callback));
            // The client needs the sign block locally before it can open an editor on it.
            player.connection.send(new ClientboundBlockUpdatePacket(pos, level.getBlockState(pos)));
            // true selects the front text, which is the side onTick reads.
            player.connection.send(new ClientboundOpenSignEditorPacket(pos, true));
        } else {
            // No sign entity appeared. The old block is put back and the callback never runs.
            restore(new Pending(level, pos, previous, data, null, callback));   // nowhere to show a sign — restore
        }
    }

    public static void cancel(ServerPlayer player) {
        Pending p = PENDING.remove(player.getUUID());
        if (p != null) restore(p);
    }

    private static void restore(Pending p) {
        try {
            p.level.setBlockAndUpdate(p.pos, p.previous);
            BlockEntity be = p.level.getBlockEntity(p.pos);
            // Reloading the saved data brings back a container's items after the block is
            // replaced.
            if (p.data != null && be != null) be.loadWithComponents(p.data, p.level.getServer().registryAccess());
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        if (PENDING.isEmpty()) return;
        Iterator<Map.Entry<UUID, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Pending> e = it.next();
            Pending p = e.getValue();
            p.ticks++;
            String typed = null;
            if (p.level.getBlockEntity(p.pos) instanceof SignBlockEntity sign) {
                if (sign.getPlayerWhoMayEdit() == null) {   // vanilla clears the allowed editor on confirm
                    typed = sign.getFrontText().getMessage(0, false).getString().trim();
                }
                // Still open and within the timeout, so the entry is kept. On timeout the entry
                // falls through and is restored with typed still null, and no callback runs.
                if (typed == null && p.ticks <= TIMEOUT_TICKS) continue;   // still editing
                it.remove();
                restore(p);
                if (typed != null) {
                    String value = typed;
                    // The block is restored first. The callback is deferred to the server queue,
                    // so it runs outside this loop even if it starts another request.
                    p.level.getServer().execute(() -> p.callback.accept(value));
                }
            } else {   // the sign was broken or replaced
                // The sign is gone. The entry is dropped and no callback runs.
                it.remove();
                restore(p);
            }
        }
    }

    private SignInput() {}
}
