// Stand-in for Mojang brigadier: the type of a command argument, which reads and checks its text.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Parses a String cut at end(), not brigadier's StringReader.
 */
public interface ArgumentType<T> {
    /** Where an argument starting at {@code start} ends: by default at the next space. */
    default int end(String input, int start) {
        int space = input.indexOf(' ', start);
        return space < 0 ? input.length() : space;
    }

    /** Converts the argument's text (input between start and {@link #end}) to its value. */
    T parse(String text) throws CommandSyntaxException;
}
