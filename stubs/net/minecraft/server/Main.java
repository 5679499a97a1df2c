// The start (a stand-in of the host; Minecraft and NeoForge are not served here): makes the stand-in server on a
// world folder, makes the mod as FML does, posts the start-up events, then runs console lines until "stop".
package net.minecraft.server;

import com.dralatix.Plan;

import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;
import io.wispforest.accessories.api.AccessoriesCapability;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import top.theillusivec4.curios.api.CuriosApi;

public final class Main {
    private static ModContainer mod;

    public static void main(String[] args) throws IOException {
        // Minecraft's Main reads named options and server.properties for the world name; here only
        // the first argument counts, as the world folder, with "world" when it is absent.
        MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : "world"), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && run(server, line)) { }
        if (line == null) stop(server);
    }

    /** Starts a server on the world folder with the mod loaded, as FML and the dedicated server would. */
    public static MinecraftServer start(Path world, Consumer<String> output) throws IOException {
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer("plan");
        mod = container;
        new Plan(modBus, container);
        modBus.post(new RegisterEvent(Registries.CHUNK_GENERATOR, BuiltInRegistries.CHUNK_GENERATOR));
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        // Accessories and Curios make their attachment types at start-up, before any player data is read.
        List.of(AccessoriesCapability.ATTACHMENT, CuriosApi.ATTACHMENT);
        MinecraftServer server = new MinecraftServer(world, output);
        container.loadServerConfigs(world); // after the dimension files are decoded, as on the host
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), new CommandBuildContext() {}));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /** Runs one console line, then ticks until no task is queued; false once the server stopped. */
    public static boolean run(MinecraftServer server, String line) {
        // The dedicated server runs each console line as a command; here a line is a script word
        // (join, op, tick, border, spawn, forceload, block, stop) or a player name followed by an
        // action or a slash command, and a leading # marks a comment line.
        String[] w = line.trim().split(" +");
        if (w[0].isEmpty() || w[0].startsWith("#")) return true;
        try {
            // In Minecraft, stop is an operator command run through the dispatcher; here the
            // console word itself ends the loop without going through commands.
            if (w[0].equals("stop")) {
                stop(server);
                return false;
            }
            console(server, line.stripLeading(), w);
        } catch (RuntimeException | IOException e) {
            server.output.accept("[server] error: " + e);
        }
        int ticks = 0;
        // A Minecraft server ticks by itself about twenty times a second; here the world advances
        // only after a line: one tick, then more while tasks stay queued, at most 100 in all.
        do server.tickServer(); while (server.hasPendingTasks() && ++ticks < 100);
        return true;
    }

    private static void stop(MinecraftServer server) {
        server.stopServer();
        mod.unloadServerConfigs();
        server.output.accept("[server] stopped");
    }

    private static void console(MinecraftServer server, String line, String[] w) throws IOException {
        switch (w[0]) {
            case "join" -> { server.getPlayerList().join(w[1]); return; }
            case "op" -> { server.getPlayerList().op(w[1]); server.output.accept("[server] " + w[1] + " is an operator"); return; }
            case "tick" -> { for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 1; i--) server.tickServer(); return; }
            case "border" -> { server.overworld().getWorldBorder().setSize(Double.parseDouble(w[1])); return; }
            case "spawn" -> { spawn(server, w); return; }
            case "forceload" -> {
                level(server, w[1]).setChunkForced(Integer.parseInt(w[2]) >> 4, Integer.parseInt(w[3]) >> 4, true);
                server.output.accept("[server] forced chunk of " + w[2] + " " + w[3] + " in " + w[1]);
                return;
            }
            case "block" -> {
                server.output.accept("[server] " + w[1] + " " + w[2] + " " + w[3] + " " + w[4] + ": "
                        + level(server, w[1]).getBlockState(pos(w, 2)));
                return;
            }
            default -> { }
        }
        ServerPlayer p = server.getPlayerList().getPlayerByName(w[0]);
        if (p == null) {
            server.output.accept("[server] unknown line or player not online: " + line);
            return;
        }
        String rest = line.substring(w[0].length()).stripLeading();
        if (rest.startsWith("/")) {
            server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), rest);
            return;
        }
        switch (w[1]) {
            case "quit" -> server.getPlayerList().remove(p);
            case "tab" -> p.connection.show("suggestions: " + String.join(", ",
                    server.getCommands().getDispatcher().complete(rest.substring(3).stripLeading(), p.createCommandSourceStack())));
            case "portal" -> {
                ServerLevel to = level(server, w[2]);
                if (!NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(p, to.dimension())).isCanceled())
                    p.teleportTo(to, p.getX(), to.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.blockPosition().getX(), p.blockPosition().getZ()), p.getZ(), Set.of(), p.getYRot(), p.getXRot());
            }
            case "teleport" -> p.teleportTo(level(server, w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]), Set.of(), p.getYRot(), p.getXRot());
            case "use" -> {
                var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, new ItemStack(item(w[2])), pos(w, 3), Direction.valueOf(w[6].toUpperCase())));
                p.connection.show("use " + w[2] + ": " + (event.isCanceled() ? event.getCancellationResult() : "PASS"));
            }
            case "hurt" -> {
                Entity attacker = w.length > 4 ? EntityType.MOBS.get(w[4]).create(p.level()) : null;
                var event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(p, new DamageSource(
                        ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.parse(w[2])), attacker), Float.parseFloat(w[3])));
                p.connection.show(event.isCanceled() ? "damage cancelled" : "took " + event.getAmount() + " damage");
            }
            case "respawn" -> server.getPlayerList().respawn(p);
            case "advance" -> {
                AdvancementHolder adv = new AdvancementHolder(ResourceLocation.parse(w[2]));
                p.getAdvancements().award(adv, AdvancementProgress.CRITERION);
                p.connection.show("advancement " + w[2] + ": " + (p.getAdvancements().getOrStartProgress(adv).isDone() ? "done" : "not done"));
            }
            case "quest" -> {
                var quest = new ObjectCompletedEvent.QuestObject(w[2]);
                var team = ObjectCompletedEvent.TeamData.get(p.getUUID());
                team.complete(quest, p);
                p.connection.show("quest " + w[2] + ": " + (team.isCompleted(quest) ? "completed" : "not completed"));
            }
            case "sign" -> {
                BlockPos at = p.connection.openSign;
                if (at != null && p.serverLevel().getBlockEntity(at) instanceof SignBlockEntity sign
                        && p.getUUID().equals(sign.getPlayerWhoMayEdit())) {
                    String text = rest.substring(4).trim();
                    sign.updateText(t -> t.setMessage(0, Component.literal(text)), true);
                    sign.setAllowedPlayerEditor(null);
                    p.connection.openSign = null;
                } else {
                    p.connection.show("no sign editor is open");
                }
            }
            case "put" -> {
                String[] slot = w[2].split("\\.");
                containers(p).get(slot.length > 2 ? slot[0] + "." + slot[1] : slot[0])
                        .setItem(Integer.parseInt(slot[slot.length - 1]), new ItemStack(item(w[3]), w.length > 4 ? Integer.parseInt(w[4]) : 1));
            }
            case "inv" -> {
                List<String> items = new ArrayList<>();
                containers(p).forEach((name, c) -> {
                    for (int i = 0; i < c.getContainerSize(); i++)
                        if (!c.getItem(i).isEmpty()) items.add(name + "." + i + "=" + c.getItem(i));
                });
                p.connection.show("inventory: " + (items.isEmpty() ? "(empty)" : String.join(", ", items)));
            }
            default -> server.output.accept("[server] unknown line: " + line);
        }
    }

    /** inv, ender, accessories.KEY and curios.KEY containers of a player. */
    private static Map<String, Container> containers(ServerPlayer p) {
        Map<String, Container> out = new java.util.LinkedHashMap<>();
        out.put("inv", p.getInventory());
        out.put("ender", p.getEnderChestInventory());
        AccessoriesCapability.get(p).getContainers().forEach((k, v) -> out.put("accessories." + k, v.getAccessories()));
        CuriosApi.getCuriosInventory(p).orElseThrow().getCurios().forEach((k, v) -> out.put("curios." + k, new Container() {
            @Override public int getContainerSize() { return v.getStacks().getSlots(); }
            @Override public ItemStack getItem(int slot) { return v.getStacks().getStackInSlot(slot); }
            @Override public void setItem(int slot, ItemStack stack) { v.getStacks().setStackInSlot(slot, stack); }
        }));
        return out;
    }

    private static void spawn(MinecraftServer server, String[] w) {
        ServerLevel level = level(server, w[2]);
        Mob mob = EntityType.MOBS.get(w[1]).create(level);
        BlockPos at = pos(w, 3);
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        boolean cancelled = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level)).isSpawnCancelled();
        if (!cancelled) level.addFreshEntity(mob);
        int mobs = 0;
        for (Entity e : level.getAllEntities()) mobs++;
        server.output.accept("[server] " + w[1] + (cancelled ? " spawn cancelled" : " spawned") + " in " + w[2] + " (" + mobs + " mobs there)");
    }

    private static ServerLevel level(MinecraftServer server, String id) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
        if (level == null) throw new IllegalArgumentException("no level " + id);
        return level;
    }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    private static Item item(String id) { return new Item(ResourceLocation.parse(id)); }

    private Main() {}
}
