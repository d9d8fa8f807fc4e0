// Stand-in for Minecraft 26.x: the registry context handed to command registration.
package net.minecraft.commands;

public interface CommandBuildContext {
}
