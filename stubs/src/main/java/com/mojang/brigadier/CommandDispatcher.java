// Stand-in for Brigadier's CommandDispatcher: a small working parser over the registered tree.
// Literal children are tried before argument children, as Brigadier does.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs a command (without the leading slash) and returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input, arguments);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Suggestions for the last, partly typed word of the input. */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        if (start > 0) {
            ArgumentBuilder<S, ?> parent = walk(input.substring(0, start - 1), arguments);
            children = parent == null ? List.of() : parent.getChildren();
        }
        List<String> result = new ArrayList<>();
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().startsWith(builder.getRemainingLowerCase())) {
                    result.add(literal.getLiteral());
                }
            } else if (((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider() != null) {
                result.addAll(((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider()
                        .getSuggestions(new CommandContext<>(source, arguments), builder).join().getList());
            }
        }
        result.sort(Comparator.naturalOrder());
        return result;
    }

    /** Follows the input through the tree, parsing the arguments on the way; null where no child fits. */
    private ArgumentBuilder<S, ?> walk(String input, Map<String, Object> arguments)
            throws CommandSyntaxException {
        StringReader reader = new StringReader(input, 0);
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        while (true) {
            ArgumentBuilder<S, ?> next = null;
            int start = reader.cursor;
            String word = reader.readWord();
            reader.cursor = start;
            for (ArgumentBuilder<S, ?> child : children) {
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    reader.cursor += word.length();
                    next = child;
                    break;
                }
            }
            for (ArgumentBuilder<S, ?> child : children) {
                if (next == null && child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    arguments.put(argument.getName(), argument.getType().parse(reader));
                    next = child;
                }
            }
            if (next == null) {
                return null;
            }
            node = next;
            if (reader.cursor >= input.length()) {
                return node;
            }
            if (input.charAt(reader.cursor) != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data at position " + reader.cursor);
            }
            reader.cursor++;
            children = node.getChildren();
        }
    }
}
