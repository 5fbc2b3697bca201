package com.example.browseroverlay.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Shared helpers for overlay widgets: hit-testing, hover/press rendering,
 *  text measuring/eliding/caret math, and the deferred tooltip queue. */
final class Ui {
    private Ui() {}

    /** Hover/press state of a widget, derived from pointer position. */
    enum State { IDLE, HOVER, PRESSED }

    /** Integer rectangle with hit-testing + center helpers. */
    record Box(int x, int y, int w, int h) {
        boolean contains(double mx, double my) {
            // Right and bottom edges are excluded, so adjacent boxes never both claim a pixel.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }

        int cx() {
            // Integer division rounds down for odd sizes.
            return x + w / 2;
        }

        int cy() {
            return y + h / 2;
        }
    }

    static State stateFor(Box b, double mouseX, double mouseY, boolean pressed) {
        if (!b.contains(mouseX, mouseY)) return State.IDLE;
        return pressed ? State.PRESSED : State.HOVER;
    }

    /** Hover/press-only button background (nothing when idle). alpha is 0..255. */
    static void buttonBg(GuiGraphicsExtractor g, Box b, State state, Theme theme, int alpha) {
        int bg;
        switch (state) {
            case HOVER -> bg = Theme.withAlpha(theme.hoverBg, alpha);
            case PRESSED -> bg = Theme.withAlpha(theme.pressedBg, alpha);
            default -> {
                return;
            }
        }
        Draw.fillRounded(g, b.x, b.y, b.x + b.w, b.y + b.h, 3, bg);
    }

    /** Color for a button's glyph: muted idle, full text on hover, accent while pressed. */
    static int iconColor(State state, Theme theme, int alpha) {
        int base = switch (state) {
            case IDLE -> theme.mutedTextColor;
            case HOVER -> theme.textColor;
            case PRESSED -> theme.accent;
        };
        return Theme.withAlpha(base, alpha);
    }

    static Font font() {
        return Minecraft.getInstance().font;
    }

    static int textWidth(String s) {
        return font().width(s);
    }

    /** Cuts a string from the end so that it plus a trailing ellipsis fits {@code maxWidthPx}.
     *  Strings that already fit pass through unchanged. */
    static String ellipsize(String s, int maxWidthPx) {
        Font f = font();
        if (s == null) return "";
        if (f.width(s) <= maxWidthPx) return s;
        String ell = "…";
        int ellW = f.width(ell);
        // If even the ellipsis does not fit, nothing is shown.
        if (maxWidthPx <= ellW) return "";
        int end = s.length();
        // Shrinks one character at a time, measuring each prefix. This can end at an empty prefix,
        // giving just the ellipsis.
        while (end > 0 && f.width(s.substring(0, end)) + ellW > maxWidthPx) {
            end--;
        }
        return s.substring(0, end) + ell;
    }

    /** Pixel x of the caret inside a text field whose visible text starts at field origin. */
    static int caretX(String text, int caret) {
        // Out-of-range caret positions are clamped to the text.
        caret = Math.max(0, Math.min(caret, text.length()));
        return textWidth(text.substring(0, caret));
    }

    // ---- Deferred tooltips: queued, then drawn and cleared by flushTooltips ----
    private record Tip(int x, int y, String text) {}

    /**
     * Shared by all widgets. flushTooltips must run every frame, or queued tips pile up.
     */
    private static final List<Tip> TIPS = new ArrayList<>();

    /** Queue a tooltip anchored at (x, y). No-op for null/empty text. */
    static void queueTooltip(int anchorX, int anchorY, String text) {
        if (text != null && !text.isEmpty()) TIPS.add(new Tip(anchorX, anchorY, text));
    }

    /** Draw and clear all queued tooltips. */
    static void flushTooltips(GuiGraphicsExtractor g, int screenW, int screenH) {
        if (TIPS.isEmpty()) return;
        Font f = font();
        for (Tip t : TIPS) {
            int w = f.width(t.text()) + 8, h = 12;
            // Placed 3 px above the anchor and flipped to 6 px below it if it would leave the top
            // edge.
            int x = t.x(), y = t.y() - h - 3;
            if (x + w > screenW) x = screenW - w;
            // The left clamp runs last, so a tooltip wider than the screen starts at x = 0.
            if (x < 0) x = 0;
            if (y < 0) y = t.y() + 6;
            Draw.fillRounded(g, x, y, x + w, y + h, 3, 0xF01B1D21);
            Draw.strokeRounded(g, x, y, x + w, y + h, 3, 0x40FFFFFF);
            g.text(f, t.text(), x + 4, y + 2, 0xFFF4F5F7, false);
        }
        TIPS.clear();
    }
}
