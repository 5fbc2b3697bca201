// Stand-in for Minecraft's Screen, with its default routing to widgets (Browser Overlay's stand-in host, stubs/).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A click focuses the widget under it; drags, keys and typed text go to the focused widget;
 * Esc calls {@link #onClose()}.
 */
public abstract class Screen {
    /**
     * Holds widgets, the focused one and a drag flag; init resets them and this screen's events.
     */
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;

    private final List<AbstractWidget> widgets = new ArrayList<>();
    private final Map<String, Event<?>> fabricEvents = new HashMap<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
    }

    /** Called by {@code Gui.setScreen}: sets the size, resets this screen's events and builds its widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        this.fabricEvents.clear();
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        widgets.clear();
        focused = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** This screen's own event of the given kind (Fabric API's per-screen events). */
    @SuppressWarnings("unchecked")
    public <T> Event<T> fabricEvent(String name) {
        return (Event<T>) fabricEvents.computeIfAbsent(name, k -> new Event<>());
    }

    public void tick() {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : widgets) {
            widget.extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        for (AbstractWidget widget : widgets) {
            // Focus and a drag go to the first listed widget under the pointer, for any button;
            // Minecraft first asks the widget to handle the click.
            if (widget.isMouseOver(event.x(), event.y())) {
                setFocused(widget);
                dragging = true;
                widget.onClick(event, doubled);
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        return dragging && focused != null && focused.mouseDragged(event, deltaX, deltaY);
    }

    /**
     * Minecraft forwards scrolling to the child under the pointer, but this stub ignores it.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Esc closes without Minecraft's shouldCloseOnEsc check, and Tab moves no focus.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean keyReleased(KeyEvent event) {
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void removed() {
    }

    private void setFocused(AbstractWidget widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }
}
