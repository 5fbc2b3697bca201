// Stand-in for Blaze3D's GpuTextureView (Browser Overlay's stand-in host, stubs/).
package com.mojang.blaze3d.textures;

public record GpuTextureView(GpuTexture texture) implements AutoCloseable {
    @Override
    public void close() {
    }
}
