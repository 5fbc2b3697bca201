/*
 * Opens the settings screen from the overlay and edits each setting with real clicks, drags and
 * key presses at fixed GUI coordinates. It checks that changes reach the live config at once, are
 * written on Esc, and can be reset to defaults. When Chromium is not expected, the overlay has no
 * window with a gear, so the screen is opened directly instead. The coordinates assume the
 * 1280-wide GUI, so any layout change in SettingsScreen moves the controls off these points.
 */
package com.example.browseroverlay.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.TestGame;
import com.example.browseroverlay.client.config.OverlayConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 14: the settings screen, driven by clicks and keys through the host, saves and applies the config. */
class SettingsScreenTest {
    // Layout at the 1280-wide GUI: control centres of the left and right columns, rows 24 apart.
    private static final int LEFT = 563;
    private static final int RIGHT = 807;
    private static final int FOOTER = 236;

    /**
     * Y centre of a row: row(0) is 56, row(2) is 104 and row(6) is 200.
     */
    private static int row(int index) {
        return 56 + 24 * index;
    }

    @BeforeAll
    static void start() throws Exception {
        TestGame.start(TestGame.localHomepageConfig());
    }

    private static OverlayConfig cfg() {
        return BrowserOverlayClient.getConfig();
    }

    /**
     * Returns the new overlay so the test can check that leaving settings comes back to that very
     * instance.
     */
    private static OverlayScreen openSettings() throws Exception {
        OverlayScreen overlay = TestGame.onLoop(() -> {
            OverlayScreen screen = new OverlayScreen(null);
            Minecraft.getInstance().gui.setScreen(screen);
            return screen;
        });
        if (TestGame.engineExpected()) {
            TestGame.waitFor(() -> !BrowserWindowManager.get().windows().isEmpty(), "the default window", 120);
            TestGame.click(922, 74); // the gear of the window at (80, 60), 900 wide
        } else {
            TestGame.onLoop(() -> {
                Minecraft.getInstance().gui.setScreen(new SettingsScreen(overlay));
                return null;
            });
        }
        assertInstanceOf(SettingsScreen.class, TestGame.screen());
        return overlay;
    }

    private static void clearAndType(int x, int y, String text) throws Exception {
        TestGame.click(x, y);
        TestGame.onLoop(() -> {
            // 600 backspace presses empty any field shorter than that before typing.
            for (int i = 0; i < 600; i++) {
                Minecraft.getInstance().keyboardHandler.keyPress(TestGame.handle(), GLFW.GLFW_KEY_BACKSPACE, 0,
                        GLFW.GLFW_PRESS, 0);
            }
            return null;
        });
        TestGame.type(text);
    }

    @Test
    void editsApplyLiveAndAreSavedOnEscThenResetToDefaults() throws Exception {
        OverlayScreen overlay = openSettings();

        // Clicking the modifier control starts key capture; the next key pressed becomes the
        // modifier.
        TestGame.click(LEFT, row(0));
        TestGame.press(GLFW.GLFW_KEY_RIGHT_CONTROL);
        assertEquals(GLFW.GLFW_KEY_RIGHT_CONTROL, cfg().hotkeyModifier);
        assertTrue(TestGame.textsDrawnBy(TestGame.screen()).contains("Mod: R-Ctrl"));
        TestGame.click(LEFT, row(0));
        // During capture, Esc clears the modifier to -1 instead of closing the screen.
        TestGame.press(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(-1, cfg().hotkeyModifier, "Esc means no modifier");
        assertInstanceOf(SettingsScreen.class, TestGame.screen(), "Esc during capture does not close");
        TestGame.click(LEFT, row(1));
        TestGame.press(GLFW.GLFW_KEY_F8);
        assertEquals(GLFW.GLFW_KEY_F8, cfg().hotkeyKey);
        assertTrue(TestGame.textsDrawnBy(TestGame.screen()).contains("Key: F8"));

        clearAndType(LEFT, row(2), "http://127.0.0.1:8000/home");
        assertEquals("http://127.0.0.1:8000/home", cfg().homepage);
        // Drags from 62 px left of the control's centre to the centre; the test expects the
        // midpoint value 1.625.
        TestGame.drag(LEFT - 62, row(6), LEFT, row(6));
        assertEquals(1.625, cfg().defaultZoom, 0.02, "zoom slider dragged to its middle");
        // A click at that left edge gives 0.10, the same lower bound the loader clamps to.
        TestGame.click(LEFT - 62, row(3));
        assertEquals(0.10f, cfg().defaultOpacity, 0.001f);

        // Starting from the default dark theme, clicks cycle through light and then custom.
        TestGame.click(RIGHT, row(0));
        assertEquals("light", cfg().theme);
        TestGame.click(RIGHT, row(0));
        assertEquals("custom", cfg().theme);
        clearAndType(RIGHT, row(1), "#FF0000");
        assertEquals("#FF0000", cfg().accentColor);
        // Theme.resolve reads the config directly, so the new accent shows without a save, as ARGB
        // with full alpha.
        assertEquals(0xFFFF0000, Theme.resolve(cfg()).accent, "applies live");
        TestGame.click(RIGHT - 31, row(2));
        assertEquals(30, cfg().tabSuspendMinutes);
        TestGame.click(RIGHT, row(5));
        assertEquals("bottom-left", cfg().pipCorner);

        // After Esc the same overlay is back, and the saved file is read to confirm that each edit
        // was written.
        TestGame.press(GLFW.GLFW_KEY_ESCAPE);
        assertSame(overlay, TestGame.screen(), "back to the overlay");
        JsonObject saved = JsonParser.parseString(Files.readString(TestGame.CONFIG)).getAsJsonObject();
        assertEquals(-1, saved.get("hotkeyModifier").getAsInt());
        assertEquals(GLFW.GLFW_KEY_F8, saved.get("hotkeyKey").getAsInt());
        assertEquals("http://127.0.0.1:8000/home", saved.get("homepage").getAsString());
        assertEquals("custom", saved.get("theme").getAsString());
        assertEquals("#FF0000", saved.get("accentColor").getAsString());
        assertEquals(30, saved.get("tabSuspendMinutes").getAsInt());
        assertEquals("bottom-left", saved.get("pipCorner").getAsString());

        openSettings();
        TestGame.click(574, FOOTER); // Reset to defaults
        TestGame.click(706, FOOTER); // Done
        assertInstanceOf(OverlayScreen.class, TestGame.screen());
        saved = JsonParser.parseString(Files.readString(TestGame.CONFIG)).getAsJsonObject();
        OverlayConfig defaults = new OverlayConfig();
        // Fields are compared against a fresh OverlayConfig, whose initial values are the
        // defaults.
        assertEquals(defaults.hotkeyModifier, saved.get("hotkeyModifier").getAsInt());
        assertEquals(defaults.theme, saved.get("theme").getAsString());
        assertEquals(defaults.pipCorner, saved.get("pipCorner").getAsString());
        assertEquals(defaults.homepage, cfg().homepage);
    }
}
