/*
 * Opens and closes the overlay by pressing real keys through the X server, because the mod polls
 * key state rather than reacting to GLFW callbacks. The game starts once for the class, with a
 * homepage taken from a local file. The first test toggles the overlay from a pause screen with
 * Shift+Tab and with Esc, then checks that Tab alone does nothing. The second test sets the
 * modifier to zero so that a single key toggles the overlay.
 */
package com.example.browseroverlay.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.gui.OverlayScreen;

import java.awt.event.KeyEvent;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 2: the hotkey, polled from real key state in the window, opens and closes the overlay. */
class HotkeyTest {

    @BeforeAll
    static void start() throws Exception {
        TestGame.start(TestGame.localHomepageConfig());
    }

    @Test
    void leftShiftTabOpensOverlayAndAgainOrEscReturnsToScreenBefore() throws Exception {
        // A distinct anonymous instance, so the later identity checks prove that closing the
        // overlay restores this exact screen.
        Screen before = new Screen(Component.literal("Pause")) { };
        TestGame.onLoop(() -> {
            Minecraft.getInstance().gui.setScreen(before);
            return null;
        });

        TestGame.chord(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
        Screen overlay = TestGame.screen();
        assertInstanceOf(OverlayScreen.class, overlay);
        List<String> texts = TestGame.textsDrawnBy(overlay);
        // Off x86_64 Linux no Chromium is available, so the overlay must end up drawing only the
        // start failure message.
        if (!TestGame.engineExpected()) {
            TestGame.waitFor(() -> BrowserEngine.get().getInitError() != null, "the engine to fail", 120);
            texts = TestGame.textsDrawnBy(overlay);
            assertEquals(List.of("Browser engine failed to start: " + BrowserEngine.get().getInitError()), texts);
        } else if (!BrowserEngine.get().isAvailable()) {
            // The second condition covers the race where the engine finishes starting after the
            // texts were captured.
            assertTrue(texts.contains("Starting browser engine...") || BrowserEngine.get().isAvailable(), texts::toString);
        }

        TestGame.chord(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
        // Closing can take a tick, so the test polls for up to 5 s.
        TestGame.waitFor(() -> Minecraft.getInstance().gui.screen() == before, "the screen before", 5);

        TestGame.chord(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
        assertInstanceOf(OverlayScreen.class, TestGame.screen());
        // Esc goes through the host's key callback, not through the X server.
        TestGame.press(GLFW.GLFW_KEY_ESCAPE);
        TestGame.waitFor(() -> Minecraft.getInstance().gui.screen() == before, "Esc to close the overlay", 5);

        TestGame.chord(KeyEvent.VK_TAB);
        assertSame(before, TestGame.screen(), "Tab alone does not open it");
    }

    @Test
    void aModifierOfZeroMeansTheKeyAlone() throws Exception {
        TestGame.onLoop(() -> {
            Minecraft.getInstance().gui.setScreen(null);
            // The config is changed in memory on the loop thread, and the hotkey poll reads it
            // without a save.
            BrowserOverlayClient.getConfig().hotkeyModifier = 0;
            BrowserOverlayClient.getConfig().hotkeyKey = GLFW.GLFW_KEY_F9;
            return null;
        });
        TestGame.chord(KeyEvent.VK_F9);
        assertInstanceOf(OverlayScreen.class, TestGame.screen());
        TestGame.chord(KeyEvent.VK_F9);
        TestGame.waitFor(() -> Minecraft.getInstance().gui.screen() == null, "back to play", 5);
        assertNull(TestGame.screen());
    }
}
