// Stand-in for Mojang brigadier: a text argument; the greedy kind takes the rest of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public int end(String input, int start) {
        return input.length();
    }

    @Override
    public String parse(String text) throws CommandSyntaxException {
        // Empty text fails here; brigadier's greedy string accepts it.
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected text");
        }
        return text;
    }
}
