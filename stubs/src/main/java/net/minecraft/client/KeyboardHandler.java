// Stand-in for Minecraft's KeyboardHandler: GLFW key and char callbacks into the current screen (Browser Overlay's stand-in host, stubs/).
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setup(long window) {
        GLFW.glfwSetKeyCallback(window, this::keyPress);
        GLFW.glfwSetCharModsCallback(window, this::charTyped);
    }

    /** A GLFW key callback: press and repeat go to {@code keyPressed}, release to {@code keyReleased}. */
    public void keyPress(long window, int key, int scancode, int action, int modifiers) {
        // Global keys such as F3 or F11 get no handling here, unlike Minecraft.
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            return;
        }
        KeyEvent event = new KeyEvent(key, scancode, modifiers);
        if (action == GLFW.GLFW_RELEASE) {
            screen.keyReleased(event);
        } else {
            screen.keyPressed(event);
        }
    }

    /** A GLFW char callback. */
    public void charTyped(long window, int codepoint, int modifiers) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.charTyped(new CharacterEvent(codepoint));
        }
    }
}
