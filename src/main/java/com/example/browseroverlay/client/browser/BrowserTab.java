package com.example.browseroverlay.client.browser;

import com.mojang.blaze3d.textures.GpuTextureView;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.cef.CefClient;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.HeadlessOsrBrowser;
import org.cef.handler.CefDisplayHandlerAdapter;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefLoadHandlerAdapter;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One overlay browser tab: a JCEF browser rendering off-screen into a texture supplied by its
 * {@link CefTextureBridge}. Input from Minecraft is translated into synthetic AWT events and
 * dispatched to the browser.
 */
public final class BrowserTab {

    private static final Logger LOGGER = LoggerFactory.getLogger("BrowserOverlay/Tab");

    /** Shared AWT "source" component for synthetic AWT input events we only use as a data carrier. */
    private static final Component AWT_SRC = new Canvas();

    /**
     * Random per tab and unchanged across suspend and resume. Here it only tags log lines.
     */
    private final UUID id = UUID.randomUUID();
    private CefBrowser browser;
    private CefClient client;
    private CefTextureBridge bridge;

    private volatile String title = "New Tab";
    private volatile boolean loading = true;
    private volatile boolean crashed = false;
    /** Whether this tab was opened as an incognito tab. */
    private volatile boolean incognito = false;
    /** Current page zoom: 1.0 = 100%. Applied through CEF's browser zoom level. */
    private volatile double zoomLevel = 1.0;
    /** True while this page has keyboard focus for typing. */
    private volatile boolean inputFocused = false;

    // ---- memory management: idle tab suspension ----------------------------
    /** True once this tab's JCEF browser has been torn down to reclaim memory. */
    private volatile boolean suspended = false;
    /** Wall-clock time (ms) of the last activation of this tab. */
    private volatile long lastActiveAtMillis = System.currentTimeMillis();
    /** URL remembered while suspended so the tab can be re-created at the right page. */
    private String suspendedUrl;
    /** Recreates this tab's browser on demand. */
    private Function<String, BrowserEngine.BrowserHandle> browserFactory;

    /** Zoom step for zoomIn / zoomOut. */
    private static final double ZOOM_STEP = 0.10;
    /** Zoom bounds: 25%..300%. */
    private static final double ZOOM_MIN = 0.25;
    private static final double ZOOM_MAX = 3.0;

    public BrowserTab(BrowserEngine.BrowserHandle handle, String initialUrl) {
        this(handle, initialUrl, false);
    }

    public BrowserTab(BrowserEngine.BrowserHandle handle, String initialUrl, boolean incognito) {
        this.incognito = incognito;
        // The handle must be non-null. Its browser, client and bridge belong to this tab until
        // teardown.
        adopt(handle);
    }

    /** Binds a freshly-created engine handle to this tab (initial attach, and on resume). */
    private void adopt(BrowserEngine.BrowserHandle handle) {
        this.browser = handle.browser();
        this.client = handle.client();
        this.bridge = handle.bridge();
        // Handlers go on the client passed in, so each new client made on resume gets its own set.
        attachHandlers(this.client);
    }

    private void attachHandlers(CefClient c) {
        c.addLoadHandler(new CefLoadHandlerAdapter() {
            @Override
            public void onLoadingStateChange(CefBrowser browser, boolean isLoading,
                                             boolean canGoBack, boolean canGoForward) {
                // Runs on a CEF thread, so the fields the renderer reads are volatile.
                loading = isLoading;
                if (!isLoading) setZoom(zoomLevel); // a zoom set before the page existed never reached it
            }

            @Override
            public void onLoadError(CefBrowser browser, CefFrame frame, CefLoadHandler.ErrorCode errorCode,
                                    String errorText, String failedUrl) {
                LOGGER.warn("Tab {} failed to load {}: {} ({})", id, failedUrl, errorText, errorCode);
            }
        });
        c.addDisplayHandler(new CefDisplayHandlerAdapter() {
            @Override
            public void onTitleChange(CefBrowser browser, String newTitle) {
                // Null or blank titles are ignored. The tab keeps its previous title, which is
                // "New Tab" until the first real one arrives.
                if (newTitle != null && !newTitle.isBlank()) {
                    title = newTitle;
                }
            }
        });
    }

    /** The attached CEF browser, or null while suspended. */
    private CefBrowser cef() {
        return browser;
    }

    // ---- navigation ----------------------------------------------------------

    public void navigate(String url) {
        // While suspended or after close, the browser is null and the navigation is dropped.
        // suspendedUrl is not updated.
        CefBrowser cef = cef();
        if (cef == null) return;
        try {
            // normalizeUrl runs inside the try, so a null url throws there and is logged instead
            // of propagating.
            cef.loadURL(normalizeUrl(url));
        } catch (Exception e) {
            LOGGER.error("Navigation failed for url '{}'", url, e);
        }
    }

    public void goBack() {
        CefBrowser cef = cef();
        if (cef != null && cef.canGoBack()) cef.goBack();
    }

    public void goForward() {
        CefBrowser cef = cef();
        if (cef != null && cef.canGoForward()) cef.goForward();
    }

    public void reload() {
        CefBrowser cef = cef();
        if (cef != null) cef.reload();
    }

    public void stopLoad() {
        CefBrowser cef = cef();
        if (cef != null) cef.stopLoad();
    }

    /** Turns address-bar input into a loadable URL: bare domains become https, plain text goes to DuckDuckGo. */
    public static String normalizeUrl(String input) {
        // Input must be non-null. Surrounding whitespace is removed before any test.
        String trimmed = input.trim();
        if (trimmed.isEmpty()) return "about:blank";
        // Anything with a scheme separator passes through unchanged. A hand-typed "about:blank"
        // has no separator and falls through to the search.
        if (trimmed.contains("://")) return trimmed;
        if (trimmed.matches("^[\\w.-]+\\.[a-zA-Z]{2,}(/.*)?$")) {
            return "https://" + trimmed;
        }
        // URLEncoder uses form encoding: "a b&c" becomes "a+b%26c".
        return "https://duckduckgo.com/?q=" + URLEncoder.encode(trimmed, StandardCharsets.UTF_8);
    }

    // ---- input forwarding ----------------------------------------------------

    public void onMouseClicked(MouseButtonEvent event, boolean doubled) {
        // Coordinates are truncated to whole pixels and sent as given. A double click is a press
        // with click count 2.
        sendMouse(MouseEvent.MOUSE_PRESSED, (int) event.x(), (int) event.y(), event.button(),
                doubled ? 2 : 1);
    }

    public void onMouseReleased(MouseButtonEvent event) {
        sendMouse(MouseEvent.MOUSE_RELEASED, (int) event.x(), (int) event.y(), event.button(), 1);
    }

    /**
     * In-page press at browser-view-local coordinates: a MOUSE_MOVED first so CEF tracks the
     * hover position, then the press. Clicking inside the page also pulls keyboard focus to it.
     */
    public void onMouseClickedLocal(int localX, int localY, MouseButtonEvent event, boolean doubled) {
        if (browser == null) return;
        sendMouse(MouseEvent.MOUSE_MOVED, localX, localY, -1, 0);
        sendMouse(MouseEvent.MOUSE_PRESSED, localX, localY, event.button(), doubled ? 2 : 1);
        // Focus follows the click, so typing after a click in the page goes to the page.
        setInputFocus(true);
    }

    /** Release at browser-view-local coordinates; also keeps keyboard focus on the page. */
    public void onMouseReleasedLocal(int localX, int localY, MouseButtonEvent event) {
        if (browser == null) return;
        sendMouse(MouseEvent.MOUSE_RELEASED, localX, localY, event.button(), 1);
        setInputFocus(true);
    }

    public void onMouseMoved(int x, int y) {
        sendMouse(MouseEvent.MOUSE_MOVED, x, y, -1, 0);
    }

    public void resize(int width, int height) {
        if (browser == null || bridge == null) return;
        // Zero or negative sizes become 1, so the surface never collapses to nothing.
        bridge.resize(Math.max(1, width), Math.max(1, height));
    }

    public void onMouseScrolled(int x, int y, double amount) {
        if (browser == null) return;
        // Synthesize an AWT MouseWheelEvent carrying one notch in the scroll direction.
        int rotation = (int) Math.signum(amount);
        MouseWheelEvent awtWheel = new MouseWheelEvent(
                AWT_SRC, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0,
                x, y, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 100, rotation);
        // Browsers of any other type receive nothing. The same holds for every dispatch in this
        // class.
        if (browser instanceof HeadlessOsrBrowser h) {
            h.dispatchMouseWheelEvent(awtWheel);
        }
    }

    /** Translates our coordinate + GLFW button into an AWT MouseEvent and posts it. */
    private void sendMouse(int id, int x, int y, int glfwButton, int clickCount) {
        if (browser == null) return;
        // Here id is the AWT event id, which shadows the tab's UUID field. GLFW left and every
        // extra button (4 and up) map to BUTTON1.
        int awtButton = switch (glfwButton) {
            case -1 -> MouseEvent.NOBUTTON;     // no button (moves)
            case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> MouseEvent.BUTTON3;
            case GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> MouseEvent.BUTTON2;
            default -> MouseEvent.BUTTON1;
        };
        int modifierMask = switch (awtButton) {
            case MouseEvent.BUTTON1 -> InputEvent.BUTTON1_DOWN_MASK;
            case MouseEvent.BUTTON2 -> InputEvent.BUTTON2_DOWN_MASK;
            case MouseEvent.BUTTON3 -> InputEvent.BUTTON3_DOWN_MASK;
            default -> 0;
        };
        // Press and release carry the button's down mask. Moves always carry none.
        MouseEvent awt = new MouseEvent(
                AWT_SRC, id, System.currentTimeMillis(),
                (id == MouseEvent.MOUSE_MOVED) ? 0 : modifierMask,
                x, y, clickCount, false, awtButton);
        if (browser instanceof HeadlessOsrBrowser h) {
            h.dispatchMouseEvent(awt);
        }
    }

    public void onKeyPressed(KeyEvent event) {
        if (browser == null) return;
        // Any key press pulls keyboard focus to the page, even one CEF never sees.
        setInputFocus(true);

        // Keys the page fallback below edits with would otherwise act twice.
        if (!isPageFallbackKey(event.key()) || (event.modifiers()
                & (GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_ALT | GLFW.GLFW_MOD_SUPER)) != 0)
            sendKey(java.awt.event.KeyEvent.KEY_PRESSED, event.key(), keyCharOf(event), event.modifiers());

        int key = event.key();
        // Enter is outside keyCharOf's printable range, so its key-down carries no character. The
        // '\r' is therefore sent as a separate typed event. The return skips the fallback, which
        // never handles Enter.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            onCharTyped(new CharacterEvent('\r'));
            return;
        }

        // Navigation keys additionally get a DOM-level fallback that moves the caret, edits the
        // focused field or scrolls the page. Ctrl/Alt/Super chords are left to CEF alone.
        boolean ctrlAltOrSuper = (event.modifiers()
                & (GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_ALT | GLFW.GLFW_MOD_SUPER)) != 0;
        // Shift is passed as "extend", so Shift+Left grows the selection instead of moving the
        // caret.
        if (!ctrlAltOrSuper && isPageFallbackKey(key)) {
            boolean shift = (event.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
            runPageKeyFallback(key, shift);
        }
    }

    /** The character a printable key types: Chromium drops the character that follows a key-down without one. */
    private static char keyCharOf(KeyEvent event) {
        int key = event.key();
        // GLFW codes 32 (space) through 96 (grave accent) equal the ASCII of the unshifted US key,
        // so they cast straight to characters. Chords with Ctrl, Alt or Super type nothing.
        if (key < GLFW.GLFW_KEY_SPACE || key > GLFW.GLFW_KEY_GRAVE_ACCENT || (event.modifiers()
                & (GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_ALT | GLFW.GLFW_MOD_SUPER)) != 0)
            return java.awt.event.KeyEvent.CHAR_UNDEFINED;
        // GLFW_KEY_A is 65: it gives 'A' with Shift and 'a' without. Shift does not change
        // non-letters here: GLFW_KEY_1 gives '1' either way.
        return (event.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0 ? (char) key : Character.toLowerCase((char) key);
    }

    /** Keys that get the script-driven fallback in {@link #runPageKeyFallback}. */
    private static boolean isPageFallbackKey(int key) {
        return key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT
                || key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN
                || key == GLFW.GLFW_KEY_HOME || key == GLFW.GLFW_KEY_END
                || key == GLFW.GLFW_KEY_BACKSPACE || key == GLFW.GLFW_KEY_DELETE;
    }
    /**
     * Injects a small script into the focused frame (or the main frame) that moves the caret or
     * edits text in inputs, textareas and contentEditable elements, and otherwise scrolls the page.
     */
    private void runPageKeyFallback(int key, boolean shift) {
        CefBrowser cefBrowser = cef();
        if (cefBrowser == null) {
            return;
        }
        // The focused frame is tried first so fields inside iframes get edited. The main frame
        // covers pages with no focused frame.
        CefFrame frame = cefBrowser.getFocusedFrame();
        if (frame == null) {
            frame = cefBrowser.getMainFrame();
        }
        if (frame == null) {
            return;
        }

        // Only onKeyPressed calls this, and only for fallback keys, so the null default is not
        // reached from there. Only the action word and "true"/"false" are formatted into the
        // script.
        String action = switch (key) {
            case GLFW.GLFW_KEY_LEFT -> "left";
            case GLFW.GLFW_KEY_RIGHT -> "right";
            case GLFW.GLFW_KEY_UP -> "up";
            case GLFW.GLFW_KEY_DOWN -> "down";
            case GLFW.GLFW_KEY_HOME -> "home";
            case GLFW.GLFW_KEY_END -> "end";
            case GLFW.GLFW_KEY_BACKSPACE -> "backspace";
            case GLFW.GLFW_KEY_DELETE -> "delete";
            default -> null;
        };
        if (action == null) {
            return;
        }

        // Inputs/textareas: edit value and selection range directly. contentEditable: use
        // Selection.modify for movement and execCommand for deletion. Anything else: scroll.
        String js = """
                (function(){
                  try {
                    var act = '%s', extend = %s;
                    var el = document.activeElement;
                    var tag = el && el.tagName ? el.tagName.toLowerCase() : '';
                    var isField = tag === 'input' || tag === 'textarea';
                    if (isField) {
                      var s = el.selectionStart, e = el.selectionEnd, v = el.value;
                      if (act === 'left') {
                        var p = (s === e) ? Math.max(0, s - 1) : s;
                        el.setSelectionRange(p, extend ? e : p);
                      } else if (act === 'right') {
                        var p2 = (s === e) ? Math.min(v.length, e + 1) : e;
                        el.setSelectionRange(extend ? s : p2, p2);
                      } else if (act === 'home') {
                        el.setSelectionRange(0, extend ? e : 0);
                      } else if (act === 'end') {
                        el.setSelectionRange(extend ? s : v.length, v.length);
                      } else if (act === 'backspace') {
                        if (s !== e) { el.value = v.slice(0, s) + v.slice(e); el.setSelectionRange(s, s); }
                        else if (s > 0) { el.value = v.slice(0, s - 1) + v.slice(s); el.setSelectionRange(s - 1, s - 1); }
                        el.dispatchEvent(new Event('input', {bubbles: true}));
                      } else if (act === 'delete') {
                        if (s !== e) { el.value = v.slice(0, s) + v.slice(e); el.setSelectionRange(s, s); }
                        else if (s < v.length) { el.value = v.slice(0, s) + v.slice(s + 1); el.setSelectionRange(s, s); }
                        el.dispatchEvent(new Event('input', {bubbles: true}));
                      }
                    } else if (el && el.isContentEditable) {
                      var sel = window.getSelection();
                      if (act === 'backspace' || act === 'delete') {
                        document.execCommand(act === 'backspace' ? 'delete' : 'forwardDelete');
                      } else if (sel) {
                        sel.modify(extend ? 'extend' : 'move', act === 'left' || act === 'up' ? 'backward' : 'forward',
                          act === 'up' || act === 'down' ? 'line' : (act === 'home' || act === 'end' ? 'lineboundary' : 'character'));
                      }
                    } else {
                      if (act === 'down') window.scrollBy(0, 60);
                      else if (act === 'up') window.scrollBy(0, -60);
                      else if (act === 'home') window.scrollTo(0, 0);
                      else if (act === 'end') window.scrollTo(0, document.body.scrollHeight);
                    }
                  } catch (err) {}
                })();
                """.formatted(action, shift);
        // The script runs asynchronously in the page and swallows its own errors. In a field
        // holding "abc" with the caret at 2, backspace leaves "ac" with the caret at 1. Up and
        // down do nothing in fields; outside editable elements they scroll 60 pixels.
        frame.executeJavaScript(js, frame.getURL(), 0);
    }

    public void onKeyReleased(KeyEvent event) {
        if (browser == null) return;
        // Releases carry no character; only presses and typed events do.
        sendKey(java.awt.event.KeyEvent.KEY_RELEASED, event.key(), java.awt.event.KeyEvent.CHAR_UNDEFINED,
                event.modifiers());
    }

    public void onCharTyped(CharacterEvent event) {
        if (browser == null) return;
        char c = charOf(event);
        // The char cast cuts codepoints above U+FFFF to 16 bits, so U+1F600 arrives as U+F600. A
        // NUL codepoint is dropped.
        if (c == '\0') return;
        // AWT rejects a KEY_TYPED event whose key code is not VK_UNDEFINED. Typed characters carry
        // no modifiers.
        java.awt.event.KeyEvent awt = new java.awt.event.KeyEvent(AWT_SRC, java.awt.event.KeyEvent.KEY_TYPED,
                System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_UNDEFINED, c);
        if (browser instanceof HeadlessOsrBrowser h) {
            h.dispatchKeyEvent(awt);
        }
    }

    private static char charOf(CharacterEvent event) {
        return (char) event.codepoint();
    }

    /**
     * There is no null check here: a null browser fails the instanceof test below, so nothing is
     * sent.
     */
    private void sendKey(int awtId, int glfwKey, char keyChar, int glfwMods) {
        int vk = glfwToAwtVk(glfwKey);
        int mods = awtKeyModifiers(glfwMods);
        java.awt.event.KeyEvent awt = new java.awt.event.KeyEvent(AWT_SRC, awtId, System.currentTimeMillis(),
                mods, vk, keyChar);
        if (browser instanceof HeadlessOsrBrowser h) {
            h.dispatchKeyEvent(awt);
        }
    }

    private static int awtKeyModifiers(int glfwMods) {
        int m = 0;
        if ((glfwMods & GLFW.GLFW_MOD_SHIFT) != 0) m |= InputEvent.SHIFT_DOWN_MASK;
        if ((glfwMods & GLFW.GLFW_MOD_CONTROL) != 0) m |= InputEvent.CTRL_DOWN_MASK;
        if ((glfwMods & GLFW.GLFW_MOD_ALT) != 0) m |= InputEvent.ALT_DOWN_MASK;
        // Super becomes AWT's meta modifier.
        if ((glfwMods & GLFW.GLFW_MOD_SUPER) != 0) m |= InputEvent.META_DOWN_MASK;
        return m;
    }

    /** Maps GLFW codes of non-printable keys to AWT VK codes; other codes pass through unchanged. */
    private static int glfwToAwtVk(int glfw) {
        // Passing codes through works because they match: GLFW letters 65-90, digits 48-57 and
        // space 32 equal the AWT VK values.
        return switch (glfw) {
            case GLFW.GLFW_KEY_BACKSPACE -> java.awt.event.KeyEvent.VK_BACK_SPACE;
            case GLFW.GLFW_KEY_TAB -> java.awt.event.KeyEvent.VK_TAB;
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> java.awt.event.KeyEvent.VK_ENTER;
            case GLFW.GLFW_KEY_ESCAPE -> java.awt.event.KeyEvent.VK_ESCAPE;
            case GLFW.GLFW_KEY_DELETE -> java.awt.event.KeyEvent.VK_DELETE;
            case GLFW.GLFW_KEY_LEFT -> java.awt.event.KeyEvent.VK_LEFT;
            case GLFW.GLFW_KEY_RIGHT -> java.awt.event.KeyEvent.VK_RIGHT;
            case GLFW.GLFW_KEY_UP -> java.awt.event.KeyEvent.VK_UP;
            case GLFW.GLFW_KEY_DOWN -> java.awt.event.KeyEvent.VK_DOWN;
            case GLFW.GLFW_KEY_PAGE_UP -> java.awt.event.KeyEvent.VK_PAGE_UP;
            case GLFW.GLFW_KEY_PAGE_DOWN -> java.awt.event.KeyEvent.VK_PAGE_DOWN;
            case GLFW.GLFW_KEY_HOME -> java.awt.event.KeyEvent.VK_HOME;
            case GLFW.GLFW_KEY_END -> java.awt.event.KeyEvent.VK_END;
            default -> glfw;
        };
    }

    // ---- text / keyboard input -----------------------------------------------

    /** Sets whether this tab owns keyboard focus for typing. */
    public void setInputFocus(boolean focused) {
        // The flag is kept while suspended, so resume can give focus back to the new browser.
        this.inputFocused = focused;
        if (browser != null) {
            browser.setFocus(focused);
        }
    }

    public boolean hasInputFocus() {
        return inputFocused;
    }

    // ---- zoom ------------------------------------------------------------------

    public void zoomIn() {
        // Steps add up in floating point and clamp at the bounds: 2.95 plus one step gives 3.0.
        setZoom(zoomLevel + ZOOM_STEP);
    }

    public void zoomOut() {
        setZoom(zoomLevel - ZOOM_STEP);
    }

    public void zoomReset() {
        setZoom(1.0);
    }

    /** Sets page zoom (clamped to 25%..300%) via CEF's zoom-level API (0 = 100%, 1 = one step in). */
    public void setZoom(double level) {
        // The clamped value is stored even while suspended, so the latest request applies on
        // resume.
        this.zoomLevel = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, level));
        CefBrowser cef = cef();
        if (suspended) return;     // deferred; resume() re-applies zoomLevel
        // 1.0 maps to level 0, 1.2 to 1, 3.0 to about 6.03, and 0.25 to about -7.60.
        if (cef != null) {
            // CEF zoom-level steps are logarithmic with base 1.2 (Blink multiplies by 1.2ⁿ).
            cef.setZoomLevel(Math.log(this.zoomLevel) / Math.log(1.2));
        }
    }

    public double getZoom() {
        return zoomLevel;
    }

    // ---- in-page find -----------------------------------------------------------

    /**
     * Searches the page for {@code query}. {@code findNext} continues an ongoing search
     * (forward/backward per {@code forward}); otherwise a fresh search starts.
     */
    public void find(String query, boolean forward, boolean findNext) {
        CefBrowser cef = cef();
        // An empty query is ignored; a null query throws.
        if (suspended || cef == null || query.isEmpty()) return;
        // The third argument turns case matching off.
        cef.find(query, forward, false, findNext);
    }

    /** Clears the current find highlight. */
    public void stopFind() {
        CefBrowser cef = cef();
        if (suspended || cef == null) return;
        // True also clears the selection left on the last match.
        cef.stopFinding(true);
    }

    public boolean isIncognito() {
        return incognito;
    }

    // ---- idle suspension: memory management ----------------------------------

    /** Resets the idle clock. */
    public void markActive() {
        this.lastActiveAtMillis = System.currentTimeMillis();
    }

    public long idleMillis() {
        // This uses wall-clock time, so changing the system clock shifts the result and can make
        // it negative.
        return System.currentTimeMillis() - lastActiveAtMillis;
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Tears down this tab's JCEF browser to reclaim renderer memory, remembering its URL so it
     * can be re-created on resume. The GL texture is disposed and later allocated fresh on
     * resume. No-op if already suspended.
     */
    public void suspend(Function<String, BrowserEngine.BrowserHandle> recreateBrowser) {
        if (suspended) return;
        // The factory is kept for resume, which calls it once per suspension.
        this.browserFactory = recreateBrowser;
        // This must run before teardown. Afterwards the browser is null and the URL would read
        // "about:blank".
        this.suspendedUrl = getUrl();
        LOGGER.debug("Suspending idle tab {} ({}) to reclaim memory", id, suspendedUrl);
        teardownBrowser();
        // This is set only after teardown finishes. In between, getUrl already returns
        // "about:blank".
        this.suspended = true;
    }

    /**
     * Re-creates the browser from the remembered URL and restores zoom/focus. No-op if not
     * suspended.
     */
    public void resume() {
        if (!suspended) return;
        LOGGER.debug("Resuming suspended tab {} at {}", id, suspendedUrl);
        // If the factory throws, the tab stays suspended and resume can be tried again.
        adopt(browserFactory.apply(suspendedUrl));
        // This is cleared before setZoom, which returns early while suspended and would otherwise
        // skip the zoom.
        this.suspended = false;
        markActive();
        setZoom(this.zoomLevel);
        if (inputFocused) {
            browser.setFocus(true);
        }
    }

    /** Releases the native browser + client + GL texture. Safe to call more than once. */
    public void close() {
        // A suspended tab was already torn down, so this returns at once.
        if (browser == null) return;
        teardownBrowser();
    }

    /** Closes the native browser and client and disposes the texture bridge. */
    private void teardownBrowser() {
        // The order is browser, then texture bridge, then client. Each step is caught on its own
        // so one failure does not skip the rest.
        try {
            if (browser != null) browser.close(true);
        } catch (Exception e) {
            LOGGER.warn("Error closing browser for tab {}", id, e);
        }
        try {
            if (bridge != null) bridge.dispose();
        } catch (Exception ignored) {
        }
        try {
            if (client != null) client.dispose();
        } catch (Exception ignored) {
        }
        // The fields are cleared even when a close above threw, so a second teardown does nothing.
        this.browser = null;
        this.client = null;
        this.bridge = null;
    }

    /** Showing a tab counts as activity for the idle clock. */
    public void setVisible(boolean visible) {
        // Hiding a tab leaves the idle clock counting from its last activity.
        if (visible) {
            markActive();
        }
    }

    // ---- accessors ----------------------------------------------------------

    public UUID getId() { return id; }
    public String getTitle() { return title; }
    public String getUrl() {
        if (suspended) return suspendedUrl;
        CefBrowser cef = cef();
        // A closed tab that was never suspended reports "about:blank".
        return cef != null ? cef.getURL() : "about:blank";
    }
    public boolean isLoading() { return loading; }
    public boolean isCrashed() { return crashed; }

    /**
     * This flag is never cleared here, not even by resume.
     */
    void markCrashed() { crashed = true; }

    /** The GPU texture view to blit this frame, or null while suspended or before the first frame. */
    public GpuTextureView getTextureView() {
        if (suspended) return null;
        return bridge != null ? bridge.textureView() : null;
    }

    public boolean hasFrame() {
        // On the render thread this may upload a pending frame as a side effect.
        return getTextureView() != null;
    }
}
