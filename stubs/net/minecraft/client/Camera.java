// Stand-in for Minecraft 26.x: the game's camera (the mod only names the type).
package net.minecraft.client;

public class Camera {
}
