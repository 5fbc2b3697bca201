package com.example.browseroverlay.client;

import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.config.OverlayConfig;
import com.example.browseroverlay.client.gui.BrowserWindowManager;
import com.example.browseroverlay.client.gui.PictureInPictureManager;
import com.example.browseroverlay.client.input.OverlayKeybinds;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client entry point for the in-game Chromium (CEF) browser overlay. Loads the
 * config, registers keybinds and picture-in-picture hooks, starts the browser
 * engine once the client is up and tears everything down when it stops.
 */
public final class BrowserOverlayClient implements ClientModInitializer {
    public static final String MOD_ID = "browseroverlay";
    private static final Logger LOGGER = LoggerFactory.getLogger("BrowserOverlay");

    private static OverlayConfig config;
    private static OverlayKeybinds keybinds;

    @Override
    public void onInitializeClient() {
        LOGGER.info("Initializing Browser Overlay client mod...");

        config = OverlayConfig.load();
        keybinds = new OverlayKeybinds();
        keybinds.register();

        PictureInPictureManager.get().registerHooks();

        // Browser engine is heavy (downloads/extracts Chromium); initialize in
        // background once the client is ready rather than at mod-init time.
        ClientLifecycleEvents.CLIENT_STARTED.register(client ->
                BrowserEngine.get().initialize(config));

        // Windows are disposed before the engine shuts down, because shutdown disposes the CefApp
        // that their browsers run on. The config is saved last, so a failure while disposing stops
        // the lambda before the save.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            LOGGER.info("Shutting down browser engine...");
            BrowserWindowManager.get().disposeAll();
            BrowserEngine.get().shutdown();
            config.save();
        });

        LOGGER.info("Browser Overlay client mod initialized.");
    }

    /**
     * Returns null until onInitializeClient has run.
     */
    public static OverlayConfig getConfig() {
        return config;
    }
}
