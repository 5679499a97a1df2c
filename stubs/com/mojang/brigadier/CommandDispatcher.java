// Stand-in of Brigadier's CommandDispatcher (Mojang's command library is not served here): parses and runs command trees.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private static final String INCORRECT = "Incorrect argument for command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // Brigadier returns the node it just built; this stub looks the literal up in the root
        // instead.
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse p = new Parse(input, source);
        CommandNode<S> last = p.descend(root, 0);
        if (last == null) throw p.error;
        return last.getCommand().run(p.context());
    }

    /** Tab-completion texts for the token being typed at the end of the input. */
    public List<String> complete(String input, S source) {
        // Brigadier has no such method: its getCompletionSuggestions takes a ParseResults and
        // returns a future of Suggestions, not plain texts.
        Parse p = new Parse(input, source);
        CommandNode<S> node = root;
        int start = 0;
        walk:
        while (true) {
            for (CommandNode<S> child : p.candidates(node, start)) {
                int end = p.enter(child, start);
                if (end < 0) continue;
                if (end >= p.in.length()) break walk;
                node = child;
                start = end + 1;
                continue walk;
            }
            break;
        }
        String typed = p.in.substring(start).toLowerCase(Locale.ROOT);
        Set<String> result = new LinkedHashSet<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof ArgumentCommandNode<S, ?> arg) {
                SuggestionsBuilder b = new SuggestionsBuilder(p.in, start);
                try {
                    SuggestionProvider<S> custom = arg.getCustomSuggestions();
                    result.addAll((custom != null ? custom.getSuggestions(p.context(), b)
                            : arg.getType().listSuggestions(p.context(), b)).join().getList());
                } catch (Exception ignored) { // provider failures give no suggestions
                }
            } else if (child.getName().toLowerCase(Locale.ROOT).startsWith(typed)) result.add(child.getName());
        }
        return new ArrayList<>(result);
    }

    /** State of one parse: the input, matched nodes, argument values and the deepest error. */
    private final class Parse {
        final String in;
        final S source;
        final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
        final Map<String, Object> args = new HashMap<>();
        CommandSyntaxException error;

        Parse(String input, S source) {
            // Brigadier's dispatcher does not strip a leading slash; in Minecraft the command
            // manager removes it before parsing, so here "/kit" and "kit" parse alike.
            this.in = input.startsWith("/") ? input.substring(1) : input;
            this.source = source;
        }

        CommandContext<S> context() { return new CommandContext<>(source, in, nodes, args); }

        /** Keeps the error with the deepest cursor (the first one on ties). */
        void fail(CommandSyntaxException e) {
            if (error == null || e.getCursor() > error.getCursor()) error = e;
        }

        /** Visible children to try at pos: the matching literals if any, else the argument children. */
        List<CommandNode<S>> candidates(CommandNode<S> node, int pos) {
            List<CommandNode<S>> literals = new ArrayList<>();
            List<CommandNode<S>> arguments = new ArrayList<>();
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child instanceof LiteralCommandNode) {
                    int end = pos + child.getName().length();
                    if (in.startsWith(child.getName(), pos) && (end == in.length() || in.charAt(end) == ' '))
                        literals.add(child);
                } else arguments.add(child);
            }
            return literals.isEmpty() ? arguments : literals;
        }

        /** Matches child at pos and records it; returns the end of its text, or -1 on failure. */
        int enter(CommandNode<S> child, int pos) {
            int end = pos + child.getName().length();
            if (child instanceof ArgumentCommandNode) {
                StringReader reader = new StringReader(in);
                reader.setCursor(pos);
                try {
                    args.put(child.getName(), ((ArgumentCommandNode<S, ?>) child).getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    fail(e.getInput() != null ? e : new CommandSyntaxException(e.getRawMessage(), in, pos));
                    return -1;
                } catch (RuntimeException e) { // a crash in parse counts as an incorrect argument
                    // Brigadier reports a crash in parse as "Could not parse command" with the
                    // crash's message; here it becomes the generic incorrect-argument error.
                    reader.setCursor(-1);
                }
                end = reader.getCursor();
                if (end < pos || end < in.length() && in.charAt(end) != ' ') {
                    args.remove(child.getName());
                    // Brigadier reports text right after an argument as expected whitespace that
                    // was not found; this stub gives the incorrect-argument error instead.
                    fail(new CommandSyntaxException(INCORRECT, in, pos));
                    return -1;
                }
            }
            nodes.add(new ParsedCommandNode<>(child, new StringRange(pos, end)));
            return end;
        }

        /** Matches node's children from pos on, backtracking; returns the executable last node or null. */
        CommandNode<S> descend(CommandNode<S> node, int pos) {
            List<CommandNode<S>> candidates = candidates(node, pos);
            for (CommandNode<S> child : candidates) {
                int end = enter(child, pos);
                if (end < 0) continue;
                if (end < in.length()) {
                    CommandNode<S> last = descend(child, end + 1);
                    if (last != null) return last;
                } else if (child.getCommand() != null) {
                    return child;
                } else {
                    fail(new CommandSyntaxException(UNKNOWN, in, end));
                }
                nodes.remove(nodes.size() - 1);
                if (child instanceof ArgumentCommandNode) args.remove(child.getName());
            }
            boolean arg = !candidates.isEmpty() && candidates.get(0) instanceof ArgumentCommandNode;
            fail(new CommandSyntaxException(arg ? INCORRECT : UNKNOWN, in, pos));
            return null;
        }
    }
}
