package com.example.browseroverlay.client.browser;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;

import org.cef.browser.HeadlessOsrBrowser;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hand-off point between an off-screen CEF browser and Minecraft's renderer:
 *
 * <ol>
 *   <li>The browser calls {@link #onFrame} from its own thread with raw BGRA pixel buffers.</li>
 *   <li>The frame is copied and, on Minecraft's render thread ({@link #textureView()}), uploaded
 *       to a {@link GpuTexture} owned by this bridge.</li>
 *   <li>Callers then draw the returned {@link GpuTextureView} like any other texture.</li>
 * </ol>
 *
 * One bridge per {@link BrowserTab}.
 */
public final class CefTextureBridge implements HeadlessOsrBrowser.FrameSink {

    private static final Logger LOGGER = LoggerFactory.getLogger("BrowserOverlay/Texture");

    private volatile int width;
    private volatile int height;

    /** Latest raw BGRA frame waiting to be uploaded. */
    private volatile ByteBuffer latestFrame;
    /** Dimensions of {@link #latestFrame} (may differ from current surface size mid-resize). */
    private volatile int frameWidth;
    private volatile int frameHeight;
    private volatile boolean framePending;

    private GpuTexture texture;
    private GpuTextureView view;
    /**
     * -1 means no texture exists yet, so the first upload always allocates.
     */
    private int allocatedWidth = -1;
    private int allocatedHeight = -1;

    /** The CEF browser rendering into this bridge; told about surface size changes. */
    private HeadlessOsrBrowser owner;

    public CefTextureBridge(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    /** Binds the browser that renders into this bridge. */
    void attach(HeadlessOsrBrowser browser) {
        // Until a browser is attached, resize only records the size.
        this.owner = browser;
    }

    /** Resizes the surface and tells the attached browser the new viewport size. */
    public void resize(int w, int h) {
        this.width = Math.max(1, w);
        this.height = Math.max(1, h);
        if (owner != null) {
            // The browser gets the clamped size, never 0.
            owner.setSurfaceSize(this.width, this.height);
        }
    }

    public int surfaceWidth() { return width; }
    public int surfaceHeight() { return height; }

    // ---- FrameSink -----------------------------------------------------------

    /**
     * Called from a CEF thread. Copies the first {@code w * h * 4} bytes of the frame into a
     * private native buffer for the render thread to upload, replacing any frame not yet
     * uploaded. The source buffer's position and limit are restored afterwards.
     */
    @Override
    public synchronized void onFrame(ByteBuffer pixels, int w, int h) {
        // A 1280x720 frame needs 3,686,400 bytes. The source must hold at least that many, or
        // setting the limit throws. The int product overflows past about 536 million pixels.
        int byteCount = w * h * 4;
        // This is native memory outside the heap. It is freed only when a newer frame replaces it
        // or in disposeNow.
        ByteBuffer holder = MemoryUtil.memAlloc(byteCount);
        int savedPosition = pixels.position();
        // Position and limit are absolute from 0, whatever the caller's position was.
        pixels.position(0).limit(byteCount);
        holder.put(pixels);
        holder.flip();
        pixels.limit(pixels.capacity()).position(savedPosition);

        ByteBuffer previous = this.latestFrame;
        this.latestFrame = holder;
        this.frameWidth = w;
        this.frameHeight = h;
        this.framePending = true;

        // onFrame and textureView share a lock, so the buffer freed here is never one being
        // uploaded. Frames replaced before upload are simply dropped.
        if (previous != null) {
            MemoryUtil.memFree(previous);
        }
    }

    // ---- Render-thread side --------------------------------------------------

    /**
     * Returns the current frame as a {@link GpuTextureView}, uploading the newest pixel frame first
     * if one is pending. Off the render thread, returns the current view without uploading.
     */
    public synchronized GpuTextureView textureView() {
        // GL calls belong on the render thread. Other threads get the last uploaded view, or null.
        if (!RenderSystem.isOnRenderThread()) {
            return view;
        }
        if (framePending && latestFrame != null) {
            // The flag is cleared before uploading, so a failing upload is not retried until the
            // next frame arrives.
            framePending = false;
            try {
                uploadToGpu(latestFrame, frameWidth, frameHeight);
            } catch (Throwable t) {
                LOGGER.error("Failed to upload browser frame to GPU texture", t);
            }
        }
        return view;
    }

    private void uploadToGpu(ByteBuffer bgraPixels, int w, int h) {
        // The texture is sized by the frame, not the surface, so frames from before a resize still
        // upload whole.
        if (texture == null || allocatedWidth != w || allocatedHeight != h) {
            reallocateTexture(w, h);
        }

        // Direct texel upload via GlStateManager with explicit unpack state, so stale row length,
        // skip or alignment values left by other code don't shift the source read.
        int glTextureId = ((GlTexture) texture).glId();
        GlStateManager._bindTexture(glTextureId);
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, w);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
        // BGRA rows are w*4 bytes, always a multiple of 4, so rows have no padding.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
        // The upload converts the BGRA source into the RGBA8 texture.
        GlStateManager._texSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, w, h,
                GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, bgraPixels);
    }

    private void reallocateTexture(int w, int h) {
        // The view is closed before the texture it was created from.
        if (view != null) view.close();
        if (texture != null) texture.close();

        texture = RenderSystem.getDevice().createTexture(
                "overcast-browser-surface",
                7, // usage flags
                GpuFormat.RGBA8_UNORM,
                w, h, 1, 1);
        view = RenderSystem.getDevice().createTextureView(texture);
        allocatedWidth = w;
        allocatedHeight = h;
    }

    public boolean hasFrame() {
        return view != null;
    }

    /** Frees GPU resources on the render thread, deferring there when called from another thread. */
    public void dispose() {
        // With no Minecraft instance there is nothing to defer to, so disposal runs inline.
        if (Minecraft.getInstance() != null && !RenderSystem.isOnRenderThread()) {
            Minecraft.getInstance().execute(this::disposeNow);
        } else {
            disposeNow();
        }
    }

    private synchronized void disposeNow() {
        try {
            if (view != null) view.close();
            if (texture != null) texture.close();
        } catch (Throwable t) {
            // nothing to do
        } finally {
            texture = null;
            view = null;
            // -1 forces a fresh texture if a frame is uploaded after disposal.
            allocatedWidth = allocatedHeight = -1;
            // Pending pixels are freed here even if closing the GL objects threw.
            ByteBuffer pending = latestFrame;
            latestFrame = null;
            if (pending != null) MemoryUtil.memFree(pending);
        }
    }
}
