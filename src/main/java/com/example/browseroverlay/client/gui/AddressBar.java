/*
 * Keeps an editable text buffer for the window's address field, draws it each frame and turns key
 * and character events into caret moves, edits and navigation. focus() fills the buffer with the
 * active tab's URL and selects it all, so the first typed character, Backspace or Delete replaces
 * the whole buffer, while the arrow keys drop the selection. Enter passes the buffer to the active
 * tab and unfocuses, which empties the buffer so the unfocused render shows the tab's URL again.
 */
package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.browser.BrowserTab;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.lwjgl.glfw.GLFW;

/**
 * Address bar composite. Handles text input, focus, and arrow/backspace/char editing.
 */
final class AddressBar {

    private final BrowserWindow window;
    private final StringBuilder text = new StringBuilder();
    private boolean focused = false;
    /**
     * While set, the next edit replaces the entire buffer instead of acting at the caret, and no
     * caret is drawn.
     */
    private boolean selectAll = false;
    /**
     * Index into text, kept within 0..text.length() by every edit path below.
     */
    private int caret = 0;

    private int x1, y1, x2, y2;

    AddressBar(BrowserWindow window) { this.window = window; }

    void render(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int alpha, Theme t) {
        this.x1 = x1; this.y1 = y1; this.x2 = x2; this.y2 = y2;
        int fieldBg = focused ? t.fieldFocusBg : t.fieldBg;
        Draw.fillRounded(g, x1, y1, x2, y2, 4, Theme.withAlpha(fieldBg, alpha));
        int ring = focused ? Theme.withAlpha(t.accent, alpha) : Theme.scaleAlpha(t.border, alpha / 255f);
        Draw.strokeRounded(g, x1, y1, x2, y2, 4, ring);
        int textCol = t.light ? 0xFF1A1D21 : 0xFFE8EAED;
        int leadC = Theme.withAlpha(t.mutedTextColor, alpha);
        Icons.globe(g, x1 + 4, (y1 + y2) / 2 - 4, 9, leadC);
        int textX = x1 + 16;
        // An unfocused bar always has an empty buffer, because unfocus clears it, so the active
        // tab's URL or the placeholder is shown instead.
        String display = text.length() == 0 && !focused ? currentUrlOrPlaceholder() : text.toString();
        // Only the placeholder string gets the muted colour; a tab URL shown while unfocused uses
        // the normal text colour.
        boolean placeholder = text.length() == 0 && !focused && window.getActiveTab() == null;
        int ty = (y1 + y2) / 2 - 4;
        if (focused && selectAll && text.length() > 0) {
            // Highlight width is the text width capped at the field's inner width, e.g. a 300 px
            // URL in a field with 200 px right of textX gets 196 px.
            int selW = Math.min(x2 - textX - 4, Ui.textWidth(display));
            g.fill(textX - 1, y1 + 2, textX + selW + 1, y2 - 2, Theme.withAlpha(t.accent, alpha / 3));
        }
        g.text(Ui.font(), display, textX, ty,
                placeholder ? leadC : Theme.withAlpha(textCol, alpha), false);
        if (focused && !selectAll) {
            // Caret x is held 3 px inside the right edge so long text never pushes it outside the
            // field.
            int caretX = Math.min(textX + Ui.caretX(text.toString(), caret), x2 - 3);
            g.fill(caretX, y1 + 3, caretX + 1, y2 - 3, Theme.withAlpha(t.accent, alpha));
        }
    }

    private String currentUrlOrPlaceholder() {
        BrowserTab tab = window.getActiveTab();
        return tab != null ? tab.getUrl() : "Search or enter address";
    }

    void focus() {
        focused = true;
        BrowserTab tab = window.getActiveTab();
        text.setLength(0);
        if (tab != null) text.append(tab.getUrl());
        caret = text.length();
        selectAll = true;
    }

    void unfocus() {
        focused = false;
        selectAll = false;
        text.setLength(0);
    }

    boolean isFocused() { return focused; }

    boolean keyPressed(int keyCode, int modifiers) {
        // With no active tab the typed input is discarded, but the bar still unfocuses.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            BrowserTab tab = window.getActiveTab();
            if (tab != null) tab.navigate(text.toString());
            unfocus();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            unfocus();
            return true;
        }
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        if (ctrl && keyCode == GLFW.GLFW_KEY_A) {
            // On an empty buffer Ctrl+A leaves selectAll false, so the caret stays visible.
            selectAll = text.length() > 0;
            caret = text.length();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT) {
            if (selectAll) { selectAll = false; caret = 0; } else if (caret > 0) caret--;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            if (selectAll) { selectAll = false; caret = text.length(); } else if (caret < text.length()) caret++;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_HOME || keyCode == GLFW.GLFW_KEY_UP) {
            selectAll = false; caret = 0; return true;
        }
        if (keyCode == GLFW.GLFW_KEY_END || keyCode == GLFW.GLFW_KEY_DOWN) {
            selectAll = false; caret = text.length(); return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (selectAll) { text.setLength(0); caret = 0; selectAll = false; }
            else if (caret > 0) { text.deleteCharAt(caret - 1); caret--; }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DELETE) {
            if (selectAll) { text.setLength(0); caret = 0; selectAll = false; }
            else if (caret < text.length()) text.deleteCharAt(caret);
            return true;
        }
        // Unhandled keys are consumed only while focused; printable text arrives separately
        // through charTyped.
        return focused;
    }

    boolean charTyped(char chr) {
        if (!focused) return false;
        // Typing over a selection clears the buffer first, so right after focus() the first
        // character replaces the whole URL.
        if (selectAll) { text.setLength(0); caret = 0; selectAll = false; }
        text.insert(caret, chr);
        caret++;
        return true;
    }
}
