// Stand-in for Brigadier's CommandDispatcher: a tree of registered commands that parses a command line and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandNode<S> register(ArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses the whole line (without a leading slash) and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = match(root, new StringReader(input), arguments);
        // Brigadier reports unknown commands and bad arguments with distinct built-in exception
        // types, while this stub throws one generic message for every failure.
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Depth-first, literals before arguments; the first child path that reads the input to its end wins. */
    private CommandNode<S> match(CommandNode<S> node, StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        List<CommandNode<S>> children = node.getChildren().stream().sorted(Comparator.comparing(c -> !c.isLiteral())).toList();
        for (CommandNode<S> child : children) {
            reader.setCursor(start);
            if (child.parse(reader, arguments)) {
                if (!reader.canRead()) return child;
                if (reader.getRemaining().charAt(0) == ' ') {
                    reader.setCursor(reader.getCursor() + 1);
                    CommandNode<S> found = match(child, reader, arguments);
                    if (found != null) return found;
                }
            }
            if (!child.isLiteral()) arguments.remove(child.getName());
        }
        return null;
    }
}
