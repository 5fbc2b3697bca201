package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.browser.BrowserTab;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.lang.reflect.Field;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.joml.Matrix3x2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws the browser-content region. The opaque path uses {@link GuiGraphicsExtractor#blit};
 * the translucent path reflectively reaches the GUI render state to submit a tinted blit.
 */
final class BrowserFrameRenderer {

    private static final Logger LOGGER = LoggerFactory.getLogger("BrowserOverlay/Frame");

    private BrowserFrameRenderer() {}

    /** Cached reflective handle onto {@code GuiGraphicsExtractor.guiRenderState}. */
    private static Field guiRenderStateField;
    /**
     * Reflection is resolved at most once. After any failure reflectionOk stays false, so the
     * tinted path is off for the rest of the run.
     */
    private static boolean reflectionResolved = false;
    private static boolean reflectionOk = false;

    /** Lazily resolve {@code GuiGraphicsExtractor.guiRenderState} via reflection. Returns null if
     *  unavailable, which makes the tinted path fall back to the opaque blit. */
    private static synchronized GuiRenderState renderStateOf(GuiGraphicsExtractor g) {
        if (!reflectionResolved) {
            reflectionResolved = true;
            try {
                Field f = GuiGraphicsExtractor.class.getDeclaredField("guiRenderState");
                f.setAccessible(true);
                guiRenderStateField = f;
                reflectionOk = true;
            } catch (Throwable t) {
                reflectionOk = false;
                LOGGER.warn("Tinted blit unavailable (guiRenderState not reflectable); PiP see-through will fall back to opaque. {}", t.toString());
            }
        }
        if (!reflectionOk) return null;
        try {
            return (GuiRenderState) guiRenderStateField.get(g);
        } catch (Throwable t) {
            reflectionOk = false;
            return null;
        }
    }

    /** Blit {@code tab}'s latest frame into {@code (contentX,contentY,contentW,contentH)}. */
    static boolean draw(GuiGraphicsExtractor guiGraphics, BrowserTab tab,
                        int contentX, int contentY, int contentW, int contentH) {
        // A missing tab, an empty area or a tab with no texture yet draws nothing and returns
        // false.
        if (tab == null || contentW <= 0 || contentH <= 0) return false;
        GpuTextureView view = tab.getTextureView();
        if (view == null) return false;

        // UVs 0..1 stretch the whole frame texture over the content rectangle. Clamp-to-edge keeps
        // linear filtering from sampling across the texture border.
        GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        guiGraphics.blit(view, sampler, contentX, contentY,
                contentX + contentW, contentY + contentH, 0f, 1f, 0f, 1f);
        return true;
    }

    /**
     * Translucent blit path. {@code alpha} becomes the alpha of the white vertex tint, so e.g.
     * 0xAAFFFFFF renders the frame about 67% opaque — used by the picture-in-picture window.
     * Near-opaque alphas use the no-alpha overload above.
     */
    static boolean draw(GuiGraphicsExtractor guiGraphics, BrowserTab tab,
                        int cx, int cy, int cw, int ch, float alpha) {
        // Delegate to the opaque blit when alpha is effectively 1.0.
        if (alpha >= 0.996f) return draw(guiGraphics, tab, cx, cy, cw, ch);
        if (tab == null || cw <= 0 || ch <= 0) return false;
        GpuTextureView view = tab.getTextureView();
        if (view == null) return false;

        // A null state means reflection is unavailable; the frame is then drawn opaque rather than
        // skipped.
        GuiRenderState state = renderStateOf(guiGraphics);
        if (state == null) return draw(guiGraphics, tab, cx, cy, cw, ch); // fallback: opaque

        // Clamped to 0..255 so out-of-range alpha cannot spill into the RGB bits. Example: 0.67
        // gives 171 (0xAB), tint 0xABFFFFFF. Alphas from 0.996 up round to 254 or 255 and already
        // took the opaque path.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255f)));
        int tint = (a << 24) | 0xFFFFFF;
        // Build the BlitRenderState directly with our tint, snapshotting the current pose.
        GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        try {
            // The pose is copied, so later changes to guiGraphics.pose() do not alter this
            // element.
            state.addGuiElement(new BlitRenderState(
                    RenderPipelines.GUI_TEXTURED,
                    TextureSetup.singleTexture(view, sampler),
                    new Matrix3x2f(guiGraphics.pose()),
                    cx, cy, cx + cw, cy + ch,
                    0f, 1f, 0f, 1f,
                    tint, null));
            return true;
        } catch (Throwable t) {
            // Fall back to the opaque blit and stop trying the tinted path.
            reflectionOk = false;
            return draw(guiGraphics, tab, cx, cy, cw, ch);
        }
    }
}
