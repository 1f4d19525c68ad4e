// Stand-in for Brigadier's ArgumentBuilder (literal and required-argument builders in one): builds a CommandNode.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no requires, redirect, fork or suggests, so the nodes it builds carry no permission check or
 * suggestions, unlike Brigadier's.
 */
public class ArgumentBuilder<S> {
    private final String name;
    private final ArgumentType<?> type;
    private Command<S> command;
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();

    /** A literal word when type is null, else an argument of that type. */
    public ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public CommandNode<S> build() {
        CommandNode<S> node = new CommandNode<>(name, type, command);
        for (ArgumentBuilder<S> child : children) node.addChild(child.build());
        return node;
    }
}
