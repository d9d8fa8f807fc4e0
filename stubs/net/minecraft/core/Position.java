// Stand-in for Minecraft 26.x: a point in the world with double coordinates.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
