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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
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

    /** Suggestions for the last, partly typed word of the input, sorted. */
    @SuppressWarnings("unchecked")
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Unlike Brigadier, which takes parse results and returns a future of Suggestions, this
        // returns a sorted list, and an argument that fails to parse earlier in the input throws
        // here.
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> parent = start == 0 ? root : walk(input.substring(0, start - 1), arguments);
        List<String> result = new ArrayList<>();
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        for (ArgumentBuilder<S, ?> child : parent == null ? List.<ArgumentBuilder<S, ?>>of() : parent.getChildren()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(builder.getRemainingLowerCase())) {
                result.add(literal.getLiteral());
            } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                result.addAll(((RequiredArgumentBuilder<S, ?>) argument).getSuggestionsProvider()
                        .getSuggestions(new CommandContext<>(source, arguments), builder).join().getList());
            }
        }
        result.sort(null);
        return result;
    }

    /** Follows the input through the tree, parsing the arguments on the way; null where no child fits. */
    private ArgumentBuilder<S, ?> walk(String input, Map<String, Object> arguments) throws CommandSyntaxException {
        StringReader reader = new StringReader(input, 0);
        ArgumentBuilder<S, ?> node = root;
        while (reader.cursor < input.length() || node == root) {
            if (node != root && input.charAt(reader.cursor++) != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data at position " + (reader.cursor - 1));
            }
            int start = reader.cursor;
            String word = reader.readWord();
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    next = child;
                    break;
                }
            }
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                // Only the first argument child is tried, and its parse error propagates;
                // Brigadier tries every child and keeps the best parse.
                if (next == null && child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    reader.cursor = start;
                    arguments.put(argument.getName(), argument.getType().parse(reader));
                    next = child;
                }
            }
            if (next == null) {
                return null;
            }
            node = next;
        }
        return node;
    }
}
