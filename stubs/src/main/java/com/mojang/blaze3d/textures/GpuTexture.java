// Stand-in for Blaze3D's GpuTexture (Browser Overlay's stand-in host, stubs/).
package com.mojang.blaze3d.textures;

import java.awt.image.BufferedImage;

/** A texture kept in memory as a premultiplied ARGB image, which blits draw from. */
public abstract class GpuTexture implements AutoCloseable {
    protected final BufferedImage image;

    protected GpuTexture(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
    }

    public BufferedImage image() {
        return image;
    }

    @Override
    public void close() {
    }
}
