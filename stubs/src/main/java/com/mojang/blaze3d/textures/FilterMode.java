// Stand-in for Blaze3D's FilterMode (Browser Overlay's stand-in host, stubs/).
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST, LINEAR
}
