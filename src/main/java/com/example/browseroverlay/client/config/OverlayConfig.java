package com.example.browseroverlay.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persisted overlay settings. Stored as JSON as {@code browseroverlay.json}
 * in the loader's config directory.
 */
public final class OverlayConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("BrowserOverlay/Config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved when the class initialises, so the Fabric loader must already be running before
     * this class is first touched.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("browseroverlay.json");

    /** GLFW modifier key code (default: left shift). */
    public int hotkeyModifier = GLFW.GLFW_KEY_LEFT_SHIFT;

    /** GLFW key code that toggles the overlay (default: tab). */
    public int hotkeyKey = GLFW.GLFW_KEY_TAB;

    /** Homepage URL. */
    public String homepage = "https://duckduckgo.com";

    /** Default overlay opacity, 0.1 to 1.0 (fully opaque). */
    public float defaultOpacity = 0.92f;

    /** Bookmarked sites, stored as "Name|https://url" entries. */
    public List<String> bookmarks = new ArrayList<>(List.of(
            "DuckDuckGo|https://duckduckgo.com",
            "YouTube|https://youtube.com"));

    /** Opacity of the backdrop behind the open overlay, 0 – 1. */
    public float backdropOpacity = 0.6f;

    /** UI theme: {@code dark}, {@code light}, or {@code custom}. */
    public String theme = "dark";

    /** Accent colour as a CSS hex string, e.g. {@code #3390FF}. */
    public String accentColor = "#3390FF";

    /** Minutes an inactive tab waits before it may be suspended, 0 – 120. */
    public int tabSuspendMinutes = 10;

    /** Default page zoom (1.0 = 100%). */
    public double defaultZoom = 1.0;

    /** Picture-in-picture frame width in pixels. */
    public int pipWidth = 320;

    /** Picture-in-picture frame height in pixels. */
    public int pipHeight = 200;

    /** PiP anchor corner: {@code top-left}, {@code top-right}, {@code bottom-left}, {@code bottom-right}. */
    public String pipCorner = "bottom-right";

    /** Picture-in-picture window opacity, 0.15 – 1.0. */
    public float pipOpacity = 1.0f;

    // ---- persistence ----

    /** Clamp any out-of-range values and reset invalid ones to defaults. Called after loading JSON. */
    public void sanitize() {
        // Gson fills fields straight from the file, so every range documented on the fields is
        // enforced here rather than taken from the JSON.
        defaultOpacity = clamp(defaultOpacity, 0.1f, 1.0f);
        backdropOpacity = clamp(backdropOpacity, 0.0f, 1.0f);
        pipOpacity = clamp(pipOpacity, 0.15f, 1.0f);
        defaultZoom = clamp(defaultZoom, 0.25, 3.0);
        // The int fields go through the float overload and are cast back; these bounds are small
        // enough to be exact in float. Example: 500 minutes becomes 120.
        tabSuspendMinutes = (int) clamp(tabSuspendMinutes, 0, 120);
        pipWidth = (int) clamp(pipWidth, 160, 960);
        pipHeight = (int) clamp(pipHeight, 100, 720);
        // An explicit JSON null or any unlisted name falls back to the default. The comparisons
        // are case-sensitive, so "Dark" also becomes "dark".
        if (theme == null || (!theme.equals("dark") && !theme.equals("light") && !theme.equals("custom"))) theme = "dark";
        if (pipCorner == null || (!pipCorner.equals("top-left") && !pipCorner.equals("top-right")
                && !pipCorner.equals("bottom-left") && !pipCorner.equals("bottom-right"))) pipCorner = "bottom-right";
        if (homepage == null || homepage.isBlank()) homepage = "https://duckduckgo.com";
        // Only null or blank is replaced; any other string is kept as written.
        if (accentColor == null || accentColor.isBlank()) accentColor = "#3390FF";
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /**
     * Missing file: defaults are written out and returned. Empty file: Gson yields null and
     * defaults are returned without saving. Unreadable or malformed file: the error is logged,
     * defaults are returned and the file is left as is. Never returns null.
     */
    public static OverlayConfig load() {
        if (!Files.exists(CONFIG_PATH)) {
            OverlayConfig defaults = new OverlayConfig();
            defaults.save();
            return defaults;
        }
        try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
            OverlayConfig loaded = GSON.fromJson(reader, OverlayConfig.class);
            if (loaded == null) {
                return new OverlayConfig();
            }
            loaded.sanitize();
            return loaded;
        } catch (JsonParseException | IOException e) {
            LOGGER.error("Failed to load browseroverlay.json, falling back to defaults", e);
            return new OverlayConfig();
        }
    }

    public void save() {
        try {
            // Creates the config directory if needed, then rewrites the file whole. Failures are
            // only logged, so callers cannot tell that a save failed.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to save browseroverlay.json", e);
        }
    }
}
