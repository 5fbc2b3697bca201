// Stand-in for Minecraft's MouseButtonEvent (Browser Overlay's stand-in host, stubs/).
package net.minecraft.client.input;

/** Pointer position in GUI coordinates and the GLFW button. */
public record MouseButtonEvent(double x, double y, int button) {
}
