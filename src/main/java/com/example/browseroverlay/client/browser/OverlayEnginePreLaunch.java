package com.example.browseroverlay.client.browser;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

/**
 * Turns off AWT headless mode at pre-launch, before other code touches AWT, so the AWT
 * components used for synthetic browser input events can be created.
 */
public final class OverlayEnginePreLaunch implements PreLaunchEntrypoint {

    @Override
    public void onPreLaunch() {
        // GraphicsEnvironment caches the headless answer on first query, so setting this later has
        // no effect.
        System.setProperty("java.awt.headless", "false");
    }
}
