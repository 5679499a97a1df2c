// Stand-in of Brigadier's RootCommandNode (Mojang's command library is not served here): the nameless tree root.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() { return ""; }
}
