// Stand-in for brigadier's CommandNode: a node of the command tree with its children, command and requirement.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final String name;
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(String name, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() { return name; }
    public Command<S> getCommand() { return command; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** Adds a child; a child of the same name is merged: the newer command wins and the grandchildren are joined. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        node.getChildren().forEach(existing::addChild);
    }

    /** The children to try at the reader: the literal naming the next word if there is one, else the argument children. */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader reader) {
        String input = reader.getString();
        int end = input.indexOf(' ', reader.getCursor());
        CommandNode<S> literal = children.get(input.substring(reader.getCursor(), end < 0 ? input.length() : end));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        return children.values().stream().filter(child -> child instanceof ArgumentCommandNode).toList();
    }

    /** Reads this node's part of the input; an argument node puts its value in arguments. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;
}
