/*
 * Builds an OverlayConfig per case, sets only its theme and accent, and checks the light flag,
 * window background and accent colour that Theme.resolve derives from them.
 */
package com.example.browseroverlay.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.config.OverlayConfig;

import org.junit.jupiter.api.Test;

/** Theme.resolve: the three palettes follow the config, and a bad accent falls back. */
class ThemeTest {

    /**
     * Every other config field keeps its default.
     */
    private static Theme resolve(String theme, String accent) {
        OverlayConfig config = new OverlayConfig();
        config.theme = theme;
        config.accentColor = accent;
        return Theme.resolve(config);
    }

    @Test
    void darkLightAndCustomPalettes() {
        Theme dark = resolve("dark", "#3390FF");
        assertFalse(dark.light);
        assertEquals(0xFF16181C, dark.windowBg);
        assertEquals(0xFF3390FF, dark.accent);

        Theme light = resolve("light", "#3390FF");
        assertTrue(light.light);
        assertEquals(0xFFF7F8FA, light.windowBg);

        Theme custom = resolve("custom", "#FF0000");
        assertFalse(custom.light);
        assertEquals(0xFFFF0000, custom.accent);
        // The expected colour comes from Theme.blend itself, so the check ties the custom
        // background to the accent whatever rounding blend uses.
        assertEquals(Theme.blend(0xFFFF0000, 0xFF0C0D10, 0.87f), custom.windowBg, "custom is tinted by the accent");
        assertNotEquals(dark.windowBg, custom.windowBg);
    }

    @Test
    void badAccentHexFallsBack() {
        // Non-hex digits and a null accent both give the same fallback, under either theme.
        assertEquals(0xFF4C8DFF, resolve("dark", "#GGGGGG").accent);
        assertEquals(0xFF4C8DFF, resolve("light", null).accent);
        assertEquals(0xFF00FF00, resolve("dark", "00FF00").accent, "the # is optional");
    }
}
