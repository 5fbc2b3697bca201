package com.example.browseroverlay.client.gui;

import static com.example.browseroverlay.client.TestGame.click;
import static com.example.browseroverlay.client.TestGame.drag;
import static com.example.browseroverlay.client.TestGame.onLoop;
import static com.example.browseroverlay.client.TestGame.press;
import static com.example.browseroverlay.client.TestGame.type;
import static com.example.browseroverlay.client.TestGame.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.TestGame;
import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.browser.BrowserTab;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import net.minecraft.client.Minecraft;

import org.cef.browser.HeadlessOsrBrowser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;

/**
 * Jobs 3 to 13 and 15 with Chromium, driven through the host's input into the overlay. The default
 * window sits at (80, 60), 900 × 600: title bar to y 88, tabs to 114, nav bar to 142, then the page.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class BrowserJobsTest {
    /**
     * The page starts 82 px below the window's top at y 60: title bar 28 + tabs 26 + nav bar 28.
     */
    private static final int CONTENT_TOP = 142;
    /**
     * Middle of the nav bar, 114 to 142.
     */
    private static final int ADDRESS_Y = 128;
    /**
     * Middle of the tab strip, 88 to 114.
     */
    private static final int TAB_Y = 102;

    private static Pages pages;

    /**
     * All tests share one game and run in method-name order. Config changes persist across them,
     * which is why the tests restore what they change.
     */
    @BeforeAll
    static void start() throws Exception {
        if (!TestGame.engineExpected()) {
            return;
        }
        pages = new Pages();
        // Opacity 1.0, so pixel checks see the page's own colours.
        TestGame.start("{\"homepage\": \"" + pages.url("/home") + "\", \"defaultOpacity\": 1.0}");
        waitFor(() -> BrowserEngine.get().isAvailable(), "the engine", 240);
    }

    /** Each test needs the engine, so each is reported skipped where Chromium does not run. */
    @BeforeEach
    void engine() {
        // assumeTrue marks the test skipped rather than failed.
        assumeTrue(TestGame.engineExpected(), "Chromium runs on x86_64 Linux only");
    }

    // ---- helpers ---------------------------------------------------------------

    /** Opens the overlay (from play) on one fresh default window showing the homepage. */
    private static BrowserWindow freshWindow() throws Exception {
        onLoop(() -> {
            // Everything is disposed first, so the overlay opens with only its default window.
            BrowserWindowManager.get().disposeAll();
            Minecraft.getInstance().gui.setScreen(new OverlayScreen(null));
            return null;
        });
        waitFor(() -> BrowserWindowManager.get().windows().size() == 1, "the default window", 30);
        BrowserWindow window = windows().get(0);
        waitTitle(window.getActiveTab(), "Home");
        return window;
    }

    private static List<BrowserWindow> windows() throws Exception {
        // Copied on the loop thread, so the caller holds a snapshot.
        return onLoop(() -> List.copyOf(BrowserWindowManager.get().windows()));
    }

    private static void waitTitle(BrowserTab tab, String title) throws Exception {
        // Both conditions are needed: the title can change before loading ends.
        waitFor(() -> title.equals(tab.getTitle()) && !tab.isLoading(), "title " + title + " (was " + tab.getTitle() + ")", 60);
    }

    /** Loads {@code path} in the active tab through the window's address bar. */
    private static void go(BrowserWindow window, String path, String title) throws Exception {
        int[] g = geometry(window);
        // For the default window at (80, 60) this is (500, 128), the address bar.
        click(g[0] + 420, g[1] + 68);
        // Clicking selects the whole address, so the typed text replaces it.
        type(pages.url(path));
        press(GLFW.GLFW_KEY_ENTER);
        waitTitle(window.getActiveTab(), title);
    }

    /** x, y, width, height of a window or picture-in-picture window. */
    private static int[] geometry(Object window) {
        try {
            int[] g = new int[4];
            String[] names = {"x", "y", "width", "height"};
            for (int i = 0; i < 4; i++) {
                // Reads private fields by name, so renaming x, y, width or height breaks this.
                Field f = window.getClass().getDeclaredField(names[i]);
                f.setAccessible(true);
                g[i] = f.getInt(window);
            }
            return g;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A pixel of the last frame; call it on the loop's thread (inside waitFor). */
    private static int pixel(int x, int y) {
        // Alpha is dropped; only 0xRRGGBB is compared.
        return Minecraft.getInstance().frame().getRGB(x, y) & 0xFFFFFF;
    }

    /** Whether any pixel of the last frame in the rectangle matches; call it on the loop's thread. */
    private static boolean anyPixel(int x1, int y1, int x2, int y2, IntPredicate match) {
        // Samples every second pixel on both axes; the upper bounds are exclusive.
        for (int y = y1; y < y2; y += 2) {
            for (int x = x1; x < x2; x += 2) {
                if (match.test(pixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<String> texts() throws Exception {
        return TestGame.textsDrawnBy(TestGame.screen());
    }

    // ---- one test a job ---------------------------------------------------------

    @Test
    void job03DefaultWindowShowsHomepageAndSurvivesReopening() throws Exception {
        BrowserWindow window = freshWindow();
        assertEquals(pages.url("/home"), window.getActiveTab().getUrl());
        // (530, 400) lies inside the default window's page area, which the homepage fills with
        // red.
        waitFor(() -> pixel(530, 400) == 0xFF0000, "the homepage's red in the window", 30);
        assertTrue(texts().contains("Home"), "title on the tab and the title bar");

        press(GLFW.GLFW_KEY_ESCAPE);
        waitFor(() -> Minecraft.getInstance().gui.screen() == null, "the overlay to close", 5);
        // Reopened with the hotkey, through polled key state.
        TestGame.chord(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
        assertInstanceOf(OverlayScreen.class, TestGame.screen());
        // The same instance is expected, not a new default window.
        assertEquals(List.of(window), windows(), "the window survived");
    }

    @Test
    void job04AddressBarLoadsTypedAddressAndEscLeavesIt() throws Exception {
        BrowserWindow window = freshWindow();
        go(window, "/a", "Page A");
        assertEquals(pages.url("/a"), window.getActiveTab().getUrl());

        click(500, ADDRESS_Y);
        type("zzz");
        press(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(OverlayScreen.class, TestGame.screen(), "Esc left the bar, not the overlay");
        assertTrue(texts().contains(pages.url("/a")), "the bar shows the page's address, not what was typed");
        // Half a second to confirm that Esc loaded nothing.
        Thread.sleep(500);
        assertEquals(pages.url("/a"), window.getActiveTab().getUrl());
    }

    @Test
    void job04AddressBarEditingKeys() throws Exception {
        BrowserWindow window = freshWindow();
        click(500, ADDRESS_Y);
        assertTrue(texts().contains(pages.url("/home")), "focused with the URL shown");
        type("abc");
        assertTrue(texts().contains("abc"), "typing replaced the selected URL");
        press(GLFW.GLFW_KEY_LEFT);
        // "abc" with the cursor before "c": Backspace removes "b", leaving "ac".
        press(GLFW.GLFW_KEY_BACKSPACE);
        assertTrue(texts().contains("ac"));
        press(GLFW.GLFW_KEY_HOME);
        // Home then Delete removes "a", leaving "c".
        press(GLFW.GLFW_KEY_DELETE);
        assertTrue(texts().contains("c"));
        press(GLFW.GLFW_KEY_END);
        type("x");
        assertTrue(texts().contains("cx"));
        press(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL);
        type("q");
        assertTrue(texts().contains("q"), "Ctrl+A then typing replaces all");
        // The bar is now empty, and Enter on blank input loads about:blank.
        press(GLFW.GLFW_KEY_BACKSPACE);
        press(GLFW.GLFW_KEY_ENTER);
        waitFor(() -> "about:blank".equals(window.getActiveTab().getUrl()), "blank input to load about:blank", 30);
    }

    @Test
    void job05BackForwardReloadHome() throws Exception {
        BrowserWindow window = freshWindow();
        BrowserTab tab = window.getActiveTab();
        go(window, "/a", "Page A");
        go(window, "/b", "Page B");
        // The nav buttons sit 23 px apart from x 96: back, forward (119), reload (142), home
        // (165).
        click(96, ADDRESS_Y);
        waitTitle(tab, "Page A");
        assertTrue(texts().contains(pages.url("/a")), "the bar shows the page gone back to");
        click(119, ADDRESS_Y);
        waitTitle(tab, "Page B");
        // Counts server requests, so only a real reload passes, never a cached redraw.
        int before = pages.hitsByPath.get("/b");
        click(142, ADDRESS_Y);
        waitFor(() -> pages.hitsByPath.get("/b") > before && !tab.isLoading(), "a reload", 30);
        click(165, ADDRESS_Y);
        waitTitle(tab, "Home");
    }

    @Test
    void job06ClicksKeysTextAndWheelReachThePage() throws Exception {
        BrowserWindow window = freshWindow();
        BrowserTab tab = window.getActiveTab();
        go(window, "/form", "Form");

        // The page reports (400, 200), so page coordinates start at (80, CONTENT_TOP) at zoom 1.
        click(80 + 400, CONTENT_TOP + 200);
        waitTitle(tab, "down:400,200");
        click(80 + 50, CONTENT_TOP + 20);
        type("hello");
        waitTitle(tab, "v:hello");
        press(GLFW.GLFW_KEY_BACKSPACE);
        waitTitle(tab, "v:hell");
        press(GLFW.GLFW_KEY_LEFT);
        press(GLFW.GLFW_KEY_BACKSPACE);
        waitTitle(tab, "v:hel");
        press(GLFW.GLFW_KEY_ENTER);
        waitTitle(tab, "sent:hel");
        assertTrue(texts().contains("sent:hel"), "the page's title shows");
        press(GLFW.GLFW_KEY_TAB); // focus leaves the page's last field; the engine keeps running

        TestGame.move(80 + 400, CONTENT_TOP + 300);
        onLoop(() -> {
            // A vertical offset of -1 scrolls the page down.
            Minecraft.getInstance().mouseHandler.onScroll(TestGame.handle(), 0, -1);
            return null;
        });
        waitFor(() -> tab.getTitle().startsWith("y:") && !tab.getTitle().equals("y:0"), "the wheel to scroll down", 30);
    }

    @Test
    void job07NewTabSwitchCloseAndLastTabClosesWindow() throws Exception {
        BrowserWindow window = freshWindow();
        BrowserTab first = window.getActiveTab();
        // Tabs start at x 84 and are 168 wide. "+" is 12 px into the slot after the last tab, the
        // close button 157 px into a tab, and 80 px lands on its label.
        click(84 + 168 + 12, TAB_Y); // "+"
        BrowserTab second = window.getActiveTab();
        assertNotSame(first, second);
        waitTitle(second, "Home");
        click(84 + 80, TAB_Y);
        assertSame(first, window.getActiveTab());
        click(84 + 168 + 157, TAB_Y); // × of the second tab
        assertSame(first, window.getActiveTab());
        click(84 + 157, TAB_Y); // × of the last tab
        // Closing the last tab removes the window, and with no windows left the overlay closes.
        assertEquals(List.of(), windows());
        waitFor(() -> Minecraft.getInstance().gui.screen() == null, "the overlay to close", 5);
    }

    @Test
    void job08DragResizeKeepOnScreenAndBringToFront() throws Exception {
        BrowserWindow first = freshWindow();
        // Title bar grabbed at y 74 (60 to 88) and moved by (100, 50), so the window goes from
        // (80, 60) to (180, 110).
        drag(300, 74, 400, 124);
        assertArrayEquals(new int[] {180, 110, 900, 600}, geometry(first));
        // Grabbed 3 px inside the bottom-right corner and pulled below the minimum size.
        drag(180 + 897, 110 + 597, 180 + 200, 110 + 100);
        assertArrayEquals(new int[] {180, 110, 300, 200}, geometry(first), "corner resize stops at 300 × 200");
        // The edge follows the pointer: 580 - 180 = 400 wide, and below, 410 - 110 = 300 high.
        drag(180 + 298, 110 + 100, 180 + 400, 110 + 100);
        drag(180 + 100, 110 + 198, 180 + 100, 110 + 300);
        assertArrayEquals(new int[] {180, 110, 400, 300}, geometry(first), "right and bottom edges");
        // Title bar at y 124 (110 to 138), dragged far off screen; the position is clamped to (0,
        // 0).
        drag(200, 74 + 50, -400, -400);
        waitFor(() -> geometry(first)[0] == 0 && geometry(first)[1] == 0, "the window kept on screen", 5);

        BrowserWindow second = onLoop(() -> ((OverlayScreen) Minecraft.getInstance().gui.screen())
                .openNewWindow(pages.url("/a")));
        // The list runs back to front, so a new window is last and on top.
        assertEquals(List.of(first, second), windows());
        click(300, 250); // where both overlap: the top-most (second) takes it
        assertEquals(List.of(first, second), windows());
        click(50, 150); // only the first is there
        assertEquals(List.of(second, first), windows(), "a click brings it to the front");
    }

    @Test
    void job09SplitViewSendsInputToThePaneClicked() throws Exception {
        BrowserWindow window = freshWindow();
        BrowserTab left = window.getActiveTab();
        go(window, "/form", "Form");
        click(84 + 168 + 12, TAB_Y);
        BrowserTab right = window.getActiveTab();
        go(window, "/form", "Form");
        click(84 + 80, TAB_Y); // back to the first tab, the split shows the next one
        // The split button in the title bar; 966 is the picture-in-picture button.
        click(944, 74);
        assertTrue(window.isSplitView());
        assertSame(right, window.getSplitTab());

        // The right pane starts 451 px into the window.
        click(80 + 451 + 50, CONTENT_TOP + 20);
        type("R");
        waitTitle(right, "v:R");
        click(80 + 50, CONTENT_TOP + 20);
        type("L");
        waitTitle(left, "v:L");
        assertEquals("v:R", right.getTitle());
        // The pane tabs swap.
        click(84 + 168 + 80, TAB_Y); // the right pane's tab: the panes swap
        assertSame(right, window.getActiveTab());
        assertSame(left, window.getSplitTab());
    }

    @Test
    void job09ClosingATabKeepsActiveAndSplitIndicesValid() throws Exception {
        BrowserWindow window = freshWindow();
        BrowserTab[] t = new BrowserTab[5];
        t[0] = window.getActiveTab();
        for (int n = 1; n < 4; n++) {
            click(84 + 168 * n + 12, TAB_Y); // "+"
            t[n] = window.getActiveTab();
            waitTitle(t[n], "Home");
        }
        // t2 becomes active, so the split shows the tab after it, t3.
        click(84 + 168 * 2 + 80, TAB_Y);
        click(944, 74); // split: t2 left, t3 right
        click(84 + 157, TAB_Y); // × of t0, before both
        assertSame(t[2], window.getActiveTab());
        assertSame(t[3], window.getSplitTab());
        click(84 + 168 + 157, TAB_Y); // × of the active t2: the right pane's tab becomes active, the split ends
        assertSame(t[3], window.getActiveTab());
        assertFalse(window.isSplitView());
        click(944, 74); // split: t3 left, t1 right
        assertSame(t[1], window.getSplitTab());
        click(84 + 157, TAB_Y); // × of the split tab t1
        assertSame(t[3], window.getActiveTab());
        assertFalse(window.isSplitView());
        click(84 + 168 + 12, TAB_Y);
        // The new tab takes slot 1, the one after t3.
        t[4] = window.getActiveTab();
        waitTitle(t[4], "Home");
        click(84 + 168 + 157, TAB_Y); // × of the active last tab
        assertSame(t[3], window.getActiveTab());
    }

    @Test
    void job10FindHighlightsAndEscClears() throws Exception {
        BrowserWindow window = freshWindow();
        go(window, "/find", "Find");
        // Matches both yellow and orange highlights: red above 200, green above 100, blue below
        // 120.
        IntPredicate highlight = rgb -> (rgb >> 16 & 0xFF) > 200 && (rgb >> 8 & 0xFF) > 100 && (rgb & 0xFF) < 120;
        press(GLFW.GLFW_KEY_F, GLFW.GLFW_MOD_CONTROL);
        assertTrue(texts().stream().anyMatch(t -> t.startsWith("Find in page")), "the find bar is open");
        type("needle");
        waitFor(() -> anyPixel(80, CONTENT_TOP + 22, 980, CONTENT_TOP + 200, highlight), "matches highlighted", 30);
        IntPredicate other = rgb -> highlight.test(rgb) && (rgb >> 8 & 0xFF) > 200; // yellow; the active one is orange
        int[] active = new int[1];
        BooleanSupplier activeFound = () -> {
            // Scans columns left to right and leaves active[0] at the first column with an orange
            // pixel.
            for (active[0] = 80; active[0] < 980; active[0] += 2) {
                if (anyPixel(active[0], CONTENT_TOP + 22, active[0] + 1, CONTENT_TOP + 200, highlight.and(other.negate()))) {
                    return true;
                }
            }
            return false;
        };
        waitFor(activeFound, "an active match", 30);
        int first = active[0];
        press(GLFW.GLFW_KEY_ENTER);
        // The active match must move to a point with yellow matches on both sides of it.
        waitFor(() -> activeFound.getAsBoolean() && anyPixel(80, CONTENT_TOP + 22, active[0], CONTENT_TOP + 200, other)
                && anyPixel(active[0], CONTENT_TOP + 22, 980, CONTENT_TOP + 200, other), "Enter to make the second match active", 30);
        press(GLFW.GLFW_KEY_ENTER, GLFW.GLFW_MOD_SHIFT);
        waitFor(() -> activeFound.getAsBoolean() && active[0] == first, "Shift+Enter to make the first match active again", 30);
        press(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(OverlayScreen.class, TestGame.screen());
        // Esc closes the find bar, not the overlay, and clears every highlight.
        waitFor(() -> !anyPixel(80, CONTENT_TOP, 980, CONTENT_TOP + 200, highlight), "the highlight cleared", 30);
    }

    @Test
    void job11ZoomPerTabWithinBoundsAndDefaultForNewTabs() throws Exception {
        BrowserWindow window = freshWindow();
        BrowserTab tab = window.getActiveTab();
        go(window, "/form", "Form");
        click(80 + 400, CONTENT_TOP + 200);
        // Thirty presses reach the 3.0 cap. The 900-px-wide page then reports 900 / 3 = 300.
        for (int i = 0; i < 30; i++) {
            press(GLFW.GLFW_KEY_EQUAL, GLFW.GLFW_MOD_CONTROL);
        }
        assertEquals(3.0, tab.getZoom(), 1e-9);
        waitTitle(tab, "w:300");
        press(GLFW.GLFW_KEY_0, GLFW.GLFW_MOD_CONTROL);
        waitTitle(tab, "w:900");
        for (int i = 0; i < 30; i++) {
            press(GLFW.GLFW_KEY_MINUS, GLFW.GLFW_MOD_CONTROL);
        }
        // 0.25 is the lower cap.
        assertEquals(0.25, tab.getZoom(), 1e-9);

        // Applies only to tabs created afterwards. At 1.5, /zoom reports 900 / 1.5 = 600.
        onLoop(() -> BrowserOverlayClient.getConfig().defaultZoom = 1.5);
        click(84 + 168 + 12, TAB_Y);
        BrowserTab second = window.getActiveTab();
        assertEquals(1.5, second.getZoom(), 1e-9);
        waitTitle(second, "Home");
        go(window, "/zoom", "w:600"); // the page is drawn at the default zoom
        assertEquals(0.25, tab.getZoom(), 1e-9, "zoom is per tab");
        onLoop(() -> BrowserOverlayClient.getConfig().defaultZoom = 1.0);
        press(GLFW.GLFW_KEY_0, GLFW.GLFW_MOD_CONTROL); // Chromium keeps zoom per host between runs
        press(GLFW.GLFW_KEY_0, GLFW.GLFW_MOD_CONTROL);
    }

    @Test
    void job12PictureInPicture() throws Exception {
        BrowserWindow window = freshWindow();
        BrowserTab tab = window.getActiveTab();
        click(84 + 168 + 12, TAB_Y); // a second tab keeps the window open
        click(84 + 80, TAB_Y);
        // The picture-in-picture button moves the active tab out of the window.
        click(966, 74);
        List<PictureInPictureWindow> pips = onLoop(() -> List.copyOf(PictureInPictureManager.get().getWindows()));
        assertEquals(1, pips.size());
        PictureInPictureWindow pip = pips.get(0);
        assertNotSame(tab, window.getActiveTab(), "the tab left the window");

        // Drawn during play in the bottom-right corner at 320 x 200, its bar 14 high above the page.
        onLoop(() -> {
            Minecraft.getInstance().gui.setScreen(null);
            return null;
        });
        // 948 + 320 = 1268 and 508 + 200 = 708, so (1100, 600) lies inside the PiP page.
        waitFor(() -> pixel(1100, 600) == 0xFF0000, "the PiP page drawn during play", 30);
        assertArrayEquals(new int[] {948, 508, 320, 200}, geometry(pip));
        // Robot is needed, since during play the keys are read from polled state. The width goes
        // from 320 to 384.
        TestGame.chord(KeyEvent.VK_CONTROL, KeyEvent.VK_EQUALS);
        assertEquals(384, geometry(pip)[2], "Ctrl+= grew it during play");

        onLoop(() -> {
            Minecraft.getInstance().gui.setScreen(new OverlayScreen(null));
            return null;
        });
        int[] g = geometry(pip);
        // g[1] - 7 is the middle of the 14-px bar above the page. It is moved by (-300, -300).
        drag(g[0] + 20, g[1] - 7, g[0] - 280, g[1] - 307);
        assertArrayEquals(new int[] {g[0] - 300, g[1] - 300}, new int[] {geometry(pip)[0], geometry(pip)[1]},
                "dragged by its bar");
        g = geometry(pip);
        // Bar buttons are 14 px wide, counted from the right: close, back to tabs, grow, shrink.
        // The +7 centres the click.
        click(g[0] + g[2] - 4 * 14 + 7, g[1] - 7);
        assertEquals(320, geometry(pip)[2], "the shrink button");
        g = geometry(pip);
        click(g[0] + g[2] - 3 * 14 + 7, g[1] - 7);
        assertEquals(384, geometry(pip)[2], "the grow button");
        g = geometry(pip);
        press(GLFW.GLFW_KEY_MINUS, GLFW.GLFW_MOD_CONTROL);
        assertEquals(320, geometry(pip)[2], "Ctrl+- while it has focus");

        g = geometry(pip);
        click(g[0] + 2 * 14 + 7, g[1] - 7); // the bar, left of the buttons: no action, focus stays
        click(g[0] + g[2] - 2 * 14 + 7, g[1] - 7); // back to tabs
        waitFor(() -> window.getActiveTab() == tab, "the tab back in the top window", 5);
        assertTrue(pip.isClosed());

        click(966, 74);
        PictureInPictureWindow again = onLoop(() -> PictureInPictureManager.get().getWindows()
                .get(PictureInPictureManager.get().getWindows().size() - 1));
        g = geometry(again);
        click(g[0] + g[2] - 7, g[1] - 7); // close
        assertTrue(again.isClosed());
        // A null texture view means the tab was closed with it.
        assertTrue(tab.getTextureView() == null, "closing the PiP closed its tab");
    }

    @Test
    void job13IdleTabIsSuspendedAndResumesAtSameUrlAndZoom() throws Exception {
        BrowserWindow window = freshWindow();
        BrowserTab background = window.getActiveTab();
        go(window, "/zoom", "w:900");
        press(GLFW.GLFW_KEY_EQUAL, GLFW.GLFW_MOD_CONTROL);
        // 900 / 818 is about 1.1, one zoom step in.
        waitTitle(background, "w:818");
        // The new tab leaves the zoomed tab in the background.
        click(84 + 168 + 12, TAB_Y);
        // Captured before suspension, so the old browser can be checked as closed afterwards.
        Field browserField = BrowserTab.class.getDeclaredField("browser");
        browserField.setAccessible(true);
        Object browser = browserField.get(background);
        onLoop(() -> {
            BrowserOverlayClient.getConfig().tabSuspendMinutes = 1;
            Field f = BrowserTab.class.getDeclaredField("lastActiveAtMillis");
            f.setAccessible(true);
            // 120 s back, twice the one-minute limit, so the next check suspends it without
            // waiting.
            f.setLong(background, System.currentTimeMillis() - 120_000L);
            return null;
        });
        waitFor(background::isSuspended, "the idle tab to be suspended", 5);
        // isClosed is declared on CefBrowser_N, the superclass.
        Method isClosed = HeadlessOsrBrowser.class.getSuperclass().getDeclaredMethod("isClosed");
        isClosed.setAccessible(true);
        waitFor(() -> {
            try {
                return (boolean) isClosed.invoke(browser);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, "its browser to close", 30);
        assertTrue(texts().contains("Suspended"), "the tab says Suspended");

        onLoop(() -> BrowserOverlayClient.getConfig().tabSuspendMinutes = 0); // suspension off: shown tabs still resume
        click(84 + 80, TAB_Y);
        waitFor(() -> !background.isSuspended(), "the tab to resume", 5);
        waitFor(() -> pages.url("/zoom").equals(background.getUrl()), "the page again", 60);
        // The restored tab shows the same width, so its zoom carried over.
        waitTitle(background, "w:818"); // at the same zoom
        // Restores the default of 10 for the tests that follow.
        onLoop(() -> BrowserOverlayClient.getConfig().tabSuspendMinutes = 10);
    }

    @Test
    void job15PrivateWindowHasItsOwnCookiesAndNewWindowOpensUrl() throws Exception {
        BrowserWindow normal = freshWindow();
        // The normal context now holds the cookie seen=yes.
        go(normal, "/setcookie", "set");
        go(normal, "/cookie", "cookie:seen=yes");

        OverlayScreen overlay = (OverlayScreen) TestGame.screen();
        BrowserWindow incognito = onLoop(overlay::openNewIncognitoWindow);
        waitTitle(incognito.getActiveTab(), "Home");
        // A private window's title ends in "•  Private".
        assertTrue(texts().contains("Home  •  Private"), "the private window's title");
        // The private window has its own cookies, so the page sees none.
        go(incognito, "/cookie", "cookie:");

        BrowserWindow other = onLoop(() -> overlay.openNewWindow(pages.url("/b")));
        waitTitle(other.getActiveTab(), "Page B");
        // Windows keep their opening order, back to front.
        assertEquals(List.of(normal, incognito, other), windows());
    }
}
