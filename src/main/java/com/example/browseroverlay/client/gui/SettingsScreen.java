/*
 * Shows an in-game settings panel that edits the shared overlay config in place: each control's
 * callback writes straight into cfg, so changes take effect while the screen is open. init lays
 * out the widgets in two columns through addRow, which also records a text label and keeps its own
 * list of widgets that extractRenderState draws over a rounded panel. Two key buttons switch the
 * screen into a capture mode in which keyPressed takes the next key as the hotkey. onClose
 * sanitizes and saves the config and returns to the screen this one was opened from, while reset
 * copies a fresh default config's values in and rebuilds the widgets.
 */
package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.config.OverlayConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class SettingsScreen extends Screen {
    /**
     * Vertical step per row; controls are 20 px tall, leaving a 4 px gap between rows.
     */
    private static final int ROW_H = 24;
    private static final int LABEL_W = 84;
    private static final int CONTROL_W = 132;
    private static final int COL_GAP = 22;
    /**
     * One column is the label area, a 6 px gap, then the control: 84 + 6 + 132 = 222.
     */
    private static final int COL_W = LABEL_W + 6 + CONTROL_W; // 222

    private final Screen returnTo;
    /**
     * Read once when the screen is built; every callback writes into this object, and onClose
     * saves it.
     */
    private final OverlayConfig cfg = BrowserOverlayClient.getConfig();

    /**
     * Widgets to draw, in add order; extractRenderState draws these itself after the labels.
     */
    private final List<AbstractWidget> rendered = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();
    private Button modifierButton;
    private Button openKeyButton;
    /**
     * At most one capture flag is true at a time; the begin methods set one, and the next key
     * press or a reset clears it.
     */
    private boolean capturingModifier = false;
    private boolean capturingKey = false;

    /**
     * Top-left of the column area and the row count of each column; the footer position and the
     * panel height both come from the taller column.
     */
    private int panelX, panelY;
    private int leftRows, rightRows;

    private record Label(String text, int x, int y, int color) {}

    public SettingsScreen(Screen returnTo) {
        super(Component.literal("Browser Overlay Settings"));
        this.returnTo = returnTo;
    }

    @Override
    protected void init() {
        // init runs again whenever widgets are rebuilt, for example from resetDefaults, so both
        // lists and both row counters start empty; otherwise labels would duplicate and new rows
        // would continue below the old ones.
        rendered.clear();
        labels.clear();
        leftRows = 0;
        rightRows = 0;

        int totalW = COL_W + COL_GAP + COL_W; // 466
        // Centers the 466 px block: with width 854, (854 - 466) / 2 = 194; any window narrower
        // than 482 is clamped to an 8 px margin.
        panelX = Math.max(8, (this.width - totalW) / 2);
        panelY = 46;

        // ---- Left column: Controls + Browser window ----
        modifierButton = addRow(0, "Open: mod", cycleButton(modifierLabel(), b -> beginCaptureModifier()));
        openKeyButton = addRow(0, "Open: key", cycleButton(openKeyLabel(), b -> beginCaptureKey()));
        addRow(0, "Homepage", homepageBox());
        // Each slider starts at the current config value mapped into its range, and its setter
        // writes back while it moves; float fields take a cast of the double.
        addRow(0, "Browser opac", slider(cfg.defaultOpacity, 0.10, 1.0, false, "Opacity",
                v -> cfg.defaultOpacity = (float) v));
        addRow(0, "Backdrop opac", slider(cfg.backdropOpacity, 0.0, 1.0, false, "Backdrop",
                v -> cfg.backdropOpacity = (float) v));
        addRow(0, "PiP see-thru", slider(cfg.pipOpacity, 0.15, 1.0, false, "PiP opacity",
                v -> cfg.pipOpacity = (float) v));
        addRow(0, "Default zoom", slider(cfg.defaultZoom, 0.25, 3.0, false, "Zoom",
                v -> cfg.defaultZoom = v));

        // ---- Right column: Appearance + PiP + Tabs ----
        addRow(1, "Theme", cycleButton(themeLabel(), b -> {
            cycleTheme();
            b.setMessage(Component.literal(themeLabel()));
        }));
        addRow(1, "Accent hex", accentBox());
        // Integer sliders round before the cast, so 59.6 is stored as 60.
        addRow(1, "Suspend min", slider(cfg.tabSuspendMinutes, 0, 120, true, "Suspend",
                v -> cfg.tabSuspendMinutes = (int) Math.round(v)));
        addRow(1, "PiP width", slider(cfg.pipWidth, 160, 960, true, "PiP W",
                v -> cfg.pipWidth = (int) Math.round(v)));
        addRow(1, "PiP height", slider(cfg.pipHeight, 100, 720, true, "PiP H",
                v -> cfg.pipHeight = (int) Math.round(v)));
        addRow(1, "PiP corner", cycleButton(cornerLabel(), b -> {
            cycleCorner();
            b.setMessage(Component.literal(cornerLabel()));
        }));

        // ---- Footer buttons (centered below the two columns) ----
        int footerY = panelY + Math.max(leftRows, rightRows) * ROW_H + 12;
        int btnW = 120;
        int cx = this.width / 2;
        // Footer buttons go into rendered too, so the custom draw loop includes them; they sit 6
        // px on either side of the center.
        rendered.add(addRenderableWidget(Button.builder(Component.literal("Reset to defaults"), b -> resetDefaults())
                .bounds(cx - btnW - 6, footerY, btnW, 20).build()));
        rendered.add(addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(cx + 6, footerY, btnW, 20).build()));
    }

    /** Adds one "Label: [control]" row to the given column (0 = left, 1 = right) and returns the control. */
    private <T extends AbstractWidget> T addRow(int col, String label, T control) {
        // Post-increment hands out the current count as the row index, so the first row of a
        // column is row 0 at panelY.
        int row = (col == 0 ? leftRows++ : rightRows++);
        // Column 1 starts 222 + 22 = 244 px to the right of column 0.
        int colX = panelX + col * (COL_W + COL_GAP);
        int rowY = panelY + row * ROW_H;
        // Controls are created at (0, 0) and placed here, past the 84 px label area and the 6 px
        // gap.
        control.setX(colX + LABEL_W + 6);
        control.setY(rowY);
        control.setWidth(CONTROL_W);
        // The label sits 6 px below the row top, so its text lines up with the middle of the 20 px
        // control.
        labels.add(new Label(label, colX, rowY + 6, 0xFFDDDDDD));
        // Registered with the screen for input and also kept in rendered for drawing.
        rendered.add(addRenderableWidget(control));
        return control;
    }

    private Button cycleButton(String text, Button.OnPress press) {
        return Button.builder(Component.literal(text), press).bounds(0, 0, CONTROL_W, 20).build();
    }

    private EditBox homepageBox() {
        EditBox box = new EditBox(this.font, 0, 0, CONTROL_W, 20, Component.literal("Homepage"));
        box.setMaxLength(512);
        box.setValue(cfg.homepage);
        box.setResponder(s -> {
            // Blank input is ignored, so clearing the field keeps the last non-blank homepage; any
            // other text is stored trimmed.
            if (s != null && !s.isBlank()) {
                cfg.homepage = s.trim();
            }
        });
        return box;
    }

    private EditBox accentBox() {
        EditBox box = new EditBox(this.font, 0, 0, CONTROL_W, 20, Component.literal("Accent"));
        // Nine characters fit a leading '#' plus eight hex digits; Theme.parseHex uses its default
        // color for text it cannot parse.
        box.setMaxLength(9);
        box.setValue(cfg.accentColor);
        box.setResponder(s -> {
            if (s != null && !s.isBlank()) {
                cfg.accentColor = s.trim();
            }
        });
        return box;
    }

    private Slider slider(double current, double min, double max, boolean intStep, String label, DoubleConsumer setter) {
        return new Slider(current, min, max, intStep, label, setter);
    }

    private void beginCaptureModifier() {
        capturingModifier = true;
        capturingKey = false;
        // Starting one capture cancels the other, so the next key press goes to only one setting.
        modifierButton.setMessage(Component.literal("Press a key (Esc = none)"));
    }

    private void beginCaptureKey() {
        capturingKey = true;
        capturingModifier = false;
        openKeyButton.setMessage(Component.literal("Press a key…"));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While capturing, the press is consumed and never reaches super, so Escape picks a value
        // instead of closing the screen.
        if (capturingModifier) {
            int k = event.key();
            // Escape means no modifier, stored as -1, which keyName shows as None.
            cfg.hotkeyModifier = (k == GLFW.GLFW_KEY_ESCAPE) ? -1 : k;
            capturingModifier = false;
            modifierButton.setMessage(Component.literal(modifierLabel()));
            return true;
        }
        if (capturingKey) {
            int k = event.key();
            // For the main key, Escape cancels the capture and keeps the previous key.
            if (k != GLFW.GLFW_KEY_ESCAPE) {
                cfg.hotkeyKey = k;
            }
            capturingKey = false;
            openKeyButton.setMessage(Component.literal(openKeyLabel()));
            return true;
        }
        return super.keyPressed(event);
    }

    private void cycleTheme() {
        // Null counts as dark; the order is dark, light, custom, then dark again, and any
        // unrecognised value goes to dark.
        cfg.theme = switch (cfg.theme == null ? "dark" : cfg.theme) {
            case "dark" -> "light";
            case "light" -> "custom";
            default -> "dark";
        };
    }

    private void cycleCorner() {
        // Walks bottom-right, bottom-left, top-left, top-right and back; null or an unknown value
        // goes to bottom-right.
        cfg.pipCorner = switch (cfg.pipCorner == null ? "bottom-right" : cfg.pipCorner) {
            case "bottom-right" -> "bottom-left";
            case "bottom-left" -> "top-left";
            case "top-left" -> "top-right";
            default -> "bottom-right";
        };
    }

    private String themeLabel() {
        return "Theme: " + (cfg.theme == null ? "dark" : cfg.theme);
    }

    private String cornerLabel() {
        return cfg.pipCorner == null ? "bottom-right" : cfg.pipCorner;
    }

    private String modifierLabel() {
        return "Mod: " + keyName(cfg.hotkeyModifier);
    }

    private String openKeyLabel() {
        return "Key: " + keyName(cfg.hotkeyKey);
    }

    private void resetDefaults() {
        // A fresh OverlayConfig supplies the default values, which are copied field by field into
        // cfg, so the object the callbacks write to stays the same.
        OverlayConfig d = new OverlayConfig();
        cfg.hotkeyModifier = d.hotkeyModifier;
        cfg.hotkeyKey = d.hotkeyKey;
        cfg.homepage = d.homepage;
        cfg.defaultOpacity = d.defaultOpacity;
        cfg.backdropOpacity = d.backdropOpacity;
        cfg.pipOpacity = d.pipOpacity;
        cfg.defaultZoom = d.defaultZoom;
        cfg.theme = d.theme;
        cfg.accentColor = d.accentColor;
        cfg.tabSuspendMinutes = d.tabSuspendMinutes;
        cfg.pipWidth = d.pipWidth;
        cfg.pipHeight = d.pipHeight;
        cfg.pipCorner = d.pipCorner;
        // Clears capture so a pending capture does not swallow the first key press after the
        // rebuild.
        capturingKey = false;
        capturingModifier = false;
        // Rebuilding reruns init, so every control is recreated from the reset values; nothing is
        // saved until onClose.
        this.rebuildWidgets();
    }

    @Override
    public void onClose() {
        // sanitize runs before save, so the saved file holds whatever sanitize leaves.
        cfg.sanitize();
        cfg.save();
        this.minecraft.gui.setScreen(returnTo);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta) {
        // Dims the whole view behind the panel.
        guiGraphics.fill(0, 0, this.width, this.height, 0xC8000000);

        int totalW = COL_W + COL_GAP + COL_W;
        // Same footer math as in init: 226 gives a hint line at 254 and a panel bottom at 268.
        int footerY = panelY + Math.max(leftRows, rightRows) * ROW_H + 12;
        int hintY = footerY + 28;
        int panelBottom = hintY + 14;
        Draw.fillRounded(guiGraphics, panelX - 12, 16, panelX + totalW + 12, panelBottom, 8, 0xF01A1A1A);

        guiGraphics.centeredText(this.font, "Browser Overlay — Settings", this.width / 2, 24, 0xFFFFFFFF);

        for (Label l : labels) {
            guiGraphics.text(this.font, l.text(), l.x(), l.y(), l.color(), false);
        }

        // Widgets are drawn after the panel and the labels, so they appear on top.
        for (AbstractWidget w : rendered) {
            w.extractRenderState(guiGraphics, mouseX, mouseY, delta);
        }

        guiGraphics.centeredText(this.font,
                "Changes apply live • saved on Done • also in config/browseroverlay.json",
                this.width / 2, hintY, 0xFF888888);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means opening this screen does not pause the game.
        return false;
    }

    private static String keyName(int glfw) {
        // Zero or negative codes, including the -1 that marks no modifier, show as None.
        if (glfw <= 0) {
            return "None";
        }
        // GLFW letter codes are contiguous, so GLFW_KEY_A + 3 maps to 'D'; digits and F1 to F25
        // use the same offset, e.g. GLFW_KEY_F1 + 4 gives F5.
        if (glfw >= GLFW.GLFW_KEY_A && glfw <= GLFW.GLFW_KEY_Z) {
            return String.valueOf((char) ('A' + (glfw - GLFW.GLFW_KEY_A)));
        }
        if (glfw >= GLFW.GLFW_KEY_0 && glfw <= GLFW.GLFW_KEY_9) {
            return String.valueOf((char) ('0' + (glfw - GLFW.GLFW_KEY_0)));
        }
        if (glfw >= GLFW.GLFW_KEY_F1 && glfw <= GLFW.GLFW_KEY_F25) {
            return "F" + (1 + (glfw - GLFW.GLFW_KEY_F1));
        }
        return switch (glfw) {
            case GLFW.GLFW_KEY_SPACE -> "Space";
            case GLFW.GLFW_KEY_ENTER -> "Enter";
            case GLFW.GLFW_KEY_TAB -> "Tab";
            case GLFW.GLFW_KEY_MINUS -> "-";
            case GLFW.GLFW_KEY_EQUAL -> "=";
            case GLFW.GLFW_KEY_BACKSLASH -> "\\";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "`";
            case GLFW.GLFW_KEY_CAPS_LOCK -> "CapsLock";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "L-Shift";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "R-Shift";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "L-Ctrl";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "R-Ctrl";
            case GLFW.GLFW_KEY_LEFT_ALT -> "L-Alt";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "R-Alt";
            case GLFW.GLFW_KEY_LEFT_SUPER -> "L-Super";
            case GLFW.GLFW_KEY_RIGHT_SUPER -> "R-Super";
            // Any other key shows its raw GLFW code.
            default -> "Key " + glfw;
        };
    }

    /** Slider showing "Label: value", mapping its 0..1 position onto [min, max]. */
    private final class Slider extends AbstractSliderButton {
        private final double min;
        private final double max;
        private final boolean intStep;
        private final String label;
        private final DoubleConsumer setter;

        Slider(double current, double min, double max, boolean intStep, String label, DoubleConsumer setter) {
            // The superclass takes the starting position as a 0..1 fraction, so current is
            // normalized first; updateMessage fills in the text once the fields are set.
            super(0, 0, CONTROL_W, 20, Component.empty(), normalize(current, min, max));
            this.min = min;
            this.max = max;
            this.intStep = intStep;
            this.label = label;
            this.setter = setter;
            updateMessage();
        }

        private static double normalize(double current, double min, double max) {
            // An empty or inverted range gives position 0 instead of dividing by zero or by a
            // negative span.
            if (max <= min) {
                return 0.0;
            }
            // Example: zoom 1.0 in [0.25, 3.0] gives (1.0 - 0.25) / 2.75 ≈ 0.27; values outside
            // the range clamp to 0 or 1.
            return Math.max(0.0, Math.min(1.0, (current - min) / (max - min)));
        }

        private double actual() {
            // Maps the position back: 0.5 on PiP width 160..960 gives 160 + 0.5 * 800 = 560;
            // integer sliders round, so the label and the config never see fractions.
            double v = min + value * (max - min);
            return intStep ? Math.round(v) : v;
        }

        @Override
        protected void updateMessage() {
            double a = actual();
            // Integer sliders show a whole number, the others two decimals, e.g. "Zoom: 1.00".
            String shown = intStep ? String.valueOf((long) a) : String.format("%.2f", a);
            setMessage(Component.literal(label + ": " + shown));
        }

        @Override
        protected void applyValue() {
            // Runs as the slider moves and passes the mapped value to the row's setter, which
            // writes the config field.
            setter.accept(actual());
        }
    }
}
