package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.browser.BrowserTab;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

/**
 * A small floating browser window that hovers over the Minecraft screen.
 * <p>
 * It supports dragging by its title bar, click forwarding into the page,
 * and buttons to shrink, grow, restore the tab to the overlay, or close it;
 * Ctrl +/- also resizes it. Rendering clamps the window to the visible
 * screen bounds.
 */
public final class PictureInPictureWindow {

    /**
     * y is the top of the page content, and the title bar sits TITLE_BAR_H above it. Each button
     * slot is a square of this size.
     */
    private static final int TITLE_BAR_H = 14;
    private static final int PIP_CORNER_RADIUS = 6;
    /**
     * Package-visible because the manager's gameplay hotkeys reuse the same step.
     */
    static final float RESIZE_STEP = 1.2f;
    private static final int MIN_WIDTH = 120;
    private static final int MIN_HEIGHT = 70;

    private final BrowserTab tab;
    private final String corner;
    private final int cascadeIndex;
    private int x, y, width, height;
    /**
     * Placement waits for the first render, because the screen size is not known at construction.
     */
    private boolean positioned = false;
    private boolean dragging;
    private double dragOffsetX, dragOffsetY;
    private boolean closed = false;
    // Last-seen scaled screen size, captured during rendering. Lets
    // resizeBy clamp against a real screen bound without needing to plumb
    // a screen reference through from the hotkey/button callers.
    private int lastScreenW = -1;
    private int lastScreenH = -1;

    public PictureInPictureWindow(BrowserTab tab, int width, int height, String corner, int cascadeIndex) {
        this.tab = tab;
        this.width = width;
        this.height = height;
        // A null corner becomes bottom-right. Any unrecognised value also falls through to the
        // bottom-right default.
        this.corner = corner == null ? "bottom-right" : corner;
        this.cascadeIndex = Math.max(0, cascadeIndex);
        tab.markActive();
        tab.resize(width, height);
    }

    private void positionInCorner(int screenW, int screenH) {
        int margin = 12;
        // Each window is offset 26px further from its corner. For example, bottom-right on a
        // 480x270 screen with a 200x112 window at index 1 gives x=242 and y=120.
        int off = cascadeIndex * 26;
        switch (corner) {
            // Top placements add TITLE_BAR_H so the title bar, which sits above y, stays inside
            // the margin.
            case "top-left" -> { x = margin + off; y = margin + TITLE_BAR_H + off; }
            case "top-right" -> { x = screenW - width - margin - off; y = margin + TITLE_BAR_H + off; }
            case "bottom-left" -> { x = margin + off; y = screenH - height - margin - off; }
            default -> { x = screenW - width - margin - off; y = screenH - height - margin - off; }
        }
        positioned = true;
    }

    /** The i-th title-bar button slot, counted from the right edge. */
    private Ui.Box slot(int fromRight) {
        // Slot 1 is the rightmost (close). Slot 4 starts 56px left of the right edge.
        return new Ui.Box(x + width - fromRight * TITLE_BAR_H, y - TITLE_BAR_H, TITLE_BAR_H, TITLE_BAR_H);
    }

    /**
     * Renders the window chrome and web content without mouse hover state.
     */
    public void renderHud(GuiGraphicsExtractor guiGraphics) {
        renderHud(guiGraphics, -1, -1);
    }

    /**
     * Renders the window chrome and web content.
     * <p>
     * Background alpha follows the configured PiP opacity so users can
     * see through the PiP window to the game/world behind.
     */
    public void renderHud(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        if (closed) return;
        lastScreenW = guiGraphics.guiWidth();
        lastScreenH = guiGraphics.guiHeight();
        if (!positioned) {
            positionInCorner(lastScreenW, lastScreenH);
        }
        // Clamping runs on every frame, so a window that fit a larger screen is pulled back after
        // the screen shrinks.
        clampToScreen();
        Font font = Minecraft.getInstance().font;
        float opacity = BrowserOverlayClient.getConfig().pipOpacity;
        int accent = Theme.resolve(BrowserOverlayClient.getConfig()).accent;
        // The alpha is clamped to 0..255. An opacity of 0.5 gives 128.
        int bgAlpha = Math.max(0, Math.min(0xFF, Math.round(255f * opacity)));
        // A floor of 176 keeps the bar readable at low opacity. An opacity of 0.5 gives 115,
        // raised to 176, and an opacity of 1.0 gives 230.
        int barAlpha = Math.max(176, Math.round(230f * opacity));
        int backdrop = bgAlpha << 24;
        int barColor = (barAlpha << 24) | 0x14161A;
        // Title bar, then the page content, then bottom-corner masking so the
        // square bitmap underneath does not poke out of the rounded frame.
        Draw.fillRoundedTop(guiGraphics, x, y - TITLE_BAR_H, x + width, y, PIP_CORNER_RADIUS, barColor);
        Draw.fillRounded(guiGraphics, x, y, x + width, y + height, PIP_CORNER_RADIUS, backdrop);
        guiGraphics.fill(x, y, x + width, y + 1, Theme.withAlpha(accent, barAlpha));
        BrowserFrameRenderer.draw(guiGraphics, tab, x, y, width, height, opacity);
        Draw.maskBottomCorners(guiGraphics, x, y, x + width, y + height, PIP_CORNER_RADIUS, backdrop);
        // Space for the four buttons plus padding is reserved. A 200px-wide window leaves 136px
        // for the title.
        int titleMax = width - 4 * TITLE_BAR_H - 8;
        guiGraphics.text(font, Ui.ellipsize(tab.getTitle(), titleMax),
                x + 5, y - TITLE_BAR_H + 3, 0xFFF4F5F7, false);
        // Buttons from left to right in the title bar: shrink, grow,
        // restore (expand) and close — each drawn as a vector icon.
        pipButton(guiGraphics, slot(4), mouseX, mouseY, PipIcon.SHRINK, 0xFFB8BCC2, "Shrink");
        pipButton(guiGraphics, slot(3), mouseX, mouseY, PipIcon.GROW, 0xFFB8BCC2, "Grow");
        pipButton(guiGraphics, slot(2), mouseX, mouseY, PipIcon.RESTORE, 0xFFB8BCC2, "Back to tabs");
        pipButton(guiGraphics, slot(1), mouseX, mouseY, PipIcon.CLOSE, 0xFFFF6B6B, "Close");
    }

    private enum PipIcon { SHRINK, GROW, RESTORE, CLOSE }

    private void pipButton(GuiGraphicsExtractor g, Ui.Box b, int mouseX, int mouseY, PipIcon icon,
                           int baseColor, String tip) {
        boolean hover = b.contains(mouseX, mouseY);
        if (hover) {
            Draw.fillRounded(g, b.x() + 1, b.y() + 1, b.x() + b.w() - 1, b.y() + b.h() - 1, 3, 0x33FFFFFF);
        }
        int col = hover ? (icon == PipIcon.CLOSE ? 0xFFFF8A8A : 0xFFFFFFFF) : baseColor;
        // The icon is inset 2px, so a 14px slot draws a 10px icon.
        int ix = b.x() + 2, iy = b.y() + 2, s = b.w() - 4;
        switch (icon) {
            case SHRINK -> Icons.minus(g, ix, iy, s, col);
            case GROW -> Icons.plus(g, ix, iy, s, col);
            case RESTORE -> Icons.expand(g, ix, iy, s, col);
            case CLOSE -> Icons.close(g, ix, iy, s, col);
            default -> {
            }
        }
        if (hover && tip != null) Ui.queueTooltip(b.cx(), b.y(), tip);
    }

    /**
     * Attempts to consume a mouse click.
     *
     * @return true if the click was handled by this window.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (closed) return false;
        double mx = event.x();
        double my = event.y();
        // contains covers the title bar as well, so these checks must match the slot layout in
        // renderHud.
        if (!contains(mx, my)) return false;

        // Title bar controls.
        if (my < y) {
            if (mx >= x + width - TITLE_BAR_H) {
                close();
            } else if (mx >= x + width - 2 * TITLE_BAR_H) {
                requestRestore();
            } else if (mx >= x + width - 3 * TITLE_BAR_H) {
                resizeBy(RESIZE_STEP);
            } else if (mx >= x + width - 4 * TITLE_BAR_H) {
                resizeBy(1f / RESIZE_STEP);
            } else {
                dragging = true;
                // The offset keeps the grab point under the cursor while dragging.
                dragOffsetX = mx - x;
                dragOffsetY = my - y;
            }
            return true;
        }

        tab.setInputFocus(true);
        // Coordinates are converted to content-local pixels before being forwarded.
        tab.onMouseClickedLocal((int) (mx - x), (int) (my - y), event, doubled);
        return true;
    }

    /**
     * Attempts to consume a mouse release.
     * Ends any active drag even if the release happens outside the
     * window bounds.
     */
    public boolean mouseReleased(MouseButtonEvent event) {
        double mx = event.x();
        double my = event.y();
        // Captured before clearing, so a release outside the window is consumed only if it ended a
        // drag.
        boolean wasDragging = dragging;
        dragging = false;
        if (!contains(mx, my)) return wasDragging;
        // Releases in the title bar are consumed but not forwarded to the page.
        if (my >= y) {
            tab.onMouseReleasedLocal((int) (mx - x), (int) (my - y), event);
        }
        return true;
    }

    /**
     * Attempts to consume a mouse drag.
     */
    public boolean mouseDragged(MouseButtonEvent event) {
        double mx = event.x();
        double my = event.y();
        if (dragging) {
            x = (int) (mx - dragOffsetX);
            y = (int) (my - dragOffsetY);
            clampToScreen();
            return true;
        }
        // A drag over the content that is not a window move is forwarded to the page as a mouse
        // move.
        if (contains(mx, my) && my >= y) {
            tab.onMouseMoved((int) (mx - x), (int) (my - y));
            return true;
        }
        return false;
    }

    /**
     * Scales the window by {@code factor}, keeping its center fixed.
     * Bounded below by {@link #MIN_WIDTH}/{@link #MIN_HEIGHT} and above by
     * the last known screen size. The browser content is resized to match
     * via {@link BrowserTab#resize}.
     */
    public void resizeBy(float factor) {
        if (closed) return;
        // Keeps the centre fixed. Growing a 200px window by 1.2 gives 240px, and x moves 20px
        // left.
        int cx = x + width / 2;
        int cy = y + height / 2;
        // Shrinking stops at 120x70.
        int newW = Math.max(MIN_WIDTH, Math.round(width * factor));
        int newH = Math.max(MIN_HEIGHT, Math.round(height * factor));
        if (lastScreenW > 0 && lastScreenH > 0) {
            newW = Math.min(newW, lastScreenW);
            // Height is capped at the screen height minus the title bar, so the bar stays visible.
            newH = Math.min(newH, lastScreenH - TITLE_BAR_H);
        }
        // Skips tab.resize when nothing changed, for example when already at a limit.
        if (newW == width && newH == height) return;
        width = newW;
        height = newH;
        x = cx - width / 2;
        y = cy - height / 2;
        clampToScreen();
        tab.resize(width, height);
    }

    /**
     * Clamps the window to the last known screen bounds so the title-bar
     * buttons can never be pushed off-screen by dragging, resizing, or a
     * smaller window size.
     */
    private void clampToScreen() {
        if (lastScreenW <= 0 || lastScreenH <= 0) return;
        int prevW = width;
        int prevH = height;
        width = Math.max(MIN_WIDTH, Math.min(width, lastScreenW));
        // If the screen is smaller than the minimum size, the minimum wins.
        height = Math.max(MIN_HEIGHT, Math.min(height, lastScreenH - TITLE_BAR_H));
        x = Math.max(0, Math.min(x, lastScreenW - width));
        // y is never less than TITLE_BAR_H, so the title bar and its buttons stay on screen.
        y = Math.max(TITLE_BAR_H, Math.min(y, lastScreenH - height));
        if (width != prevW || height != prevH) {
            tab.resize(width, height);
        }
    }

    /** Forwards a raw key press to the page (or handles Ctrl +/- resizing). */
    public boolean keyPressed(KeyEvent event) {
        if (closed) return false;
        // Ctrl is read from the event's modifier bits. The '=' key is the unshifted '+'.
        boolean ctrl = (event.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
        if (ctrl && (event.key() == GLFW.GLFW_KEY_EQUAL || event.key() == GLFW.GLFW_KEY_KP_ADD)) {
            resizeBy(RESIZE_STEP);
            return true;
        }
        if (ctrl && (event.key() == GLFW.GLFW_KEY_MINUS || event.key() == GLFW.GLFW_KEY_KP_SUBTRACT)) {
            resizeBy(1f / RESIZE_STEP);
            return true;
        }
        // Every other key is consumed even if the page ignores it, so it never reaches the game.
        tab.onKeyPressed(event);
        return true;
    }

    /** Forwards a raw key release. */
    public boolean keyReleased(KeyEvent event) {
        if (closed) return false;
        tab.onKeyReleased(event);
        return true;
    }

    /** Forwards a typed character. */
    public boolean charTyped(CharacterEvent event) {
        if (closed) return false;
        tab.onCharTyped(event);
        return true;
    }

    private boolean contains(double mx, double my) {
        return mx >= x && mx <= x + width && my >= y - TITLE_BAR_H && my <= y + height;
    }

    private void requestRestore() {
        if (closed) return;
        // Unlike close(), the tab is kept open and queued to go back to the overlay. The manager
        // prunes this window on its next pass.
        closed = true;
        PictureInPictureManager.get().enqueueRestore(tab);
    }

    public void close() {
        // This has no closed guard, so a second call asks the engine to close the tab again.
        closed = true;
        BrowserEngine.get().closeTab(tab);
    }

    public boolean isClosed() {
        return closed;
    }
}
