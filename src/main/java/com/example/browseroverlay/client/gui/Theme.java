/*
 * Builds a color palette from the config's theme name and accent hex and hands it out through
 * resolve, which keeps the last built palette in static fields and rebuilds it only when the theme
 * or accent text changes. build picks the base colors for light, custom or dark, and the
 * constructor derives the remaining colors, such as the hover, pressed, field and border shades,
 * from those bases by blending. The static alpha helpers let callers apply transparency to the
 * opaque palette colors.
 */
package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.config.OverlayConfig;

/** Color palettes derived from the configured theme and accent color. */
public final class Theme {
    public final int windowBg;
    public final int titleBarBg;
    /** Shade of the title bar background toward white. */
    public final int titleBarBgTop;
    public final int tabActiveBg;
    public final int tabInactiveBg;
    public final int navBarBg;
    public final int textColor;
    public final int mutedTextColor;
    public final int accent;
    public final int accentSoft;
    public final int hoverBg;
    public final int pressedBg;
    public final int border;
    public final int shadow;
    public final int fieldBg;
    public final int fieldFocusBg;
    public final boolean light;
    /** Translucent white highlight color. */
    public final int topHighlight;

    /**
     * Callers pass only the base colors; every other field is derived here, and light selects the
     * light-variant formulas.
     */
    private Theme(int windowBg, int titleBarBg, int tabActiveBg, int tabInactiveBg, int navBarBg,
                  int textColor, int mutedTextColor, int accent, boolean light) {
        this.windowBg = windowBg;
        this.titleBarBg = titleBarBg;
        this.tabActiveBg = tabActiveBg;
        this.tabInactiveBg = tabInactiveBg;
        this.navBarBg = navBarBg;
        this.textColor = textColor;
        this.mutedTextColor = mutedTextColor;
        this.accent = accent;
        this.light = light;
        // Keeps the accent's RGB and sets its alpha to 0x33.
        this.accentSoft = (accent & 0x00FFFFFF) | 0x33000000;
        // Light themes darken the nav bar color 6% toward black; dark ones lighten it 9% toward
        // white.
        this.hoverBg = light ? blend(navBarBg, 0xFF000000, 0.06f) : blend(navBarBg, 0xFFFFFFFF, 0.09f);
        this.pressedBg = blend(navBarBg, accent, 0.32f);
        this.border = light ? 0x1F000000 : 0x2EFFFFFF;
        this.shadow = light ? 0x40000000 : 0x66000000;
        // Light fields are plain white; dark fields are the nav color moved 22% toward black, or
        // 10% when focused.
        this.fieldBg = light ? 0xFFFFFFFF : blend(navBarBg, 0xFF000000, 0.22f);
        this.fieldFocusBg = light ? 0xFFFFFFFF : blend(navBarBg, 0xFF000000, 0.10f);
        this.titleBarBgTop = light ? blend(titleBarBg, 0xFFFFFFFF, 0.55f) : blend(titleBarBg, 0xFFFFFFFF, 0.07f);
        this.topHighlight = light ? 0x50FFFFFF : 0x18FFFFFF;
    }

    /**
     * The last built palette and the key it was built for, shared by every caller of resolve.
     */
    private static Theme cached;
    private static String cachedKey;

    /** Returns the theme for the current config (rebuilt only when theme/accent changes). */
    public static Theme resolve(OverlayConfig config) {
        // The key joins the theme name, with null taken as dark, and the raw accent text, e.g.
        // "dark|#4C8DFF"; any change in either string forces a rebuild.
        String key = (config.theme == null ? "dark" : config.theme) + "|" + config.accentColor;
        Theme c = cached;
        if (c != null && key.equals(cachedKey)) {
            return c;
        }
        Theme built = build(config);
        cached = built;
        cachedKey = key;
        return built;
    }

    private static Theme build(OverlayConfig config) {
        int accent = parseHex(config.accentColor, 0xFF4C8DFF);
        // Theme names match case-insensitively; null and unknown names use the dark palette.
        return switch (config.theme == null ? "dark" : config.theme.toLowerCase()) {
            case "light" -> new Theme(
                    0xFFF7F8FA, 0xFFEDEFF2, 0xFFFFFFFF, 0xFFDCDFE4, 0xFFEFF1F4,
                    0xFF1B1E24, 0xFF636A73, accent, true);
            // Custom derives every background from the accent by blending 60 to 93% toward a
            // near-black, so a higher weight gives a darker, less tinted surface.
            case "custom" -> new Theme(
                    blend(accent, 0xFF0C0D10, 0.87f), blend(accent, 0xFF0C0D10, 0.93f),
                    blend(accent, 0xFF0C0D10, 0.60f), blend(accent, 0xFF0C0D10, 0.91f),
                    blend(accent, 0xFF0C0D10, 0.90f), 0xFFF4F5F7, 0xFFBCC1C8, accent, false);
            default -> new Theme( // "dark" and any unknown value
                    0xFF16181C, 0xFF101216, 0xFF23262C, 0xFF15171B, 0xFF1B1E23,
                    0xFFF1F3F5, 0xFF8A9099, accent, false);
        };
    }

    public static int withAlpha(int opaqueArgb, int alpha) {
        // Replaces the alpha byte: withAlpha(0xFF112233, 0x80) gives 0x80112233.
        return (alpha << 24) | (opaqueArgb & 0x00FFFFFF);
    }

    public static int scaleAlpha(int argb, float factor) {
        // The factor is clamped to 0..1 and the product truncated: alpha 0xFF times 0.5 gives 127.
        int a = (int) (((argb >>> 24) & 0xFF) * Math.max(0f, Math.min(1f, factor)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    private static int parseHex(String hex, int fallback) {
        try {
            // One leading '#' is dropped and the rest is read as hex with alpha forced to opaque,
            // so "#FF8800" gives 0xFFFF8800; a null string or non-hex text throws inside the try
            // and returns fallback.
            String cleaned = hex.startsWith("#") ? hex.substring(1) : hex;
            return 0xFF000000 | Integer.parseInt(cleaned, 16);
        } catch (Exception e) {
            return fallback;
        }
    }

    static int blend(int a, int b, float t) {
        // Each channel is interpolated on its own, with t = 0 giving a and t = 1 giving b; the
        // result is always opaque, e.g. black and white at 0.5 give 0xFF7F7F7F.
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int red = (int) (ar * (1 - t) + br * t);
        int green = (int) (ag * (1 - t) + bg * t);
        int blue = (int) (ab * (1 - t) + bb * t);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }
}
