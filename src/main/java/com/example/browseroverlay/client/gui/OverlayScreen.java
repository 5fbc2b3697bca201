package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.browser.BrowserTab;
import com.example.browseroverlay.client.config.OverlayConfig;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The fullscreen overlay that hosts browser windows over the game. The windows are held by
 * {@link BrowserWindowManager}, so they survive the screen being closed and reopened. Input goes
 * to the picture-in-picture card first, then to the window stack, top-most first.
 */
public final class OverlayScreen extends Screen {
    /** Duration of the open/close alpha ramp. */
    private static final long FADE_MS = 180L;

    /** Z-ordered stack of open browser windows; the last entry renders on top and takes input first. */
    private final List<BrowserWindow> windows;
    /** Wall-clock time the screen started its open ramp; used by {@link #currentAlpha()}. */
    private final long openedAt = System.currentTimeMillis();
    /** Set by {@link #requestClose()}; the screen closes once the close ramp has finished. */
    private boolean closing = false;
    /**
     * -1 until requestClose sets it; it is only read while closing is true.
     */
    private long closeRequestedAt = -1L;
    private final Screen previousScreen;

    public OverlayScreen(Screen previousScreen) {
        super(Component.literal("Browser Overlay"));
        this.previousScreen = previousScreen;
        // The list comes from BrowserWindowManager, so adds and removes here act on the windows
        // that persist between openings.
        this.windows = BrowserWindowManager.get().windows();
    }

    @Override
    protected void init() {
        OverlayConfig config = BrowserOverlayClient.getConfig();
        BrowserEngine engine = BrowserEngine.get();
        // This runs on every init, including each rebuild of the screen, not only on first open.
        engine.initialize(config);

        // Point any surviving windows at the rebuilt screen.
        for (BrowserWindow w : windows) w.setParentScreen(this);

        // Returning PiP tabs are adopted first. Otherwise ensureDefaultWindow would open a
        // homepage window for an empty stack, and the tab would land beside that extra homepage.
        drainPipRestores();
        ensureDefaultWindow();
    }

    /** Open the default homepage window if there is none (startup or all windows were closed). */
    private void ensureDefaultWindow() {
        // Don't open a new window while the close ramp is running.
        if (closing) return;
        // If the engine is not up yet, nothing opens here. tick calls this again each tick until
        // it is.
        if (windows.isEmpty() && BrowserEngine.get().isAvailable()) {
            windows.add(new BrowserWindow(this, BrowserOverlayClient.getConfig().homepage, 80, 60, 900, 600));
            windows.get(windows.size() - 1).focusActiveTabForInput();
        }
    }

    /** Adopt any tabs returned from picture-in-picture since the last call. */
    private void drainPipRestores() {
        for (BrowserTab tab : PictureInPictureManager.get().drainPendingRestores()) {
            restoreFromPip(tab);
        }
    }

    /** Open a fresh window loading {@code url} on top of the stack; returns it for the caller. */
    public BrowserWindow openNewWindow(String url) {
        // Each kind of window opens at its own offset (80/60, 120/90, 140/110, 150/120), so new
        // windows do not sit exactly on top of one another.
        BrowserWindow w = new BrowserWindow(this, url, 120, 90, 900, 600);
        windows.add(w);
        return w;
    }

    /** Open a fresh incognito window on the configured homepage, on top of the stack. */
    public BrowserWindow openNewIncognitoWindow() {
        BrowserWindow w = new BrowserWindow(this, BrowserOverlayClient.getConfig().homepage, 140, 110, 900, 600,
            true);
        windows.add(w);
        return w;
    }

    /** Bring a tab back from picture-in-picture into the overlay. */
    public void restoreFromPip(BrowserTab tab) {
        // Add the tab to the top-most window; only if no window exists do we open one.
        if (!windows.isEmpty()) {
            windows.get(windows.size() - 1).adoptTab(tab);
        } else {
            windows.add(new BrowserWindow(this, tab, 150, 120, 900, 600));
        }
    }

    /** Remove the given window from the stack. If it was the last, request close so the player
     *  isn't left staring at an empty overlay. */
    public void closeWindow(BrowserWindow window) {
        // The window is disposed before it leaves the stack. Removing the last one starts the
        // close ramp instead of leaving an empty overlay.
        window.dispose();
        windows.remove(window);
        if (windows.isEmpty()) requestClose();
    }

    /** Bring {@code window} to the top of the stack. */
    public void bringToFront(BrowserWindow window) {
        // A window not in the stack is not added; remove returns false and the stack stays as it
        // is.
        if (windows.remove(window)) windows.add(window);
    }

    /** Flag the screen to close; the close ramp plays before the screen is left. */
    public void requestClose() {
        // Repeated calls do not restart the ramp; only the first request is timed.
        if (!closing) {
            closing = true;
            closeRequestedAt = System.currentTimeMillis();
        }
    }

    /** Current overlay alpha in {@code 0..1}, eased. */
    private float currentAlpha() {
        long now = System.currentTimeMillis();
        float linear;
        if (closing) {
            // The close ramp always starts from 1, even if the open ramp had not finished.
            linear = Math.max(0f, 1f - (now - closeRequestedAt) / (float) FADE_MS);
        } else {
            linear = Math.min(1f, (now - openedAt) / (float) FADE_MS);
        }
        // E.g. 90 ms into the 180 ms open ramp: linear 0.5 eases to 1 - 0.5³ = 0.875.
        return easeOutCubic(linear);
    }

    private static float easeOutCubic(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }

    @Override
    public void tick() {
        drainPipRestores();
        // Finish the close ramp by returning to the previous screen.
        if (closing && System.currentTimeMillis() - closeRequestedAt >= FADE_MS) {
            minecraft.gui.setScreen(previousScreen);
            return;
        }
        ensureDefaultWindow();
        for (BrowserWindow w : windows) w.tick();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta) {
        float alpha = currentAlpha();
        OverlayConfig config = BrowserOverlayClient.getConfig();
        // The opacity is scaled into the top byte with black RGB. E.g. backdropOpacity 0.5 at full
        // alpha gives 127 << 24 = 0x7F000000.
        int backdropAlpha = (int) (255f * config.backdropOpacity * alpha) << 24;
        guiGraphics.fill(0, 0, width, height, backdropAlpha | 0x000000);

        // Until the engine has come up there are no windows to draw; show its status instead.
        if (!BrowserEngine.get().isAvailable()) {
            renderEngineStatus(guiGraphics);
            return;
        }

        // Windows draw in list order, so the last one ends on top. Their alpha is the fade
        // multiplied by the configured window opacity.
        for (BrowserWindow w : windows) w.render(guiGraphics, mouseX, mouseY, delta, alpha * config.defaultOpacity);

        // PiP paints on top of every window.
        PictureInPictureManager.get().render(guiGraphics, mouseX, mouseY);

        // Tooltips are drawn last so they sit above everything else.
        Ui.flushTooltips(guiGraphics, width, height);
    }

    private void renderEngineStatus(GuiGraphicsExtractor guiGraphics) {
        String msg = BrowserEngine.get().getInitError() != null
            ? "Browser engine failed to start: " + BrowserEngine.get().getInitError()
            : "Starting browser engine...";
        guiGraphics.centeredText(this.font, msg, this.width / 2, this.height / 2, 0xFFFFFFFF);
    }

    // --- input routing ------------------------------------------------------------------------
    // Picture-in-picture gets the first chance; then the window stack, top-most first. Anything
    // nobody handles goes to super.

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (PictureInPictureManager.get().mouseClicked(event, doubled)) return true;
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseClicked(event, doubled)) {
                // A window took the click; the PiP card is no longer focused.
                PictureInPictureManager.get().clearFocus();
                return true;
            }
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (PictureInPictureManager.get().mouseReleased(event)) return true;
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseReleased(event)) return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (PictureInPictureManager.get().mouseDragged(event)) return true;
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseDragged(event, deltaX, deltaY)) return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scroll goes straight to the window stack; PiP doesn't intercept it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            // Only the vertical amount is passed to windows; horizontal scroll reaches super
            // alone.
            if (windows.get(i).mouseScrolled(mouseX, mouseY, verticalAmount)) return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (PictureInPictureManager.get().keyPressed(event)) return true;
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).keyPressed(event)) return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        if (PictureInPictureManager.get().keyReleased(event)) return true;
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).keyReleased(event)) return true;
        }
        return super.keyReleased(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (PictureInPictureManager.get().charTyped(event)) return true;
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).charTyped(event)) return true;
        }
        return super.charTyped(event);
    }

    @Override
    public void onClose() { requestClose(); }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void removed() {
        // Windows are owned by BrowserWindowManager and survive the screen; nothing to tear down here.
    }
}
