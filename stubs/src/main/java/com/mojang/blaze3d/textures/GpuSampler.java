// Stand-in for Blaze3D's GpuSampler (Browser Overlay's stand-in host, stubs/).
package com.mojang.blaze3d.textures;

/** How a blit samples its texture when scaling. */
public record GpuSampler(FilterMode filter) {
}
