/*
 * Builds the Brigadier tree for /plan and implements every handler it dispatches to. Most handlers
 * resolve the calling player, load PlanSavedData from the server, find a Project by session, name
 * or owner, and then hand off to SessionManager to move the player, to SettingsBook to show a
 * menu, or to a vanilla command run at raised permission. settingsSet is the single write path for
 * the settings menus: it changes a PlanConfig value, a Project field or the caller's
 * player-settings tag, and then reopens the menu that matches the key. Each handler returns 1 on
 * success, or returns 0 after sendFailure, so Brigadier reports the right outcome.
 */
package com.dralatix.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.dralatix.PlanConfig;
import com.dralatix.dimension.DimType;
import com.dralatix.dimension.PlanDimensions;
import com.dralatix.guard.DifficultyGuard;
import com.dralatix.pool.SlotAllocator;
import com.dralatix.session.PlanSavedData;
import com.dralatix.session.PlanState;
import com.dralatix.session.PlanWorldState;
import com.dralatix.session.Project;
import com.dralatix.session.SessionManager;
import com.dralatix.settings.EffectiveSettings;
import com.dralatix.settings.SettingsBook;
import com.dralatix.settings.SignInput;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.ModConfigSpec;

/** The {@code /plan} command tree. */
public final class PlanCommand {

    /** The literal set accepted by /plan gamemode. */
    private static final Set<String> GAMEMODES =
            Set.of("survival", "creative", "adventure", "spectator");

    // Shared executors for the /plan fill and /plan locate leaves.
    private static final Command<CommandSourceStack> FILL = PlanCommand::planFill;
    /**
     * The fill and locate executors read the raw input text through tailAfter, not the typed
     * arguments, so the argument types on those leaves only drive parsing and suggestions.
     */
    private static final Command<CommandSourceStack> LOCATE = PlanCommand::planLocate;

    /** Join suggestions: default worlds plus "<owner>'s <name>" for every accessible project. */
    private static final SuggestionProvider<CommandSourceStack> JOIN_SUGGEST = (ctx, b) -> {
        // getPlayer gives null when the source is not a player, such as the console or a command
        // block, and then no suggestions are offered.
        ServerPlayer p = ctx.getSource().getPlayer();
        if (p != null) {
            PlanSavedData data = PlanSavedData.get(p.getServer());
            // The list starts with the two type keywords that join checks first, followed by one
            // entry per accessible project.
            List<String> names = new ArrayList<>(List.of("superflat", "regular"));
            for (Project pr : data.accessible(p.getUUID()))
                names.add(pr.owner.equals(p.getUUID()) ? pr.name : ownerName(p.getServer(), pr.owner) + "'s " + pr.name);
            return SharedSuggestionProvider.suggest(names, b);
        }
        // An empty suggestion set is returned for sources that aren't players.
        return b.buildFuture();
    };
    /** Delete/relocate suggestions: the caller's own project names. */
    private static final SuggestionProvider<CommandSourceStack> OWN_SUGGEST = (ctx, b) -> {
        ServerPlayer p = ctx.getSource().getPlayer();
        if (p != null) {
            PlanSavedData data = PlanSavedData.get(p.getServer());
            List<String> names = new ArrayList<>();
            // Only owned projects are suggested, which matches the owner-only lookup that delete
            // performs.
            for (Project pr : data.owned(p.getUUID())) names.add(pr.name);
            return SharedSuggestionProvider.suggest(names, b);
        }
        return b.buildFuture();
    };

    /**
     * Every branch hangs off one root literal that is registered once at the end, so the root's
     * requires check gates the whole tree.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext ctxBuild) {
        // When disableForNonOps is off, anyone may use /plan; when it is on, only sources at
        // permission level 2 or higher see the command.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("plan")
                .requires(src -> !PlanConfig.disableForNonOps() || src.hasPermission(2));

        // The type is a single word and the name is optional and greedy, so names may contain
        // spaces. The form without a name passes null and leaves naming to createProject.
        root.then(Commands.literal("create").then(Commands
                .argument("type", StringArgumentType.word())
                .suggests((c, b) -> { b.suggest("superflat"); b.suggest("regular"); return b.buildFuture(); })
                .executes(c -> create(c.getSource(), StringArgumentType.getString(c, "type"), null))
                .then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(c -> create(c.getSource(), StringArgumentType.getString(c, "type"),
                                StringArgumentType.getString(c, "name")))
                )
        ));

        // A bare /plan join re-enters the last project. The greedy target keeps spaces and the "'s
        // " separator intact for join to split.
        root.then(Commands.literal("join")
                .executes(c -> joinPrevious(c.getSource()))
                .then(Commands.argument("target", StringArgumentType.greedyString())
                        .suggests(JOIN_SUGGEST)
                        .executes(c -> join(c.getSource(), StringArgumentType.getString(c, "target")))
                )
        );

        // leave has no arguments, and its handler works out by itself whether a session exists.
        root.then(Commands.literal("leave")
                .executes(c -> leave(c.getSource()))
        );

        // EntityArgument.player only accepts a player who is online, so invites can only target
        // connected players.
        root.then(Commands.literal("invite").then(Commands
                .argument("target", EntityArgument.player())
                .executes(c -> invite(c.getSource(), EntityArgument.getPlayer(c, "target")))
        ));

        // whitelist also needs an online target because grantAndNotify messages the target
        // directly.
        root.then(Commands.literal("whitelist").then(Commands
                .argument("target", EntityArgument.player())
                .executes(c -> whitelist(c.getSource(), EntityArgument.getPlayer(c, "target")))
        ));

        // revoke takes a plain word rather than an entity so that offline players can be named.
        // resolvePlayer turns the word into a UUID.
        root.then(Commands.literal("revoke").then(Commands
                .argument("player", StringArgumentType.word())
                .executes(c -> revoke(c.getSource(), StringArgumentType.getString(c, "player")))
        ));

        // The name is greedy so that project names containing spaces match the names stored by
        // create.
        root.then(Commands.literal("delete").then(Commands
                .argument("name", StringArgumentType.greedyString())
                .suggests(OWN_SUGGEST)
                .executes(c -> delete(c.getSource(), StringArgumentType.getString(c, "name")))
        ));

        // Both forms call the same handler, which works from the caller's current session project.
        root.then(Commands.literal("relocate")
                .executes(c -> relocate(c.getSource(), null))
                .then(Commands.argument("name", StringArgumentType.greedyString())
                        .suggests(OWN_SUGGEST)
                        .executes(c -> relocate(c.getSource(), StringArgumentType.getString(c, "name")))
                )
        );

        // list prints every project the caller can access, including projects shared with them.
        root.then(Commands.literal("list")
                .executes(c -> list(c.getSource()))
        );

        // debug reports what the server sees for the caller's current level and position.
        root.then(Commands.literal("debug")
                .executes(c -> debug(c.getSource()))
        );

        // /plan fill ... : every fill mode piped straight to vanilla /fill.
        RequiredArgumentBuilder<CommandSourceStack, BlockInput> block = Commands
                .argument("block", BlockStateArgument.block(ctxBuild))
                .executes(FILL);
        // Each mode literal can end the command or be followed by a filter block. The text is
        // forwarded unchanged, so vanilla /fill does its own final parse.
        for (String mode : new String[]{"replace", "destroy", "keep", "hollow", "outline"}) {
            // The same FILL executor sits on the block, mode and filter nodes, so any of these can
            // end the command.
            block.then(Commands.literal(mode)
                    .executes(FILL)
                    .then(Commands.argument("filter", BlockStateArgument.block(ctxBuild))
                            .executes(FILL)));
        }
        // The resulting shape is fill <from> <to> <block> [mode [filter]], mirroring the vanilla
        // argument order so the raw tail can be forwarded.
        root.then(Commands.literal("fill").then(Commands
                .argument("from", BlockPosArgument.blockPos())
                .then(Commands.argument("to", BlockPosArgument.blockPos()).then(block))
        ));

        // /plan locate ... : the three locate targets, piped to vanilla /locate.
        root.then(Commands.literal("locate")
                .then(Commands.literal("structure").then(Commands
                        .argument("structure", ResourceOrTagKeyArgument.resourceOrTagKey(Registries.STRUCTURE))
                        .executes(LOCATE)))
                .then(Commands.literal("biome").then(Commands
                        .argument("biome", ResourceOrTagKeyArgument.resourceOrTagKey(Registries.BIOME))
                        .executes(LOCATE)))
                .then(Commands.literal("poi").then(Commands
                        .argument("poi", ResourceOrTagKeyArgument.resourceOrTagKey(Registries.POINT_OF_INTEREST_TYPE))
                        .executes(LOCATE)))
        );

        // /plan time|weather|clear|gamemode — whitelisted thin wrappers.
        root.then(Commands.literal("time").then(Commands
                .argument("value", StringArgumentType.word())
                .suggests((c, b) -> { for (String v : new String[]{"day", "noon", "night", "midnight"}) b.suggest(v); return b.buildFuture(); })
                .executes(c -> planTime(c.getSource(), StringArgumentType.getString(c, "value")))));
        // The suggestions list the three supported types, but the word accepts any text, and
        // planWeather rejects the rest.
        root.then(Commands.literal("weather").then(Commands
                .argument("type", StringArgumentType.word())
                .suggests((c, b) -> { for (String v : new String[]{"clear", "rain", "thunder"}) b.suggest(v); return b.buildFuture(); })
                .executes(c -> planWeather(c.getSource(), StringArgumentType.getString(c, "type")))));
        // clear takes no arguments because the forwarded vanilla command always targets @s.
        root.then(Commands.literal("clear").executes(c -> planClear(c.getSource())));
        // Suggestions come from GAMEMODES, but any word parses here, and planGamemode checks it
        // against the same set.
        root.then(Commands.literal("gamemode").then(Commands
                .argument("mode", StringArgumentType.word())
                .suggests((c, b) -> { GAMEMODES.forEach(b::suggest); return b.buildFuture(); })
                .executes(c -> planGamemode(c.getSource(), StringArgumentType.getString(c, "mode")))));

        // /plan settings [server|world|player|cmds|flat|reg|set] — server is operator-only.
        root.then(Commands.literal("settings")
                .executes(c -> settingsRoot(c.getSource()))
                .then(Commands.literal("server").requires(s -> s.hasPermission(2)).executes(c -> { SettingsBook.openServer(req(c)); return 1; }))
                .then(Commands.literal("world").executes(c -> settingsWorld(c.getSource())))
                .then(Commands.literal("player").executes(c -> settingsPlayer(c.getSource())))
                .then(Commands.literal("cmds").then(Commands
                        .argument("scope", StringArgumentType.word())
                        .executes(c -> settingsCmds(c.getSource(), StringArgumentType.getString(c, "scope")))))
                .then(Commands.literal("flat").then(Commands
                        .argument("scope", StringArgumentType.word())
                        .executes(c -> settingsType(c.getSource(), StringArgumentType.getString(c, "scope"), true))))
                .then(Commands.literal("reg").then(Commands
                        .argument("scope", StringArgumentType.word())
                        .executes(c -> settingsType(c.getSource(), StringArgumentType.getString(c, "scope"), false))))
                .then(Commands.literal("set").then(Commands
                        .argument("scope", StringArgumentType.word())
                        .then(Commands.argument("key", StringArgumentType.word())
                                .executes(c -> settingsSet(c.getSource(), StringArgumentType.getString(c, "scope"),
                                        StringArgumentType.getString(c, "key"), null))
                                .then(Commands.argument("value", StringArgumentType.greedyString())
                                        .executes(c -> settingsSet(c.getSource(), StringArgumentType.getString(c, "scope"),
                                                StringArgumentType.getString(c, "key"), StringArgumentType.getString(c, "value")))))))
        );

        // Registration happens only after every branch is attached, so the dispatcher receives the
        // complete tree in one call.
        dispatcher.register(root);
    }

    // ------------------------------------------------------------------ create / join

    /** An owner's display name even if they're offline (server profile cache). */
    private static String ownerName(MinecraftServer server, UUID owner) {
        // An online player is checked first because their current profile name is always
        // available.
        ServerPlayer online = server.getPlayerList().getPlayer(owner);
        if (online != null) return online.getGameProfile().getName();
        // The profile cache is null-checked before use, and a null cache is treated like a miss.
        Optional<GameProfile> cached =
                server.getProfileCache() == null ? Optional.empty() : server.getProfileCache().get(owner);
        // A cache miss falls back to the fixed label "Someone". This label shows up in
        // suggestions, lists and invite links.
        return cached.map(GameProfile::getName).orElse("Someone");
    }

    private static int create(CommandSourceStack src, String typeArg, String name) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException for sources that aren't players, and
        // Brigadier reports that as a command failure.
        ServerPlayer player = src.getPlayerOrException();
        // fromArg gives null for an unrecognized word, and that case is reported before any config
        // or data lookup.
        DimType type = DimType.fromArg(typeArg);
        if (type == null) {
            src.sendFailure(Component.literal("Unknown type '" + typeArg + "'. Use superflat or regular."));
            return 0;
        }
        // The per-type allow switch in PlanConfig is checked before anything is created, so a
        // disabled type never produces a project.
        if (!PlanConfig.allowed(type)) {
            src.sendFailure(Component.literal(type.arg() + " projects are disabled on this server."));
            return 0;
        }
        PlanSavedData data = PlanSavedData.get(player.getServer());
        // The failure message treats a null result as reaching the project limit set by
        // PlanConfig.maxProjects.
        Project project = data.createProject(player.getUUID(), type, name);
        if (project == null) {
            src.sendFailure(Component.literal("You've reached the project limit ("
                    + PlanConfig.maxProjects() + "). Delete one with /plan delete <name>."));
            return 0;
        }
        // The project has already been created and is not removed if entering fails, so it still
        // shows in list and can be joined later.
        if (!SessionManager.enter(player, project)) {
            src.sendFailure(Component.literal("Could not open the project (is its dimension loaded?)."));
            return 0;
        }
        // Success is reported only after SessionManager.enter succeeds.
        player.sendSystemMessage(Component.literal("Created and entered project \"" + project.name + "\".")
                .withStyle(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Resolves the target in three ways, in this order: a type keyword, an "<owner>'s <name>"
     * string, or a bare name of one of the caller's own projects.
     */
    private static int join(CommandSourceStack src, String target) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        MinecraftServer server = player.getServer();
        PlanSavedData data = PlanSavedData.get(server);
        // Trimming removes stray spaces at the edges of the greedy argument, which would otherwise
        // break the exact and case-insensitive name matches.
        target = target.trim();

        // A target that DimType.fromArg recognizes is always treated as a type keyword, so it
        // takes priority over any project with the same name.
        DimType type = DimType.fromArg(target);
        Project project;
        if (type != null) {
            // "superflat" / "regular" == "your default <type> world"; created on first use.
            project = data.findMain(player.getUUID(), type);
            // The default world of a type is created the first time it is joined, with a null
            // name. If creation fails, project stays null and the shared check further down
            // reports it.
            if (project == null) project = data.createProject(player.getUUID(), type, null);
        } else {
            // The condition sep > 0 requires a non-empty owner part, so a target that begins with
            // "'s " falls through to the bare-name branch.
            int sep = target.indexOf("'s ");
            if (sep > 0) {
                // "<owner>'s <project name>"
                String owner = target.substring(0, sep);
                // Only the first "'s " splits the text. For example, "Sam's My Base" gives sep 3,
                // owner "Sam" and project name "My Base" taken from index 6. An owner name
                // therefore cannot contain "'s ", but a project name can.
                String projName = target.substring(sep + 3).trim();
                // An owner who can't be resolved leaves project null, which produces the same
                // message as an unknown project.
                UUID ownerId = resolvePlayer(server, owner);
                project = null;
                if (ownerId != null) {
                    for (Project p : data.owned(ownerId)) {
                        // Project names are compared case-insensitively, and the first match among
                        // the owner's projects wins.
                        if (p.name.equalsIgnoreCase(projName)) { project = p; break; }
                    }
                }
                // Finding the project isn't enough: canAccess must also admit the caller, so
                // projects that aren't shared stay unreachable even when their name is known.
                if (project == null || !data.canAccess(project, player.getUUID())) {
                    src.sendFailure(Component.literal("No project \"" + target + "\" you can access."));
                    return 0;
                }
            } else {
                // bare name == your own project
                project = data.findOwnedByName(player.getUUID(), target);
                if (project == null) {
                    src.sendFailure(Component.literal("You have no project named \"" + target + "\"."));
                    return 0;
                }
            }
        }
        // The null check here covers only the type-keyword branch, because the other two branches
        // have already returned on null.
        if (project == null || !SessionManager.enter(player, project)) {
            src.sendFailure(Component.literal("Could not join that project."));
            return 0;
        }
        player.sendSystemMessage(Component.literal("Joined project \"" + project.name + "\".")
                .withStyle(ChatFormatting.GREEN));
        return 1;
    }

    private static int leave(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        // Without a session record, a player still in a creative dimension is sent back to the
        // overworld so /plan leave always works.
        if (!SessionManager.leave(player)) {
            // The fallback applies only inside a creative dimension. Outside one, the caller
            // simply isn't in a project and gets a failure.
            if (PlanDimensions.isCreativeDim(player.level().dimension())) {
                // eject moves the player out without restoring a session, which is why its message
                // says only that the player was returned.
                SessionManager.eject(player);
                player.sendSystemMessage(Component.literal("Returned you to the overworld.")
                        .withStyle(ChatFormatting.YELLOW));
                return 1;
            }
            src.sendFailure(Component.literal("You are not in a plan project."));
            return 0;
        }
        player.sendSystemMessage(Component.literal("Left the project; your items and place are restored.")
                .withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    /** Re-enter the last project joined. */
    private static int joinPrevious(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        PlanSavedData data = PlanSavedData.get(player.getServer());
        // The stored last-project id can point to a project that has been deleted since, in which
        // case getProject gives null.
        UUID last = data.getLastProject(player.getUUID());
        Project project = last == null ? null : data.getProject(last);
        // Access is checked again here because an invite or whitelist entry may have been revoked
        // since the last visit.
        if (project == null || !data.canAccess(project, player.getUUID())) {
            src.sendFailure(Component.literal("No previous project. Use /plan join <name> or /plan create."));
            return 0;
        }
        // Entering can still fail after every lookup has succeeded, and that case gets its own
        // message.
        if (!SessionManager.enter(player, project)) {
            src.sendFailure(Component.literal("Could not open that project."));
            return 0;
        }
        player.sendSystemMessage(Component.literal("Returned to \"" + project.name + "\".")
                .withStyle(ChatFormatting.GREEN));
        return 1;
    }

    // ------------------------------------------------------------------ access & admin

    private static int invite(CommandSourceStack src, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer inviter = src.getPlayerOrException();
        PlanSavedData data = PlanSavedData.get(inviter.getServer());
        // getSessionProject gives the project the inviter is currently in, so invites always refer
        // to the present world.
        Project project = data.getSessionProject(inviter.getUUID());
        if (project == null) {
            src.sendFailure(Component.literal("You must be inside a project to invite someone."));
            return 0;
        }
        // The permission check comes after the project lookup. EffectiveSettings.commandAllowed
        // decides whether this caller may use "invite" in this project.
        if (!allowed(src, inviter, "invite")) return 0;
        // Inviting the owner is rejected because the owner needs no grant to enter.
        if (target.getUUID().equals(project.owner)) {
            src.sendFailure(Component.literal("That player owns this project."));
            return 0;
        }
        // A temporary invite is recorded under the project id. revoke clears it through
        // clearTempInvite.
        data.addTempInvite(project.id, target.getUUID());
        data.touch();
        // The last argument, false, selects the wording for a temporary invite in both messages.
        grantAndNotify(inviter, target, project, false);
        return 1;
    }

    private static int whitelist(CommandSourceStack src, ServerPlayer target) throws CommandSyntaxException {
        // Only the owner may whitelist, unlike invite, which is gated by the command allow-list.
        ServerPlayer owner = src.getPlayerOrException();
        PlanSavedData data = PlanSavedData.get(owner.getServer());
        Project project = data.getSessionProject(owner.getUUID());
        // The caller must be in a session and must own that session's project.
        if (project == null || !project.owner.equals(owner.getUUID())) {
            src.sendFailure(Component.literal("You must be inside a project you own to whitelist someone."));
            return 0;
        }
        if (target.getUUID().equals(project.owner)) {
            src.sendFailure(Component.literal("That player owns this project."));
            return 0;
        }
        // Whitelisting adds the target to the project's permanent members, while invite uses the
        // temporary invite store.
        project.members.add(target.getUUID());
        data.touch();
        grantAndNotify(owner, target, project, true);
        return 1;
    }

    /** Shared grant messaging: the target gets a clickable join link, the granter an echo. */
    private static void grantAndNotify(ServerPlayer inviter, ServerPlayer target,
                                       Project project, boolean permanent) {
        // The link rebuilds the "<owner>'s <name>" form that join parses, so clicking it runs join
        // from the target's side under the target's own permissions.
        String joinCmd = "/plan join " + ownerName(inviter.getServer(), project.owner) + "'s "
                + project.name;
        // Invites are temporary; whitelisting is permanent.
        String note = permanent ? " (rejoin any time)" : " (temporary \u2014 you'll need another "
                + "invite after you leave)";
        // The text has three parts: plain text, a bold green clickable "[here]" that runs joinCmd
        // and shows it on hover, and the closing note.
        Component msg = Component.literal(inviter.getName().getString()
                        + (permanent ? " whitelisted you on \"" : " invited you to \"")
                        + project.name + "\"! Click ")
                .append(Component.literal("[here]").withStyle(s -> s.withColor(ChatFormatting.GREEN)
                        .withBold(true).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                joinCmd)).withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.literal(joinCmd)))))
                .append(Component.literal(" to join" + note + "."));
        // The target always receives the invite text, and the granter receives a gray
        // confirmation.
        target.sendSystemMessage(msg);
        inviter.sendSystemMessage(Component.literal((permanent ? "Whitelisted " : "Invited ")
                + target.getName().getString() + " to \"" + project.name + "\".")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Removes either a permanent membership or a pending invite from the caller's owned session
     * project, and sends the target out if they are inside.
     */
    private static int revoke(CommandSourceStack src, String targetName) throws CommandSyntaxException {
        ServerPlayer owner = src.getPlayerOrException();
        MinecraftServer server = owner.getServer();
        PlanSavedData data = PlanSavedData.get(server);
        Project project = data.getSessionProject(owner.getUUID());
        if (project == null || !project.owner.equals(owner.getUUID())) {
            src.sendFailure(Component.literal("You must be inside a project you own to revoke access."));
            return 0;
        }
        // A name that can't be resolved gives a null id, which leaves removed false and ends in
        // the "isn't on this project" failure.
        UUID targetId = resolvePlayer(server, targetName);
        // Member removal is attempted first, and the null check keeps both calls from receiving a
        // null id.
        boolean removed = targetId != null && project.members.remove(targetId);
        // removed becomes true if either store held the target, so revoking a guest who is only
        // invited still succeeds.
        if (targetId != null && data.clearTempInvite(project.id, targetId)) removed = true; // drops a pending invite
        if (!removed) {
            src.sendFailure(Component.literal(targetName + " isn't on this project."));
            return 0;
        }
        data.touch();
        // targetId is non-null here, because removed can only be true when the name resolved.
        ServerPlayer online = server.getPlayerList().getPlayer(targetId);
        // A guest who is online but in a different project's session is left where they are.
        if (online != null && project.id.equals(data.getSessionProjectId(targetId)))
            SessionManager.leave(online);
        owner.sendSystemMessage(Component.literal("Revoked " + targetName + "'s access to \""
                + project.name + "\".").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    private static int delete(CommandSourceStack src, String name) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        MinecraftServer server = player.getServer();
        PlanSavedData data = PlanSavedData.get(server);
        // The name is trimmed to match how join treats bare names, and only the caller's own
        // projects are searched.
        Project project = data.findOwnedByName(player.getUUID(), name.trim());
        if (project == null) {
            src.sendFailure(Component.literal("You have no project named \"" + name + "\"."));
            return 0;
        }
        // Move everyone currently inside out first.
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            if (project.id.equals(data.getSessionProjectId(online.getUUID())))
                SessionManager.leave(online);
        }
        // purge runs while the project record still exists. removeProject then drops it, so this
        // order has to be kept.
        SlotAllocator.purge(server, data, project);
        data.removeProject(project.id);
        // The message reports the revert as underway rather than finished.
        player.sendSystemMessage(Component.literal("Deleted project \"" + project.name
                + "\"; its area is being reverted.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    private static int relocate(CommandSourceStack src, String name) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        PlanSavedData data = PlanSavedData.get(player.getServer());
        Project project = data.getSessionProject(player.getUUID());
        if (project == null) {
            src.sendFailure(Component.literal("You must be inside a project. (Each project now has its own world, so plots no longer need moving.)"));
            return 0;
        }
        // With a world per project there is nothing to move, so this returns you to the project's spawn.
        ServerLevel level = (ServerLevel) player.level();
        // spawnFor works out the project's spawn point in that level, and managedTeleport moves
        // the player there without leaving the session.
        SessionManager.managedTeleport(player, level, SlotAllocator.spawnFor(level, project));
        player.sendSystemMessage(Component.literal("Returned to the spawn of \"" + project.name + "\".")
                .withStyle(ChatFormatting.GREEN));
        return 1;
    }

    private static int list(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        MinecraftServer server = player.getServer();
        PlanSavedData data = PlanSavedData.get(server);
        player.sendSystemMessage(Component.literal("Your plan projects:").withStyle(ChatFormatting.AQUA));
        // Labels use the same rule as JOIN_SUGGEST: a bare name for owned projects and "<owner>'s
        // <name>" otherwise, so a printed line can be typed into join.
        for (Project p : data.accessible(player.getUUID())) {
            String label = p.owner.equals(player.getUUID()) ? p.name
                    : ownerName(server, p.owner) + "'s " + p.name;
            // Each line ends with the project type in its command-argument form, for example
            // superflat.
            player.sendSystemMessage(Component.literal(" - " + label + " (" + p.type.arg() + ")"));
        }
        return 1;
    }

    /** /plan debug: level liveness, border, interaction and position diagnostics. */
    private static int debug(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        MinecraftServer server = p.getServer();
        ServerLevel level = (ServerLevel) p.level();
        BlockPos pos = p.blockPosition();
        WorldBorder border = level.getWorldBorder();
        // live is true when the server still has a level registered under the player's dimension
        // key.
        boolean live = server.getLevel(level.dimension()) != null;
        // within uses the border's own bounds check at the player's block position.
        boolean within = border.isWithinBounds(pos);
        // mayInteract asks the level whether this player may change blocks at that exact position.
        boolean mayInteract = level.mayInteract(p, pos);
        Project project = PlanSavedData.get(server).getSessionProject(p.getUUID());
        p.sendSystemMessage(Component.literal("--- plan debug ---").withStyle(ChatFormatting.AQUA));
        p.sendSystemMessage(Component.literal("dimension: " + level.dimension().location()));
        p.sendSystemMessage(Component.literal("level live (ticking): " + live)
                .withStyle(live ? ChatFormatting.GREEN : ChatFormatting.RED));
        p.sendSystemMessage(Component.literal("gamemode: " + p.gameMode.getGameModeForPlayer().getName()));
        p.sendSystemMessage(Component.literal("position: " + pos.getX() + " " + pos.getY() + " " + pos.getZ()));
        // Border centre and size are rounded to whole numbers for display.
        p.sendSystemMessage(Component.literal(String.format("border: center %.0f,%.0f size %.0f",
                border.getCenterX(), border.getCenterZ(), border.getSize())));
        p.sendSystemMessage(Component.literal("within border: " + within)
                .withStyle(within ? ChatFormatting.GREEN : ChatFormatting.RED));
        p.sendSystemMessage(Component.literal("mayInteract here: " + mayInteract)
                .withStyle(mayInteract ? ChatFormatting.GREEN : ChatFormatting.RED));
        p.sendSystemMessage(Component.literal("session project: "
                + (project == null ? "none" : project.name + " (slot " + project.slot + ")")));
        return 1;
    }

    // ------------------------------------------------------------------ helpers

    /** Resolve a player by name: online first, then the server's username cache (offline). */
    private static UUID resolvePlayer(MinecraftServer server, String name) {
        // Online players are checked first. The profile cache lookup then covers players who are
        // offline but have joined before.
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) return online.getUUID();
        if (server.getProfileCache() != null) {
            Optional<GameProfile> gp = server.getProfileCache().get(name);
            if (gp.isPresent()) return gp.get().getId();
        }
        // A null result means the name is unknown both online and in the cache. Callers treat that
        // as "no such player".
        return null;
    }

    // ------------------------------------------------------------------ /plan settings menu

    private static ServerPlayer req(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // A short helper for lambdas in the tree that need the calling player, throwing for
        // sources that aren't players.
        return c.getSource().getPlayerOrException();
    }

    private static int settingsRoot(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        // The permission flag is passed so the chooser knows whether the caller holds level 2.
        SettingsBook.openChooser(p, src.hasPermission(2));
        return 1;
    }

    private static int settingsWorld(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        // The gate applies to non-ops only (ops can always edit).
        if (!PlanConfig.WORLD_SETTINGS_ALLOWED.get() && !src.hasPermission(2)) {
            src.sendFailure(Component.literal("World settings are disabled here."));
            return 0;
        }
        // World settings belong to the project the caller is currently in, so a session is
        // required. Ownership is checked only when a value is changed.
        Project project = PlanSavedData.get(p.getServer()).getSessionProject(p.getUUID());
        if (project == null) {
            src.sendFailure(Component.literal("You must be in a plan world to edit world settings."));
            return 0;
        }
        SettingsBook.openWorld(p, project);
        return 1;
    }

    private static int settingsPlayer(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        // The gate applies to non-ops only (ops can always edit).
        if (!PlanConfig.PLAYER_SETTINGS_ALLOWED.get() && !src.hasPermission(2)) {
            src.sendFailure(Component.literal("Player settings are disabled here."));
            return 0;
        }
        SettingsBook.openPlayer(p, PlanSavedData.get(p.getServer()));
        return 1;
    }

    private static int settingsCmds(CommandSourceStack src, String scope) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        // Only the "server" scope is restricted here. Any other scope word is passed straight to
        // openCommands.
        if (scope.equals("server") && !src.hasPermission(2)) {
            src.sendFailure(Component.literal("Server settings are operator-only."));
            return 0;
        }
        Project project = PlanSavedData.get(p.getServer()).getSessionProject(p.getUUID());
        // The world scope needs a session project. Other scopes pass project through, which may be
        // null.
        if (scope.equals("world") && project == null) {
            src.sendFailure(Component.literal("You must be in a plan world to edit world settings."));
            return 0;
        }
        SettingsBook.openCommands(p, scope, p.getServer(), project);
        return 1;
    }

    private static int settingsType(CommandSourceStack src, String scope, boolean flat) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        // Only "server" selects the server view. Every other scope word opens the caller's own
        // per-type page.
        if (scope.equals("server")) {
            if (!src.hasPermission(2)) {
                src.sendFailure(Component.literal("Server settings are operator-only."));
                return 0;
            }
            SettingsBook.openServerType(p, flat);
        } else {
            SettingsBook.openPlayerType(p, PlanSavedData.get(p.getServer()), flat);
        }
        return 1;
    }

    /** Toggle one command's presence in a comma-separated allow-list string. */
    private static String toggleInList(String raw, String cmd) {
        // LinkedHashSet removes duplicates and keeps first-seen order, so the rebuilt list stays
        // stable between toggles.
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (String s : raw.split(",")) {
            // Entries are trimmed and lowercased and empty ones are dropped. For example, "
            // Fill,time,,fill" becomes {fill, time}. cmd itself is not lowercased, and callers
            // pass lowercase names.
            String t = s.trim().toLowerCase();
            if (!t.isEmpty()) set.add(t);
        }
        // Remove if present, otherwise add. Toggling "time" on {fill, time} gives "fill", and
        // toggling "locate" gives "fill,time,locate". An empty raw string gives just cmd.
        if (!set.remove(cmd)) set.add(cmd);
        return String.join(",", set);
    }

    private static void toggle(ModConfigSpec.BooleanValue v) {
        // Flips the value in memory only. Callers decide whether to save.
        v.set(!v.get());
    }

    /** Cycle through a fixed option list (case-insensitive; unknown → first). */
    private static String cycle(String current, String... options) {
        // The match is case-insensitive and returns the next option, wrapping at the end. For
        // example, cycle("Hard", DIFF) matches index 3 and returns options[0], "peaceful".
        for (int i = 0; i < options.length; i++)
            if (options[i].equalsIgnoreCase(current)) return options[(i + 1) % options.length];
        // An unknown or null current value falls back to the first option rather than failing.
        return options[0];
    }

    /** Change one setting — server/world/player — then refresh the menu you were on. */
    private static int settingsSet(CommandSourceStack src, String scope, String key, String value)
            throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        PlanSavedData data = PlanSavedData.get(p.getServer());
        // GM starts with creative, unlike GAMEMODES, so an unknown stored mode cycles to creative.
        String[] GM = {"creative", "survival", "adventure", "spectator"};
        String[] DIFF = {"peaceful", "easy", "normal", "hard"};

        // Each of the three scopes applies its own permission gate before any value changes.
        if (scope.equals("server")) {
            if (!src.hasPermission(2)) {
                src.sendFailure(Component.literal("Server settings are operator-only."));
                return 0;
            }
            // Keys that change a value directly fall through to the menu refresh after the switch.
            // Keys that open a sign return early and refresh from the sign callback instead.
            switch (key) {
                case "disableForNonOps" -> toggle(PlanConfig.DISABLE_FOR_NON_OPS);
                case "maxProjects" -> {
                    // Without a value, a sign opens pre-filled with the current limit, and the
                    // typed text is applied later in the callback.
                    if (value == null) { // no value given: prompt for one on a sign
                        SignInput.request(p, "max projects", String.valueOf(PlanConfig.maxProjects()),
                                typed -> {
                                    try {
                                        // Every character except digits and minus is stripped, so
                                        // "12 projects" becomes 12. Text that still won't parse,
                                        // such as "1-2", is swallowed and the menu reopens
                                        // unchanged.
                                        int v = Integer.parseInt(typed.replaceAll("[^0-9-]", "").trim());
                                        // Math.max sets a floor of 1, so "0" or "-5" both store 1.
                                        PlanConfig.MAX_PROJECTS.set(Math.max(1, v));
                                        PlanConfig.MAX_PROJECTS.save();
                                    } catch (Exception ignored) {}
                                    SettingsBook.openServer(p);
                                });
                        return 1;
                    }
                    // A value given inline is parsed without stripping, and text that isn't a
                    // number gets the "Enter a number." failure.
                    try { PlanConfig.MAX_PROJECTS.set(Math.max(1, Integer.parseInt(value.trim()))); }
                    catch (Exception e) { src.sendFailure(Component.literal("Enter a number.")); return 0; }
                }
                case "doDaylightCycle" -> toggle(PlanConfig.DO_DAYLIGHT_CYCLE);
                case "playerSettingsAllowed" -> toggle(PlanConfig.PLAYER_SETTINGS_ALLOWED);
                case "worldSettingsAllowed" -> toggle(PlanConfig.WORLD_SETTINGS_ALLOWED);
                case "worldEditAllowed" -> toggle(PlanConfig.WORLD_EDIT_ALLOWED);
                case "allowNether" -> toggle(PlanConfig.ALLOW_NETHER);
                case "allowEnd" -> toggle(PlanConfig.ALLOW_END);
                case "allowCustomSeeds" -> toggle(PlanConfig.ALLOW_CUSTOM_SEEDS);
                case "allowCustomSuperflat" -> toggle(PlanConfig.ALLOW_CUSTOM_SUPERFLAT);
                case "dimensionPool" -> {
                    // The pool size is always asked for on a sign, whatever value argument was
                    // given.
                    SignInput.request(p, "pool size", String.valueOf(PlanConfig.dimensionPool()),
                            typed -> {
                                try {
                                    int v = Integer.parseInt(typed.replaceAll("[^0-9-]", "").trim());
                                    // The value is clamped to 1–48, so "100" stores 48 and "0"
                                    // stores 1.
                                    PlanConfig.DIMENSION_POOL.set(Math.max(1, Math.min(48, v)));
                                    PlanConfig.DIMENSION_POOL.save();
                                } catch (Exception ignored) {}
                                SettingsBook.openServer(p);
                            });
                    return 1;
                }
                case "superflat.randomSeed" -> toggle(PlanConfig.SUPERFLAT_RANDOM_SEED);
                case "regular.randomSeed" -> toggle(PlanConfig.REGULAR_RANDOM_SEED);
                case "superflat.seed" -> {
                    // The seed is kept as trimmed text. The confirmation tells the player it
                    // applies only after a server restart.
                    SignInput.request(p, "superflat seed", PlanConfig.SUPERFLAT_SEED.get(), typed -> {
                        PlanConfig.SUPERFLAT_SEED.set(typed.trim());
                        PlanConfig.SUPERFLAT_SEED.save();
                        p.sendSystemMessage(Component.literal("Seed saved - applies after a server restart.")
                                .withStyle(ChatFormatting.GRAY));
                        SettingsBook.openServerType(p, true);
                    });
                    return 1;
                }
                case "regular.seed" -> {
                    SignInput.request(p, "regular seed", PlanConfig.REGULAR_SEED.get(), typed -> {
                        PlanConfig.REGULAR_SEED.set(typed.trim());
                        PlanConfig.REGULAR_SEED.save();
                        p.sendSystemMessage(Component.literal("Seed saved - applies after a server restart.")
                                .withStyle(ChatFormatting.GRAY));
                        SettingsBook.openServerType(p, false);
                    });
                    return 1;
                }
                case "superflat.preset" -> {
                    // When custom superflat presets are allowed, the preset is free text entered
                    // on a sign.
                    if (PlanConfig.ALLOW_CUSTOM_SUPERFLAT.get()) {
                        SignInput.request(p, "classic/tunnelers/redstone",
                                PlanConfig.SUPERFLAT_PRESET.get(), typed -> {
                                    PlanConfig.SUPERFLAT_PRESET.set(typed.trim());
                                    PlanConfig.SUPERFLAT_PRESET.save();
                                    p.sendSystemMessage(Component.literal("World type saved - applies after a server restart.")
                                            .withStyle(ChatFormatting.GRAY));
                                    SettingsBook.openServerType(p, true);
                                });
                        return 1;
                    }
                    // Otherwise the preset steps through the three built-in names, so "redstone"
                    // goes back to "classic".
                    PlanConfig.SUPERFLAT_PRESET.set(cycle(PlanConfig.SUPERFLAT_PRESET.get(),
                            "classic", "tunnelers", "redstone"));
                    SettingsBook.openServerType(p, true);
                    return 1;
                }
                case "superflat.allowed" -> toggle(PlanConfig.SUPERFLAT_ALLOWED);
                // Default gamemode and difficulty for each type step through GM and DIFF using
                // cycle.
                case "superflat.gamemode" ->
                        PlanConfig.SUPERFLAT_DEFAULT_GAMEMODE.set(cycle(PlanConfig.SUPERFLAT_DEFAULT_GAMEMODE.get(), GM));
                case "superflat.difficulty" ->
                        PlanConfig.SUPERFLAT_DEFAULT_DIFFICULTY.set(cycle(PlanConfig.SUPERFLAT_DEFAULT_DIFFICULTY.get(), DIFF));
                case "superflat.mobs" -> toggle(PlanConfig.SUPERFLAT_MOB_SPAWNING);
                case "superflat.structures" -> toggle(PlanConfig.SUPERFLAT_STRUCTURES);
                case "regular.allowed" -> toggle(PlanConfig.REGULAR_ALLOWED);
                case "regular.gamemode" ->
                        PlanConfig.REGULAR_DEFAULT_GAMEMODE.set(cycle(PlanConfig.REGULAR_DEFAULT_GAMEMODE.get(), GM));
                case "regular.difficulty" ->
                        PlanConfig.REGULAR_DEFAULT_DIFFICULTY.set(cycle(PlanConfig.REGULAR_DEFAULT_DIFFICULTY.get(), DIFF));
                case "regular.mobs" -> toggle(PlanConfig.REGULAR_MOB_SPAWNING);
                case "regular.structures" -> toggle(PlanConfig.REGULAR_STRUCTURES);
                // Command keys toggle the command named after the "cmd." prefix.
                case "cmd.fill", "cmd.locate", "cmd.clear", "cmd.gamemode", "cmd.time", "cmd.weather",
                        "cmd.invite" -> PlanConfig.ALLOWED_COMMANDS.set(
                        toggleInList(PlanConfig.ALLOWED_COMMANDS.get(), key.substring(4)));
                // An unrecognized key fails before any menu is reopened.
                default -> { src.sendFailure(Component.literal("Unknown setting.")); return 0; }
            }
            // The key prefix picks the menu to redraw: type pages for superflat. and regular.
            // keys, the command list for cmd. keys, and the main server page otherwise.
            if (key.startsWith("superflat.")) SettingsBook.openServerType(p, true);
            else if (key.startsWith("regular.")) SettingsBook.openServerType(p, false);
            else if (key.startsWith("cmd.")) SettingsBook.openCommands(p, "server", p.getServer(), null);
            else SettingsBook.openServer(p);
        } else if (scope.equals("world")) {
            // Non-operators also need world settings to be allowed. Operators skip only this gate.
            if (!PlanConfig.WORLD_SETTINGS_ALLOWED.get() && !src.hasPermission(2)) {
                src.sendFailure(Component.literal("World settings are disabled here."));
                return 0;
            }
            Project project = data.getSessionProject(p.getUUID());
            // Changing world settings needs ownership of the current session project, which is
            // stricter than opening the menu.
            if (project == null || !project.owner.equals(p.getUUID())) {
                src.sendFailure(Component.literal("You must own the world you're in."));
                return 0;
            }
            // The effective values are read before the switch, so a toggle flips what the world
            // actually uses and writes a concrete value even when the project inherited one.
            boolean day = EffectiveSettings.dayNight(p.getServer(), project);
            boolean mobs = EffectiveSettings.mobSpawning(p.getServer(), project, project.type);
            switch (key) {
                case "dayNight" -> project.dayNightCycle = !day;
                case "mobs" -> project.mobSpawning = !mobs;
                case "difficulty" -> {
                    // The difficulty cycles from the effective value, not the stored field, so a
                    // project with nothing stored starts from its inherited difficulty.
                    project.difficulty = cycle(EffectiveSettings.difficulty(p.getServer(), project, project.type), DIFF);
                    // Switching to peaceful removes hostiles already in the world.
                    if ("peaceful".equals(project.difficulty))
                        DifficultyGuard.sweepHostiles(p.getServer(), project);
                }
                // The gamemode for whitelisted players cycles from the effective value that
                // EffectiveSettings returns for whitelisted players.
                case "wlGamemode" -> project.whitelistGamemode = cycle(
                        EffectiveSettings.gamemode(p.getServer(), project, true), GM);
                // A null field counts as false, so the first toggle stores true.
                case "worldEdit" -> project.worldEditForWhitelist =
                        project.worldEditForWhitelist == null || !project.worldEditForWhitelist;
                case "cmd.fill", "cmd.locate", "cmd.clear", "cmd.gamemode", "cmd.time", "cmd.weather",
                        "cmd.invite" -> {
                    // Start a world override from the current effective list if none exists yet.
                    String base = project.allowedCommands != null ? project.allowedCommands
                            : String.join(",", EffectiveSettings
                                    .allowedCommands(p.getServer(), project));
                    // For example, with an inherited list "fill,time" and no override, toggling
                    // cmd.time stores the override "fill".
                    project.allowedCommands = toggleInList(base, key.substring(4));
                }
                default -> { src.sendFailure(Component.literal("Unknown setting.")); return 0; }
            }
            // The project is changed in place, and touch follows each change before the menu is
            // redrawn.
            data.touch();
            if (key.startsWith("cmd.")) SettingsBook.openCommands(p, "world", p.getServer(), project);
            else SettingsBook.openWorld(p, project);
        } else if (scope.equals("player")) {
            if (!PlanConfig.PLAYER_SETTINGS_ALLOWED.get() && !src.hasPermission(2)) {
                src.sendFailure(Component.literal("Player settings are disabled here."));
                return 0;
            }
            // The tag is edited in place and handed back through savePlayerSettings after the
            // switch.
            CompoundTag ps = data.playerSettings(p.getUUID());
            switch (key) {
                // A missing WlGamemode counts as creative, so the first press moves to survival.
                case "wlGamemode" -> ps.putString("WlGamemode",
                        cycle(ps.contains("WlGamemode") ? ps.getString("WlGamemode") : "creative", GM));
                // getBoolean gives false for a missing key, so the first toggle stores true.
                case "worldEdit" -> ps.putBoolean("WorldEdit", !ps.getBoolean("WorldEdit"));
                // When DayNight is absent, the stored value is the inverse of the server-wide
                // daylight setting, so the first toggle always changes what the player sees.
                case "dayNight" -> ps.putBoolean("DayNight",
                        ps.contains("DayNight") ? !ps.getBoolean("DayNight") : !PlanConfig.doDaylightCycle());
                // Per-type defaults come from the server config when the player has no stored
                // value, following the same pattern as DayNight.
                case "flat.gamemode" -> ps.putString("FlatGamemode",
                        cycle(ps.contains("FlatGamemode") ? ps.getString("FlatGamemode") : PlanConfig.SUPERFLAT_DEFAULT_GAMEMODE.get(), GM));
                case "reg.gamemode" -> ps.putString("RegGamemode",
                        cycle(ps.contains("RegGamemode") ? ps.getString("RegGamemode") : PlanConfig.REGULAR_DEFAULT_GAMEMODE.get(), GM));
                case "flat.difficulty" -> ps.putString("FlatDifficulty",
                        cycle(ps.contains("FlatDifficulty") ? ps.getString("FlatDifficulty") : PlanConfig.SUPERFLAT_DEFAULT_DIFFICULTY.get(), DIFF));
                case "reg.difficulty" -> ps.putString("RegDifficulty",
                        cycle(ps.contains("RegDifficulty") ? ps.getString("RegDifficulty") : PlanConfig.REGULAR_DEFAULT_DIFFICULTY.get(), DIFF));
                case "flat.mobs" -> ps.putBoolean("FlatMobs",
                        ps.contains("FlatMobs") ? !ps.getBoolean("FlatMobs") : !PlanConfig.SUPERFLAT_MOB_SPAWNING.get());
                case "reg.mobs" -> ps.putBoolean("RegMobs",
                        ps.contains("RegMobs") ? !ps.getBoolean("RegMobs") : !PlanConfig.REGULAR_MOB_SPAWNING.get());
                case "cmd.fill", "cmd.locate", "cmd.clear", "cmd.gamemode", "cmd.time", "cmd.weather",
                        "cmd.invite" -> {
                    // A player's personal command list starts from the server allow-list the first
                    // time it is toggled.
                    String base = ps.contains("AllowedCommands") ? ps.getString("AllowedCommands")
                            : PlanConfig.ALLOWED_COMMANDS.get();
                    ps.putString("AllowedCommands", toggleInList(base, key.substring(4)));
                }
                default -> { src.sendFailure(Component.literal("Unknown setting.")); return 0; }
            }
            // The tag is saved only after a recognized key, because unknown keys return before
            // this point.
            data.savePlayerSettings(p.getUUID(), ps);
            if (key.startsWith("flat.")) SettingsBook.openPlayerType(p, data, true);
            else if (key.startsWith("reg.")) SettingsBook.openPlayerType(p, data, false);
            else if (key.startsWith("cmd.")) SettingsBook.openCommands(p, "player", p.getServer(), null);
            else SettingsBook.openPlayer(p, data);
        } else {
            // Any scope other than the three known words is rejected here.
            src.sendFailure(Component.literal("Scope must be server, world or player."));
            return 0;
        }
        return 1;
    }

    // ------------------------------------------------------------------ thin /plan wrappers

    private static boolean allowed(CommandSourceStack src, ServerPlayer p, String command) {
        // project may be null when the caller has no session, and commandAllowed receives it as it
        // is.
        Project project = PlanSavedData.get(p.getServer()).getSessionProject(p.getUUID());
        if (EffectiveSettings.commandAllowed(p.getServer(), project,
                p.getUUID(), command)) return true;
        // The failure names the exact /plan subcommand that was refused.
        src.sendFailure(Component.literal("/plan " + command + " isn't allowed for guests in this world."));
        return false;
    }

    private static boolean ensureInDim(CommandSourceStack src, ServerPlayer p) {
        // Checked before the allow-list in every wrapper, so commands used outside a plan session
        // get this message first.
        if (!PlanState.isInCreativeSession(p)) {
            src.sendFailure(Component.literal("That command only works inside your plan project."));
            return false;
        }
        return true;
    }

    /** Run a vanilla command elevated with the caller's position (coords default to the caller). */
    private static void runElevated(ServerPlayer p, String command) {
        // Permission level 4 is set, while the player's entity, position and level carry over, so
        // relative coordinates and @s resolve to the caller.
        CommandSourceStack elevated = p.createCommandSourceStack().withPermission(4);
        // performPrefixedCommand runs the built text through the server's normal dispatcher, so
        // vanilla parses and reports any errors.
        p.getServer().getCommands().performPrefixedCommand(elevated, command);
    }

    /** The raw text a subcommand received after its literal — for faithful /fill and /locate forwarding. */
    private static String tailAfter(CommandContext<CommandSourceStack> ctx, String literal) {
        // The parsed nodes are scanned in order for the first node whose name equals literal.
        for (ParsedCommandNode<CommandSourceStack> node : ctx.getNodes()) {
            if (literal.equals(node.getNode().getName()))
                return ctx.getInput().substring(node.getRange().getEnd()).trim();
        }
        // An empty string means the literal was not among the parsed nodes.
        return "";
    }

    private static int planFill(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.getPlayerOrException();
        // The session check comes first, then the fill entry in the allow-list.
        if (!ensureInDim(src, p) || !allowed(src, p, "fill")) return 0;
        // The forwarded text keeps every mode and filter token the caller typed.
        runElevated(p, "fill " + tailAfter(ctx, "fill"));
        return 1;
    }

    private static int planLocate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.getPlayerOrException();
        if (!ensureInDim(src, p) || !allowed(src, p, "locate")) return 0;
        // For example, "plan locate biome minecraft:plains" is forwarded as "locate biome
        // minecraft:plains".
        runElevated(p, "locate " + tailAfter(ctx, "locate"));
        return 1;
    }

    private static int planTime(CommandSourceStack src, String value) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        if (!ensureInDim(src, p) || !allowed(src, p, "time")) return 0;
        long ticks;
        // Named values map to fixed ticks: day 1000, noon 6000, night 13000, midnight 18000. Any
        // other word must parse as a long, such as "23000".
        switch (value.toLowerCase()) {
            case "day" -> ticks = 1000;
            case "noon" -> ticks = 6000;
            case "night" -> ticks = 13000;
            case "midnight" -> ticks = 18000;
            default -> {
                try { ticks = Long.parseLong(value); }
                catch (NumberFormatException e) { src.sendFailure(Component.literal("Time must be day/noon/night/midnight or a tick number.")); return 0; }
            }
        }
        // The time is stored per dimension in PlanWorldState rather than through vanilla /time,
        // and syncTo then updates the caller.
        PlanWorldState.setDayTime(p.level().dimension(), ticks);
        PlanWorldState.syncTo(p);
        p.sendSystemMessage(Component.literal("Set the time in this plan dimension.")
                .withStyle(ChatFormatting.GREEN));
        return 1;
    }

    private static int planWeather(CommandSourceStack src, String type) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        if (!ensureInDim(src, p) || !allowed(src, p, "weather")) return 0;
        switch (type.toLowerCase()) {
            // The two flags are raining and thundering, and thunder sets both to true.
            case "clear" -> PlanWorldState.setWeather(p.level().dimension(), false, false);
            case "rain" -> PlanWorldState.setWeather(p.level().dimension(), true, false);
            case "thunder" -> PlanWorldState.setWeather(p.level().dimension(), true, true);
            default -> { src.sendFailure(Component.literal("Weather must be clear, rain or thunder.")); return 0; }
        }
        // Weather is stored for this dimension only, and syncTo pushes the new state to the
        // caller.
        PlanWorldState.syncTo(p);
        p.sendSystemMessage(Component.literal("Set the weather in this plan dimension.")
                .withStyle(ChatFormatting.GREEN));
        return 1;
    }

    private static int planClear(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        if (!ensureInDim(src, p) || !allowed(src, p, "clear")) return 0;
        // @s under the elevated source resolves to the caller, so only the caller's own inventory
        // is cleared.
        runElevated(p, "clear @s");
        return 1;
    }

    private static int planGamemode(CommandSourceStack src, String mode) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        if (!ensureInDim(src, p) || !allowed(src, p, "gamemode")) return 0;
        String m = mode.toLowerCase();
        // The mode is lowercased before the set lookup, so "Creative" is accepted.
        if (!GAMEMODES.contains(m)) {
            src.sendFailure(Component.literal("Mode must be survival, creative, adventure or spectator."));
            return 0;
        }
        // Runs at level 4 so the caller's own permission level doesn't matter.
        runElevated(p, "gamemode " + m + " @s");
        return 1;
    }

    /**
     * Compares X and Z only, with inclusive bounds, and ignores Y.
     */
    private static boolean within(AABB b, BlockPos p) {
        return p.getX() >= b.minX && p.getX() <= b.maxX
                && p.getZ() >= b.minZ && p.getZ() <= b.maxZ;
    }

    /**
     * A private constructor keeps this holder of static members from being instantiated.
     */
    private PlanCommand() {}
}
