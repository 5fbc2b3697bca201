// Stand-in for Blaze3D's GlTexture (Browser Overlay's stand-in host, stubs/).
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.textures.GpuTexture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** A texture with a GL-style id, by which {@link GlStateManager#_bindTexture} finds it. */
public class GlTexture extends GpuTexture {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    static final Map<Integer, GlTexture> BY_ID = new ConcurrentHashMap<>();

    private final int id = NEXT_ID.getAndIncrement();

    public GlTexture(int width, int height) {
        super(width, height);
        BY_ID.put(id, this);
    }

    public int glId() {
        return id;
    }

    @Override
    public void close() {
        BY_ID.remove(id);
    }
}
