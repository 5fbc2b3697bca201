package com.example.browseroverlay.client.browser;

import com.example.browseroverlay.client.config.OverlayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import me.friwi.jcefmaven.CefAppBuilder;
import me.friwi.jcefmaven.EnumProgress;
import me.friwi.jcefmaven.MavenCefAppHandlerAdapter;

import net.fabricmc.loader.api.FabricLoader;

import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefRequestContext;
import org.cef.browser.HeadlessOsrBrowser;
import org.cef.handler.CefRequestContextHandlerAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns a single off-screen Chromium (jcefmaven) instance and hands out
 * {@link BrowserTab}s, each rendered through a {@link HeadlessOsrBrowser}
 * into its own {@link CefTextureBridge}.
 *
 * Lifecycle: {@link #initialize(OverlayConfig)} is called once on client
 * startup. The CEF native runtime is downloaded/extracted on first run
 * (handled by jcefmaven; progress is logged by the {@link EnumProgress}-driven
 * handler below). This runs on a background thread, so callers must check
 * {@link #isAvailable()} before creating tabs.
 */
public final class BrowserEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger("BrowserOverlay/Engine");
    /**
     * Daemon thread, so a pending or running initialization never keeps the JVM alive on exit.
     */
    private static final ScheduledExecutorService INIT_EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "BrowserOverlay-CEF-Init");
        t.setDaemon(true);
        return t;
    });

    private static BrowserEngine instance;

    /**
     * Written only after cefApp is assigned. Because both are volatile, a thread that sees true
     * also sees the built CefApp.
     */
    private volatile boolean available = false;
    private volatile String initError = null;
    private volatile CefApp cefApp = null;
    private final List<BrowserTab> activeTabs = new ArrayList<>();

    public static BrowserEngine get() {
        // Lazy creation with no locking; get() is expected to be called from the client thread.
        if (instance == null) {
            instance = new BrowserEngine();
        }
        return instance;
    }

    private BrowserEngine() {
    }

    /**
     * A created browser together with its client and texture bridge. Returned
     * by {@link #recreateBrowserForResume} so an existing tab can be given a new
     * browser without constructing a new {@link BrowserTab}.
     */
    public record BrowserHandle(CefClient client, CefBrowser browser, CefTextureBridge bridge) {}

    /**
     * Creates a browser with its texture bridge already wired: painted frames
     * are passed straight into the bridge.
     */
    private BrowserHandle newBrowser(String url, boolean transparent, int width, int height, boolean incognito) {
        // Sizes of zero or less are clamped so the bridge and surface are at least 1 pixel. For
        // example, 0x600 becomes 1x600.
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        CefTextureBridge bridge = new CefTextureBridge(w, h);
        // New client per browser.
        CefClient client = cefApp.createClient();
        // Separate request context for incognito tabs; the default (shared)
        // context is used otherwise.
        CefRequestContext ctx = incognito
                ? CefRequestContext.createContext(new CefRequestContextHandlerAdapter() {})
                : null;
        HeadlessOsrBrowser browser = new HeadlessOsrBrowser(client, url, transparent, ctx, null);
        // The frame sink and surface size are set before createImmediately, so the first painted
        // frames already go to the bridge at its size.
        browser.setFrameSink(bridge::onFrame);
        browser.setSurfaceSize(w, h);
        bridge.attach(browser);
        browser.createImmediately();
        return new BrowserHandle(client, browser, bridge);
    }

    /**
     * Starts initialization on the background executor unless the engine is
     * already available. The returned future completes once the attempt has
     * finished; if the embedded engine could not start, {@link #isAvailable()}
     * stays false and {@link #getInitError()} holds the error message, so
     * browser overlay windows can fail gracefully instead of crashing the game.
     */
    public CompletableFuture<Void> initialize(OverlayConfig config) {
        // Fast path: once the engine is up, callers get an already completed future and no task is
        // queued.
        if (available) {
            return CompletableFuture.completedFuture(null);
        }
        return CompletableFuture.runAsync(() -> {
            // A call queued while an earlier one was starting the engine finds it up by now.
            if (available) {
                return;
            }
            try {
                CefAppBuilder builder = new CefAppBuilder();
                File installDir = FabricLoader.getInstance().getGameDir()
                        .resolve("overcast-cef").toFile();
                builder.setInstallDir(installDir);
                builder.setProgressHandler((state, percent) -> {
                    // Only download states with a non-negative percent are logged as progress,
                    // rounded (42.6 becomes 43). Everything else uses the generic line.
                    if (state == EnumProgress.DOWNLOADING && percent >= 0) {
                        LOGGER.info("Downloading Chromium runtime: {}%", Math.round(percent));
                    } else {
                        LOGGER.info("CEF startup: {}", state);
                    }
                });
                CefSettings settings = builder.getCefSettings();
                // Off-screen rendering: frames are delivered to the texture bridge.
                settings.windowless_rendering_enabled = true;
                // Transparent background so transparent pages composite over the
                // world instead of a black plate.
                settings.background_color = settings.new ColorType(0, 0, 0, 0);
                // Persistent on-disk cache and session cookies so normal tabs keep
                // data and logins between sessions.
                settings.cache_path = new File(installDir, "cache").getAbsolutePath();
                settings.persist_session_cookies = true;
                // Log CefApp state changes.
                builder.setAppHandler(new MavenCefAppHandlerAdapter() {
                    @Override
                    public void stateHasChanged(CefApp.CefAppState state) {
                        LOGGER.debug("CefApp state: {}", state);
                    }
                });
                // build() blocks this executor thread while the runtime is fetched or extracted,
                // which is why this runs off the client thread.
                cefApp = builder.build();
                available = true;
                LOGGER.info("Chromium browser engine initialized successfully (embedded JCEF, no external mod)");
            } catch (Throwable t) {
                available = false;
                initError = t.getMessage();
                LOGGER.error("Failed to initialize embedded browser engine", t);
            }
        }, INIT_EXECUTOR);
    }

    public boolean isAvailable() {
        return available;
    }

    public String getInitError() {
        return initError;
    }

    public synchronized BrowserTab createTab(String url, int width, int height, boolean transparent) {
        return createTab(url, width, height, transparent, false);
    }

    /**
     * @param incognito when true the tab gets its own request context instead
     *                  of the shared default one.
     */
    public synchronized BrowserTab createTab(String url, int width, int height, boolean transparent, boolean incognito) {
        if (!available || cefApp == null) {
            throw new IllegalStateException("Browser engine not initialized; check isAvailable() first");
        }
        // The browser loads the normalized URL, while the tab is given the URL exactly as passed
        // in.
        BrowserHandle handle = newBrowser(BrowserTab.normalizeUrl(url), transparent, width, height, incognito);
        BrowserTab tab = new BrowserTab(handle, url, incognito);
        activeTabs.add(tab);
        LOGGER.debug("Created {}browser tab {} ({}x{})",
                incognito ? "incognito " : "", tab.getId(), width, height);
        return tab;
    }

    /**
     * Creates only a new Chromium browser and texture bridge for an existing
     * tab being resumed. Returns the created handle without registering or
     * constructing a new {@link BrowserTab}; the caller applies it to the
     * existing tab. Requires {@link #initialize} to have completed.
     */
    public synchronized BrowserHandle recreateBrowserForResume(String url, boolean transparent, int width, int height, boolean incognito) {
        // Only cefApp is checked, so this works whenever the CefApp has been built. The handle is
        // not added to activeTabs.
        if (cefApp == null) {
            throw new IllegalStateException("Browser engine not initialized");
        }
        return newBrowser(BrowserTab.normalizeUrl(url), transparent, width, height, incognito);
    }

    public synchronized void closeTab(BrowserTab tab) {
        activeTabs.remove(tab);
        tab.close();
    }

    public synchronized void shutdown() {
        // Iterating a copy keeps the loop valid even if closing a tab changes activeTabs.
        for (BrowserTab tab : new ArrayList<>(activeTabs)) {
            tab.close();
        }
        activeTabs.clear();
        try {
            if (cefApp != null) {
                cefApp.dispose();
            }
        } catch (Throwable t) {
            LOGGER.warn("Error disposing CEF on shutdown", t);
        }
        // After shutdownNow the executor rejects new tasks. Once shut down, initialize cannot
        // start the engine again in this process.
        INIT_EXECUTOR.shutdownNow();
        available = false;
    }
}
