// Stand-in for Blaze3D's GpuDevice (Browser Overlay's stand-in host, stubs/).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public final class GpuDevice {
    public GpuTexture createTexture(String label, int usage, GpuFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        // Ignores label, usage, format, layers and mips, unlike Blaze3D.
        return new GlTexture(width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }
}
