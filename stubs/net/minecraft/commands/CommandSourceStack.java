// Stand-in of Minecraft's CommandSourceStack (Minecraft is not served here): who runs a command, where, at what permission.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permission;
    private final String name;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permission, String name) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permission = permission;
        this.name = name;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return level; }

    public Vec3 getPosition() { return position; }

    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean hasPermission(int level) { return permission >= level; }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(server, this.level, position, entity, level, name);
    }

    /**
     * The broadcast flag is ignored here; in Minecraft a true value also sends the message to
     * other operators and the server log.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) { tell(message.get(), ""); }

    /**
     * Minecraft shows a failure in red and adds no text prefix.
     */
    public void sendFailure(Component message) { tell(message, "failure: "); }

    private void tell(Component message, String prefix) {
        String text = prefix + ServerGamePacketListenerImpl.render(message);
        if (entity instanceof ServerPlayer p) p.connection.show(text);
        else server.output.accept("[" + name + "] " + text);
    }
}
