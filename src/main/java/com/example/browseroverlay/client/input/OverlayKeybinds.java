/*
 * Polls a configurable modifier-plus-key hotkey at the end of every client tick once register has
 * been called, and toggles the overlay on each fresh press, closing an open OverlayScreen or
 * opening a new one built with the current screen.
 */
package com.example.browseroverlay.client.input;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.config.OverlayConfig;
import com.example.browseroverlay.client.gui.OverlayScreen;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

public final class OverlayKeybinds {
    /**
     * Combo state from the previous tick, so holding the keys toggles once rather than on every
     * tick.
     */
    private boolean wasComboPressed = false;

    public void register() {
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);
    }

    private void onClientTick(Minecraft client) {
        if (client.getWindow() == null) {
            return;
        }

        OverlayConfig cfg = BrowserOverlayClient.getConfig();
        long handle = client.getWindow().handle();
        int mod = cfg.hotkeyModifier;
        int key = cfg.hotkeyKey;

        // A modifier of 0 or less means no modifier is required
        boolean modifierDown = mod <= 0 || GLFW.glfwGetKey(handle, mod) == GLFW.GLFW_PRESS;
        // A key code of 0 or less never counts as pressed, which switches the hotkey off entirely.
        boolean keyDown = key > 0 && GLFW.glfwGetKey(handle, key) == GLFW.GLFW_PRESS;
        boolean comboDown = keyDown && modifierDown;

        // Toggle only on the transition from released to pressed
        if (comboDown && !wasComboPressed) {
            toggleOverlay(client);
        }

        wasComboPressed = comboDown;
    }

    private void toggleOverlay(Minecraft client) {
        if (client.gui.screen() instanceof OverlayScreen overlay) {
            overlay.requestClose();
        } else {
            client.gui.setScreen(new OverlayScreen(client.gui.screen()));
        }
    }
}
