package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Brigadier's command node: a literal (no type) or an argument node. Children sit in
 * three private maps, as in Brigadier: all of them, the literals and the arguments.
 */
public class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Map<String, CommandNode<S>> literals = new LinkedHashMap<>();
    private final Map<String, CommandNode<S>> arguments = new LinkedHashMap<>();
    private final String name;
    private final ArgumentType<?> type;
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type, Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * A node whose name is taken already is merged into the one there: its command replaces the
     * old one and its children are added to the old children.
     */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing != null) {
            if (node.command != null) {
                existing.command = node.command;
            }
            node.children.values().forEach(existing::addChild);
            return;
        }
        children.put(node.name, node);
        (node.type == null ? literals : arguments).put(node.name, node);
    }

    /**
     * The literal named by the word if there is one, otherwise every argument.
     */
    public Collection<CommandNode<S>> getRelevantNodes(String word) {
        CommandNode<S> literal = literals.get(word);
        return literal != null ? List.of(literal) : arguments.values();
    }

    public void parse(String word, Map<String, Object> parsedArguments) throws CommandSyntaxException {
        if (type != null) {
            parsedArguments.put(name, type.parse(word));
        }
    }
}
