// Stand-in of Minecraft's ServerGamePacketListenerImpl (Minecraft is not served here): a player's connection.
// There is no client: what the player would see from each packet is printed, one line each.
package net.minecraft.server.network;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.network.protocol.game.ClientboundOpenSignEditorPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.SignBlockEntity;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final Map<Integer, ItemStack> shownSlots = new HashMap<>();
    private Long dayTime;
    private long gameTimeAtDayTime;
    private boolean ticking;
    private boolean raining;
    private String weather;
    private GameType gameMode;
    /** The sign whose editor the player has open (the console types on it). */
    public BlockPos openSign;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /**
     * Unlike the host, nothing reaches a client: set-slot packets are only remembered, the book,
     * sign-editor, time and game-event kinds print what the player would see, a time that moved on
     * as predicted or an unchanged weather or game mode prints nothing, and every other packet is
     * dropped.
     */
    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundContainerSetSlotPacket p) {
            shownSlots.put(p.slot(), p.itemStack());
        } else if (packet instanceof ClientboundOpenBookPacket) {
            showBook(shownSlots.getOrDefault(36 + player.getInventory().selected, player.getMainHandItem()));
        } else if (packet instanceof ClientboundOpenSignEditorPacket p) {
            openSign = p.pos();
            if (player.level() instanceof ServerLevel level && level.getBlockEntity(p.pos()) instanceof SignBlockEntity sign) {
                StringBuilder lines = new StringBuilder();
                for (int i = 0; i < 4; i++) lines.append(i == 0 ? "" : " | ").append(sign.getFrontText().getMessage(i, false).getString());
                show("sign editor opened at " + p.pos() + ": [" + lines + "]");
            }
        } else if (packet instanceof ClientboundSetTimePacket p) {
            long expected = dayTime == null ? -1 : dayTime + (ticking ? p.gameTime() - gameTimeAtDayTime : 0);
            if (p.dayTime() != expected || p.tickDayTime() != ticking)
                show("time: " + p.dayTime() + (p.tickDayTime() ? " (day/night cycle on)" : " (day/night cycle off)"));
            dayTime = p.dayTime();
            gameTimeAtDayTime = p.gameTime();
            ticking = p.tickDayTime();
        } else if (packet instanceof ClientboundGameEventPacket p) {
            if (p.event() == ClientboundGameEventPacket.START_RAINING) raining = true;
            else if (p.event() == ClientboundGameEventPacket.STOP_RAINING) raining = false;
            else if (p.event() == ClientboundGameEventPacket.THUNDER_LEVEL_CHANGE) {
                String now = !raining ? "clear" : p.param() > 0 ? "thunder" : "rain";
                if (!now.equals(weather)) show("weather: " + now);
                weather = now;
            } else if (p.event() == ClientboundGameEventPacket.CHANGE_GAME_MODE) {
                GameType mode = GameType.byId((int) p.param());
                if (mode != gameMode) show("gamemode: " + mode.getName());
                gameMode = mode;
            }
        }
    }

    /** A chat line or a failure, as the player reads it. */
    public void show(String line) {
        // Lines go to the server's output consumer, prefixed with the player's name, instead of to
        // the player's chat.
        player.getServer().output.accept("[" + player.getGameProfile().getName() + "] " + line);
    }

    private void showBook(ItemStack book) {
        WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (content == null) return;
        show("book \"" + content.title().raw() + "\" opened:");
        for (int i = 0; i < content.pages().size(); i++) {
            if (content.pages().size() > 1) show("  -- page " + (i + 1) + " --");
            for (String line : render(content.pages().get(i).raw()).split("\n"))
                if (!line.isBlank()) show("  " + line.strip());
        }
    }

    /** The text of a component, each clickable part followed by its command in angle brackets. */
    public static String render(Component c) {
        StringBuilder sb = new StringBuilder(c.text());
        for (Component s : c.getSiblings()) sb.append(render(s));
        ClickEvent click = c.getStyle().getClickEvent();
        if (click == null) return sb.toString();
        String text = sb.toString();
        String trimmed = text.stripTrailing();
        return trimmed + " <" + click.getValue() + ">" + text.substring(trimmed.length());
    }
}
