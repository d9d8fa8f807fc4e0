// Stand-in for Mojang brigadier: the action run when a parsed command ends at a node.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Lacks brigadier's SINGLE_SUCCESS constant.
 */
@FunctionalInterface
public interface Command<S> {
    /** Returns the command's result; 0 conventionally means failure. */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
