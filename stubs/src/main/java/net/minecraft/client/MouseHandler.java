// Stand-in for Minecraft's MouseHandler: GLFW button, cursor and scroll callbacks into the current screen (Browser Overlay's stand-in host, stubs/).
package net.minecraft.client;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

/** Asks a screen's allow-listeners first; a second press of a button within 250 ms is a double click. */
public class MouseHandler {
    private static final long DOUBLE_CLICK_MILLIS = 250;

    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int heldButton = -1;
    private int lastButton = -1;
    private long lastPressMillis;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setup(long window) {
        GLFW.glfwSetMouseButtonCallback(window, this::onButton);
        GLFW.glfwSetCursorPosCallback(window, this::onMove);
        GLFW.glfwSetScrollCallback(window, this::onScroll);
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void onButton(long window, int button, int action, int modifiers) {
        Screen screen = minecraft.gui.screen();
        MouseButtonEvent event = new MouseButtonEvent(xpos, ypos, button);
        if (action == GLFW.GLFW_PRESS) {
            long now = System.currentTimeMillis();
            boolean doubled = button == lastButton && now - lastPressMillis < DOUBLE_CLICK_MILLIS;
            lastButton = button;
            lastPressMillis = now;
            heldButton = button;
            if (screen != null && allowed(ScreenMouseEvents.allowMouseClick(screen),
                    l -> l.allowMouseClick(screen, event))) {
                screen.mouseClicked(event, doubled);
            }
        } else if (action == GLFW.GLFW_RELEASE) {
            heldButton = -1;
            if (screen != null && allowed(ScreenMouseEvents.allowMouseRelease(screen),
                    l -> l.allowMouseRelease(screen, event))) {
                screen.mouseReleased(event);
            }
        }
    }

    /** Moves the pointer; while a button is held the move is a drag with the deltas. */
    public void onMove(long window, double x, double y) {
        double deltaX = x - xpos;
        double deltaY = y - ypos;
        xpos = x;
        ypos = y;
        Screen screen = minecraft.gui.screen();
        if (screen != null && heldButton != -1) {
            MouseButtonEvent event = new MouseButtonEvent(x, y, heldButton);
            if (allowed(ScreenMouseEvents.allowMouseDrag(screen),
                    l -> l.allowMouseDrag(screen, event, deltaX, deltaY))) {
                screen.mouseDragged(event, deltaX, deltaY);
            }
        }
    }

    public void onScroll(long window, double horizontal, double vertical) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            // Scroll offsets reach the screen raw and without allow-listeners; Minecraft scales
            // them by its scroll-sensitivity option, and Fabric API asks allow-scroll listeners
            // first.
            screen.mouseScrolled(xpos, ypos, horizontal, vertical);
        }
    }

    private static <T> boolean allowed(Event<T> event, Predicate<T> ask) {
        for (T listener : event.listeners()) {
            if (!ask.test(listener)) {
                return false;
            }
        }
        return true;
    }
}
