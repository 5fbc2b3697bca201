// Stand-in for Blaze3D's texture formats (Browser Overlay's stand-in host, stubs/).
package com.mojang.blaze3d;

public enum GpuFormat {
    RGBA8_UNORM
}
