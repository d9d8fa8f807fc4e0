// Stand-in for Mojang brigadier: holds the registered command trees, parses and runs input
// against them and offers completions for the word being typed.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /** Adds a root command; one registered earlier under the same name is replaced. */
    public void register(LiteralArgumentBuilder<S> command) {
        // The old root and its whole subtree are dropped here, and the method returns nothing.
        // Brigadier's dispatcher merges a same-named root instead: the new children are added
        // under the existing node, and the new command takes over only when one is set. It also
        // returns the built node.
        roots.removeIf(root -> literal(root).getLiteral().equals(command.getLiteral()));
        roots.add(command);
    }

    /**
     * Parses the whole input (no leading slash) and runs the command of the node it ends at.
     * Words are separated by single spaces; a greedy argument takes the rest of the input.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        return descend(roots, input, 0, new LinkedHashMap<>(), source);
    }

    // Picks the child matching the input from start on; a matching literal wins over arguments.
    private int descend(List<ArgumentBuilder<S, ?>> children, String input, int start,
            Map<String, Object> args, S source) throws CommandSyntaxException {
        if (start >= input.length()) {
            throw new CommandSyntaxException(start == 0 ? "Expected a command"
                    : "Expected an argument at position " + start);
        }
        String word = word(input, start);
        for (ArgumentBuilder<S, ?> child : children) {
            LiteralArgumentBuilder<S> literal = literal(child);
            if (literal != null && literal.getLiteral().equals(word)) {
                return finish(literal, input, start + word.length(), args, source);
            }
        }
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : children) {
            RequiredArgumentBuilder<S, ?> argument = argument(child);
            if (argument != null) {
                int end = argument.getType().end(input, start);
                Object value;
                try {
                    value = argument.getType().parse(input.substring(start, end));
                } catch (CommandSyntaxException e) {
                    error = error == null ? e : error;
                    continue;
                }
                Map<String, Object> next = new LinkedHashMap<>(args);
                next.put(argument.getName(), value);
                return finish(argument, input, end, next, source);
            }
        }
        if (error != null) {
            throw error;
        }
        throw new CommandSyntaxException(start == 0 ? "Unknown command '" + word + "'"
                : "Unknown argument '" + word + "' at position " + start);
    }

    // The node's text ends at end: either the input is done or a space leads to a child.
    private int finish(ArgumentBuilder<S, ?> node, String input, int end, Map<String, Object> args,
            S source) throws CommandSyntaxException {
        if (end == input.length()) {
            Command<S> command = node.getCommand();
            if (command == null) {
                throw new CommandSyntaxException("Incomplete command '" + input + "': more arguments expected");
            }
            return command.run(new CommandContext<>(source, input, args));
        }
        if (node.getArguments().isEmpty()) {
            throw new CommandSyntaxException("Trailing input at position " + (end + 1) + ": '"
                    + input.substring(end + 1) + "'");
        }
        return descend(node.getArguments(), input, end + 1, args, source);
    }

    /**
     * Completions for the last (partial) word: literals starting with it, and the custom
     * suggestions of an argument that reaches the end of the input.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier takes the ParseResults of an earlier parse here, not the raw input and source.
        // In this stub, completion walks the input again on its own, separately from execute.
        List<CompletableFuture<Suggestions>> parts = new ArrayList<>();
        suggest(roots, input, 0, new LinkedHashMap<>(), source, parts);
        return CompletableFuture.allOf(parts.toArray(CompletableFuture[]::new)).thenApply(done -> {
            List<Suggestion> all = new ArrayList<>();
            for (CompletableFuture<Suggestions> part : parts) {
                all.addAll(part.join().getList());
            }
            return new Suggestions(all);
        });
    }

    private void suggest(List<ArgumentBuilder<S, ?>> children, String input, int start, Map<String, Object> args,
            S source, List<CompletableFuture<Suggestions>> parts) {
        boolean lastWord = input.indexOf(' ', start) < 0;
        String word = word(input, start);
        SuggestionsBuilder literals = new SuggestionsBuilder(input, start);
        for (ArgumentBuilder<S, ?> child : children) {
            LiteralArgumentBuilder<S> literal = literal(child);
            RequiredArgumentBuilder<S, ?> argument = argument(child);
            if (literal != null) {
                String name = literal.getLiteral();
                if (lastWord && name.toLowerCase(Locale.ROOT).startsWith(word.toLowerCase(Locale.ROOT))) {
                    literals.suggest(name);
                } else if (!lastWord && name.equals(word)) {
                    suggest(literal.getArguments(), input, start + word.length() + 1, args, source, parts);
                }
            } else if (argument != null) {
                int end = argument.getType().end(input, start);
                try {
                    if (end == input.length()) {
                        SuggestionProvider<S> provider = argument.getSuggestionsProvider();
                        if (provider != null) {
                            parts.add(provider.getSuggestions(new CommandContext<>(source, input, args),
                                    new SuggestionsBuilder(input, start)));
                        }
                    } else {
                        Map<String, Object> next = new LinkedHashMap<>(args);
                        next.put(argument.getName(), argument.getType().parse(input.substring(start, end)));
                        suggest(argument.getArguments(), input, end + 1, next, source, parts);
                    }
                } catch (CommandSyntaxException e) {
                    // Input that does not parse here offers nothing down this branch.
                }
            }
        }
        parts.add(literals.buildFuture());
    }

    // The tree holds only these two node kinds, both typed by the dispatcher's source type.
    @SuppressWarnings("unchecked")
    private static <S> LiteralArgumentBuilder<S> literal(ArgumentBuilder<S, ?> node) {
        return node instanceof LiteralArgumentBuilder ? (LiteralArgumentBuilder<S>) node : null;
    }

    @SuppressWarnings("unchecked")
    private static <S> RequiredArgumentBuilder<S, ?> argument(ArgumentBuilder<S, ?> node) {
        return node instanceof RequiredArgumentBuilder ? (RequiredArgumentBuilder<S, ?>) node : null;
    }

    private static String word(String input, int start) {
        int space = input.indexOf(' ', start);
        return space < 0 ? input.substring(start) : input.substring(start, space);
    }
}
