// Stand-in of Brigadier's CommandContext (Mojang's command library is not served here): source, input and parsed arguments.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final List<ParsedCommandNode<S>> nodes;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, List<ParsedCommandNode<S>> nodes, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.nodes = List.copyOf(nodes);
        this.arguments = new HashMap<>(arguments);
    }

    public S getSource() { return source; }
    public String getInput() { return input; }
    public List<ParsedCommandNode<S>> getNodes() { return nodes; }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name))
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Brigadier throws IllegalArgumentException when the value is not a clazz; this stub skips
        // that check.
        return (V) arguments.get(name);
    }
}
