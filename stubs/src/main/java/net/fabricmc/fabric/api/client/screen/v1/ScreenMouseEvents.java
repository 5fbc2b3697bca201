// Stand-in for Fabric API's ScreenMouseEvents (Browser Overlay's stand-in host, stubs/).
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/** Per-screen allow-listeners, asked before a mouse event reaches the screen; false cancels it. */
public final class ScreenMouseEvents {
    private ScreenMouseEvents() {
    }

    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return screen.fabricEvent("allowMouseClick");
    }

    public static Event<AllowMouseRelease> allowMouseRelease(Screen screen) {
        return screen.fabricEvent("allowMouseRelease");
    }

    public static Event<AllowMouseDrag> allowMouseDrag(Screen screen) {
        return screen.fabricEvent("allowMouseDrag");
    }

    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }

    public interface AllowMouseRelease {
        boolean allowMouseRelease(Screen screen, MouseButtonEvent event);
    }

    public interface AllowMouseDrag {
        boolean allowMouseDrag(Screen screen, MouseButtonEvent event, double deltaX, double deltaY);
    }
}
