/*
 * Holds the single process-wide list of open windows; windows() returns the live list itself.
 */
package com.example.browseroverlay.client.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton registry of open browser windows.
 */
public final class BrowserWindowManager {

    private static final BrowserWindowManager INSTANCE = new BrowserWindowManager();

    private final List<BrowserWindow> windows = new ArrayList<>();

    public static BrowserWindowManager get() {
        return INSTANCE;
    }

    private BrowserWindowManager() {
    }

    public List<BrowserWindow> windows() {
        return windows;
    }

    /** Dispose every window and clear the registry. */
    public void disposeAll() {
        // Loops over a copy so the iteration survives if dispose() removes the window from the
        // registry; clear() then empties the list.
        for (BrowserWindow w : new ArrayList<>(windows)) {
            w.dispose();
        }
        windows.clear();
    }
}
