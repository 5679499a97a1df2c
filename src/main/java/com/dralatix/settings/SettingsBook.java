/*
 * Builds the Plan settings panels as written-book pages made of clickable text rows, each row
 * running a `/plan settings` command when clicked. `open` is the single output path: every page
 * builder assembles its components from the shared `header`, `button`, `link` and `done` helpers
 * and hands them to it. Values shown are read at render time from `PlanConfig`,
 * `EffectiveSettings` or the player's saved tag. The book exists only on the client, through slot
 * packets; the server-side inventory is never changed.
 */
package com.dralatix.settings;

import com.dralatix.PlanConfig;
import com.dralatix.dimension.DimType;
import com.dralatix.session.PlanSavedData;
import com.dralatix.session.Project;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.neoforged.fml.ModList;

/** Renders the Plan settings panel as an in-hand written book. Buttons are click-to-run-command
 *  text shown on a real book screen. Right after opening, the real held item is re-synced so the
 *  book is not kept in the player's hand. */
public final class SettingsBook {

    /** Shows the given pages in a temporary written book in the player's main hand. */
    public static void open(ServerPlayer player, List<Component> pages) {
        // The book is built fresh on every call and never stored in the player's server-side
        // inventory.
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        List<Filterable<Component>> filtered = new ArrayList<>();
        // Each page is wrapped with passThrough, so the filtered and unfiltered text of a page are
        // identical.
        for (Component page : pages) filtered.add(Filterable.passThrough(page));
        // Title "Plan Settings", author "Plan", generation 0, and the trailing true marks the page
        // components as already resolved.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough("Plan Settings"), "Plan", 0, filtered, true));

        // Hotbar indices 0–8 map to inventory-menu slots 36–44, so a selected index of 3 targets
        // menu slot 39.
        int containerSlot = 36 + player.getInventory().selected;
        // The current state id is reused for both slot packets because no server-side slot change
        // happens between them.
        int stateId = player.inventoryMenu.getStateId();
        // Container id 0 is the player's own inventory menu; this must reach the client before the
        // open-book packet so the main hand already holds the book when the screen reads it.
        player.connection.send(new ClientboundContainerSetSlotPacket(0, stateId, containerSlot, book));
        // The client opens the book screen from whatever it believes is in the main hand, which at
        // this point is the fake book.
        player.connection.send(new ClientboundOpenBookPacket(InteractionHand.MAIN_HAND));
        // Restore the real held item (hides the book from view when the screen closes).
        player.connection.send(new ClientboundContainerSetSlotPacket(
                0, stateId, containerSlot, player.getMainHandItem()));
    }

    // ---- components -----------------------------------------------------------

    private static MutableComponent header(String title) {
        // The two trailing newlines leave a blank line between the title and the first row.
        return Component.literal(title + "\n\n").withStyle(
                ChatFormatting.DARK_BLUE, ChatFormatting.BOLD);
    }

    /**
     * Renders one row as a bracketed label and value. Only the value takes the caller's colour, so
     * ON/OFF state stands out.
     */
    private static MutableComponent button(String label, String value, ChatFormatting valueColor, String command) {
        // The returned component is this dark-gray prefix; the label, value and closing bracket
        // are appended as its children.
        MutableComponent c = Component.literal("『 ").withStyle(ChatFormatting.DARK_GRAY);
        c.append(Component.literal(label + ": ").withStyle(ChatFormatting.BLACK));
        c.append(Component.literal(value).withStyle(valueColor));
        c.append(Component.literal(" 』\n").withStyle(ChatFormatting.DARK_GRAY));
        // The click event is set on the parent after the children are appended; children inherit
        // it, so clicking anywhere on the row runs the command. The row's trailing newline stacks
        // rows one per line.
        return c.withStyle(s -> s.withClickEvent(
                new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)));
    }

    /**
     * Navigation row that opens another page rather than changing a value.
     */
    private static MutableComponent link(String label, String command) {
        MutableComponent c = Component.literal("> " + label + "\n").withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD);
        return c.withStyle(s -> s.withClickEvent(
                new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)));
    }

    /**
     * The leading newline puts a blank line before the button; callers pass the command of the
     * page to return to.
     */
    private static MutableComponent done(String command) {
        MutableComponent c = Component.literal("\n[ Done ]\n").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD);
        return c.withStyle(s -> s.withClickEvent(
                new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)));
    }

    /** WorldEdit is optional — only gate on it when actually present. */
    private static boolean worldEditPresent() {
        // Catching Throwable makes any failure to query the mod list count as WorldEdit being
        // absent, which hides its rows.
        try { return ModList.get().isLoaded("worldedit"); }
        catch (Throwable t) { return false; }   // ModList unavailable → assume absent
    }

    /**
     * Green for ON and red for OFF, paired with `yn` in every boolean row.
     */
    private static ChatFormatting onOff(boolean v) {
        return v ? ChatFormatting.DARK_GREEN : ChatFormatting.RED;
    }

    private static String yn(boolean v) { return v ? "ON" : "OFF"; }

    // ---- pages ----------------------------------------------------------------

    public static void openChooser(ServerPlayer player, boolean op) {
        // Entry page; the op flag comes from the caller and decides whether the server link is
        // listed.
        MutableComponent page = header("Plan Settings");
        // Non-ops see only the world and player links.
        if (op) page.append(link("Server settings", "/plan settings server"));
        page.append(link("World settings", "/plan settings world"));
        page.append(link("Player settings", "/plan settings player"));
        open(player, List.of(page));
    }

    public static void openServer(ServerPlayer player) {
        // First server page: six global toggles and numbers, each read from `PlanConfig` while the
        // page is built.
        MutableComponent p1 = header("Server")
                .append(button("Disable for non-ops", yn(PlanConfig.disableForNonOps()), onOff(PlanConfig.disableForNonOps()), "/plan settings set server disableForNonOps"))
                .append(button("Max projects", String.valueOf(PlanConfig.maxProjects()), ChatFormatting.DARK_GREEN, "/plan settings set server maxProjects"))
                .append(button("Dimension pool", String.valueOf(PlanConfig.dimensionPool()), ChatFormatting.DARK_GREEN, "/plan settings set server dimensionPool"))
                .append(button("Day/night cycle", yn(PlanConfig.doDaylightCycle()), onOff(PlanConfig.doDaylightCycle()), "/plan settings set server doDaylightCycle"))
                .append(button("Allow Nether", yn(PlanConfig.allowNether()), onOff(PlanConfig.allowNether()), "/plan settings set server allowNether"))
                .append(button("Allow End", yn(PlanConfig.allowEnd()), onOff(PlanConfig.allowEnd()), "/plan settings set server allowEnd"));

        // A second page keeps the rows from overflowing one book page.
        MutableComponent p2 = header("Server")
                .append(button("Player settings", yn(PlanConfig.PLAYER_SETTINGS_ALLOWED.get()), onOff(PlanConfig.PLAYER_SETTINGS_ALLOWED.get()), "/plan settings set server playerSettingsAllowed"))
                .append(button("World settings", yn(PlanConfig.WORLD_SETTINGS_ALLOWED.get()), onOff(PlanConfig.WORLD_SETTINGS_ALLOWED.get()), "/plan settings set server worldSettingsAllowed"));
        if (worldEditPresent()) {
            // Only offer WorldEdit-allowed when the optional dependency is actually installed.
            p2.append(button("WorldEdit allowed", yn(PlanConfig.worldEditAllowed()), onOff(PlanConfig.worldEditAllowed()), "/plan settings set server worldEditAllowed"));
        }
        // The custom-seed rows and the three links always follow the optional WorldEdit row.
        p2.append(button("Allow custom seeds", yn(PlanConfig.ALLOW_CUSTOM_SEEDS.get()), onOff(PlanConfig.ALLOW_CUSTOM_SEEDS.get()), "/plan settings set server allowCustomSeeds"))
                .append(button("Allow custom superflat", yn(PlanConfig.ALLOW_CUSTOM_SUPERFLAT.get()), onOff(PlanConfig.ALLOW_CUSTOM_SUPERFLAT.get()), "/plan settings set server allowCustomSuperflat"))
                .append(link("Allowed commands", "/plan settings cmds server"))
                .append(link("Superflat settings", "/plan settings flat server"))
                .append(link("Regular settings", "/plan settings reg server"));

        // The page order in the list is the order in which the book shows them.
        open(player, List.of(p1, p2));
    }

    public static void openServerType(ServerPlayer player, boolean flat) {
        // The scope becomes the key prefix in each set command, for example "/plan settings set
        // server superflat.allowed".
        String scope = flat ? "superflat" : "regular";
        boolean random = flat ? PlanConfig.SUPERFLAT_RANDOM_SEED.get() : PlanConfig.REGULAR_RANDOM_SEED.get();
        String seed = flat ? PlanConfig.SUPERFLAT_SEED.get() : PlanConfig.REGULAR_SEED.get();

        MutableComponent page = header(flat ? "Superflat" : "Regular")
                .append(button("Allowed", yn(flat ? PlanConfig.SUPERFLAT_ALLOWED.get() : PlanConfig.REGULAR_ALLOWED.get()), onOff(flat ? PlanConfig.SUPERFLAT_ALLOWED.get() : PlanConfig.REGULAR_ALLOWED.get()), "/plan settings set server " + scope + ".allowed"))
                .append(button("Default gamemode", flat ? PlanConfig.SUPERFLAT_DEFAULT_GAMEMODE.get() : PlanConfig.REGULAR_DEFAULT_GAMEMODE.get(), ChatFormatting.DARK_AQUA, "/plan settings set server " + scope + ".gamemode"))
                .append(button("Default difficulty", flat ? PlanConfig.SUPERFLAT_DEFAULT_DIFFICULTY.get() : PlanConfig.REGULAR_DEFAULT_DIFFICULTY.get(), ChatFormatting.DARK_AQUA, "/plan settings set server " + scope + ".difficulty"))
                .append(button("Mob spawning", yn(flat ? PlanConfig.SUPERFLAT_MOB_SPAWNING.get() : PlanConfig.REGULAR_MOB_SPAWNING.get()), onOff(flat ? PlanConfig.SUPERFLAT_MOB_SPAWNING.get() : PlanConfig.REGULAR_MOB_SPAWNING.get()), "/plan settings set server " + scope + ".mobs"))
                .append(button("Spawn structures", yn(flat ? PlanConfig.SUPERFLAT_STRUCTURES.get() : PlanConfig.REGULAR_STRUCTURES.get()), onOff(flat ? PlanConfig.SUPERFLAT_STRUCTURES.get() : PlanConfig.REGULAR_STRUCTURES.get()), "/plan settings set server " + scope + ".structures"))
                .append(button("Random seed", yn(random), onOff(random), "/plan settings set server " + scope + ".randomSeed"));
        // The seed row is hidden while random seed is ON, since a fixed seed only matters when it
        // is OFF.
        if (!random) {
            // A null or blank seed is shown as "(default)"; the command is the same either way.
            page.append(button("Seed", (seed == null || seed.isBlank()) ? "(default)" : seed, ChatFormatting.DARK_GREEN, "/plan settings set server " + scope + ".seed"));
        }
        // Only the superflat page has a preset row.
        if (flat) {
            page.append(button("World type", PlanConfig.SUPERFLAT_PRESET.get(), ChatFormatting.DARK_AQUA, "/plan settings set server superflat.preset"));
        }
        // Done returns to the server page, where the Superflat and Regular links are.
        page.append(done("/plan settings server"));
        open(player, List.of(page));
    }

    /** Checklist of /plan subcommands guests may use; clicking a row runs its settings command. */
    public static void openCommands(ServerPlayer player, String scope, MinecraftServer server, Project project) {
        // World scope uses the project's effective list, and player scope the effective list
        // without a project. Any other scope, including "server", parses the raw config string.
        Set<String> allowed;
        if (scope.equals("world")) allowed = EffectiveSettings.allowedCommands(server, project);
        else if (scope.equals("player")) allowed = EffectiveSettings.allowedCommands(server, null);
        else allowed = parse(PlanConfig.ALLOWED_COMMANDS.get());
        // A player's own saved list, if present, replaces the effective list entirely; for example
        // "Tp, home" gives {tp, home}.
        if (scope.equals("player")) {
            CompoundTag ps = PlanSavedData.get(server).playerSettings(player.getUUID());
            if (ps.contains("AllowedCommands")) allowed = parse(ps.getString("AllowedCommands"));
        }
        MutableComponent page = header("Guest commands");
        // Rows come from `GATED_COMMANDS` in its order, so allowed entries not in that set are
        // never listed.
        for (String cmd : EffectiveSettings.GATED_COMMANDS) {
            boolean on = allowed.contains(cmd);
            // The set command appends "cmd." plus the subcommand to the scope, for example "/plan
            // settings set world cmd.home".
            page.append(button("/plan " + cmd, yn(on), onOff(on), "/plan settings set " + scope + " cmd." + cmd));
        }
        // Done leads back to the page matching the scope.
        page.append(done(scope.equals("server") ? "/plan settings server" : scope.equals("world") ? "/plan settings world" : "/plan settings player"));
        open(player, List.of(page));
    }

    /**
     * Turns a comma list into an ordered, lowercase, de-duplicated set. For example " Tp, home,,TP
     * " splits into " Tp", " home", "", "TP " and yields [tp, home].
     */
    private static Set<String> parse(String raw) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        // Empty pieces from doubled or trailing commas are dropped after trimming.
        for (String s : raw.split(",")) { s = s.trim().toLowerCase(); if (!s.isEmpty()) out.add(s); }
        return out;
    }

    public static void openWorld(ServerPlayer player, Project project) {
        // The server is taken from the player, so the effective values reflect the world the
        // player belongs to.
        MinecraftServer server = player.getServer();
        boolean day = EffectiveSettings.dayNight(server, project);
        // Mob spawning and difficulty are resolved against the project's world type, so superflat
        // and regular projects can differ.
        boolean mobs = EffectiveSettings.mobSpawning(server, project, project.type);
        String diff = EffectiveSettings.difficulty(server, project, project.type);
        String wlgm = EffectiveSettings.gamemode(server, project, true);
        // Computed even when WorldEdit is absent; it is only shown if the check below passes.
        boolean we = EffectiveSettings.worldEdit(server, project, player.getUUID());

        // The page title is the project's name.
        MutableComponent page = header(project.name)
                .append(button("Day/night cycle", yn(day), onOff(day), "/plan settings set world dayNight"))
                .append(button("Mob spawning", yn(mobs), onOff(mobs), "/plan settings set world mobs"))
                .append(button("Difficulty", diff, ChatFormatting.DARK_AQUA, "/plan settings set world difficulty"))
                .append(button("Guest gamemode", wlgm, ChatFormatting.DARK_AQUA, "/plan settings set world wlGamemode"));
        if (worldEditPresent())
            page.append(button("Guest WorldEdit", yn(we), onOff(we), "/plan settings set world worldEdit"));
        page.append(link("Guest commands", "/plan settings cmds world"));
        open(player, List.of(page));
    }

    public static void openPlayer(ServerPlayer player, PlanSavedData data) {
        // Unlike the world page, these rows show the player's raw stored values, falling back per
        // key when one is missing.
        CompoundTag ps = data.playerSettings(player.getUUID());
        // With no stored value, "creative" is shown rather than a config default.
        String wlgm = ps.contains("WlGamemode") ? ps.getString("WlGamemode") : "creative";
        // Missing WorldEdit and day/night entries fall back to the server-wide config values.
        boolean we = ps.contains("WorldEdit") ? ps.getBoolean("WorldEdit") : PlanConfig.worldEditAllowed();
        boolean day = ps.contains("DayNight") ? ps.getBoolean("DayNight") : PlanConfig.doDaylightCycle();

        MutableComponent page = header("Your defaults")
                .append(button("Guest gamemode", wlgm, ChatFormatting.DARK_AQUA, "/plan settings set player wlGamemode"));
        if (worldEditPresent())
            page.append(button("Guest WorldEdit", yn(we), onOff(we), "/plan settings set player worldEdit"));
        page.append(button("Day/night cycle", yn(day), onOff(day), "/plan settings set player dayNight"))
                .append(link("Guest commands", "/plan settings cmds player"))
                .append(link("Superflat defaults", "/plan settings flat player"))
                .append(link("Regular defaults", "/plan settings reg player"));
        open(player, List.of(page));
    }

    /** Per-player defaults for ONE world type: separate gamemode/difficulty/mobs for Superflat vs
     *  Regular. Seed + world type are server-wide, which is only noted here. When unset a
     *  value falls back to the matching server default. */
    public static void openPlayerType(ServerPlayer player, PlanSavedData data, boolean flat) {
        // Keys are chosen per world type so superflat and regular defaults are stored
        // independently in the same tag.
        CompoundTag ps = data.playerSettings(player.getUUID());
        String gmKey = flat ? "FlatGamemode" : "RegGamemode";
        String diffKey = flat ? "FlatDifficulty" : "RegDifficulty";
        String mobKey = flat ? "FlatMobs" : "RegMobs";
        // A missing key falls back to the matching server default of the same type.
        String gm = ps.contains(gmKey) ? ps.getString(gmKey)
                : flat ? PlanConfig.SUPERFLAT_DEFAULT_GAMEMODE.get() : PlanConfig.REGULAR_DEFAULT_GAMEMODE.get();
        String diff = ps.contains(diffKey) ? ps.getString(diffKey)
                : flat ? PlanConfig.SUPERFLAT_DEFAULT_DIFFICULTY.get() : PlanConfig.REGULAR_DEFAULT_DIFFICULTY.get();
        boolean mobs = ps.contains(mobKey) ? ps.getBoolean(mobKey)
                : (flat ? PlanConfig.SUPERFLAT_MOB_SPAWNING.get() : PlanConfig.REGULAR_MOB_SPAWNING.get());
        // Player scopes use the short prefixes "flat" and "reg", while the server page uses
        // "superflat" and "regular".
        String scope = flat ? "flat" : "reg";
        MutableComponent page = header(flat ? "Superflat defaults" : "Regular defaults")
                .append(button("Default gamemode", gm, ChatFormatting.DARK_AQUA, "/plan settings set player " + scope + ".gamemode"))
                .append(button("Default difficulty", diff, ChatFormatting.DARK_AQUA, "/plan settings set player " + scope + ".difficulty"))
                .append(button("Mob spawning", yn(mobs), onOff(mobs), "/plan settings set player " + scope + ".mobs"))
                .append(Component.literal("\nSeeds and world type are server-wide.\n")
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC))
                .append(done("/plan settings player"));
        // One page; Done returns to the player's main defaults page.
        open(player, List.of(page));
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private SettingsBook() {}
}
