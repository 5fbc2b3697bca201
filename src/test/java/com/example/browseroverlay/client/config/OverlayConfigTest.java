/*
 * Runs OverlayConfig.load against a temporary game directory, writing raw JSON text first. It
 * checks the loaded fields for a missing file, out-of-range numbers, unknown or blank strings, and
 * unparsable input.
 */
package com.example.browseroverlay.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Loading config/browseroverlay.json: defaults, clamping and fallbacks. */
class OverlayConfigTest {
    private static Path file;

    @BeforeAll
    static void gameDir() throws Exception {
        Path dir = Files.createTempDirectory("overlay-config");
        // Points the game directory at a fresh temp folder, so these tests never touch the shared
        // target/game config.
        FabricLoader.getInstance().setGameDir(dir);
        file = dir.resolve("config").resolve("browseroverlay.json");
    }

    /**
     * Every test reuses one file; each call overwrites it and loads a fresh config.
     */
    private static OverlayConfig loadFrom(String json) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        return OverlayConfig.load();
    }

    @Test
    void missingFileGivesDefaultsAndWritesThem() throws Exception {
        Files.deleteIfExists(file);
        OverlayConfig config = OverlayConfig.load();
        assertEquals(340, config.hotkeyModifier);
        assertEquals(258, config.hotkeyKey);
        // The match also depends on the writer's pretty printing, with a space after the colon.
        assertTrue(Files.readString(file).contains("\"homepage\": \"https://duckduckgo.com\""));
    }

    @Test
    void outOfRangeValuesAreClamped() throws Exception {
        // Each value lands outside its range and is pulled to the nearest bound: 0.0 to 0.1, 3 to
        // 1.0, 0.01 to 0.15, 9 to 3.0, -5 to 0, 5000 to 960 and 1 to 100.
        OverlayConfig config = loadFrom("""
                {"defaultOpacity": 0.0, "backdropOpacity": 3, "pipOpacity": 0.01, "defaultZoom": 9,
                 "tabSuspendMinutes": -5, "pipWidth": 5000, "pipHeight": 1}""");
        assertEquals(0.1f, config.defaultOpacity);
        assertEquals(1.0f, config.backdropOpacity);
        assertEquals(0.15f, config.pipOpacity);
        assertEquals(3.0, config.defaultZoom);
        assertEquals(0, config.tabSuspendMinutes);
        assertEquals(960, config.pipWidth);
        assertEquals(100, config.pipHeight);
    }

    @Test
    void unknownOrBlankChoicesFallBackToDefaults() throws Exception {
        OverlayConfig config = loadFrom("""
                {"theme": "neon", "pipCorner": "middle", "homepage": "  ", "accentColor": "",
                 "hotkeyKey": 290}""");
        assertEquals("dark", config.theme);
        assertEquals("bottom-right", config.pipCorner);
        assertEquals("https://duckduckgo.com", config.homepage);
        assertEquals("#3390FF", config.accentColor);
        assertEquals(290, config.hotkeyKey, "valid values are kept");
        // Known values are kept, which shows the fallback applies only to unrecognised ones.
        assertEquals("light", loadFrom("{\"theme\": \"light\", \"pipCorner\": \"top-left\"}").theme);
    }

    @Test
    void malformedJsonGivesDefaults() throws Exception {
        // Parsing fails on the unclosed array, so none of the file is used and pipWidth stays at
        // its default of 320.
        OverlayConfig config = loadFrom("{\"pipWidth\": [unclosed");
        assertEquals(320, config.pipWidth);
        assertEquals("dark", config.theme);
        assertEquals(10, loadFrom("").tabSuspendMinutes, "an empty file also gives defaults");
    }
}
