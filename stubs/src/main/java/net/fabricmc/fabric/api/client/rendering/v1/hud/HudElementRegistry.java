// Stand-in for Fabric API's HudElementRegistry (Browser Overlay's stand-in host, stubs/).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** HUD elements, drawn by the game loop each frame in the order they were added. */
public final class HudElementRegistry {
    private static final List<HudElement> ELEMENTS = new CopyOnWriteArrayList<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        // Ignores the id; Fabric API keys elements by it.
        ELEMENTS.add(element);
    }

    public static List<HudElement> elements() {
        return ELEMENTS;
    }

    public interface HudElement {
        void extractRenderState(GuiGraphicsExtractor graphics, float tickDelta);
    }
}
