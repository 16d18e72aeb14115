// Stand-in for brigadier's CommandContext: the source, parsed arguments and matched nodes a command runs with.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.List;
import java.util.Map;

public final class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final List<ParsedCommandNode<S>> nodes;
    private final Command<S> command;

    public CommandContext(S source, Map<String, Object> arguments, List<ParsedCommandNode<S>> nodes, Command<S> command) {
        this.source = source;
        this.arguments = Map.copyOf(arguments);
        this.nodes = List.copyOf(nodes);
        this.command = command;
    }

    public S getSource() { return source; }
    public List<ParsedCommandNode<S>> getNodes() { return nodes; }
    public Command<S> getCommand() { return command; }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Passing int.class fails here, as isInstance is never true for a primitive class;
        // brigadier maps it to Integer first.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is " + value.getClass() + ", not " + type);
        }
        return type.cast(value);
    }
}
