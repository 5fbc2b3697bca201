// Stand-in for Minecraft's Gui: holds the current screen (Browser Overlay's stand-in host, stubs/).
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The open screen, or null during play. */
    public Screen screen() {
        return screen;
    }

    /** Calls {@code removed()} on the old screen, initialises the new one at the GUI size, then fires AFTER_INIT. */
    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            // Window pixels serve as the GUI size; Minecraft passes the GUI-scaled size.
            int width = minecraft.getWindow().width();
            int height = minecraft.getWindow().height();
            next.init(minecraft, width, height);
            for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) {
                listener.afterInit(minecraft, next, width, height);
            }
        }
    }
}
