// Stand-in for Minecraft's GuiGraphicsExtractor: draws straight into the frame image (Browser Overlay's stand-in host, stubs/).
package net.minecraft.client.gui;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final Graphics2D graphics;
    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final GuiRenderState guiRenderState;

    public GuiGraphicsExtractor(BufferedImage target) {
        this.graphics = target.createGraphics();
        this.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        this.width = target.getWidth();
        this.height = target.getHeight();
        this.guiRenderState = new GuiRenderState(graphics);
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Fills the rectangle between the two corners with an ARGB colour, blended over what is there. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        // Fills and text ignore pose() here; Minecraft transforms them by it as it does blits.
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws text with its top-left at (x, y). */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        graphics.setFont(font.awtFont);
        if (shadow) {
            graphics.setColor(new Color((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2), true));
            graphics.drawString(text, x + 1, y + 1 + Font.BASELINE);
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + Font.BASELINE);
    }

    /** Draws shadowed text centred on x. */
    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void blit(GpuTextureView texture, GpuSampler sampler, int x1, int y1, int x2, int y2,
                     float u1, float u2, float v1, float v2) {
        guiRenderState.addGuiElement(new BlitRenderState(RenderPipelines.GUI_TEXTURED,
                TextureSetup.singleTexture(texture, sampler), new Matrix3x2f(pose),
                x1, y1, x2, y2, u1, u2, v1, v2, 0xFFFFFFFF, null));
    }

    /** Releases the drawing surface; the host calls it when the frame is done. */
    public void close() {
        graphics.dispose();
    }
}
