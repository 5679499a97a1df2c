// Stand-in of Brigadier's ArgumentBuilder (Mojang's command library is not served here): fluent builder of command nodes.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    /** Children, built lazily in {@link #build()} so later changes to them still count. */
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    protected <N extends CommandNode<S>> N addChildren(N node) {
        for (ArgumentBuilder<S, ?> child : arguments) node.addChild(child.build());
        return node;
    }
}
