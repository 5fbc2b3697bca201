// Stand-in for Minecraft's KeyEvent (Browser Overlay's stand-in host, stubs/).
package net.minecraft.client.input;

/** A GLFW key code, its scancode and the GLFW modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {
}
