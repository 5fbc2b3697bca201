package org.cef.browser;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.cef.CefBrowserSettings;
import org.cef.CefClient;
import org.cef.callback.CefDragData;
import org.cef.handler.CefRenderHandler;
import org.cef.handler.CefScreenInfo;

/**
 * Off-screen CEF browser with no GL canvas and no AWT window. It is its own
 * {@link CefRenderHandler}: the view rect is the surface size set by
 * {@link #setSurfaceSize}, and every painted BGRA buffer goes to the
 * {@link FrameSink}. Lives in JCEF's package to reach {@link CefBrowser_N}.
 */
public class HeadlessOsrBrowser extends CefBrowser_N implements CefRenderHandler {

    /** Receives each painted frame: {@code width * height} BGRA pixels. */
    public interface FrameSink {
        void onFrame(ByteBuffer pixels, int width, int height);
    }

    private final boolean transparent;
    /**
     * Guarded by its own monitor because setSurfaceSize writes it and the render-handler calls
     * read it. It starts at 1 × 1 rather than empty.
     */
    private final Rectangle viewRect = new Rectangle(0, 0, 1, 1);
    /**
     * Volatile so that onPaint sees a sink set from another thread. While it is null, painted
     * frames are dropped.
     */
    private volatile FrameSink frameSink;
    /** Stands in for the AWT component JCEF expects; it has no parent, so Tab out of the page moves nowhere. */
    private final Component uiComponent = new Component() {};
    /** The thread inside {@link #setFocus}, whose nested calls are dropped. */
    private volatile Thread settingFocus;

    public HeadlessOsrBrowser(CefClient client, String url, boolean transparent, CefRequestContext context,
                              CefBrowserSettings settings) {
        super(client, url, context, null, null, settings);
        this.transparent = transparent;
        // No window hosts it: without this, JCEF's doClose cancels every close and closed tabs keep running.
        setCloseAllowed();
    }

    public void setFrameSink(FrameSink sink) {
        this.frameSink = sink;
    }

    /** Sets the view size and tells Chromium, which repaints at the new size. */
    public void setSurfaceSize(int width, int height) {
        synchronized (viewRect) {
            viewRect.setSize(width, height);
        }
        // Until the native browser exists, only the stored size changes. Chromium reads that size
        // through getViewRect once the browser is created.
        if (getNativeRef("CefBrowser") != 0) {
            wasResized(width, height);
        }
    }

    @Override
    public void createImmediately() {
        // Window handle 0 with the off-screen flag set, so all rendering goes through this render
        // handler.
        createBrowser(getClient(), 0, getUrl(), true, transparent, null, getRequestContext());
    }

    /**
     * Off-screen, SetFocus(true) reports got-focus at once, and JCEF's CefClient answers every
     * got-focus with setFocus(true); the nested call is dropped so that the loop ends.
     */
    @Override
    public void setFocus(boolean enable) {
        // Only a nested call on the same thread is dropped. A call from another thread still goes
        // through.
        if (settingFocus == Thread.currentThread()) return;
        settingFocus = Thread.currentThread();
        try {
            super.setFocus(enable);
        } finally {
            settingFocus = null;
        }
    }

    public void dispatchMouseEvent(MouseEvent e) {
        sendMouseEvent(e);
    }

    public void dispatchMouseWheelEvent(MouseWheelEvent e) {
        sendMouseWheelEvent(e);
    }

    public void dispatchKeyEvent(KeyEvent e) {
        sendKeyEvent(e);
    }

    @Override
    public Component getUIComponent() {
        return uiComponent;
    }

    @Override
    public CefRenderHandler getRenderHandler() {
        return this;
    }

    @Override
    protected CefBrowser_N createDevToolsBrowser(CefClient client, String url, CefRequestContext context,
                                                 CefBrowser_N parent, Point inspectAt) {
        // No DevTools browser is created for this browser.
        return null;
    }

    @Override
    public CompletableFuture<BufferedImage> createScreenshot(boolean nativeResolution) {
        return CompletableFuture.failedFuture(new UnsupportedOperationException("no screenshots off-screen"));
    }

    // ---- CefRenderHandler ----------------------------------------------------

    @Override
    public Rectangle getViewRect(CefBrowser browser) {
        synchronized (viewRect) {
            return new Rectangle(viewRect);
        }
    }

    @Override
    public boolean getScreenInfo(CefBrowser browser, CefScreenInfo screenInfo) {
        Rectangle rect = getViewRect(browser);
        // Scale 1.0, 32-bit depth, 8 bits per component, not monochrome. The screen and its usable
        // area are both the view rect, so Chromium sees a screen exactly the surface size.
        screenInfo.Set(1.0, 32, 8, false, rect, rect);
        return true;
    }

    @Override
    public Point getScreenPoint(CefBrowser browser, Point viewPoint) {
        // View and screen coordinates are the same here, since there is no window offset.
        return new Point(viewPoint);
    }

    @Override
    public void onPaint(CefBrowser browser, boolean popup, Rectangle[] dirtyRects, ByteBuffer buffer,
                        int width, int height) {
        // Read once, so a sink cleared between the check and the call can never be null at the
        // call.
        FrameSink sink = frameSink;
        // Paints of popup widgets are dropped; only the main view reaches the sink.
        if (!popup && sink != null) {
            sink.onFrame(buffer, width, height);
        }
    }

    @Override
    public void onPopupShow(CefBrowser browser, boolean show) {
    }

    @Override
    public void onPopupSize(CefBrowser browser, Rectangle size) {
    }

    @Override
    public void addOnPaintListener(Consumer<CefPaintEvent> listener) {
    }

    @Override
    public void setOnPaintListener(Consumer<CefPaintEvent> listener) {
    }

    @Override
    public void removeOnPaintListener(Consumer<CefPaintEvent> listener) {
    }

    @Override
    public boolean onCursorChange(CefBrowser browser, int cursorType) {
        // Reports the cursor change as handled, so nothing else acts on it.
        return true;
    }

    @Override
    public boolean startDragging(CefBrowser browser, CefDragData dragData, int mask, int x, int y) {
        // Returning false means no drag is started from the page.
        return false;
    }

    @Override
    public void updateDragCursor(CefBrowser browser, int operation) {
    }
}
