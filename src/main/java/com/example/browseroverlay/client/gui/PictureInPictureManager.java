package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.browser.BrowserTab;
import com.example.browseroverlay.client.config.OverlayConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * Owns the set of live picture-in-picture windows. Renders them as a
 * Fabric HUD element so they appear during gameplay, and after other
 * screens have drawn so they stay on top of them.
 */
public final class PictureInPictureManager {

    /**
     * The single instance holds every window, so all hooks registered below share one window list
     * and one focus.
     */
    private static final PictureInPictureManager INSTANCE = new PictureInPictureManager();
    private static final Identifier HUD_ELEMENT_ID =
            Identifier.fromNamespaceAndPath(BrowserOverlayClient.MOD_ID, "pip");

    private final List<PictureInPictureWindow> windows = new ArrayList<>();
    private final List<BrowserTab> pendingRestore = new ArrayList<>();
    private PictureInPictureWindow focusedWindow;
    // Previous-tick state of the resize hotkeys, used to edge-detect presses
    // (a hotkey should fire once per press, not every tick it's held).
    private boolean growWasDown;
    private boolean shrinkWasDown;

    public static PictureInPictureManager get() {
        return INSTANCE;
    }

    private PictureInPictureManager() {}

    /**
     * Registers the HUD element and in/over-screen hooks. Must be called once.
     */
    public void registerHooks() {
        // The HUD element has no cursor, so it passes -1,-1 and no button is drawn in its hover
        // state.
        HudElementRegistry.addLast(HUD_ELEMENT_ID, (guiGraphics, deltaTracker) ->
                render(guiGraphics, -1, -1));

        // PiP windows draw over other screens and get the first chance at their mouse input.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // OverlayScreen gets none of the draw or mouse hooks below.
            if (screen instanceof OverlayScreen) {
                return;
            }
            ScreenEvents.afterExtract(screen).register(
                    (scr, guiGraphics, mouseX, mouseY, delta) -> {
                render(guiGraphics, mouseX, mouseY);
                // Flushed after the windows draw, so tooltips queued by their buttons land on top
                // of the windows.
                Ui.flushTooltips(guiGraphics, guiGraphics.guiWidth(), guiGraphics.guiHeight());
            });
            // Returning false cancels the event, so a click a window consumed never reaches the
            // screen underneath.
            ScreenMouseEvents.allowMouseClick(screen).register((scr, event) -> !mouseClicked(event, false));
            ScreenMouseEvents.allowMouseRelease(screen).register((scr, event) -> !mouseReleased(event));
            // Only the first window that takes a drag consumes it.
            ScreenMouseEvents.allowMouseDrag(screen).register((scr, event, deltaX, deltaY) -> !mouseDragged(event));
        });

        // Ctrl + '+'/'-' while gameplay is running resizes the focused PiP
        // window, or the most recently opened one if none is focused.
        // Only polled while no screen is open.
        ClientTickEvents.END_CLIENT_TICK.register(this::pollGameplayResizeKeys);
    }

    private void pollGameplayResizeKeys(Minecraft client) {
        // Only polls during gameplay. With a screen open, keys arrive as events through keyPressed
        // instead.
        if (client.gui.screen() != null || client.getWindow() == null) return;
        // Pruned first so resizeTargetPip never picks a closed window as the last entry.
        windows.removeIf(PictureInPictureWindow::isClosed);
        // With no windows, the edge state is cleared, so a later press is treated as a new press.
        if (windows.isEmpty()) {
            growWasDown = false;
            shrinkWasDown = false;
            return;
        }
        long handle = client.getWindow().handle();
        boolean ctrl = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
        boolean grow = ctrl
                && (GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_EQUAL) == GLFW.GLFW_PRESS
                        || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_KP_ADD) == GLFW.GLFW_PRESS);
        boolean shrink = ctrl
                && (GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_MINUS) == GLFW.GLFW_PRESS
                        || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_KP_SUBTRACT) == GLFW.GLFW_PRESS);
        // Fires only on the tick the combo goes down. A factor of 1.2 grows the window and 1/1.2
        // (about 0.833) shrinks it.
        if (grow && !growWasDown) resizeTargetPip(PictureInPictureWindow.RESIZE_STEP);
        if (shrink && !shrinkWasDown) resizeTargetPip(1f / PictureInPictureWindow.RESIZE_STEP);
        growWasDown = grow;
        shrinkWasDown = shrink;
    }

    /**
     * Applies {@code factor} to the focused window, or to the most recently
     * added window if none is focused.
     */
    private void resizeTargetPip(float factor) {
        // The caller guarantees the list is non-empty. shrinkToPip appends, so the last entry is
        // the newest window.
        PictureInPictureWindow target = focusedWindow != null && !focusedWindow.isClosed()
                ? focusedWindow
                : windows.get(windows.size() - 1);
        target.resizeBy(factor);
    }

    /**
     * Renders every live PiP window. Called from the HUD element and, when a
     * screen is open, from that screen's after-extract hook.
     */
    public void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        windows.removeIf(PictureInPictureWindow::isClosed);
        // Drops focus once its window has closed, so key events stop going to it.
        if (focusedWindow != null && focusedWindow.isClosed()) focusedWindow = null;
        // List order is draw order, so later windows paint over earlier ones. Input loops run in
        // reverse to match.
        for (PictureInPictureWindow w : windows) {
            w.renderHud(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Shrinks a tab (typically the active one) to a floating window.
     */
    public PictureInPictureWindow shrinkToPip(BrowserTab tab) {
        OverlayConfig config = BrowserOverlayClient.getConfig();
        // The cascade slot is the current list size, which can still count closed windows that
        // have not been pruned yet.
        int cascadeIndex = windows.size();
        PictureInPictureWindow pip = new PictureInPictureWindow(tab,
                config.pipWidth, config.pipHeight, config.pipCorner, cascadeIndex);
        windows.add(pip);
        return pip;
    }

    /**
     * Offers a mouse-click to every PiP window. Returns true if one consumed
     * it, so the overlay does not also forward it to the web page.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Walks from the topmost window down. The first window that takes the click also gets
        // keyboard focus.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseClicked(event, doubled)) {
                focusedWindow = windows.get(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Offers a mouse-release to every PiP window (ends any active drag).
     */
    public boolean mouseReleased(MouseButtonEvent event) {
        boolean handled = false;
        // There is no early return, so every window sees the release and ends its own drag.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseReleased(event)) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Offers a mouse-drag to every PiP window (moves a dragging window).
     */
    public boolean mouseDragged(MouseButtonEvent event) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseDragged(event)) {
                return true;
            }
        }
        return false;
    }

    public List<PictureInPictureWindow> getWindows() {
        // This is the live list, not a copy, so changes made by callers change what is drawn.
        return windows;
    }

    public void clearFocus() {
        focusedWindow = null;
    }

    /** Whether any tracked PiP window currently has keyboard focus. */
    public boolean hasKeyboardFocus() {
        return focusedWindow != null && !focusedWindow.isClosed();
    }

    /** Dispatches a key press to the focused PiP window. */
    public boolean keyPressed(KeyEvent event) {
        // The && stops before focusedWindow is used when it is null or closed.
        return hasKeyboardFocus() && focusedWindow.keyPressed(event);
    }

    /** Dispatches a key release to the focused PiP window. */
    public boolean keyReleased(KeyEvent event) {
        return hasKeyboardFocus() && focusedWindow.keyReleased(event);
    }

    /** Dispatches a typed character to the focused PiP window. */
    public boolean charTyped(CharacterEvent event) {
        return hasKeyboardFocus() && focusedWindow.charTyped(event);
    }

    /**
     * Records a tab that should be returned to the overlay after the PiP
     * window is closed (e.g. the user selected "back to tabs").
     */
    public void enqueueRestore(BrowserTab tab) {
        if (tab != null) {
            pendingRestore.add(tab);
        }
    }

    public List<BrowserTab> drainPendingRestores() {
        if (pendingRestore.isEmpty()) {
            // Returns an immutable empty list when nothing is queued.
            return List.of();
        }
        // Copied before clearing, so each queued tab is handed out exactly once.
        List<BrowserTab> drained = new ArrayList<>(pendingRestore);
        pendingRestore.clear();
        return drained;
    }
}
