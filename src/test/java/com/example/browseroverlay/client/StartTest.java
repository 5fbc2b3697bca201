/*
 * Launches the game with no config file and checks each startup step: AWT headless mode turned
 * off, the defaults written, and the engine either up or failed. It then closes the window and
 * checks that the config was saved and the engine stopped.
 */
package com.example.browseroverlay.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.config.OverlayConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Job 1: pre-launch, client init, engine start and client stop, through the launcher and fabric.mod.json. */
class StartTest {

    @Test
    void startsLoadsConfigInitialisesEngineAndSavesOnStop() throws Exception {
        TestGame.start(null);

        assertEquals("false", System.getProperty("java.awt.headless"), "pre-launch turned AWT headless mode off");
        JsonObject written = JsonParser.parseString(Files.readString(TestGame.CONFIG)).getAsJsonObject();
        assertEquals(new OverlayConfig().homepage, written.get("homepage").getAsString(), "defaults written");
        // 340 is GLFW's left Shift, the default modifier.
        assertEquals(340, written.get("hotkeyModifier").getAsInt());

        // This is the longest wait here, since a first run installs Chromium into the game
        // directory.
        TestGame.waitFor(() -> BrowserEngine.get().isAvailable() || BrowserEngine.get().getInitError() != null,
                "the engine to start or fail", 240);
        if (TestGame.engineExpected()) {
            assertTrue(BrowserEngine.get().isAvailable(), "engine up: " + BrowserEngine.get().getInitError());
            assertTrue(Files.isDirectory(TestGame.GAME_DIR.resolve("overcast-cef")), "Chromium installed in the game dir");
        } else {
            assertFalse(BrowserEngine.get().isAvailable());
        }

        // The value is changed only in memory, so finding 42 in the file proves the stop path
        // saved it.
        TestGame.onLoop(() -> BrowserOverlayClient.getConfig().tabSuspendMinutes = 42);
        // closeWindow waits for the loop thread to end, so the file is read only after client stop
        // has run.
        TestGame.closeWindow();
        JsonObject saved = JsonParser.parseString(Files.readString(TestGame.CONFIG)).getAsJsonObject();
        assertEquals(42, saved.get("tabSuspendMinutes").getAsInt(), "client stop saved the config");
        assertFalse(BrowserEngine.get().isAvailable(), "client stop shut the engine down");
    }
}
