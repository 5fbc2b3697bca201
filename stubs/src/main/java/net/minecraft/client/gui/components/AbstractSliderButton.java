// Stand-in for Minecraft's AbstractSliderButton (Browser Overlay's stand-in host, stubs/).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A click or a drag sets {@link #value} (0..1) from the pointer, then {@code applyValue()} and {@code updateMessage()}. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    /**
     * Unlike Minecraft's slider, this one takes no keyboard input: arrow keys do not move it.
     */
    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubled) {
        setValueFromMouse(event.x());
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        setValueFromMouse(event.x());
        return true;
    }

    private void setValueFromMouse(double mouseX) {
        double next = Math.max(0.0, Math.min(1.0, (mouseX - (x + 4)) / (double) (width - 8)));
        if (next != value) {
            value = next;
            applyValue();
        }
        updateMessage();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int handleX = x + (int) (value * (width - 8));
        // A flat grey handle replaces Minecraft's slider sprites.
        graphics.fill(handleX, y, handleX + 8, y + height, 0xFFC0C0C0);
    }
}
