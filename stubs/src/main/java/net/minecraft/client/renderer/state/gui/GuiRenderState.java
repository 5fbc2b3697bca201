// Stand-in for Minecraft's GuiRenderState: draws each element at once (Browser Overlay's stand-in host, stubs/).
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.textures.FilterMode;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.joml.Matrix3x2f;

public final class GuiRenderState {
    private final Graphics2D target;

    public GuiRenderState(Graphics2D target) {
        this.target = target;
    }

    /** Draws the blit with its pose and the alpha of its tint (the tint's colour is white in every caller). */
    public void addGuiElement(BlitRenderState blit) {
        // Pipeline and scissor area are ignored here; Minecraft clips each GUI element to its
        // scissor area.
        BufferedImage image = blit.textureSetup().texture().texture().image();
        Graphics2D g = (Graphics2D) target.create();
        try {
            Matrix3x2f m = blit.pose();
            g.transform(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    blit.textureSetup().sampler().filter() == FilterMode.LINEAR
                            ? RenderingHints.VALUE_INTERPOLATION_BILINEAR
                            : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (blit.color() >>> 24) / 255f));
            int w = image.getWidth();
            int h = image.getHeight();
            g.drawImage(image, blit.x0(), blit.y0(), blit.x1(), blit.y1(),
                    Math.round(blit.u0() * w), Math.round(blit.v0() * h),
                    Math.round(blit.u1() * w), Math.round(blit.v1() * h), null);
        } finally {
            g.dispose();
        }
    }
}
