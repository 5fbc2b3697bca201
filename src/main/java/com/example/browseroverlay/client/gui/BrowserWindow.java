/*
 * Draws one floating browser window and routes mouse and keyboard input to it and to the browser
 * tabs it holds. The tab list, the active index, the split index and the focused input tab are
 * shared state; every change to the tab list or to either index is followed by syncTabVisibility
 * and syncContentSize, so the engine's tabs stay shown and sized to match the layout. render draws
 * the frame, then the title bar, tab strip and nav bar, the optional find bar, and the content
 * panes. mouseClicked sorts a press by vertical band: title bar, resize edge, tab strip, nav bar,
 * find bar, then page content. Key input goes first to a focused address bar, then to a visible
 * find bar, then to window shortcuts, and finally to the focused tab; tick suspends idle
 * background tabs and resumes the tabs being shown.
 */
package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.browser.BrowserTab;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import org.lwjgl.glfw.GLFW;

/**
 * One browser window: a draggable/resizable surface containing a
 * tab strip, the address bar, and the active tab's web content rendered as a
 * texture.
 */
public final class BrowserWindow
{
    /**
     * The three chrome rows stack from the window top, so page content starts 28 + 26 + 28 = 82 px
     * down, or 104 px when the find bar is open.
     */
    private static final int TITLE_BAR_HEIGHT = 28;
    private static final int TAB_STRIP_HEIGHT = 26;
    private static final int NAV_BAR_HEIGHT = 28;
    private static final int CHROME_HEIGHT = TITLE_BAR_HEIGHT + TAB_STRIP_HEIGHT + NAV_BAR_HEIGHT;
    /**
     * One radius shared by the shadow, body fill, outline, title-bar gradient and the
     * bottom-corner mask, so the layers line up.
     */
    private static final int CORNER_RADIUS = 8;
    private static final int FIND_BAR_HEIGHT = 22;

    /**
     * Side of the square bottom-right zone that resizes both axes at once; it is much larger than
     * the thin edge bands.
     */
    private static final int RESIZE_CORNER = 16;
    /**
     * Thickness of the right and bottom bands that resize a single axis.
     */
    private static final int RESIZE_EDGE = 5;
    /**
     * Floor applied both while resizing and in clampToScreen; it holds even when the screen is
     * smaller than this size.
     */
    private static final int MIN_WIDTH = 300;
    private static final int MIN_HEIGHT = 200;

    // Toolbar button sizes (title bar, nav bar, tab chrome).
    private static final int TITLE_BTN = 20;
    /**
     * Nav buttons are 22 px wide, placed 23 px apart (a 1 px gap).
     */
    private static final int NAV_BTN = 22;
    /**
     * Space reserved in tabWidth for the new-tab button, so the button always fits after the last
     * tab.
     */
    private static final int NEW_TAB_W = 22;
    /** Widest a tab may grow; tabs shrink below this only under crowding. */
    private static final int MAX_TAB_W = 168;
    /**
     * Side of the square close button drawn at the right end of each tab.
     */
    private static final int TAB_CLOSE = 13;

    /**
     * Receives closeWindow when the last tab leaves and bringToFront on interaction; it is not
     * final because setParentScreen can replace it.
     */
    private OverlayScreen parent;

    /**
     * List order is the strip order; activeTabIndex and splitTabIndex both index into this list.
     */
    private final List<BrowserTab> tabs = new ArrayList<>();
    /**
     * Kept within 0..size-1 while the list is non-empty, by reconcileIndicesAfterRemoval.
     */
    private int activeTabIndex = 0;

    /**
     * Window rectangle in GUI coordinates; render clamps it to the screen every frame.
     */
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * Set by mouseClicked and cleared by mouseReleased; mouseDragged checks dragging before
     * resizing.
     */
    private boolean dragging = false;
    private boolean resizing = false;
    /**
     * Bitmask copied from resizeEdgeAt at press time: 1 is the right edge, 2 the bottom edge, 3
     * both.
     */
    private int resizeMode = 0;
    /**
     * Cursor offset from the window's top-left corner at press time, so the window moves with the
     * cursor instead of snapping its corner to it.
     */
    private double dragOffsetX;
    private double dragOffsetY;

    /**
     * The address bar holds a reference back to this window.
     */
    private final AddressBar addressBar = new AddressBar(this);
    /**
     * Opening or closing the find bar changes contentTop and contentHeightPx, so each toggle must
     * be followed by syncContentSize.
     */
    private final FindBar findBar = new FindBar();
    /**
     * Fixed for the window's lifetime; it is passed to every new tab and to every browser rebuilt
     * after suspension.
     */
    private final boolean incognito;

    /** Index of a tab shown in the right half when split view is on, else -1. */
    private int splitTabIndex = -1;

    /** Tab currently receiving keyboard/text input (may differ from active). */
    private BrowserTab focusedInputTab;

    /**
     * Opens a non-private window.
     */
    public BrowserWindow(OverlayScreen parent, String initialUrl, int x, int y, int width, int height)
    {
        this(parent, initialUrl, x, y, width, height, false);
    }

    /** Opens an (optionally private) window with a single tab at {@code initialUrl}. */
    public BrowserWindow(OverlayScreen parent, String initialUrl, int x, int y, int width,
                         int height, boolean incognito)
    {
        // The geometry fields must be set before openTab, because openTab sizes the new tab from
        // paneWidth and contentHeightPx.
        this.parent = parent;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.incognito = incognito;
        openTab(initialUrl);
    }

    /** Creates a window that adopts an already-open (detached tab) browser. */
    public BrowserWindow(OverlayScreen parent, BrowserTab existingTab, int x, int y,
                         int width, int height)
    {
        this.parent = parent;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // A window that adopts a tab inherits that tab's private flag, so later tabs opened here
        // match it.
        this.incognito = existingTab.isIncognito();
        this.tabs.add(existingTab);
        // Makes the adopted tab visible, sizes it to this window and gives it input focus.
        setActiveTab(0);
    }

    // ---------------------------------------------------------------- tabs

    public BrowserTab openTab(String url)
    {
        // The new tab is created at the current single-pane or left-pane size; syncContentSize
        // then corrects it if the layout differs.
        BrowserEngine engine = BrowserEngine.get();
        BrowserTab tab = engine.createTab(url, paneWidth(), contentHeightPx(), true, incognito);
        // Each newly opened tab starts at the configured default zoom.
        tab.setZoom(BrowserOverlayClient.getConfig().defaultZoom);
        this.tabs.add(tab);
        // New tabs are appended and become active, so the strip grows to the right.
        setActiveTab(this.tabs.size() - 1);
        syncContentSize();
        return tab;
    }

    /** Adopts an existing live tab. */
    public void adoptTab(BrowserTab tab)
    {
        // Unlike openTab, no default zoom is applied here; the tab is appended and activated as it
        // is.
        this.tabs.add(tab);
        setActiveTab(this.tabs.size() - 1);
        syncContentSize();
    }

    /** Shows {@code index} in the right pane of a split view (active stays left). */
    public void setSplitTab(int index)
    {
        // Only an in-range index other than the active tab is accepted; -1 or any invalid index
        // turns split view off. Pane widths change either way, so the tabs are resized.
        if (index >= 0 && index < this.tabs.size() && index != this.activeTabIndex)
            this.splitTabIndex = index;
        else
            this.splitTabIndex = -1;
        syncTabVisibility();
        syncContentSize();
    }

    /** Toggles a side-by-side split with the next tab. */
    public void toggleSplitView()
    {
        // Splits with the tab after the active one, wrapping around: with 3 tabs and active index
        // 2, the right pane shows tab 0.
        if (this.splitTabIndex >= 0)
            setSplitTab(-1);
        else if (this.tabs.size() > 1)
            setSplitTab((this.activeTabIndex + 1) % this.tabs.size());
    }

    public boolean isSplitView()
    {
        return this.splitTabIndex >= 0;
    }

    public void closeTab(int index)
    {
        // An out-of-range index is ignored.
        if (index < 0 || index >= this.tabs.size()) return;

        // The engine closes the browser before the tab leaves the list; detachTab skips this step.
        BrowserEngine.get().closeTab(this.tabs.get(index));
        this.tabs.remove(index);

        // Returns right after closing the window, so index reconciliation never runs on an empty
        // list.
        if (this.tabs.isEmpty())
        {
            // Closing the last tab closes the whole window.
            this.parent.closeWindow(this);
            return;
        }
        reconcileIndicesAfterRemoval(index);
    }

    /** Removes {@code index} from this window's tab list WITHOUT closing it in the engine (caller adopts it). */
    private void detachTab(int index)
    {
        // Same flow as closeTab, but the browser is left running for whoever takes the tab over.
        if (index < 0 || index >= this.tabs.size()) return;
        this.tabs.remove(index);

        if (this.tabs.isEmpty())
        {
            this.parent.closeWindow(this);
            return;
        }
        reconcileIndicesAfterRemoval(index);
    }

    /** Keeps active/split indices valid after one tab is removed at {@code removedIndex}. */
    private void reconcileIndicesAfterRemoval(int removedIndex)
    {
        // Tabs before the active one shift it left: with [A,B,C,D], active 2 (C), removing 0
        // leaves active 1, still C. Removing the active tab itself selects the tab that slid into
        // its place, or the new last tab if it was last.
        if (removedIndex < this.activeTabIndex) this.activeTabIndex--;
        this.activeTabIndex = Math.max(0, Math.min(this.activeTabIndex, this.tabs.size() - 1));

        // A removed split tab ends split view, a split tab after the removed one shifts left, and
        // the split is dropped if it now collides with the active tab or runs past the end.
        if (this.splitTabIndex == removedIndex) this.splitTabIndex = -1;
        else if (removedIndex < this.splitTabIndex) this.splitTabIndex--;
        if (this.splitTabIndex >= this.tabs.size() || this.splitTabIndex == this.activeTabIndex)
            this.splitTabIndex = -1;

        syncTabVisibility();
        syncContentSize();
    }

    private void setActiveTab(int index)
    {
        // Choosing the tab that sits in the right pane swaps the panes: with active 0 and split 2,
        // choosing 2 gives active 2 and split 0.
        if (index == this.splitTabIndex) this.splitTabIndex = this.activeTabIndex;
        this.activeTabIndex = index;
        syncTabVisibility();
        syncContentSize();
        // Every activation moves keyboard focus to the new active tab.
        focusInput(getActiveTab());
    }

    /** Routes keyboard/text input to {@code target} only. */
    private void focusInput(BrowserTab target)
    {
        // A null target (while the address bar or find bar owns typing) removes input focus from
        // every tab.
        this.focusedInputTab = target;
        for (BrowserTab t : this.tabs)
            t.setInputFocus(t == target);
    }

    /** The tab currently receiving input, falling back to the active tab. */
    private BrowserTab inputTarget()
    {
        // The focused tab is used only while it is still shown in one of the two panes; otherwise,
        // or when null, keys go to the active tab.
        if (this.focusedInputTab != null
                && (this.focusedInputTab == getActiveTab() || this.focusedInputTab == getSplitTab()))
            return this.focusedInputTab;
        return getActiveTab();
    }

    /** Gives keyboard/text input to the active tab. */
    public void focusActiveTabForInput()
    {
        focusInput(getActiveTab());
    }

    private void syncTabVisibility()
    {
        // Only the active and split tabs are visible; suspended tabs are left alone and are
        // resumed by tick.
        for (int i = 0; i < this.tabs.size(); i++)
        {
            boolean shouldBeVisible = (i == this.activeTabIndex) || (i == this.splitTabIndex);
            // Don't un-suspend a tab just by toggling visibility.
            if (!this.tabs.get(i).isSuspended())
                this.tabs.get(i).setVisible(shouldBeVisible);
        }
    }

    public BrowserTab getActiveTab()
    {
        // Returns null only when there are no tabs, for example after dispose.
        return this.tabs.isEmpty() ? null : this.tabs.get(this.activeTabIndex);
    }

    /** The right-pane tab in a split view, or null when not split. */
    public BrowserTab getSplitTab()
    {
        // Range-checked so a stale index gives null instead of throwing.
        return (this.splitTabIndex >= 0 && this.splitTabIndex < this.tabs.size())
                ? this.tabs.get(this.splitTabIndex) : null;
    }

    private int contentTop()
    {
        // The find bar sits between the nav bar and the content, pushing the content down by its
        // height.
        return this.y + CHROME_HEIGHT + (this.findBar.isVisible() ? FIND_BAR_HEIGHT : 0);
    }

    private int contentHeightPx()
    {
        // Never below 1: a 200 px window with the find bar open gives 200 - 82 - 22 = 96, and any
        // smaller window still yields at least 1.
        return Math.max(1, this.height - CHROME_HEIGHT - (this.findBar.isVisible() ? FIND_BAR_HEIGHT : 0));
    }

    private int paneWidth()
    {
        // In split view this is the left pane's width: a 601 px window gives 601 / 2 - 1 = 299,
        // matching the left texture drawn by render.
        return this.splitTabIndex >= 0 ? Math.max(1, this.width / 2 - 1) : Math.max(1, this.width);
    }

    private void syncContentSize()
    {
        int h = contentHeightPx();
        BrowserTab active = getActiveTab();
        // Suspended tabs are not resized here; tick resizes them when it resumes them.
        if (active != null && !active.isSuspended()) active.resize(paneWidth(), h);
        BrowserTab split = getSplitTab();
        if (split != null && !split.isSuspended())
            split.resize(Math.max(1, this.width - this.width / 2 - 1), h);
    }

    /**
     * Suspends background tabs idle longer than the configured threshold
     * and resumes any suspended tab that is being shown in the active or
     * split pane.
     */
    public void tick()
    {
        // Zero or a negative value turns idle suspension off, because of the suspendMinutes > 0
        // test below.
        int suspendMinutes = BrowserOverlayClient.getConfig().tabSuspendMinutes;
        // The long literal makes the multiplication run in 64-bit arithmetic, so a large minute
        // count cannot overflow an int.
        long suspendAfterMillis = suspendMinutes * 60_000L;

        for (int i = 0; i < this.tabs.size(); i++)
        {
            BrowserTab tab = this.tabs.get(i);
            // Only the tabs shown in a pane are resumed; every other tab is a candidate for
            // suspension.
            boolean pinnedVisible = (i == this.activeTabIndex) || (i == this.splitTabIndex);

            if (pinnedVisible)
            {
                if (tab.isSuspended())
                {
                    // A resumed tab is immediately resized to the current pane geometry, since
                    // syncContentSize skipped it while it was suspended.
                    tab.resume();
                    tab.resize(paneWidth(), contentHeightPx());
                }
                else
                    tab.markActive();
            }
            else if (suspendMinutes > 0 && !tab.isSuspended() && tab.idleMillis() > suspendAfterMillis)
            {
                // Capture pane geometry now; the browser is recreated from it on resume.
                final int contentWidth = paneWidth();
                final int contentHeight = contentHeightPx();
                // The callback rebuilds a browser for the stored URL with the captured size and
                // this window's private flag.
                tab.suspend(url -> BrowserEngine.get().recreateBrowserForResume(
                        url, true, contentWidth, contentHeight, this.incognito));
            }
        }
    }

    // -------------------------------------------------------------- layout

    private Ui.Box settingsBox() { return new Ui.Box(this.x + this.width - (TITLE_BTN + 2) * 3 - 2, this.y + 4, TITLE_BTN, TITLE_BTN); }
    /**
     * Title-bar buttons are laid out from the right in 22 px slots with a 2 px margin: in a 600 px
     * window PiP is at x+576, split at x+554 and settings at x+532, all 4 px below the top.
     */
    private Ui.Box splitBox() { return new Ui.Box(this.x + this.width - (TITLE_BTN + 2) * 2 - 2, this.y + 4, TITLE_BTN, TITLE_BTN); }
    private Ui.Box pipBox() { return new Ui.Box(this.x + this.width - (TITLE_BTN + 2) - 2, this.y + 4, TITLE_BTN, TITLE_BTN); }

    /**
     * The nav row starts 54 px below the window top, under the title bar and the tab strip.
     */
    private int navY() { return this.y + TITLE_BAR_HEIGHT + TAB_STRIP_HEIGHT; }

    /** Back/forward/reload/home buttons on the nav row. */
    private Ui.Box navBtnBox(int i) { return new Ui.Box(this.x + 5 + i * (NAV_BTN + 1), navY() + 3, NAV_BTN, NAV_BTN); }

    /**
     * The address field begins 5 px after the home button: x + 5 + 3*23 + 22 + 5 = x + 101.
     */
    private int addressLeft() { return navBtnBox(3).x() + NAV_BTN + 5; }
    private int addressRight() { return this.x + this.width - 6; }

    /**
     * The tab strip starts directly under the title bar.
     */
    private int tabsY() { return this.y + TITLE_BAR_HEIGHT; }

    /** Shrinkable tab width so all tabs plus the + button always fit the window. */
    private int tabWidth()
    {
        // Splits the strip evenly among the tabs, up to 168 px each: a 600 px window has 570 px to
        // share, so 3 tabs get 168 (190 capped) and 10 tabs get 57.
        int area = this.width - 8 - NEW_TAB_W;
        return Math.max(1, Math.min(MAX_TAB_W, area / Math.max(1, this.tabs.size())));
    }
    /**
     * Each tab box is 2 px narrower than its slot, which leaves the gap between tabs, and sits 3
     * px below the strip top at 23 px tall.
     */
    private Ui.Box tabBox(int i) { return new Ui.Box(this.x + 4 + i * tabWidth(), tabsY() + 3, tabWidth() - 2, TAB_STRIP_HEIGHT - 3); }
    /**
     * The close box is right-aligned 2 px inside its tab and centred vertically: (23 - 13) / 2 = 5
     * px from the tab's top.
     */
    private Ui.Box tabCloseBox(int i) { Ui.Box t = tabBox(i); return new Ui.Box(t.x() + t.w() - TAB_CLOSE - 2, t.y() + (t.h() - TAB_CLOSE) / 2, TAB_CLOSE, TAB_CLOSE); }
    /**
     * Placed 2 px after the last tab slot, so it moves as tabs are added or shrink.
     */
    private Ui.Box newTabBox() { return new Ui.Box(this.x + 4 + this.tabs.size() * tabWidth() + 2, tabsY() + 4, NEW_TAB_W - 2, TAB_STRIP_HEIGHT - 6); }

    // -------------------------------------------------------------- render

    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta, float opacity)
    {
        // The theme is resolved from config on every frame, so settings changes show up without
        // reopening the window.
        Theme theme = Theme.resolve(BrowserOverlayClient.getConfig());
        // The body alpha is 0xF2 scaled by the overlay opacity; at opacity 0.5 it becomes 121.
        int alpha = (int) (0xF2 * opacity);
        // Clamping before any drawing keeps all layout helpers working on an on-screen rectangle,
        // and it resizes tabs if the size changed.
        clampToScreen(g.guiWidth(), g.guiHeight());

        // Drop shadow, window body and a soft outline, all rounded.
        Draw.dropShadow(g, this.x, this.y, this.x + this.width, this.y + this.height,
                CORNER_RADIUS, Theme.scaleAlpha(theme.shadow, opacity));
        Draw.fillRounded(g, this.x, this.y, this.x + this.width, this.y + this.height,
                CORNER_RADIUS, Theme.withAlpha(theme.windowBg, alpha));
        Draw.strokeRounded(g, this.x, this.y, this.x + this.width, this.y + this.height,
                CORNER_RADIUS, Theme.scaleAlpha(theme.border, opacity));

        // Chrome rows are drawn over the body fill, top to bottom.
        renderTitleBar(g, theme, alpha, mouseX, mouseY);
        renderTabStrip(g, tabsY(), theme, alpha, mouseX, mouseY);
        renderNavBar(g, navY(), theme, alpha, mouseX, mouseY);

        // Matches contentTop, which adds the same find-bar height below the nav bar.
        int findBarY = navY() + NAV_BAR_HEIGHT;
        if (this.findBar.isVisible())
            this.findBar.render(g, this.x, findBarY, this.width, theme, alpha);

        // Browser content texture(s) below the chrome (+ optional find bar).
        int contentY = contentTop();
        int contentHeight = contentHeightPx();
        // In split view the active tab fills the left pane and the split tab the right, with a 2
        // px accent divider between them.
        if (this.splitTabIndex >= 0)
        {
            int half = this.width / 2;
            renderTabTexture(g, getActiveTab(), this.x, contentY, half - 1, contentHeight, theme);
            renderTabTexture(g, getSplitTab(), this.x + half + 1, contentY, this.width - half - 1, contentHeight, theme);
            g.fill(this.x + half - 1, contentY, this.x + half + 1, contentY + contentHeight,
                    Theme.withAlpha(theme.accent, alpha));
        }
        else
            renderTabTexture(g, getActiveTab(), this.x, contentY, this.width, contentHeight, theme);

        // Re-mask so rectangular content draws never show beyond the rounded frame.
        Draw.maskBottomCorners(g, this.x, this.y, this.x + this.width, this.y + this.height,
                CORNER_RADIUS, theme.windowBg);

        // The grip is drawn last so it stays visible over the page texture.
        renderResizeGrip(g, theme, alpha, mouseX, mouseY);
    }

    private void renderTitleBar(GuiGraphicsExtractor g, Theme theme, int alpha, int mouseX, int mouseY)
    {
        // Rounded top corners with a vertical gradient bar.
        Draw.fillRoundedTopGradient(g, this.x, this.y, this.x + this.width, this.y + TITLE_BAR_HEIGHT,
                CORNER_RADIUS, Theme.withAlpha(theme.titleBarBgTop, alpha),
                Theme.withAlpha(theme.titleBarBg, alpha));
        // Subtle highlight along the title bar's top edge.
        g.fill(this.x + CORNER_RADIUS, this.y, this.x + this.width - CORNER_RADIUS, this.y + 1,
                Theme.scaleAlpha(theme.topHighlight, alpha / 255.0f));

        // A 1 px border line separates the title bar from the tab strip.
        g.fill(this.x, this.y + TITLE_BAR_HEIGHT - 1, this.x + this.width, this.y + TITLE_BAR_HEIGHT,
                Theme.scaleAlpha(theme.border, alpha / 255.0f));

        // Globe + title, on the left.
        Icons.globe(g, this.x + 7, this.y + (TITLE_BAR_HEIGHT - 12) / 2, 12, Theme.withAlpha(theme.accent, alpha));

        // The title comes from the active tab, with a private marker added in incognito windows.
        String title = activeTitle() + (this.incognito ? "  •  Private" : "");
        // Text starts after the 12 px globe at x+7 and is ellipsized to end 8 px before the
        // settings button.
        int titleRight = settingsBox().x() - 8;
        g.text(font(), Ui.ellipsize(title, titleRight - (this.x + 24)), this.x + 24,
                this.y + (TITLE_BAR_HEIGHT - 8) / 2, Theme.withAlpha(theme.textColor, alpha), false);

        // Window-control icon buttons on the right.
        iconButton(g, settingsBox(), mouseX, mouseY, theme, alpha, Icon.SETTINGS, false, "Settings");
        // The split button is drawn pressed while split view is on.
        iconButton(g, splitBox(), mouseX, mouseY, theme, alpha, Icon.SPLIT, isSplitView(), "Split view");
        iconButton(g, pipBox(), mouseX, mouseY, theme, alpha, Icon.PIP, false, "Picture-in-picture");
    }

    /** Identifies the icon drawn inside an {@link #iconButton} button. */
    private enum Icon { BACK, FORWARD, RELOAD, HOME, SETTINGS, SPLIT, PIP, PLUS, CLOSE }

    /** Draws a rounded icon button with hover/press state. */
    private void iconButton(GuiGraphicsExtractor g, Ui.Box b, int mouseX, int mouseY,
                            Theme theme, int alpha, Icon icon, boolean active, String tip)
    {
        // An active button is forced into the pressed state, so it never shows a hover tooltip.
        Ui.State state = active ? Ui.State.PRESSED : Ui.stateFor(b, mouseX, mouseY, false);
        Ui.buttonBg(g, b, state, theme, alpha);
        int col = Ui.iconColor(state, theme, alpha);
        // Icons are inset 2 px on each side, so a 20 px button draws a 16 px glyph.
        int ix = b.x() + 2, iy = b.y() + 2, s = b.w() - 4;
        switch (icon)
        {
            case BACK -> Icons.back(g, ix, iy, s, col);
            case FORWARD -> Icons.forward(g, ix, iy, s, col);
            case RELOAD -> Icons.reload(g, ix, iy, s, col);
            case HOME -> Icons.home(g, ix, iy, s, col);
            case SETTINGS -> Icons.settings(g, ix, iy, s, col);
            case SPLIT -> Icons.split(g, ix, iy, s, col);
            case PIP -> Icons.pip(g, ix, iy, s, col);
            case PLUS -> Icons.plus(g, ix, iy, s, col);
            case CLOSE -> Icons.close(g, ix, iy, s, col);
        }
        // Defer the tooltip so it paints above the whole overlay.
        if (state == Ui.State.HOVER && tip != null)
            Ui.queueTooltip(b.cx(), b.y(), tip);
    }

    /** A small dotted diagonal in the bottom-right corner as a resize affordance. */
    private void renderResizeGrip(GuiGraphicsExtractor g, Theme theme, int alpha, int mouseX, int mouseY)
    {
        // The grip lights up whenever the cursor is over any resize zone, including the thin
        // edges.
        boolean hot = resizeEdgeAt(mouseX, mouseY) != 0;
        int c = Theme.withAlpha(hot ? theme.accent : theme.mutedTextColor, alpha);
        // Six 2x2 dots on a 3 px pitch form a triangle in the corner: row 0 has one dot at (rx-3,
        // ry-3), and row 2 runs from (rx-3, ry-9) to (rx-9, ry-3).
        int rx = this.x + this.width, ry = this.y + this.height;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col <= row; col++)
            {
                int px = rx - 3 - col * 3, py = ry - 3 - (row - col) * 3;
                g.fill(px, py, px + 2, py + 2, c);
            }
    }

    private static Font font() { return Minecraft.getInstance().font; }

    private String activeTitle()
    {
        BrowserTab t = getActiveTab();
        // Falls back to a fixed name when there is no tab or the page title is null or blank.
        if (t == null) return "Overcast";
        String tt = t.getTitle();
        return (tt == null || tt.isBlank()) ? "Overcast" : tt;
    }

    private void renderTabStrip(GuiGraphicsExtractor g, int tabsY, Theme theme, int alpha, int mouseX, int mouseY)
    {
        for (int i = 0; i < this.tabs.size(); i++)
        {
            Ui.Box tb = tabBox(i);
            boolean active = i == this.activeTabIndex;
            boolean split = i == this.splitTabIndex;
            boolean hovered = tb.contains(mouseX, mouseY);

            // Background priority is active, then hovered, then inactive.
            int bg = active ? theme.tabActiveBg : (hovered ? theme.hoverBg : theme.tabInactiveBg);
            // Rounded top corners.
            Draw.fillRoundedTop(g, tb.x(), tb.y(), tb.x() + tb.w(), tb.y() + tb.h(),
                    5, Theme.withAlpha(bg, alpha));
            // The active tab gets a 2 px accent stripe and the split-pane tab a 1 px one, so both
            // panes can be told apart in the strip.
            if (active)
                // Thicker accent stripe on the active tab.
                g.fill(tb.x() + 5, tb.y(), tb.x() + tb.w() - 5, tb.y() + 2, Theme.withAlpha(theme.accent, alpha));
            else if (split)
                g.fill(tb.x() + 5, tb.y(), tb.x() + tb.w() - 5, tb.y() + 1, Theme.withAlpha(theme.accent, alpha));

            BrowserTab t = this.tabs.get(i);
            int glyphC = Theme.withAlpha(active ? theme.textColor : theme.mutedTextColor, alpha);
            // While loading, a 3x3 accent square replaces the globe glyph.
            if (t.isLoading())
                g.fill(tb.x() + 6, tb.y() + tb.h() / 2 - 1, tb.x() + 9, tb.y() + tb.h() / 2 + 2,
                        Theme.withAlpha(theme.accent, alpha));
            else
                Icons.globe(g, tb.x() + 5, tb.y() + (tb.h() - 9) / 2, 9, glyphC);

            // Label priority is suspended, then loading, then page title; a null title becomes an
            // empty string below.
            String label = t.isSuspended() ? "Suspended" : (t.isLoading() ? "Loading…" : t.getTitle());
            int labelX = tb.x() + 17;
            // Text width runs from the label start to 6 px before the close box: a 166 px tab
            // gives 166 - 13 - 6 - 17 = 130 px.
            int labelMax = tb.x() + tb.w() - TAB_CLOSE - 6 - labelX;
            g.text(font(), Ui.ellipsize(label == null ? "" : label, labelMax), labelX,
                    tb.y() + (tb.h() - 8) / 2, Theme.withAlpha(active ? theme.textColor : theme.mutedTextColor, alpha), false);

            // Close (x) button.
            Ui.Box cb = tabCloseBox(i);
            // The close button appears only while the tab or the button itself is hovered.
            if (hovered || cb.contains(mouseX, mouseY))
            {
                Ui.State cs = Ui.stateFor(cb, mouseX, mouseY, false);
                Ui.buttonBg(g, cb, cs, theme, alpha);
                Icons.close(g, cb.x() + 2, cb.y() + 2, cb.w() - 4, Ui.iconColor(cs, theme, alpha));
            }
        }

        Ui.Box nb = newTabBox();
        iconButton(g, nb, mouseX, mouseY, theme, alpha, Icon.PLUS, false, "New tab");
    }

    private void renderNavBar(GuiGraphicsExtractor g, int navY, Theme theme, int alpha, int mouseX, int mouseY)
    {
        // The nav bar is a flat rectangle with no rounding, since it sits inside the frame.
        g.fill(this.x, navY, this.x + this.width, navY + NAV_BAR_HEIGHT,
                Theme.withAlpha(theme.navBarBg, alpha));

        iconButton(g, navBtnBox(0), mouseX, mouseY, theme, alpha, Icon.BACK, false, "Back");
        iconButton(g, navBtnBox(1), mouseX, mouseY, theme, alpha, Icon.FORWARD, false, "Forward");
        iconButton(g, navBtnBox(2), mouseX, mouseY, theme, alpha, Icon.RELOAD, false, "Reload");
        iconButton(g, navBtnBox(3), mouseX, mouseY, theme, alpha, Icon.HOME, false, "Home");

        // The address field is inset 4 px from the top and bottom of the nav row.
        this.addressBar.render(g, addressLeft(), navY + 4, addressRight(), navY + NAV_BAR_HEIGHT - 4, alpha, theme);
    }

    private void renderTabTexture(GuiGraphicsExtractor g, BrowserTab tab, int cx, int cy, int cw, int ch, Theme theme)
    {
        // Null tabs and zero-sized panes draw nothing.
        if (tab == null || cw <= 0 || ch <= 0) return;

        // When the renderer reports it drew nothing, a solid pane and a resume hint are drawn
        // instead, with colours chosen by theme.light.
        boolean drew = BrowserFrameRenderer.draw(g, tab, cx, cy, cw, ch);

        if (!drew)
        {
            // No frame to draw: fill the pane with the theme's content colour and show a placeholder.
            g.fill(cx, cy, cx + cw, cy + ch, theme.light ? 0xFFE9EBEE : 0xFF0E0F12);
            g.centeredText(font(), "Tab suspended — click to resume",
                    cx + cw / 2, cy + ch / 2 - 4, theme.mutedTextColor);
        }
    }

    // --------------------------------------------------------------- input

    /** Returns true if the event was consumed by this window. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled)
    {
        // Bands are tested top-down, and the resize edges are checked before the tab strip, nav
        // bar and content, so presses in the right or bottom bands resize instead of reaching the
        // page.
        double mx = event.x(), my = event.y();
        // Presses outside the window return false so other handlers can take them.
        if (!contains(mx, my)) return false;

        if (my < this.y + TITLE_BAR_HEIGHT)
        {
            if (settingsBox().contains(mx, my)) { openSettings(); return true; }
            if (splitBox().contains(mx, my)) { toggleSplitView(); return true; }
            // PiP hands the active tab to the picture-in-picture manager and detaches it here; if
            // it was the only tab, the window closes.
            if (pipBox().contains(mx, my))
            {
                // Shrink the tab to picture-in-picture and detach it (engine owns the live browser).
                BrowserTab active = getActiveTab();
                if (active != null)
                {
                    PictureInPictureManager.get().shrinkToPip(active);
                    detachTab(this.activeTabIndex);
                }
                return true;
            }
            // A press anywhere else on the title bar starts a move.
            this.dragging = true;
            this.dragOffsetX = mx - this.x;
            this.dragOffsetY = my - this.y;
            bringToFront();
            return true;
        }

        // Edge/corner resize (anywhere below the title bar, incl. content area).
        int edge = resizeEdgeAt(mx, my);
        if (edge != 0)
        {
            this.resizing = true;
            this.resizeMode = edge;
            bringToFront();
            return true;
        }

        if (my < this.y + TITLE_BAR_HEIGHT + TAB_STRIP_HEIGHT)
        {
            this.addressBar.unfocus();
            handleTabStripClick(mx, my);
            return true;
        }

        // The remaining chrome band below the tab strip is the nav row.
        if (my < this.y + CHROME_HEIGHT)
        {
            handleNavBarClick(mx, my);
            return true;
        }

        // Clicks on the find bar itself are consumed.
        if (my < contentTop())
            return true;

        // Click inside web content.
        this.addressBar.unfocus();
        // tabAt fills this array with coordinates relative to the pane under the cursor.
        int[] local = new int[2];
        BrowserTab tab = tabAt(mx, my, local);
        if (tab != null)
        {
            // tabAt only returns the active or split tab, and tick resumes exactly those, so the
            // click wakes the tab without being sent to the page.
            if (tab.isSuspended())
                tick(); // resumes the shown suspended tab; this click is swallowed
            else
            {
                // Clicking a webview focuses it for input, then the click lands on the page.
                focusInput(tab);
                tab.onMouseClickedLocal(local[0], local[1], event, doubled);
            }
        }
        // Content, find-bar and tab-strip presses also raise the window; title-bar button presses
        // return before reaching this step.
        bringToFront();
        return true;
    }

    /**
     * The tab GEOMETRICALLY under (mx,my) — split pane aware, independent of
     * which tab currently holds keyboard focus — with coordinates localized
     * to that pane. Drives hover/scroll so both visible panes interact.
     */
    private BrowserTab tabAt(double mx, double my, int[] localOut)
    {
        int top = contentTop();
        // Only the vertical bound is checked here; callers check contains first, so the horizontal
        // bounds already hold.
        if (my < top) return null;

        if (this.splitTabIndex >= 0)
        {
            int half = this.width / 2;
            // The right pane begins at x+half+1; points on the divider fall through to the left
            // pane.
            if (mx >= this.x + half + 1)
            {
                localOut[0] = (int) (mx - (this.x + half + 1));
                localOut[1] = (int) (my - top);
                return getSplitTab();
            }
        }
        // Covers the single-pane layout and the left half of a split.
        localOut[0] = (int) (mx - this.x);
        localOut[1] = (int) (my - top);
        return getActiveTab();
    }

    /** Returns true if the window consumed the release (so it isn't forwarded to the game behind). */
    public boolean mouseReleased(MouseButtonEvent event)
    {
        double mx = event.x(), my = event.y();
        // Any release ends a drag or resize, even outside the window, so a move cannot stick to
        // the cursor.
        this.dragging = false;
        this.resizing = false;
        this.resizeMode = 0;
        int[] local = new int[2];
        BrowserTab tab = contains(mx, my) ? tabAt(mx, my, local) : null;
        if (tab != null)
        {
            tab.onMouseReleasedLocal(local[0], local[1], event);
            return true;
        }
        return false;
    }

    /** Returns true if the window consumed the drag (so it isn't forwarded to the game behind). */
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy)
    {
        double mx = event.x(), my = event.y();
        if (this.dragging)
        {
            // No bounds are enforced while dragging; the next render's clampToScreen pulls the
            // window back on screen.
            this.x = (int) (mx - this.dragOffsetX);
            this.y = (int) (my - this.dragOffsetY);
            return true;
        }

        if (this.resizing)
        {
            // Only the right and bottom edges move, with the top-left corner fixed: x=100 and
            // cursor at 350 give 250, which the floor raises to 300.
            if ((this.resizeMode & 1) != 0) this.width = Math.max(MIN_WIDTH, (int) (mx - this.x));
            if ((this.resizeMode & 2) != 0) this.height = Math.max(MIN_HEIGHT, (int) (my - this.y));
            // Tabs are resized on every drag step, so the page follows the frame.
            syncContentSize();
            return true;
        }

        int[] local = new int[2];
        // Without a drag or resize, the motion is forwarded to the pane under the cursor as a
        // mouse move.
        BrowserTab tab = contains(mx, my) ? tabAt(mx, my, local) : null;
        if (tab != null)
        {
            tab.onMouseMoved(local[0], local[1]);
            return true;
        }
        return false;
    }

    /**
     * Scrolling follows the pane under the cursor, not keyboard focus, so either split pane can be
     * scrolled.
     */
    public boolean mouseScrolled(double mx, double my, double amount)
    {
        int[] local = new int[2];
        BrowserTab tab = contains(mx, my) ? tabAt(mx, my, local) : null;
        if (tab != null)
        {
            tab.onMouseScrolled(local[0], local[1], amount);
            return true;
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event)
    {
        int keyCode = event.key();
        int modifiers = event.modifiers();

        // A focused address bar receives every key, Esc included.
        if (this.addressBar.isFocused())
            return this.addressBar.keyPressed(keyCode, modifiers);

        BrowserTab tab = getActiveTab();
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;

        // An open find bar receives every key; if that key closed it, the content grows back and
        // the tabs are resized.
        if (this.findBar.isVisible())
        {
            boolean consumed = this.findBar.keyPressed(tab, keyCode, modifiers);
            if (!this.findBar.isVisible())
                syncContentSize();
            return consumed;
        }

        // Ctrl+F opens the find bar, which shrinks the content area.
        if (ctrl && keyCode == GLFW.GLFW_KEY_F)
        {
            this.findBar.open();
            syncContentSize();
            // The find field takes keyboard focus, so keys stop going to the web page.
            focusInput(null);
            return true;
        }

        // Zoom shortcuts act on the active tab even when the split pane holds focus, and they are
        // consumed even when there is no tab.
        if (ctrl && (keyCode == GLFW.GLFW_KEY_EQUAL || keyCode == GLFW.GLFW_KEY_KP_ADD))
        {
            if (tab != null) tab.zoomIn();
            return true;
        }
        if (ctrl && (keyCode == GLFW.GLFW_KEY_MINUS || keyCode == GLFW.GLFW_KEY_KP_SUBTRACT))
        {
            if (tab != null) tab.zoomOut();
            return true;
        }
        if (ctrl && keyCode == GLFW.GLFW_KEY_0)
        {
            if (tab != null) tab.zoomReset();
            return true;
        }

        // Esc is left to the overlay, which closes on it.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) return false;

        // Forward to the tab that holds keyboard focus (may be the split pane).
        BrowserTab target = inputTarget();
        if (target == null) return false;
        target.onKeyPressed(event);
        return true;
    }

    public boolean keyReleased(KeyEvent event)
    {
        // While the address bar or find bar owns typing, releases are consumed and not passed to
        // any tab.
        if (this.addressBar.isFocused() || this.findBar.isVisible()) return true;
        BrowserTab tab = inputTarget();
        if (tab != null)
        {
            tab.onKeyReleased(event);
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event)
    {
        // The cast keeps only the low 16 bits of the code point; only the address and find bars
        // receive this char, while a tab gets the full event.
        char chr = (char) event.codepoint();
        if (this.addressBar.isFocused())
            return this.addressBar.charTyped(chr);
        if (this.findBar.isVisible())
            return this.findBar.charTyped(getActiveTab(), chr);
        BrowserTab tab = inputTarget();
        if (tab != null)
        {
            tab.onCharTyped(event);
            return true;
        }
        return false;
    }

    // -------------------------------------------------------------- helpers

    private void handleTabStripClick(double mx, double my)
    {
        // The new-tab button is tested first and opens the configured homepage.
        if (newTabBox().contains(mx, my))
        {
            openTab(BrowserOverlayClient.getConfig().homepage);
            return;
        }
        // The close box lies inside the tab box, so it is tested first; a press elsewhere on the
        // tab activates it.
        for (int i = 0; i < this.tabs.size(); i++)
        {
            if (!tabBox(i).contains(mx, my)) continue;
            if (tabCloseBox(i).contains(mx, my))
                closeTab(i);
            else
                setActiveTab(i);
            return;
        }
    }

    private void handleNavBarClick(double mx, double my)
    {
        // With no tab, every nav-row press is ignored, including presses on the address field.
        BrowserTab tab = getActiveTab();
        if (tab == null) return;

        // Each nav button removes focus from the address bar before acting on the active tab.
        if (navBtnBox(0).contains(mx, my)) { this.addressBar.unfocus(); tab.goBack(); return; }
        if (navBtnBox(1).contains(mx, my)) { this.addressBar.unfocus(); tab.goForward(); return; }
        if (navBtnBox(2).contains(mx, my)) { this.addressBar.unfocus(); tab.reload(); return; }
        if (navBtnBox(3).contains(mx, my)) { this.addressBar.unfocus(); tab.navigate(BrowserOverlayClient.getConfig().homepage); return; }

        // Presses in the gap between the home button and the address field do nothing.
        if (mx >= addressLeft())
        {
            this.addressBar.focus();
            focusInput(null); // address bar owns typing now, not the page
        }
    }

    /**
     * Returns a resize-edge bitmask at (mx,my): bit0 = right, bit1 = bottom,
     * 0 = not on an edge. A 16px bottom-right corner is generously reserved
     * for the resize grip; thin edges line the right/bottom.
     */
    private int resizeEdgeAt(double mx, double my)
    {
        // The title bar never starts a resize, so the top edge is reserved for moving the window.
        if (my < this.y + TITLE_BAR_HEIGHT) return 0;

        // Bottom-right corner zone — resize both axes.
        if (mx >= this.x + this.width - RESIZE_CORNER
                && my >= this.y + this.height - RESIZE_CORNER)
            return 3;

        // Outside the corner zone, the 5 px bands set bit 1 for the right edge and bit 2 for the
        // bottom edge.
        int mode = 0;
        if (mx >= this.x + this.width - RESIZE_EDGE) mode |= 1;
        if (my >= this.y + this.height - RESIZE_EDGE) mode |= 2;
        return mode;
    }

    private void clampToScreen(int screenW, int screenH)
    {
        int prevW = this.width;
        int prevH = this.height;
        // The size is clamped to the screen first, but the minimum wins, so a screen narrower than
        // 300 px still gets a 300 px window at x = 0.
        this.width = Math.max(MIN_WIDTH, Math.min(this.width, screenW));
        this.height = Math.max(MIN_HEIGHT, Math.min(this.height, screenH));
        this.x = Math.max(0, Math.min(this.x, screenW - this.width));
        this.y = Math.max(0, Math.min(this.y, screenH - this.height));
        // Tabs are resized only when the size actually changed, since this runs on every frame.
        if (this.width != prevW || this.height != prevH)
            syncContentSize();
    }

    private boolean contains(double mx, double my)
    {
        // Bounds are inclusive, so the right and bottom edge pixels count as inside.
        return mx >= this.x && mx <= this.x + this.width
                && my >= this.y && my <= this.y + this.height;
    }

    private void openSettings()
    {
        // Opens the settings screen in place of the current screen, with the overlay passed as its
        // parent.
        Minecraft.getInstance().gui.setScreen(new SettingsScreen(this.parent));
    }

    private void bringToFront()
    {
        // Raising is skipped when no parent is set.
        if (this.parent != null)
            this.parent.bringToFront(this);
    }

    public void dispose()
    {
        // Every tab is closed in the engine before the list is cleared; the parent is not
        // notified.
        for (BrowserTab tab : this.tabs)
            BrowserEngine.get().closeTab(tab);
        this.tabs.clear();
    }

    /**
     * Lets code in this package read the overlay that receives closeWindow and bringToFront.
     */
    OverlayScreen getParentScreen()
    {
        return this.parent;
    }

    /**
     * Replaces that overlay; later closeWindow and bringToFront calls go to the new one.
     */
    void setParentScreen(OverlayScreen screen)
    {
        this.parent = screen;
    }
}
