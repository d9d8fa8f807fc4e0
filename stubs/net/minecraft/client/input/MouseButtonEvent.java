// Stand-in for Minecraft 26.x MouseButtonEvent: a mouse button press or release at a point in
// GUI coordinates. Button 0 is the primary (left) button, as in GLFW.
package net.minecraft.client.input;

/**
 * No modifier bits here, unlike the game's event.
 */
public record MouseButtonEvent(double x, double y, int button) {
}
