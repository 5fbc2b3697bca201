/*
 * Keeps a find-in-page query and caret, turns keys and typed characters into find requests on a
 * tab, and draws a 22 px bar showing the query, the caret and a match counter. The caller opens
 * the bar, routes input through keyPressed and charTyped, and passes counts back through
 * reportResult. Closing clears the query and counts and stops the tab's search.
 */
package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.browser.BrowserTab;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import org.lwjgl.glfw.GLFW;

/**
 * Compact find-in-page bar. Owns the query string + caret, renders the match count reported by
 * the tab, and translates keys/typed chars into {@link BrowserTab#find} calls.
 *
 * <p>Esc closes; Enter / Shift+Enter step next / previous.
 */
final class FindBar {
    private static final int CHAR_W = 6;
    private final StringBuilder query = new StringBuilder();
    private boolean visible = false;
    private int caret = 0;
    /** -1 until a match count is reported for the current query. */
    private int matchCount = -1;
    private int currentMatch = -1;

    void open() { this.visible = true; }

    void close(BrowserTab tab) {
        this.visible = false;
        this.query.setLength(0);
        this.caret = 0;
        // Resetting both counts to -1 hides the counter until the next reportResult arrives.
        this.matchCount = this.currentMatch = -1;
        // With a null tab only the local state is reset.
        if (tab != null) tab.stopFind();
    }

    boolean isVisible() { return visible; }

    /** Match counter callback from {@link BrowserTab}'s find handler. */
    void reportResult(int matchCount, int currentMatch) {
        this.matchCount = matchCount;
        this.currentMatch = currentMatch;
    }

    /** Renders the bar. The caller is responsible for reserving its height in content layout. */
    void render(GuiGraphicsExtractor g, int x, int y, int width, Theme theme, int alpha) {
        if (!visible) return;
        int barH = 22;
        g.fill(x, y, x + width, y + barH, Theme.withAlpha(theme.navBarBg, alpha));
        g.fill(x, y, x + width, y + 1, Theme.withAlpha(theme.accent, alpha));
        int textCol = theme.light ? 0xFF1A1D21 : 0xFFE8EAED;
        boolean empty = query.length() == 0;
        String display = empty ? "Find in page…  (Enter = next, Shift+Enter = prev, Esc = close)"
                : query.toString();
        g.text(Ui.font(), display, x + 6, y + 7,
            empty ? Theme.withAlpha(theme.mutedTextColor, alpha) : Theme.withAlpha(textCol, alpha), false);
        if (!empty) {
            // The caret is clamped to 60 px short of the right edge, clear of the counter area;
            // with x 0 and width 200 it never goes past 140.
            int caretX = Math.min(x + 6 + Ui.caretX(query.toString(), caret), x + width - 60);
            g.fill(caretX, y + 5, caretX + 1, y + barH - 5, Theme.withAlpha(theme.accent, alpha));
        }
        // For example, reportResult(5, 2) shows "2/5".
        String counter = matchCount < 0 ? "" : currentMatch + "/" + matchCount;
        if (!counter.isEmpty()) {
            int cw = Ui.textWidth(counter);
            g.text(Ui.font(), counter, x + width - cw - 8, y + 7,
                Theme.withAlpha(theme.mutedTextColor, alpha), false);
        }
    }

    boolean keyPressed(BrowserTab tab, int keyCode, int modifiers) {
        if (!visible) return false;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { close(tab); return true; }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // The second argument is !shift, so Shift+Enter sends false and steps backwards; the
            // query itself is unchanged.
            if (tab != null) tab.find(query.toString(), !shift, true);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT) { if (caret > 0) caret--; return true; }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) { if (caret < query.length()) caret++; return true; }
        if (keyCode == GLFW.GLFW_KEY_HOME) { caret = 0; return true; }
        if (keyCode == GLFW.GLFW_KEY_END) { caret = query.length(); return true; }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            // Removes the character before the caret and searches again with the shorter query; at
            // caret 0 nothing changes and no find is sent.
            if (caret > 0) { query.deleteCharAt(caret - 1); caret--;
                if (tab != null) tab.find(query.toString(), true, true); }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DELETE) {
            // Removes the character under the caret, so the caret stays where it is.
            if (caret < query.length()) { query.deleteCharAt(caret);
                if (tab != null) tab.find(query.toString(), true, true); }
            return true;
        }
        // Every other key is swallowed while the bar is visible.
        return true; // captured; we don't want the key bleeding into the page below.
    }

    boolean charTyped(BrowserTab tab, char chr) {
        if (!visible) return false;
        // Inserts at the caret and moves past it: with "ab" and the caret at 1, typing x gives
        // "axb" with the caret at 2.
        query.insert(caret, chr);
        caret++;
        if (tab != null) tab.find(query.toString(), true, true);
        return true;
    }
}
